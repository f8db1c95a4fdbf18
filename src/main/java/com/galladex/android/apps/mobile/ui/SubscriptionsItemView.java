/*
 * Renders one subscription activity row: the constructor inflates the row layout and caches its
 * child views, and initialise fills them from a SubscriptionItems record. initialise runs four
 * steps in order: the timestamp, the preview chosen by the action-taken type, the subtitle and
 * icon chosen by the subscribed-to type, and finally making the icon visible. The preview is a
 * ViewFlipper whose children are picked by PreviewType ordinal, so the enum order must match the
 * child order in the layout. showLoadingView and hideLoadingView swap between a progress bar and
 * the content, turning clicks off while loading.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.DocumentPreviewType;
import com.galladex.android.apps.mobile.model.SubscriptionItems;
import com.galladex.android.apps.mobile.model.ThingType;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.view.SavoImageLoadingView;
import com.galladex.android.apps.mobile.util.DateUtils;

public class SubscriptionsItemView extends RelativeLayout {
	/**
	 * Flipper holding the preview children; also handed out through getPreview.
	 */
	private ViewFlipper preview = null;
	private ImageView mSubscribedToIcon = null;
	private TextView title = null;
	private TextView subtitlePrefix = null;
	private TextView subtitle = null;
	private TextView timeStamp = null;
	private RelativeLayout metaDataLayout = null;
	private TextView previewTitle = null;

	public SubscriptionsItemView(Context context) {
		super(context);
		init();
	}

	/**
	 * Inflating with this as the root attaches the layout to this view, so every lookup below
	 * finds children of the inflated row.
	 */
	private void init() {
		View view = inflate(getContext(), R.layout.subscriptions_list_item,
				this);
		preview = (ViewFlipper) view.findViewById(R.id.preview);
		title = (TextView) view.findViewById(R.id.title_text);
		previewTitle = (TextView) view.findViewById(R.id.preview_title);
		subtitlePrefix = (TextView) view.findViewById(R.id.sub_title_prefix);
		subtitle = (TextView) view.findViewById(R.id.sub_title);
		metaDataLayout = (RelativeLayout) view.findViewById(R.id.meta_data);
		timeStamp = (TextView) view.findViewById(R.id.timestamp_text);
		mSubscribedToIcon = (ImageView) view
				.findViewById(R.id.subscribed_to_icon);
	}

	public ViewFlipper getPreview() {
		return preview;
	}

	/**
	 * Call after construction; each call overwrites the texts and icon, but the visibility of the
	 * title and prefix is changed only by the branches that touch them.
	 */
	public void initialise(SubscriptionItems subscriptionItem) {
		setTimeStamp(DateUtils.getLocalTimeAndDate(subscriptionItem.ActivityDate));
		initializePreviews(subscriptionItem);
		initializeMetadata(subscriptionItem);
		showSubscribedToIcon();
	}

	/**
	 * Only documents load a remote thumbnail; custom pages, posts and questions show a fixed
	 * image, and the remaining types leave the flipper as it was.
	 */
	private void initializePreviews(SubscriptionItems subscriptionItem) {
		ThingType thingType = subscriptionItem.getActionTakenThingType();
		switch (thingType) {
		case DOCUMENT:
			// Builds a relative thumbnail path from the action's Id, for example
			// documents/42/Previews?PreviewType= followed by the THUMBNAIL name, then appends the
			// session token as a query parameter.
			String assetPreview = String.format(
					"documents/%s/Previews?PreviewType=%s",
					subscriptionItem.ActionTaken.Id,
					DocumentPreviewType.THUMBNAIL.toString());

			String tokenString = String.format(
					"&wrap_access_token=%1$s",
					SavoApplication.getInstance().getToken());
			
			setPreviewBitmap(
					PreviewType.DOCUMENT_PREVIEW,
					"https://api.mobile-docs.example/2.0/" + assetPreview + tokenString);
			setTitle(subscriptionItem.ActionTaken.Title);
			title.setVisibility(View.VISIBLE);
			break;
		case CUSTOM_PAGE:
		case POST:
		case QUESTION:
			// On tablets the title goes into the preview's own caption and the main title is
			// removed from the layout; on phones it goes into the main title.
			if(SavoConf.isDeviceTablet){
				previewTitle.setText(subscriptionItem.ActionTaken.Title);
				title.setVisibility(View.GONE);
			}else{
				setTitle(subscriptionItem.ActionTaken.Title);	
			}
		
			showPreview(thingType);
			break;
		case LIBRARY:
		case TAG:
		case USER:
		default:
		}
	}

	private void initializeMetadata(SubscriptionItems subscriptionItem) {
		// The subscribed-to type decides the icon and, for libraries, users and tags, a subtitle
		// naming the subscribed thing, with an "in" or "by" prefix or none.
		switch (subscriptionItem.getSubscribedToThingType()) {
		case DOCUMENT:
		case CUSTOM_PAGE:
			setSubscribedToIcon(R.drawable.doc_subscriptions_type);
			break;
		case QUESTION:
			setSubscribedToIcon(R.drawable.question_subscriptions_type);
			break;
		case LIBRARY:
			setSubtitlePrefix(getResources().getString(R.string.in));
			showSubtitlePrefix();
			setSubtitle(subscriptionItem.SubscribedTo.Title);
			setSubscribedToIcon(R.drawable.library_subscriptions_type);
			break;
		case USER:
			setSubtitlePrefix(getResources().getString(R.string.by));
			showSubtitlePrefix();
			setSubtitle(subscriptionItem.SubscribedTo.Title);
			setSubscribedToIcon(R.drawable.people_subscriptions_type);
			break;

		case TAG:
			hideSubtitlePrefix();
			setSubtitle(subscriptionItem.SubscribedTo.Title);
			setSubscribedToIcon(R.drawable.tag_subscriptions_type);
			break;

		case POST:
		default:
		}

		// Runs after the switch and overrides its subtitle texts: when both types match, the row
		// shows a "modified" prefix and the activity date instead of the subscribed thing's title.
		if (subscriptionItem.getActionTakenThingType() == subscriptionItem
				.getSubscribedToThingType()) {
			setSubtitlePrefix(getResources().getString(
					R.string.subscription_item_modified));
			setSubtitle(DateUtils.getDateDispMessage(
					subscriptionItem.ActivityDate,
					getResources().getString(R.string.dateutils_today)));
		}

	}

	/**
	 * Shows the preview child for the given type and loads the image at the
	 * given url into it.
	 * 
	 * @param previewType
	 *            The preview child to show.
	 * @param url
	 *            The url of the image to load.
	 */
	private void setPreviewBitmap(PreviewType previewType, String url) {
		try {
			// The enum ordinal is the flipper child index, 0 for the document preview and 1 for
			// the other-asset preview; the cast needs child 0 to be a SavoImageLoadingView.
			preview.setDisplayedChild(previewType.ordinal());
			SavoImageLoadingView imageLoadingLayout = (SavoImageLoadingView) preview
					.getChildAt(previewType.ordinal());
			imageLoadingLayout.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoadingLayout.loadImageForUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips to the other-asset child, then sets its picture and background colour per type; types
	 * other than the three listed keep whatever that child showed before.
	 */
	private void showPreview(ThingType thingType) {
		preview.setDisplayedChild(PreviewType.OTHER_ASSETS_PREVIEW.ordinal());
		View otherAssetPreviewLayout = preview
				.getChildAt(PreviewType.OTHER_ASSETS_PREVIEW.ordinal());
		switch (thingType) {
		case CUSTOM_PAGE:
			View imageView = otherAssetPreviewLayout
					.findViewById(R.id.other_asset_preview_image);
			imageView.setBackgroundResource(R.drawable.custom_pg_img);
			otherAssetPreviewLayout.setBackgroundColor(getResources().getColor(
					R.color.tag_custom_page_background_color));
			break;
		case POST:
			imageView = otherAssetPreviewLayout
					.findViewById(R.id.other_asset_preview_image);
			imageView.setBackgroundResource(R.drawable.post_img);
			otherAssetPreviewLayout.setBackgroundColor(getResources().getColor(
					R.color.tag_post_preview_background_color));
			break;
		case QUESTION:
			imageView = otherAssetPreviewLayout
					.findViewById(R.id.other_asset_preview_image);
			imageView.setBackgroundResource(R.drawable.question_pg_img);
			otherAssetPreviewLayout.setBackgroundColor(getResources().getColor(
					R.color.tag_question_preview_background_color));
			break;
		case TAG:
		case LIBRARY:
		case USER:
		case DOCUMENT:
		default:
		}
	}

	private String getTitle() {
		return title.getText().toString();
	}

	private void setTitle(String title) {
		this.title.setText(title);
	}

	private void setSubtitlePrefix(String subTitlePrefix) {
		this.subtitlePrefix.setText(subTitlePrefix);
	}

	private void hideSubtitlePrefix() {
		this.subtitlePrefix.setVisibility(View.GONE);
	}

	private void showSubtitlePrefix() {
		this.subtitlePrefix.setVisibility(View.VISIBLE);
	}

	private void setSubtitle(String subTitle) {
		this.subtitle.setText(subTitle);
	}

	private void setTimeStamp(String timeStamp) {
		this.timeStamp.setText(timeStamp);
	}

	private void setSubscribedToIcon(int resourceId) {
		this.mSubscribedToIcon.setImageResource(resourceId);
	}

	private void hideSubscribedToIcon() {
		this.mSubscribedToIcon.setVisibility(INVISIBLE);
	}

	private void showSubscribedToIcon() {
		this.mSubscribedToIcon.setVisibility(VISIBLE);
	}

	/**
	 * Reverses showLoadingView: hides the progress bar, reveals the preview, icon, content and
	 * metadata, and allows clicks again.
	 */
	public void hideLoadingView() {
		findViewById(R.id.loading_progress_bar).setVisibility(
				View.INVISIBLE);
		preview.setVisibility(View.VISIBLE);
		showSubscribedToIcon();
		findViewById(R.id.subscriptions_content)
				.setVisibility(View.VISIBLE);
		metaDataLayout.setVisibility(View.VISIBLE);
		setClickable(true);
	}

	/**
	 * While loading, the content is made invisible rather than gone, so the row keeps its size,
	 * and clicks are disabled.
	 */
	public void showLoadingView() {
		findViewById(R.id.loading_progress_bar).setVisibility(
				View.VISIBLE);
		preview.setVisibility(View.INVISIBLE);
		hideSubscribedToIcon();
		findViewById(R.id.subscriptions_content)
				.setVisibility(View.INVISIBLE);
		metaDataLayout.setVisibility(View.INVISIBLE);
		setClickable(false);
	}

	/**
	 * Constant order must match the flipper's child order, because ordinal values are used as
	 * child indexes.
	 */
	private enum PreviewType {
		DOCUMENT_PREVIEW, OTHER_ASSETS_PREVIEW
	}

}
