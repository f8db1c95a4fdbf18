/*
 * Drives PIN activation from an activity. activatePin registers the activity with the
 * PinActivationHandler singleton and starts activation, and the handler then reports back through
 * the three listener callbacks. One inherited progress dialog is reused across the callbacks: it
 * is shown during verification, switched to a loading message on success, and dismissed on
 * failure. Both outcome callbacks unregister the listener, so each new attempt needs another
 * activatePin call.
 */
package com.galladex.android.apps.mobile.ui;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.helper.PinActivationHandler;
import com.galladex.android.apps.mobile.ui.helper.PinActivationHandler.ActivationStatus;
import com.galladex.android.apps.mobile.ui.helper.PinActivationHandler.ActivationStatusListener;

import java.util.HashMap;

/** This class is responsible for activating the pin
 *  by displaying activation progress and success or failure message
 **/
public abstract class AbstractActivationActivity extends AppLaunchBaseActivity 
                                                 implements ActivationStatusListener {
	
	/**
	 * This method registers this activity for activation status updates
	 * and starts the activation with the given key.
	 */
	protected final void activatePin(String pActivationKey) {
		// Registration comes first so that status callbacks raised while activate runs already
		// reach this activity.
		PinActivationHandler.getInstance().addActivationStatusListener(this);
		PinActivationHandler.getInstance().activate(this, pActivationKey);
	}
	
	@Override
	public void activationInitiated() {
		// The dialog is created lazily and then kept, so repeated callbacks update one dialog
		// instead of stacking new ones.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		String progressText = getResources()
				  .getText(R.string.verify_key_inprogressMsg).toString();
		mProgressDialog.setMessage(progressText);
		// Both flags stop the user from dismissing the dialog by tapping outside it or pressing
		// back while verification runs.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	@Override
	public void activationSuccessful() {
		HashMap<String, Object> contextData = NewRelicManager
				.getDefaultAttributes(getApplicationContext());
		NewRelicManager.trackEvent(NewRelicEvent.AUTHENTICATION_SUCCESS,
				contextData);

		PinActivationHandler.getInstance().removeActivationStatusListener(this);
		fetchUserAndTenantInfo();
		// The same dialog stays up with its message swapped to the loading text, so the screen
		// stays blocked after fetchUserAndTenantInfo is started.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		String progressText = SavoApplication.getInstance().getResources()
				.getText(R.string.loading_data_msg)
				.toString();
		mProgressDialog.setMessage(progressText);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

	}

	@Override
	public void activationFailed(ActivationStatus pActivationStatusMsg) {
		// report new relic event
		HashMap<String, Object> contextData = NewRelicManager
				.getDefaultAttributes(getApplicationContext());
		NewRelicManager.trackEvent(NewRelicEvent.AUTHENTICATION_FAILURE,
				contextData);

		PinActivationHandler.getInstance().removeActivationStatusListener(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// Three statuses show a long toast with their own message, while ACTIVATION_ERROR shows
		// nothing here and leaves the response to handleActivationFailure; a status outside these
		// four cases shows nothing at all.
		switch (pActivationStatusMsg) {
		case CIPHER_ERROR:
			Toast.makeText(this, getResources().getString(R.string.cipher_errmsg), Toast.LENGTH_LONG)
					.show();
			break;

		case NETWORK_ERROR:
			Toast.makeText(this, getResources().getString(R.string.network_errmsg),	Toast.LENGTH_LONG)
					.show();
			break;

		case EMPTY_PIN_ERROR:
			Toast.makeText(this, getResources().getString(R.string.empty_key_errMsg), Toast.LENGTH_LONG)
					.show();
			break;

		case ACTIVATION_ERROR:
			handleActivationFailure();
			break;
		}
	}

}
