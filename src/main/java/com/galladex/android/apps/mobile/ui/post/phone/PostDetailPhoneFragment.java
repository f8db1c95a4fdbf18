/*
 * Shows the phone detail screen for a post: a header plus a tabbed pager of preview, comments,
 * info and tags fragments. getContentView caches the header and pager. updateViews then fills the
 * header and rebuilds the tabs from mPost, which the parent class holds. Rating updates refresh
 * the header, and task events update the post's download status and redraw the options menu.
 * Results from the full-screen preview are passed on so the view mode stays in sync.
 */
package com.galladex.android.apps.mobile.ui.post.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.model.Asset;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.ui.AssetInfoFragment;
import com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction;
import com.galladex.android.apps.mobile.ui.document.phone.AssetCommentsFragment;
import com.galladex.android.apps.mobile.ui.document.phone.AssetTagsFragment;
import com.galladex.android.apps.mobile.ui.helper.ActivityConstants;
import com.galladex.android.apps.mobile.ui.landing.phone.SavoTabItem;
import com.galladex.android.apps.mobile.ui.post.PostAbstractDetailFragment;
import com.galladex.android.apps.mobile.ui.view.AssetHeaderView;
import com.galladex.android.apps.mobile.ui.view.ViewPagerWithTabs;

import java.util.ArrayList;

public class PostDetailPhoneFragment extends PostAbstractDetailFragment {

	private AssetHeaderView mHeaderView;
	private ViewPagerWithTabs mPagerWithTabs;
	private ArrayList<SavoTabItem> mTabItemArray;

	/**
	 * Packs the post into the arguments bundle under "PDF::Post", so the framework can restore it
	 * when it recreates the fragment.
	 */
	public static PostDetailPhoneFragment newInstance(Post mPost) {

		PostDetailPhoneFragment fragment = new PostDetailPhoneFragment();
		Bundle args = new Bundle();
		{
			args.putSerializable("PDF::Post", mPost);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// Only the header and pager views are cached here; their contents are filled later in
		// updateViews, so both fields stay null until this has run.
		View layout = inflater.inflate(R.layout.fragment_document_detail_phone, container, false);
		mHeaderView = (AssetHeaderView) layout.findViewById(R.id.document_header);
		mPagerWithTabs = (ViewPagerWithTabs) layout.findViewById(R.id.viewPagerWithTabs);
		return layout;
	}

	@Override
	protected void updateViews() {
		// The parent runs first, and then the header and tabs are rebuilt from mPost, so each call
		// replaces the whole tab list rather than adding to it.
		super.updateViews();
		mHeaderView.configureForAsset(mPost);
		populateDocumentDetailTabView();
	}

	@Override
	public void updateRatingFinished(Asset asset) {
		super.updateRatingFinished(asset);
		// Skips the header refresh when the fragment no longer has an activity, since configuring
		// views then has no screen to draw on.
		if (getActivity() != null) {
			mHeaderView.configureForAsset(mPost);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityConstants.REQUEST_CODE_DOCUMENT_PREVIEW_FULLSCREEN_PHONE) {
			Bundle resultBundle = data.getBundleExtra("FSSDPIPF::BundleData");
			if (null != resultBundle) {
				FragmentActivity activity = getActivity();
				// When this fragment is nested inside another, the parent fragment's activity is
				// used for the sync instead of this one's.
				if (null != getParentFragment()) {
					activity = getParentFragment().getActivity();
				}
				FullScreenPreviewInteraction.handleSyncViewUsingBundle(activity, resultBundle);
			}
		}
	}

	private void populateDocumentDetailTabView() {
		// A fresh list is built on each call, and tab order follows insertion order: preview,
		// comments, info, tags. Each child fragment reads the post under its own bundle key, so
		// each key must match what that fragment expects.
		mTabItemArray = new ArrayList<SavoTabItem>();
		// preview
		{
			Bundle arg = new Bundle();
			arg.putSerializable("FSSDPIPF::DownloadableItem", mPost);
			SavoTabItem previewTabItm = new SavoTabItem(getResources().getString(R.string.tab_document_preview), 0, PostPreviewFragment.class, getActivity());
			previewTabItm.setBundle(arg);
			mTabItemArray.add(previewTabItm);
		}

		// comments
		{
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
			// Unlike the other tabs, the tags tab receives only the post's Tags field, not the
			// whole post.
			tagArgs.putSerializable("assetTags", mPost.Tags);
			tagTabItm.setBundle(tagArgs);
			mTabItemArray.add(tagTabItm);
		}

		mPagerWithTabs.configureForTabItems(mTabItemArray, getChildFragmentManager());
	}

	@Override
	public void taskStatusChanged(String uniqueId, TaskEvent event) {
		// Events for other items are ignored, and uniqueId is dereferenced here, so it must not be
		// null.
		if (event != null && uniqueId.equals(mPost.getUniqueId())) {
			DownloadProgressStatus prevStatus = mPost.getDownloadStatus();
			mPost.setDownloadStatus(event.getProgressStatus());
			// The menu is redrawn only when the status actually changes, for example from another
			// status to COMPLETED, not on repeated events that carry the same status.
			if (prevStatus != mPost.getDownloadStatus()) {
				// Re initialize menu
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.postMenuTitle);
	}
}
