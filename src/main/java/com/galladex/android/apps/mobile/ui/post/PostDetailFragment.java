/*
 * PostAbstractDetailFragment runs the loading, refetch and menu; this subclass supplies the tablet
 * layout and fills it from mPost in updateViews. Every updateViews call rebuilds the header,
 * replaces the preview child fragment and rebuilds the three tabs, so a fetched post replaces
 * everything drawn from the argument post. Rating results redraw only the header. Full-screen
 * preview results pass a bundle on to FullScreenPreviewInteraction, which brings the rest of the
 * screen in line with it.
 */
package com.galladex.android.apps.mobile.ui.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.ui.AssetInfoFragment;
import com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction;
import com.galladex.android.apps.mobile.ui.document.phone.AssetCommentsFragment;
import com.galladex.android.apps.mobile.ui.document.phone.AssetTagsFragment;
import com.galladex.android.apps.mobile.ui.document.phone.FullScreenSupportPhoneFragment;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabItem;
import com.galladex.android.apps.mobile.ui.post.phone.PostPreviewFragment;
import com.galladex.android.apps.mobile.ui.view.AssetHeaderView;
import com.galladex.android.apps.mobile.ui.view.ViewPagerWithTabs;

import java.util.ArrayList;

/**
 * Tablet layout for a post: an asset header above the post preview, with the comments, info and
 * tags tabs in a pager beside it.
 */
public class PostDetailFragment extends PostAbstractDetailFragment {

	/**
	 * Tag of the preview child fragment; every replace uses the same tag, so at most one preview
	 * stays in the container.
	 */
	private static final String PREVIEW_FRAGMENT_TAG = "PostPreviewFragment";

	private AssetHeaderView mHeaderView;
	private ViewPagerWithTabs mPagerWithTabs;
	private ArrayList<SavoTabItem> mTabItemArray;

	/**
	 * KEY_UPDATE_SAVO_ITEM is not set, so a fragment made here always refetches the post.
	 */
	public static PostDetailFragment newInstance(Post post) {

		PostDetailFragment fragment = new PostDetailFragment();
		Bundle args = new Bundle();
		// Read back into mPost by PostAbstractDetailFragment.
		args.putSerializable(KEY_POST, post);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		View layout = inflater.inflate(R.layout.fragment_post_detail_tablet, container, false);
		// These views exist only between view creation and destruction, which is why callbacks
		// check getView before touching them.
		mHeaderView = (AssetHeaderView) layout.findViewById(R.id.post_header);
		mPagerWithTabs = (ViewPagerWithTabs) layout.findViewById(R.id.viewPagerWithTabs);
		return layout;
	}

	@Override
	protected void updateViews() {
		// super comes first: it switches to the content view and redraws the menu before the views
		// are filled.
		super.updateViews();
		mHeaderView.configureForAsset(mPost);
		populatePreview();
		populateTabView();
	}

	@Override
	public void updateRatingFinished(Asset asset) {
		// super copies the new rating into mPost; the header then redraws from it.
		super.updateRatingFinished(asset);
		// The rating callback can arrive after the fragment is detached, when the header must not
		// be touched.
		if (getActivity() != null && getView() != null) {
			mHeaderView.configureForAsset(mPost);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1003 is the full-screen preview; its result bundle carries the view mode to sync
		// back.
		if (requestCode == ActivityConstants.REQUEST_CODE_DOCUMENT_PREVIEW_FULLSCREEN_PHONE && data != null) {
			// Without the inner bundle the result is ignored.
			Bundle resultBundle = data.getBundleExtra(FullScreenSupportPhoneFragment.BUNDLE_KEY_INNER_BUNDLE);
			if (null != resultBundle) {
				FragmentActivity activity = getActivity();
				// A nested detail uses its parent's activity, the same way getActiveContext does.
				if (null != getParentFragment()) {
					activity = getParentFragment().getActivity();
				}
				FullScreenPreviewInteraction.handleSyncViewUsingBundle(activity, resultBundle);
			}
		}
	}

	/**
	 * The preview is a child fragment, replaced whenever the post changes so it shows the fetched
	 * content and download state.
	 */
	private void populatePreview() {
		Bundle arg = new Bundle();
		arg.putSerializable(FullScreenSupportPhoneFragment.BUNDLE_KEY_DOWNLOADABLE_ITEM, mPost);
		// A new preview is built from the current mPost each time, under the key the preview reads
		// the downloadable item from.
		PostPreviewFragment previewFragment = new PostPreviewFragment();
		previewFragment.setArguments(arg);

		// The post can arrive from the network after the state was saved.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.post_preview_container, previewFragment, PREVIEW_FRAGMENT_TAG)
				.commitAllowingStateLoss();
	}

	private void populateTabView() {
		// Rebuilt on every updateViews call, so the tabs always reflect the current mPost.
		mTabItemArray = new ArrayList<SavoTabItem>();

		// comments
		{
			// Each tab's bundle key has to match the key its fragment reads: "document" for
			// comments, "asset" for info, "assetTags" for tags.
			SavoTabItem commentsTabItm = new SavoTabItem(getResources().getString(R.string.tab_document_comments), 0, AssetCommentsFragment.class, getActivity());
			Bundle commentsArgs = new Bundle();
			commentsArgs.putSerializable("document", mPost);
			commentsTabItm.setBundle(commentsArgs);
			mTabItemArray.add(commentsTabItm);
		}

		// information
		{
			SavoTabItem infoTabItm = new SavoTabItem(getResources().getString(R.string.tab_document_info), 0, AssetInfoFragment.class, getActivity());
			Bundle infoArgs = new Bundle();
			infoArgs.putSerializable("asset", mPost);
			infoTabItm.setBundle(infoArgs);
			mTabItemArray.add(infoTabItm);
		}

		// Tag
		{
			SavoTabItem tagTabItm = new SavoTabItem(getResources().getString(R.string.tab_document_tags), 0, AssetTagsFragment.class, getActivity());
			Bundle tagArgs = new Bundle();
			// The tags tab receives only the post's Tags field, not the post.
			tagArgs.putSerializable("assetTags", mPost.Tags);
			tagTabItm.setBundle(tagArgs);
			mTabItemArray.add(tagTabItm);
		}

		// The tab fragments are nested inside this fragment.
		mPagerWithTabs.configureForTabItems(mTabItemArray, getChildFragmentManager());
	}

	@Override
	public String getTitle() {
		// The title is the same for every post.
		return getResources().getString(R.string.postMenuTitle);
	}
}
