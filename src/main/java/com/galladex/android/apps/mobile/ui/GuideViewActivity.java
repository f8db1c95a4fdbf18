/*
 * Shows a guide page in a web view with a title bar and a close button. It is reached either from
 * an intent carrying a MobileMenuItem or from a deep link carrying a URL. onActivityCreate sets up
 * the views that both initialize paths then use, so it must run before them. The web view
 * callbacks fill in the title from the loaded page when none is set, and finish the activity when
 * navigation leaves for an external URL.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.MobileMenuItem;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;
import com.galladex.android.apps.mobile.ui.view.SavoWebview;

public class GuideViewActivity extends DeepLinkActivity implements
		View.OnClickListener,SavoWebview.ISavoWebViewCallback {

	public static final String KEY_GUIDE_ITEM = "guideItem";

	private MobileMenuItem guideItem = null;
	private ImageButton closeButton = null;
	private SavoWebview webview = null;
	private TextView titleTextView = null;
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide_view);
		closeButton = (ImageButton)findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(this);
		
		titleTextView = (TextView)findViewById(R.id.guideTitleText);
		
		webview = ((SavoWebview) findViewById(R.id.guideWebView));
		// Progress and zoom are turned off, and this activity receives the page callbacks below.
		webview.setShowProgress(false);
		webview.setZoomEnabled(false);
		webview.setSavoWebViewInteraction(this);
		
		// On tablets the window becomes a centred square whose side is the guide_view_dialog_size
		// dimension.
		if(SavoConf.isDeviceTablet) {
			
			Window window = getWindow();
	        window.setLayout(
	                (int) getResources().getDimension(R.dimen.guide_view_dialog_size), 
	                (int) getResources().getDimension(R.dimen.guide_view_dialog_size));
	        window.setGravity(Gravity.CENTER);
		}
	}

	@Override
	protected void initializeActivityForStandardFlow(Intent intent) {

		// The intent extra is cast to MobileMenuItem. Its Name becomes the title and its
		// GuideUrlToView is loaded.
		guideItem = (MobileMenuItem) intent
				.getSerializableExtra(GuideViewActivity.KEY_GUIDE_ITEM);
		titleTextView.setText(guideItem.Name);
		webview.loadURL(guideItem.GuideUrlToView, true);
	}
	
	
	@Override
	protected void initializeActivityForDeeplink(Bundle savedInstanceState) {
		
		// The URL is read from the bundle passed in, under deepLinkUrl, not from the intent.
		String guideItemUrlToView = savedInstanceState.getString("deepLinkUrl");
		
		if(guideItemUrlToView==null)
			throw new IllegalArgumentException("Bundle does not contain Guide Url from Deep link.");
		
		webview.loadURL(guideItemUrlToView,true);
		// clear title; the page title is shown once loaded
		titleTextView.setText(null);
	}


	@Override
	public void onClick(View button) {
		// The close button is the only view registered with this listener, so any click finishes
		// the activity.
		finish();
	}

	@Override
	public void onPageStarted(String url) {
	
	}

	@Override
	public void onPageLoaded(String title, String url) {
		
		// only if no title is displayed yet
		if (TextUtils.isEmpty(titleTextView.getText())) {
			titleTextView.setText(title);
		}
	}
	
	@Override
	public void onPageError(String description) {
		
	}

	@Override
	public void onUrlNavigatedExternally(String url) {
		// Navigating to an external URL also closes the guide.
		finish();
	}
}
