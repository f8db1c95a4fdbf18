/*
 * Base fragment for one landing-page section. The final onCreateView inflates a shared layout, and
 * initialize wires its views and plugs the subclass's pull-to-refresh view into the content
 * container. update then runs to fill it. Subclasses switch between the loading, data and message
 * states with showView, and set the header title and timestamp through the final helpers. On
 * tablets a header tap asks the section listener to collapse this section; on phones the header is
 * removed. disableView and enableView dim the content and block or restore touch input.
 */
package com.galladex.android.apps.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.landing.tablet.LandingPageSlideSectionsListener;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshAdapterViewBase;
import com.galladex.android.apps.mobile.ui.view.PullToRefreshBase;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

@SuppressLint("NewApi")
public abstract class LandingPageItemFragment extends Fragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnDragListener {

	/**
	 * Saved under IS_REFRESHING in onSaveInstanceState.
	 */
	protected boolean isRefreshing;
	protected SavoError mError;
	/**
	 * Stays null until setLandingPageSlideSectionsListener is called; only after that can header
	 * taps collapse the section.
	 */
	protected LandingPageSlideSectionsListener landingPageSlideSectionsListener;
	protected PullToRefreshAdapterViewBase pullToRefreshAdapterViewBase;
	protected ImageView expandCollapseButton;
	
	protected RelativeLayout headerInfoViewLandingPage;
	private TextView textViewHeaderTitle;
	private TextView timeStampTextView;
	private LinearLayout pullToRefreshContentView;
	private ViewSwitcher viewSwitcher;
	protected SavoMessageView savoMessageView;
	protected RelativeLayout layoutHeaderLandingPage;

	protected abstract void update();

	protected abstract LandingPageSlideSectionsListener.LandingPageSections getLandingPageSection();

	protected abstract PullToRefreshAdapterViewBase getPullToRefreshView();

	
	/**
	 * The values are ViewSwitcher child indices. Data and message both use child 1, and showView
	 * tells them apart by the visibility of savoMessageView.
	 */
	public enum LandingPageContentViewType {

		/**
		 * These are the view which be need to swap while update is in progress.
		 */
		CONTENT_LOADING(0),
		CONTENT_DATA(1),
		CONTENT_MESSAGE(1);

		private int value;

		private LandingPageContentViewType(int value) {

			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent and then given MATCH_PARENT parameters explicitly,
		// so it fills whatever container holds it.
		View rootView = layoutInflater.inflate(
				R.layout.fragment_landing_page_item, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initialize(rootView);
		// update runs after initialize, so subclasses can use every view, including the attached
		// pull-to-refresh view.
		update();
		return rootView;
	}

	@Override
	public void onClick(View clickedView) {

		// Only the header is registered for clicks, and only on tablets.
		if (clickedView == headerInfoViewLandingPage) {

			LandingPageSlideSectionsListener.LandingPageSections landingPageSections = getLandingPageSection();
			// Nothing happens until a listener has been set, or when the subclass reports no
			// section.
			if (landingPageSlideSectionsListener != null && landingPageSections != null) {
				// collapse the view
				landingPageSlideSectionsListener .collapseSection(getLandingPageSection());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_REFRESHING", isRefreshing);
	}

	public void setLandingPageSlideSectionsListener(LandingPageSlideSectionsListener landingPageSlideSectionsListener) {
		this.landingPageSlideSectionsListener = landingPageSlideSectionsListener;
	}
	
	protected void initialize(View rootView) {
		
		textViewHeaderTitle = (TextView) rootView.findViewById(R.id.text_view_header_title_landing_page);
		timeStampTextView = (TextView) rootView.findViewById(R.id.timeStampText);		
		viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.view_switcher_landing_page);
		savoMessageView = (SavoMessageView) rootView.findViewById(R.id.savo_message_view_landing_page);
		headerInfoViewLandingPage = (RelativeLayout) rootView.findViewById(R.id.layout_header_landing_page);
		expandCollapseButton = (ImageView) rootView.findViewById(R.id.expand_button_landing_page);
		pullToRefreshContentView = (LinearLayout) rootView.findViewById(R.id.content_view_landing_page);		
		// This is called once per view creation. The returned view must not already have a parent,
		// since addView would then throw IllegalStateException.
		pullToRefreshAdapterViewBase = getPullToRefreshView();
		pullToRefreshContentView.addView(pullToRefreshAdapterViewBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// This fragment takes the refresh, item click, long click and drag events for the view;
		// the default handlers below do nothing.
		pullToRefreshAdapterViewBase.setOnRefreshListener(this);		
		pullToRefreshAdapterViewBase.setOnItemClickListener(this);
		pullToRefreshAdapterViewBase.setOnItemLongClickListener(this);
		pullToRefreshAdapterViewBase.setOnDragListener(this);
		// This uses the same id as headerInfoViewLandingPage, so both fields point to one header
		// view.
		layoutHeaderLandingPage = (RelativeLayout) rootView.findViewById(R.id.layout_header_landing_page);
		
		// Tablets make the header tappable for collapsing; phones remove it from the layout
		// entirely with GONE.
		if (SavoConf.isDeviceTablet) {
			headerInfoViewLandingPage.setOnClickListener(this);
		} else {
			layoutHeaderLandingPage.setVisibility(View.GONE);
		}
	}

	protected Activity getCurrentActivity() {
		// For a nested fragment the parent's activity is used.
		if (getParentFragment() != null)
			return getParentFragment().getActivity();
		else
			return getActivity();
	}

	protected void pullToRefreshComplete() {

		// Does nothing before initialize has attached the view.
		if (pullToRefreshAdapterViewBase != null) {
			pullToRefreshAdapterViewBase.onRefreshComplete();
		}
	}
	
	protected final void setLastUpdatedTimeStamp(String time) {
	
		// A non-null time shows the text; a null time hides it with GONE, so it takes no space.
		if(time!=null) {
			if(timeStampTextView!=null) {
				timeStampTextView.setVisibility(View.VISIBLE);
				timeStampTextView.setText(time);
			}
		}
		else {
			timeStampTextView.setVisibility(View.GONE);
		}
	}
	
	protected final void setHeaderTitle(String title) {
		textViewHeaderTitle.setText(title);
	}

	public void disableView() {

		// Half opacity marks the content as disabled. The touch listeners return true and so
		// consume every event, meaning scrolling, pulling and taps no longer reach the list or its
		// wrapper. This needs onCreateView to have run first.
		viewSwitcher.setAlpha((float) 0.5);
		if(pullToRefreshAdapterViewBase != null) {
			if(pullToRefreshAdapterViewBase.getRefreshableAbsListView() !=null ) {
				pullToRefreshAdapterViewBase.getRefreshableAbsListView().setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			pullToRefreshAdapterViewBase.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}
	
	public void enableView() {

		// Clearing the listeners with null lets touches reach the views' normal handling again,
		// and full opacity returns.
		viewSwitcher.setAlpha(1);
		if(pullToRefreshAdapterViewBase != null ) {
			if(pullToRefreshAdapterViewBase.getRefreshableAbsListView() !=null )
				pullToRefreshAdapterViewBase .getRefreshableAbsListView() .setOnTouchListener(null);

			pullToRefreshAdapterViewBase.setOnTouchListener(null);
		}		
	}
	
	protected final void showView(LandingPageContentViewType type) {

		switch (type) {

		// Loading shows child 0 and removes the timestamp from the layout.
		case CONTENT_LOADING:
			viewSwitcher.setDisplayedChild(LandingPageContentViewType.CONTENT_LOADING.getValue());
			timeStampTextView.setVisibility(View.GONE);
			break;

		// Data and message both show child 1. Only the savoMessageView visibility differs:
		// INVISIBLE for data and VISIBLE for a message.
		case CONTENT_DATA:
			viewSwitcher.setDisplayedChild(LandingPageContentViewType.CONTENT_DATA.getValue());
			savoMessageView.setVisibility(View.INVISIBLE);
			timeStampTextView.setVisibility(View.VISIBLE);
			break;

		case CONTENT_MESSAGE:
			viewSwitcher.setDisplayedChild(LandingPageContentViewType.CONTENT_MESSAGE.getValue());
			savoMessageView.setVisibility(View.VISIBLE);
			timeStampTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	protected final void setAdapterToPullDownToRefreshView(BaseAdapter adapter) {
		
		// Requires onCreateView to have run, since the view is created in initialize.
		pullToRefreshAdapterViewBase.setAdapter(adapter);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public boolean onDrag(View view, DragEvent event) {
		// Returning false tells Android that the view takes no further events for the current
		// drag.
		return false;
	}
}
