/*
 * Shows a login page in a WebView and activates the app with a pin read from a page URL. onCreate
 * inflates the layout, enables JavaScript, installs SavoWebViewClient and loads the URL stored
 * under "deepLinkUrl" in the "deepLinkBundle" extra. The same URL is loaded again after an
 * activation failure. The client shows a progress bar while pages load, stops navigation to URLs
 * with the "savo" scheme, and hands any "pin" query parameter of a finished page to activatePin.
 */
package com.galladex.android.apps.mobile.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;

import java.net.URI;
import java.net.URISyntaxException;

public class SavoAuthenticationWebActivity extends AbstractActivationActivity {
	private View viewToLoad;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		viewToLoad = inflater.inflate(R.layout.activation_web_view, null);
		setContentView(viewToLoad);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBarWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SavoWebViewClient());
		loadWebview();
	}

	@Override
	protected void handleActivationFailure() {
		super.handleActivationFailure();
		loadWebview();
	}

	/**
	 * Only a non-null URL that ActivityMapper accepts as a login URL is loaded; anything else
	 * throws IllegalArgumentException.
	 */
	private void loadWebview() {
		Bundle bundle = getIntent().getBundleExtra("deepLinkBundle");
		String urlToLoad = bundle.getString("deepLinkUrl");

		if (urlToLoad != null && ActivityMapper.getSharedInstance().isLoginUrl(urlToLoad)) {
			webView.loadUrl(urlToLoad);
		} else {
			throw new IllegalArgumentException("Invalid url to load.");
		}
	}

	class SavoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isCustomURL = false;
			if (isCustomUrl(url)) {
				view.stopLoading();
				isCustomURL = true;
			}
			return isCustomURL; // Returning false will result in loading of
								// webpage
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
			// The progress bar is shown for every page start, and a "savo" scheme load is stopped
			// here as well.
			if (isCustomUrl(url)) {
				view.stopLoading();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			Uri uri = Uri.parse(url);
			// For example, a finished page URL ending in "?pin=X" stops loading and passes X to
			// activatePin; pages without that parameter only hide the progress bar.
			if (uri.getQueryParameter("pin") != null) {
				String pin = uri.getQueryParameter("pin");
				view.stopLoading();
				activatePin(pin);
			}
		}

		/**
		 * True only when the URL parses and its scheme is exactly "savo". A syntax error is
		 * printed and treated as not custom.
		 */
		private boolean isCustomUrl(String url) {
			boolean isCustomUrl = false;
			try {
				URI invokingURI = new URI(url);
				isCustomUrl = invokingURI.getScheme().equals("savo");

			} catch (URISyntaxException e) {					
				e.printStackTrace();
			}
			return isCustomUrl;
		}
	}
}
