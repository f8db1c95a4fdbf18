/*
 * Serves downloaded documents through content URIs. Each call looks up a Document from the URI's
 * query parameters, requires its download to be complete, then maps the URI's matcher code to an
 * encrypted file on disk and to a display name. openFile returns the read end of a pipe while a
 * pooled task decrypts the file into the write end, so callers stream plain bytes and no decrypted
 * copy is written. query reports name and size, and when emailClient is "good" it also decrypts to
 * a temporary file and reports that file's path. The matcher and executor created in onCreate are
 * shared by all these calls.
 */
package com.galladex.android.apps.mobile.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.galladex.android.apps.mobile.core.SavoCrypto;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A Class for Implementing a new Content Provider for Savo Custom URI
 * */
public class SavoContentProvider extends ContentProvider {

	/**
	 * Codes 10, 11 and 12 from this matcher select preview, raw and PDF handling in getDisplayName
	 * and getFile; any other code makes both throw IllegalArgumentException.
	 */
	private UriMatcher mUriMatcher;
	/**
	 * Runs one decryption task per openFile call, so the read end can be returned before
	 * decryption finishes.
	 */
	private ThreadPoolExecutor mProviderPoolExecutor;

	@Override
	public boolean onCreate() {
		mUriMatcher = ContentUriUtil.getUriMatcher();
		// Five core threads and ten at most; because the LinkedBlockingQueue is unbounded, tasks
		// beyond the five running ones wait in the queue instead of starting new threads.
		mProviderPoolExecutor = new ThreadPoolExecutor(5, 10, 10,
				ContentProviderConstants.KEEP_ALIVE_TIME_UNIT,
				new LinkedBlockingQueue<Runnable>());

		return true;
	}

	/**
	 * @param uri
	 *            , the local Savo Uri
	 * @return the read end of a pipe that receives the decrypted file
	 * */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {

		// The Pipe contains the reader and the writer that we will use to send
		// the file to the recipient
		ParcelFileDescriptor[] pipe = null;

		try {

			Document document = getDownloadableItem(uri);

			// The download must be COMPLETED; otherwise an IllegalStateException reaches the
			// caller unchanged, since only IOExceptions are caught below.
			if (document == null
					|| document.getDownloadStatus() != DownloadProgressStatus.COMPLETED) {
				throw new IllegalStateException(
						"File is not downloaded.");
			}

			File file = getFile(uri, document);

			if (file == null || !file.exists()) {
				throw new FileNotFoundException(
						"Requested file does not exists.");
			}

			// pipe[0] is the read end returned to the caller and pipe[1] is the write end handed
			// to the decryption task.
			pipe = ParcelFileDescriptor.createPipe();

			// Wrapping the write end means closing this stream also closes pipe[1], which the
			// reader sees as end of file.
			ParcelFileDescriptor.AutoCloseOutputStream outputTarget = new ParcelFileDescriptor.AutoCloseOutputStream(
					pipe[1]);

			String assetCryptId = document.getCryptId();

			// Decrypt the file and pipe it to the recipient
			InMemoryDecryptionRunnable decryptionRunnable = new InMemoryDecryptionRunnable(
					file, outputTarget, assetCryptId);

			// Decryption runs on the pool so this method returns at once; run inline, a large file
			// could fill the pipe buffer and block with no reader draining it.
			mProviderPoolExecutor.execute(decryptionRunnable);

		} catch (FileNotFoundException e) {
			// Must come before the IOException catch because FileNotFoundException is a subclass;
			// this keeps the missing-file message unwrapped.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			// Other IOExceptions, such as a failure creating the pipe, are converted because
			// openFile may only declare FileNotFoundException.
			throw new FileNotFoundException(e.getMessage());
		}

		return pipe[0];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		MatrixCursor cursor = null;

		// Same lookup and COMPLETED check as openFile, so querying a missing or unfinished item
		// throws instead of returning an empty cursor.
		Document document = getDownloadableItem(uri);

		if (document == null
				|| document.getDownloadStatus() != DownloadProgressStatus.COMPLETED) {
			throw new IllegalStateException("File is not downloaded.");
		}
		long dataLength = 0;
		String absolutePath = null;
		File file;

		String displayName = getDisplayName(uri, document);
		file = getFile(uri, document);
		if (file != null) {
			// The reported size is that of the encrypted file on disk, and stays 0 when getFile
			// returns null.
			dataLength = file.length();
		}
		boolean goodContentProvider = false;

		// Only an emailClient value of "good", ignoring case, adds the decrypted copy and the DATA
		// column; any other value, or none, gives the two-column cursor.
		if (null != uri.getQueryParameter("emailClient")
				&& uri.getQueryParameter("emailClient")
						.equalsIgnoreCase("good")) {
			goodContentProvider = true;
		}

		if (goodContentProvider) {

			//First we create a decrypted version of the file on disk, but only for emailClient
			try {

				//set destination encrypted and decrypted paths
				absolutePath = FilePathUtil.RelativePathResolver.filePathForTemporarilyDecryptedAsset(getContext(),
						document.getId(), document.getType() == DocumentType.MMVIDEO ? DocumentType.MP4.name() : document.getType() == DocumentType.MMAUDIO ? DocumentType.MP3.name() : document.DocType);
				File encryptedAsset = new File(file.getAbsolutePath());
				File temporarilyDecryptedAsset = new File(absolutePath);
				// An existing decrypted copy is reused, so repeated queries decrypt once per id
				// and extension.
				if (!temporarilyDecryptedAsset.exists())
					SavoCrypto.decrypt(encryptedAsset,
							temporarilyDecryptedAsset, document.getCryptId());
			} catch (IOException e) {
				// A decryption failure is only logged; the row still carries absolutePath.
				e.printStackTrace();
			}
		}
		// Capacity 1 because exactly one row is added; the column list and the row must use the
		// same condition so their lengths agree.
		cursor = goodContentProvider ? new MatrixCursor(new String[] {
				OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
				MediaStore.MediaColumns.DATA }, 1) : new MatrixCursor(
				new String[] { OpenableColumns.DISPLAY_NAME,
						OpenableColumns.SIZE }, 1);
		cursor.addRow(goodContentProvider ? new Object[] { displayName,
				dataLength, absolutePath } : new Object[] { displayName,
				dataLength });

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		Document document = getDownloadableItem(uri);

		if (document == null
				|| document.getDownloadStatus() != DownloadProgressStatus.COMPLETED) {
			throw new IllegalStateException("File is not downloaded.");
		}

		String displayName = getDisplayName(uri, document);
		String type = null;

		if (displayName != null) {
			// Keeps the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
			// name is used. For example "Report.pdf" gives "pdf", which maps to "application/pdf".
			displayName = displayName.substring(displayName.lastIndexOf('.') + 1);
			type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(displayName);
		}

		// Null when the display name is null or MimeTypeMap does not know the extension.
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are not supported: insert always returns null, and delete and update always
		// report zero rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	/**
	 * Owns the pipe's write end and closes it on every path; otherwise the reader would wait for
	 * end of file indefinitely.
	 */
	private class InMemoryDecryptionRunnable implements Runnable {

		private File file;
		private ParcelFileDescriptor.AutoCloseOutputStream outputStream;
		private String assetCryptId;

		public InMemoryDecryptionRunnable(File file,
				ParcelFileDescriptor.AutoCloseOutputStream outputStream, String assetCryptId) {
			this.file = file;
			this.outputStream = outputStream;
			this.assetCryptId = assetCryptId;
		}

		@Override
		public void run() {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);

				// Decrypted bytes go straight from the encrypted file into the pipe.
				SavoCrypto.decrypt(fis, outputStream, assetCryptId);
			} catch (Exception e) {
				// Any failure is only logged, so the reader sees a shortened stream ending at the
				// close below.
				e.printStackTrace();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (outputStream != null) {
					try {
						outputStream.close();
						// Cleared after closing so the stream is never closed twice.
						outputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Get the downloaded {@link Document} based on the given uri
	 * **/
	private Document getDownloadableItem(Uri uri) {
		// itemisCustomized=true looks up a customized document by itemId; otherwise a non-null
		// itemKitId looks the asset up inside that kit; otherwise a plain downloaded item is used.
		String itemId = uri.getQueryParameter("itemId");
		String itemKitId = uri.getQueryParameter("itemKitId");
		boolean isCustomizable = uri.getBooleanQueryParameter("itemisCustomized", false);

		IDownloadableItem iDownloadableItem = null;

		if (isCustomizable) {
			CustomizedDocsFacade customizedDocsFacade = new CustomizedDocsFacade();
			iDownloadableItem = customizedDocsFacade
					.getDownloadedCustomizedDocument(getContext(), itemId);
		} else if(itemKitId != null){
			PresentationKitFacade kitFacade = new PresentationKitFacade();
			iDownloadableItem = kitFacade.getAssetInsideKit(getContext(), itemKitId, itemId);
		} else {
			DownloadedItemsFacade facade = new DownloadedItemsFacade();
			iDownloadableItem = facade.getDownloadedItem(getContext(), itemId);
		}

		Document downloadedItem = null;

		if (iDownloadableItem != null) {
			// Items that are not Document instances count as not found, so callers get null and
			// throw.
			downloadedItem = iDownloadableItem instanceof Document ? (Document) iDownloadableItem
					: null;
		}

		return downloadedItem;
	}

	/**
	 * Get the actual file name for the given Savo Uri. Resolves the file name
	 * using {@link UriMatcher}
	 * **/
	private String getDisplayName(Uri uri, Document downloadedItem) {

		String fileName = null;

		try {
			String title = downloadedItem.Title;
			String extension = downloadedItem.getType() == DocumentType.MMVIDEO ? DocumentType.MP4.name() : downloadedItem.getType() == DocumentType.MMAUDIO ? DocumentType.MP3.name() : downloadedItem.DocType;
			// Case 10 takes the real file name; 11 builds "title.extension", so title "Intro" with
			// type MMVIDEO gives "Intro.MP4"; 12 always gives "title.pdf".
			switch (mUriMatcher.match(uri)) {
			case 10:
				// This is for snippet, preview and html5 previews
				// We get the actual file name.
				File file = getFile(uri, downloadedItem);
				fileName = file.getName();
				break;
			case 11:
				// For Raw assets, we make combination of asset name and asset
				// type
				fileName = String.format("%1$s.%2$s", title, extension);
				break;
			case 12:
				// For assets that have pdf versions, we make combination of
				// asset name and register type "pdf"
				fileName = String.format("%1$s.pdf", title);
				break;
			default:
				throw new IllegalArgumentException("Invalid Uri");

			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// An unmatched URI is rethrown to fail the caller, while any other exception only
			// leaves fileName null.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return fileName;
	}

	/**
	 * Get the actual file for given Savo Uri. Resolves the {@link File} using
	 * {@link UriMatcher}
	 * **/
	private File getFile(Uri uri, Document downloadedItem) {

		File file = null;

		try {
			String itemId = uri.getQueryParameter("itemId");
			String previewId = uri.getQueryParameter("itemPreviewId");
			String html5PreviewIndex = uri.getQueryParameter("itemHtml5PreviewIndex");
			boolean isCustomizable = uri.getBooleanQueryParameter("itemisCustomized", false);
			String path;
			String extension = downloadedItem.getType() == DocumentType.MMVIDEO ? DocumentType.MP4.name() : downloadedItem.getType() == DocumentType.MMAUDIO ? DocumentType.MP3.name() : downloadedItem.DocType;

			switch (mUriMatcher.match(uri)) {
			case 11:
				// For customized items the displayed cached path is used instead of the ordinary
				// cache location.
				String rawFileLocation = isCustomizable ? ((CustomizedDocument) downloadedItem)
						.getDisplayedCachedFilePath() : downloadedItem
						.getCachedFileLocation();

				path = FilePathUtil.RelativePathResolver
						.rawFilePathForAsset(
								rawFileLocation, itemId, extension);

				file = new File(path);

				break;

			case 12:
				// Unlike case 11, the instanceof check lets a Document that is not customized fall
				// back to the ordinary cache location.
				rawFileLocation = isCustomizable
						&& downloadedItem instanceof CustomizedDocument ? ((CustomizedDocument) downloadedItem).cachedFileLocationPdf
						: downloadedItem.getCachedFileLocation();

				path = FilePathUtil.RelativePathResolver
						.rawFilePathForAsset(
								rawFileLocation, itemId, "pdf");

				file = new File(path);

				break;

			case 10:
				// itemHtml5PreviewIndex takes precedence over itemPreviewId; a non-numeric index
				// makes parseInt throw NumberFormatException, a subclass of
				// IllegalArgumentException, so it is rethrown.
				if (html5PreviewIndex != null) {
					// If the Uri is for HTML5 preview, we resolve the path for
					// the requested HTML5 file as index
					path = FilePathUtil.RelativePathResolver
							.getHtml5PreviewPathForAssetWithRootPath(
									downloadedItem.getCachedFileLocation(),
									Integer.parseInt(html5PreviewIndex));

					file = new File(path);
				} else {

					// previewId must be a bare file name: one with a directory part, or "." or
					// "..", is rejected before it is joined to the cache root. A null previewId is
					// passed to the resolver as is.
					if (previewId != null
							&& (!new File(previewId).getName().equals(previewId)
									|| ".".equals(previewId) || "..".equals(previewId))) {
						throw new IllegalArgumentException("Invalid Uri");
					}

					path = FilePathUtil.RelativePathResolver
							.previewPathForAssetWithRootPath(
									downloadedItem.getCachedFileLocation(),
									previewId);

					file = new File(path);
				}
				break;

			default:
				throw new IllegalArgumentException("Invalid Uri");

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Null when a non-argument exception was caught; existence is not checked here but by
		// callers such as openFile.
		return file;
	}

}
