/*
 * Settings row that puts a label beside a view flipper holding a progress spinner and a session
 * timeout value, and switches between idle, busy and timeout-display states. init hides the
 * flipper, so a new row shows only its label until configure or showProgress is called. configure
 * sets the label and, only for the session timeout row, shows the current timeout title read from
 * SessionTimeoutHandler. refreshTimeoutValue rereads that title later without changing any
 * visibility.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;

public class AppSettingsItem extends LinearLayout {
	
	private TextView labelText = null;
	private ProgressBar progressBar= null;
	private TextView mSessionTimeOutText=null;
	private ViewFlipper mViewFlipper = null;

	public AppSettingsItem(final Context context) {
		super(context);
		init();
	}

	public AppSettingsItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppSettingsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.view_app_settings_item, this);

		labelText = (TextView)findViewById(R.id.itemLabelText);
		progressBar = (ProgressBar)findViewById(R.id.settingsProgress);
        mSessionTimeOutText=(TextView)findViewById(R.id.session_timeout_value);
        mViewFlipper=((ViewFlipper)findViewById(R.id.view_flipper));
        hideViewFlipper();
	    }

	public void configure(final String title){
		this.labelText.setText(title);

        // The row counts as the session timeout row only when its title exactly equals the
        // session_timeout_title string; any other title leaves the value hidden.
        if(title.equals(getResources().getString(R.string.session_timeout_title))){
            showSessionTimeoutValue();
        }
	}

    /**
     * Busy state: the timeout value is hidden so the spinner has the flipper to itself, and the
     * label is greyed with the disabled colour.
     */
    public void showProgress(){
        showViewFlipper();
        hideSessionTimeoutValue();
    	progressBar.setVisibility(View.VISIBLE);
    	labelText.setTextColor(getResources().getColor(R.color.title_text_color_disabled));
    }

    /**
     * Hides only the spinner and restores the label colour. The flipper stays visible and the
     * timeout text stays hidden, so a timeout row needs showSessionTimeoutValue again before its
     * value shows.
     */
    public void hideProgress(){
    	progressBar.setVisibility(View.GONE);
    	labelText.setTextColor(getResources().getColor(R.color.title_text_color));
    }

    public void refreshTimeoutValue() {
        mSessionTimeOutText.setText(SessionTimeoutHandler.getHandler().getPreviousSessionTimeoutValue().getTitle());
    }

    public void showSessionTimeoutValue(){
        showViewFlipper();
        progressBar.setVisibility(View.GONE);
        mSessionTimeOutText.setVisibility(View.VISIBLE);
        mSessionTimeOutText.setText(SessionTimeoutHandler.getHandler().getPreviousSessionTimeoutValue().getTitle());
    }
    public void hideSessionTimeoutValue(){
        mSessionTimeOutText.setVisibility(View.GONE);
    }

    public void showViewFlipper() {
        mViewFlipper.setVisibility(View.VISIBLE);
    }

    public void hideViewFlipper() {
        mViewFlipper.setVisibility(View.GONE);
    }
}
