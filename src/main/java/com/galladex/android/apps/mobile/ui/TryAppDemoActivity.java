/*
 * Signs in with the bundled demo account and reports on screen if that fails. On create it checks
 * the network. startDemo then sets the demo flag, registers this activity as an activation
 * listener and feeds the bundled reply to the PIN activation reply handler. activationSuccessful
 * and handleActivationFailure decide whether the launch goes on or an error is shown, and on
 * failure they undo the demo flag or the saved state.
 */
package com.galladex.android.apps.mobile.ui;

import android.os.Bundle;
import android.view.View;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.Savo;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.network.NetworkHelper;
import com.galladex.android.apps.mobile.ui.helper.PinActivationHandler;
import com.galladex.android.apps.mobile.ui.view.SavoLoadingView;
import com.galladex.android.apps.mobile.ui.view.SavoMessageView;

/**
 * Opens the application with the demo account, started from the splash page's demo button.
 * <p>
 * The demo account's credentials ship with the application in Savo.SAVO_DEMO_TOKEN_JSON, in the
 * form of the Authentication/Mobile reply to a PIN activation. They are handed to the activation's
 * own reply handler, which parses and saves them as it does for a PIN and reports a successful
 * activation; from there the launch goes on as after any activation (user and tenant details,
 * published updates, then the home page or the passcode screen), with the demo flag on.
 * </p>
 */
public class TryAppDemoActivity extends AbstractActivationActivity {

    /**
     * The two views take turns: showMessage hides the loading view before showing a message, and
     * startDemo hides the message before loading.
     */
    private SavoLoadingView loadingView;
    private SavoMessageView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_app_demo);

        loadingView = (SavoLoadingView) findViewById(R.id.try_app_demo_loading_view);
        messageView = (SavoMessageView) findViewById(R.id.try_app_demo_message_view);

        // The user and tenant details are fetched right after the sign-in, so the demo needs a
        // connection from the start.
        if (new NetworkHelper(this).isOnline()) {
            startDemo();
        } else {
            // Offline, nothing is registered or saved, so leaving this screen needs no other
            // cleanup.
            showMessage(SavoMessageView.MessageType.OFFLINE);
        }
    }

    @Override
    protected void onDestroy() {
        // activationSuccessful removes this listener already; this covers an activity closed
        // before that.
        PinActivationHandler.getInstance().removeActivationStatusListener(this);
        super.onDestroy();
    }

    /**
     * Goes on as after a PIN activation only when the demo credentials gave a token; without one
     * there is no account to open, and the demo ends with the error message.
     */
    @Override
    public void activationSuccessful() {
        if (SavoApplication.getInstance().getToken() == null) {
            // The superclass is not called in this branch, so the listener is removed here.
            PinActivationHandler.getInstance().removeActivationStatusListener(this);
            // Turns off again the demo flag that startDemo set.
            new SavoPreferences(this).setDemoStatus(false);
            showMessage(SavoMessageView.MessageType.ERROR);
        } else {
            super.activationSuccessful();
        }
    }

    /**
     * Called when the user and tenant details could not be fetched with the demo account. The
     * saved demo credentials are dropped again, so the splash page stays usable and the demo can
     * be tried anew.
     */
    @Override
    protected void handleActivationFailure() {
        // The progress dialog comes from the inherited activation flow; it is dismissed only while
        // it is still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        SavoApplication.getInstance().ResetApp();
        showMessage(SavoMessageView.MessageType.ERROR);
    }

    private void startDemo() {
        messageView.setVisibility(View.GONE);
        loadingView.showLoading();

        // Set before the launch goes on: the launch keeps the demo flag only when it is already
        // on, and clears it if the details cannot be fetched.
        new SavoPreferences(this).setDemoStatus(true);

        // Registered first, since the handler reports the successful activation to the listeners
        // before it returns.
        PinActivationHandler.getInstance().addActivationStatusListener(this);
        // The parsing, saving and success report all happen inside this call, before startDemo
        // returns.
        new PinActivationHandler.ActivatePinTasks().processResponse(Savo.SAVO_DEMO_TOKEN_JSON);
    }

    private void showMessage(SavoMessageView.MessageType messageType) {
        loadingView.hideLoading();
        messageView.showMessage(messageType);
        messageView.setVisibility(View.VISIBLE);
    }
}
