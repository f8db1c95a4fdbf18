/*
 * Base activity that looks like a dialog: a title, a body container that subclasses fill, and
 * Cancel and Apply buttons. onCreate builds this frame and registers the activity as the click
 * listener for both buttons. onClick turns the clicked view into a DialogFragmentButton and passes
 * it to the subclass's onButtonClicked. setCustomHeaderTitle and setContentBody only take effect
 * after onCreate has assigned the views.
 */
package com.galladex.android.apps.mobile.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

public abstract class DialogFragmentReplicaActivity extends SavoBaseActivity implements
		View.OnClickListener {

	public static final int RESULT_CODE = 1;
	public static final int REQUEST_CODE = 1;

	@SuppressWarnings("hiding")
	public enum DialogFragmentButton {

		NONE, CANCEL, APPLY, OK
	}

	// Views
	private TextView mTitle = null;
	private LinearLayout mContentBody = null;
	/**
	 * The field is protected, so subclasses can reach the apply button directly.
	 */
	protected TextView applyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		RelativeLayout rootView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.activity_dialog_fragment_replica, null);
		setContentView(rootView);

		// Touches outside the window do not finish the activity.
		setFinishOnTouchOutside(false);

		mTitle = (TextView) rootView.findViewById(R.id.title);
		mContentBody = (LinearLayout) rootView
				.findViewById(R.id.dialog_fragment_body);

		View cancelButton = findViewById(R.id.dialog_fragment_cancel_button);
		cancelButton.setOnClickListener(this);
		applyButton = (TextView) findViewById(R.id.dialog_fragment_apply_button);
		applyButton.setOnClickListener(this);
		
		// On tablets the window becomes a centred square whose side is the
		// search_filter_dialog_size dimension, while phones keep the layout's own size.
		if(SavoConf.isDeviceTablet) {
			
			Window window = getWindow();
	        window.setLayout(
	                (int) getResources().getDimension(R.dimen.search_filter_dialog_size), 
	                (int) getResources().getDimension(R.dimen.search_filter_dialog_size));
	        window.setGravity(Gravity.CENTER);
		}

	}

	public void setCustomHeaderTitle(String title, int gravity) {

		// A null title is ignored, and the current text and gravity stay as they are.
		if (mTitle != null && title != null) {
			mTitle.setText(title);
			mTitle.setGravity(gravity);
		}
	}

	public void setContentBody(View contentBody) {
		// addView appends, so each call adds another child after the earlier ones in the body.
		if (mContentBody != null && contentBody != null) {
			mContentBody.addView(contentBody);
		}
	}
	@Override
	public void onClick(View view) {

		// Any other view id leaves NONE, so the subclass is still called; OK is never produced
		// here.
		DialogFragmentButton button = DialogFragmentButton.NONE;
		switch (view.getId()) {
		case R.id.dialog_fragment_cancel_button: {
			button = DialogFragmentButton.CANCEL;
			break; 
		}
		case R.id.dialog_fragment_apply_button: {

			button = DialogFragmentButton.APPLY;
			break;
		}
		}

		onButtonClicked(button);
	}

	public abstract void onButtonClicked(DialogFragmentButton button);
}
