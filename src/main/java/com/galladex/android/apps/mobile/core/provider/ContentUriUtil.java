/*
 * Builds and recognizes the content Uris the provider serves. Every builder goes through
 * itemUriBuilder, which sets the scheme, the authority, the first path segment and itemId;
 * previewUriBuilder adds the size segment, and the public methods only append the kit, customized
 * and preview parameters. getUriMatcher resolves the path alone to a code, and
 * isThumbnailPreviewUri tells the two preview sizes apart, which the matcher cannot do because
 * both sizes share CODE_PREVIEW. Query parameters play no part in matching.
 */
package com.galladex.android.apps.mobile.core.provider;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.List;

/**
 * Builds the content Uris served by {@link SavoContentProvider}, and the {@link UriMatcher} the
 * provider resolves them with.
 * <p>
 * The path picks what is served: "preview/thumbnail" or "preview/full" for a preview image or an
 * HTML5 slide (code 10), "file" for the raw file (code 11) and "pdf" for the PDF version of the
 * file (code 12). The item is named by query parameters: itemId, itemKitId for an item inside a
 * kit, itemisCustomized=true for a customized document, and itemPreviewId or
 * itemHtml5PreviewIndex for a preview. For example, preview 3 of document 42 as a thumbnail is
 * content://com.galladex.android.apps.mobile.provider/preview/thumbnail?itemId=42&itemPreviewId=3
 * */
public class ContentUriUtil {

	/**
	 * Must match the authority of the provider declared in the manifest.
	 * */
	public static final String AUTHORITY = "com.galladex.android.apps.mobile.provider";

	/**
	 * Matcher code for preview images and HTML5 slides.
	 * */
	public static final int CODE_PREVIEW = 10;
	/**
	 * Matcher code for the raw file of an item.
	 * */
	public static final int CODE_FILE = 11;
	/**
	 * Matcher code for the PDF version of an item.
	 * */
	public static final int CODE_FILE_AS_PDF = 12;

	static final String PATH_PREVIEW = "preview";
	static final String PATH_PREVIEW_THUMBNAIL = "thumbnail";
	static final String PATH_PREVIEW_FULL = "full";
	static final String PATH_FILE = "file";
	static final String PATH_FILE_AS_PDF = "pdf";

	static final String PARAM_ITEM_ID = "itemId";
	static final String PARAM_ITEM_KIT_ID = "itemKitId";
	/**
	 * Used exactly as written, including the lower-case "is"; Uri.getQueryParameter compares keys
	 * by exact case.
	 */
	static final String PARAM_ITEM_IS_CUSTOMIZED = "itemisCustomized";
	static final String PARAM_ITEM_PREVIEW_ID = "itemPreviewId";
	static final String PARAM_ITEM_HTML5_PREVIEW_INDEX = "itemHtml5PreviewIndex";
	/**
	 * The only value written under this key is EMAIL_CLIENT_GOOD, set by
	 * appendRequiredQueryParametersForGood.
	 */
	static final String PARAM_EMAIL_CLIENT = "emailClient";
	static final String EMAIL_CLIENT_GOOD = "good";

	private ContentUriUtil() {
	}

	/**
	 * A new matcher resolving the Uris built here to {@link #CODE_PREVIEW}, {@link #CODE_FILE} or
	 * {@link #CODE_FILE_AS_PDF}; any other Uri gives {@link UriMatcher#NO_MATCH}.
	 * */
	public static UriMatcher getUriMatcher() {
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Both preview sizes register under the same code, so the code alone cannot tell a
		// thumbnail from a full preview.
		uriMatcher.addURI(AUTHORITY, PATH_PREVIEW + "/" + PATH_PREVIEW_THUMBNAIL, CODE_PREVIEW);
		uriMatcher.addURI(AUTHORITY, PATH_PREVIEW + "/" + PATH_PREVIEW_FULL, CODE_PREVIEW);
		uriMatcher.addURI(AUTHORITY, PATH_FILE, CODE_FILE);
		uriMatcher.addURI(AUTHORITY, PATH_FILE_AS_PDF, CODE_FILE_AS_PDF);
		return uriMatcher;
	}

	/**
	 * True when the Uri asks for a preview in its thumbnail size.
	 * */
	public static boolean isThumbnailPreviewUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		// Needs exactly two segments, so preview/thumbnail/x is not treated as a thumbnail. Query
		// parameters are ignored.
		List<String> pathSegments = uri.getPathSegments();
		return pathSegments.size() == 2 && PATH_PREVIEW.equals(pathSegments.get(0))
				&& PATH_PREVIEW_THUMBNAIL.equals(pathSegments.get(1));
	}

	// region Previews

	public static Uri getPreviewUriForItem(String itemId, String previewId, boolean isThumbnail) {
		// For example, ("42", "3", false) gives .../preview/full?itemId=42&itemPreviewId=3.
		return previewUriBuilder(itemId, isThumbnail)
				.appendQueryParameter(PARAM_ITEM_PREVIEW_ID, previewId)
				.build();
	}

	public static Uri getPreviewUriForItemInsideKit(String kitId, String itemId, String previewId, boolean isThumbnail) {
		// The parameters come out in the order itemId, itemKitId, itemPreviewId; getQueryParameter
		// finds each one by key, so the order does not matter for reading.
		return previewUriBuilder(itemId, isThumbnail)
				.appendQueryParameter(PARAM_ITEM_KIT_ID, kitId)
				.appendQueryParameter(PARAM_ITEM_PREVIEW_ID, previewId)
				.build();
	}

	public static Uri getPreviewUriForCustomizedDocument(String itemId, String previewId, boolean isThumbnail) {
		// String.valueOf(true) writes the literal text "true" as the parameter value.
		return previewUriBuilder(itemId, isThumbnail)
				.appendQueryParameter(PARAM_ITEM_IS_CUSTOMIZED, String.valueOf(true))
				.appendQueryParameter(PARAM_ITEM_PREVIEW_ID, previewId)
				.build();
	}

	/**
	 * @param pageIndex
	 *            , zero-based index of the HTML5 slide
	 * */
	public static Uri getHtmlThumbailPreviewUriForItem(String itemId, int pageIndex, boolean isThumbnail) {
		// pageIndex is written in decimal with no range check. The Uri differs from an image
		// preview Uri only by the parameter name, and it still matches CODE_PREVIEW.
		return previewUriBuilder(itemId, isThumbnail)
				.appendQueryParameter(PARAM_ITEM_HTML5_PREVIEW_INDEX, String.valueOf(pageIndex))
				.build();
	}

	public static Uri getHtmlThumbailPreviewUriForItemInsideKit(String kitId, String itemId, int pageIndex, boolean isThumbnail) {
		return previewUriBuilder(itemId, isThumbnail)
				.appendQueryParameter(PARAM_ITEM_KIT_ID, kitId)
				.appendQueryParameter(PARAM_ITEM_HTML5_PREVIEW_INDEX, String.valueOf(pageIndex))
				.build();
	}

	public static Uri getHtmlThumbailPreviewUriForCustomizedDocument(String itemId, int pageIndex, boolean isThumbnail) {
		return previewUriBuilder(itemId, isThumbnail)
				.appendQueryParameter(PARAM_ITEM_IS_CUSTOMIZED, String.valueOf(true))
				.appendQueryParameter(PARAM_ITEM_HTML5_PREVIEW_INDEX, String.valueOf(pageIndex))
				.build();
	}

	// endregion

	// region Files

	public static Uri getFileUriForItem(String itemId) {
		return itemUriBuilder(PATH_FILE, itemId).build();
	}

	public static Uri getFileUriForItemInsideKit(String kitId, String itemId) {
		return itemUriBuilder(PATH_FILE, itemId)
				.appendQueryParameter(PARAM_ITEM_KIT_ID, kitId)
				.build();
	}

	public static Uri getFileUriForCustomizedDocument(String itemId) {
		return itemUriBuilder(PATH_FILE, itemId)
				.appendQueryParameter(PARAM_ITEM_IS_CUSTOMIZED, String.valueOf(true))
				.build();
	}

	public static Uri getFileAsPdfUriForItem(String itemId) {
		// Same as the file Uris but with the path "pdf", so the matcher gives CODE_FILE_AS_PDF.
		return itemUriBuilder(PATH_FILE_AS_PDF, itemId).build();
	}

	public static Uri getFileAsPdfUriForItemInsideKit(String kitId, String itemId) {
		return itemUriBuilder(PATH_FILE_AS_PDF, itemId)
				.appendQueryParameter(PARAM_ITEM_KIT_ID, kitId)
				.build();
	}

	public static Uri getFileAsPdfUriForCustomizedDocument(String itemId) {
		return itemUriBuilder(PATH_FILE_AS_PDF, itemId)
				.appendQueryParameter(PARAM_ITEM_IS_CUSTOMIZED, String.valueOf(true))
				.build();
	}

	// endregion

	/**
	 * The Good email client reads the file through the provider's DATA column, which the provider
	 * only fills (with a temporarily decrypted copy) when the Uri carries emailClient=good. A Uri
	 * that already carries the parameter is returned unchanged.
	 * */
	public static Uri appendRequiredQueryParametersForGood(Uri uri) {
		// The comparison ignores case, so a Uri that already has emailClient=GOOD is returned
		// unchanged. A Uri with a different emailClient value gets a second one appended, and
		// getQueryParameter still returns the first.
		if (uri == null || EMAIL_CLIENT_GOOD.equalsIgnoreCase(uri.getQueryParameter(PARAM_EMAIL_CLIENT))) {
			return uri;
		}
		// buildUpon keeps the path and every existing parameter; the new parameter goes last.
		return uri.buildUpon()
				.appendQueryParameter(PARAM_EMAIL_CLIENT, EMAIL_CLIENT_GOOD)
				.build();
	}

	/**
	 * The segments come out as preview and then the size, matching the two-segment patterns
	 * registered in getUriMatcher.
	 */
	private static Uri.Builder previewUriBuilder(String itemId, boolean isThumbnail) {
		return itemUriBuilder(PATH_PREVIEW, itemId)
				.appendPath(isThumbnail ? PATH_PREVIEW_THUMBNAIL : PATH_PREVIEW_FULL);
	}

	private static Uri.Builder itemUriBuilder(String path, String itemId) {
		// Uri.Builder encodes the path and the parameter values, so ids that contain spaces or &
		// still read back intact.
		return new Uri.Builder()
				.scheme("content")
				.authority(AUTHORITY)
				.appendPath(path)
				.appendQueryParameter(PARAM_ITEM_ID, itemId);
	}
}
