/*
 * Binds one tag-view result to a reusable row or tile. Each init method picks the matching
 * ViewFlipper child through PreviewType and fills it: a remote thumbnail for documents, an avatar
 * for users, or a type drawable on a coloured background for the rest. It then sets the title,
 * subtitle and type icon through the shared helpers. The width is fixed once at construction from
 * SavoConf.isDeviceTablet. showLoadingView and hideLoadingView toggle the same views and the
 * clickability without regard to the bound item, and no init method touches those visibilities, so
 * a view left in the loading state stays hidden after a bind until hideLoadingView runs.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.CustomPage;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentPreviewType;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.Question;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.view.SavoImageLoadingView;
import com.galladex.android.apps.mobile.ui.view.UserImageView;

/**
 * Row (phone) or tile (tablet) for one item of the tag view. Like SubscriptionsItemView it can sit
 * in a loading state (progress bar only, not clickable) or show the item's preview, title, subtitle
 * and type icon. The same instance is bound again to items of other types by the recycler, so every
 * init method sets each part it uses.
 */
public class TagItemView extends RelativeLayout {

	/**
	 * Width of a tile on tablets, in dp; tiles sit side by side in a horizontal list.
	 */
	private static final int TABLET_TILE_WIDTH = 200;

	/**
	 * Children of view_tag_item, looked up once in init; every bind method writes through these
	 * fields instead of searching the view tree again.
	 */
	private ViewFlipper preview = null;
	private ImageView typeIcon = null;
	private TextView title = null;
	private TextView subtitle = null;
	private TextView previewTitle = null;
	private View content = null;
	private View loadingView = null;

	public TagItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflating with this view as root attaches the layout's children to the view itself, so
		// findViewById on the returned view finds them.
		View view = inflate(getContext(), R.layout.view_tag_item, this);
		preview = (ViewFlipper) view.findViewById(R.id.preview);
		title = (TextView) view.findViewById(R.id.title_text);
		subtitle = (TextView) view.findViewById(R.id.sub_title);
		previewTitle = (TextView) view.findViewById(R.id.preview_title);
		typeIcon = (ImageView) view.findViewById(R.id.tag_item_type_icon);
		content = view.findViewById(R.id.tag_item_content);
		loadingView = view.findViewById(R.id.loading_progress_bar);

		// The container creates the view without layout params: phones list the rows one under
		// the other across the full width, tablets show fixed-width tiles side by side.
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (SavoConf.isDeviceTablet) {
			// Converts dp to pixels: at a density of 2.0, 200 * 2.0 gives 400 pixels, and at 1.5
			// it gives 300; the cast drops any fraction.
			width = (int) (TABLET_TILE_WIDTH * getResources().getDisplayMetrics().density);
		}
		// Set only here, never during binding, so a recycled view keeps the same width for every
		// item type it shows.
		setLayoutParams(new RecyclerView.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void initCustomPage(CustomPage customPage) {
		// Custom pages, posts and questions share the OTHER_ASSETS_PREVIEW child and differ only
		// in drawable and background colour; their title may move into the preview on tablets.
		showPreview(PreviewType.OTHER_ASSETS_PREVIEW, R.drawable.custom_pg_img,
				R.color.tag_custom_page_background_color);
		setTitleAndSubtitle(customPage.Title, getAssetSubtitle(customPage), true);
		setTypeIcon(customPage.getIconRes());
	}

	public void initDocument(Document document) {
		// For a document with id 42 the path reads documents/42/Previews?PreviewType= followed by
		// the THUMBNAIL constant's toString, and it is later appended to the base url.
		String assetPreview = String.format(
				"documents/%s/Previews?PreviewType=%s", document.Id,
				DocumentPreviewType.THUMBNAIL.toString());

		// Uses "&" rather than "?" because the preview path already starts the query string with
		// PreviewType.
		String tokenString = String.format("&wrap_access_token=%1$s",
				SavoApplication.getInstance().getToken());

		// The final url is base, then path, then token parameter, so the token always follows
		// PreviewType in the query string.
		setPreviewBitmap(PreviewType.DOCUMENT_PREVIEW,
				"https://api.mobile-docs.example/2.0/" + assetPreview + tokenString);
		// A document shows its thumbnail, so its title always stays under the preview.
		setTitleAndSubtitle(document.Title, getAssetSubtitle(document), false);
		setTypeIcon(document.getIconRes());
	}

	public void initPost(Post post) {
		showPreview(PreviewType.OTHER_ASSETS_PREVIEW, R.drawable.post_img,
				R.color.tag_post_preview_background_color);
		setTitleAndSubtitle(post.Title, getAssetSubtitle(post), true);
		setTypeIcon(post.getIconRes());
	}

	public void initUser(User user) {
		// The user child is a UserImageView that loads the avatar itself from a url built from the
		// current token and the user's id.
		preview.setDisplayedChild(PreviewType.USER_PREVIEW.ordinal());
		UserImageView userImageView = (UserImageView) preview
				.getChildAt(PreviewType.USER_PREVIEW.ordinal());
		userImageView.loadImageForUrl(User.getThumbnailAvatarUrl(
				SavoApplication.getInstance().getToken(), user.Id));
		// The subtitle of a user is the user's job title.
		setTitleAndSubtitle(user.DisplayName, user.getSubTitle(), false);
		setTypeIcon(user.getIconRes());
	}

	public void initQuestion(Question question) {
		showPreview(PreviewType.OTHER_ASSETS_PREVIEW, R.drawable.question_pg_img,
				R.color.tag_question_preview_background_color);
		// A null subtitle is passed on as is, and setTitleAndSubtitle then hides the subtitle
		// line.
		String questionSubtitle = null;
		// The subtitle formats the modification date, which a partly filled question may lack.
		if (question.ModifiedDate != null) {
			questionSubtitle = question.getSubTitle();
		}
		setTitleAndSubtitle(question.Title, questionSubtitle, true);
		// Unlike the other types, the question icon comes from a static method, not from the
		// instance.
		setTypeIcon(Question.getIcon());
	}

	/**
	 * Reverses showLoadingView, so both must toggle the same set of views. Clicks are re-enabled
	 * only here.
	 */
	public void hideLoadingView() {
		loadingView.setVisibility(View.INVISIBLE);
		preview.setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);
		typeIcon.setVisibility(View.VISIBLE);
		setClickable(true);
	}

	/**
	 * INVISIBLE rather than GONE keeps the row's size, so the list does not shift while the next
	 * page loads.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		preview.setVisibility(View.INVISIBLE);
		content.setVisibility(View.INVISIBLE);
		typeIcon.setVisibility(View.INVISIBLE);
		setClickable(false);
	}

	/**
	 * Owner and dates may be missing from the items the tag search returns; the subtitle then stays
	 * empty instead of failing.
	 */
	private String getAssetSubtitle(Asset asset) {
		String assetSubtitle = null;
		if (asset.Owner != null && asset.ModifiedDate != null) {
			assetSubtitle = asset.getSubTitle();
		}
		return assetSubtitle;
	}

	/**
	 * On tablets the title of an item without a thumbnail appears inside its preview and the main
	 * title is hidden, as in the subscriptions list.
	 */
	private void setTitleAndSubtitle(String titleText, String subtitleText,
			boolean titleInPreview) {
		// For example, a post on a tablet puts its title in previewTitle and hides title. The same
		// post on a phone, or any document or user, uses title and hides previewTitle. Both
		// branches set both visibilities, which a recycled view needs.
		if (titleInPreview && SavoConf.isDeviceTablet) {
			previewTitle.setText(titleText);
			previewTitle.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		} else {
			previewTitle.setVisibility(View.GONE);
			title.setText(titleText);
			title.setVisibility(View.VISIBLE);
		}

		// Setting the text even when it is null or empty clears a subtitle left over from an
		// earlier binding; TextUtils.isEmpty treats null and "" alike, so either hides the line.
		subtitle.setText(subtitleText);
		subtitle.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE
				: View.VISIBLE);
	}

	private void setTypeIcon(int resourceId) {
		typeIcon.setImageResource(resourceId);
	}

	/**
	 * Shows the preview child for the given type and loads the image at the given url into it.
	 */
	private void setPreviewBitmap(PreviewType previewType, String url) {
		preview.setDisplayedChild(previewType.ordinal());
		SavoImageLoadingView imageLoadingLayout = (SavoImageLoadingView) preview
				.getChildAt(previewType.ordinal());
		// FIT_XY stretches the thumbnail to the preview bounds without keeping its aspect ratio.
		imageLoadingLayout.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoadingLayout.loadImageForUrl(url);
	}

	/**
	 * Shows the generic preview with the image and background of the item's type.
	 */
	private void showPreview(PreviewType previewType, int imageResourceId,
			int backgroundColorId) {
		preview.setDisplayedChild(previewType.ordinal());
		View otherAssetPreviewLayout = preview.getChildAt(previewType.ordinal());
		ImageView imageView = (ImageView) otherAssetPreviewLayout
				.findViewById(R.id.other_asset_preview_image);
		imageView.setImageResource(imageResourceId);
		// getColor resolves the colour resource id to the colour value that setBackgroundColor
		// expects; passing the id itself would paint an unrelated colour.
		otherAssetPreviewLayout.setBackgroundColor(getResources().getColor(
				backgroundColorId));
	}

	/**
	 * Declaration order is the ViewFlipper child index in view_tag_item (DOCUMENT_PREVIEW is 0,
	 * OTHER_ASSETS_PREVIEW is 1, USER_PREVIEW is 2).
	 */
	private enum PreviewType {
		DOCUMENT_PREVIEW, OTHER_ASSETS_PREVIEW, USER_PREVIEW
	}

}
