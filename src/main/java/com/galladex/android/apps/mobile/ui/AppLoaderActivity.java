/*
 * Launch screen that waits for any app or database upgrade to finish before starting activation. A
 * rooted device gets a message and an app reset, and a missing token leads to the splash page.
 * Otherwise the inherited site settings refresh runs. Upgrade state lives in two preference flags,
 * which both onResume and the upgrade broadcasts check before proceeding.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newrelic.agent.android.NewRelic;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoAppUpgradeManager;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.util.DeviceUtil;

public class AppLoaderActivity extends AppLaunchBaseActivity {

    private boolean mIsDeviceRooted = false;
    LinearLayout loadingView;
    private SavoPreferences savoPreferences;

    /**
     * Either broadcast may arrive while the other upgrade is still running, so activation waits
     * until both flags are cleared.
     */
    private BroadcastReceiver mUpgradeCompletedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && (intent.getAction().equals("DBUpgradeComplete") || intent.getAction().equals("AppUpgradeComplete"))) {
                if (!savoPreferences.getApplicationUpgradingFlag() && !savoPreferences.getDBUpgradingFlag())
                    proceedWithActivation();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_launch);
        loadingView = (LinearLayout) findViewById(R.id.upgrade_loading_view);
        savoPreferences = new SavoPreferences(this);
        // Registered before performUpgrade starts, so a completion broadcast sent during the
        // upgrade reaches this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpgradeCompletedBroadcastReceiver, new IntentFilter("DBUpgradeComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpgradeCompletedBroadcastReceiver, new IntentFilter("AppUpgradeComplete"));
        SavoApplication.getInstance().getToken();
        SavoAppUpgradeManager.getInstance(this).performUpgrade();
        // Computed once here and read on every activation attempt.
        mIsDeviceRooted = DeviceUtil.isDeviceRooted(this);
        NewRelic.withApplicationToken(
                "YOUR_NEW_RELIC_APP_TOKEN"
        ).start(this.getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While an upgrade is in progress, the loading view stays up and the receiver continues
        // activation later.
        if (!savoPreferences.getApplicationUpgradingFlag() && !savoPreferences.getDBUpgradingFlag()) {
            proceedWithActivation();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void proceedWithActivation() {
        //Hide the upgrade loading view
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        // A rooted device stops here: the message is shown, the app is reset and no other screen
        // is opened.
        if (mIsDeviceRooted) {
            displayRootMessage();
            ((SavoApplication) getApplicationContext()).ResetApp();
        } else {
            if (((SavoApplication) getApplicationContext()).getToken() == null) {
                openSplashActivity();
            } else {
                fetchUserAndTenantInfo();
            }
        }
    }

    private void openSplashActivity() {
        Intent intent = new Intent(AppLoaderActivity.this,
                SplashPageActivity.class);
        startActivity(intent);
        finish();
    }

    private void displayRootMessage() {
        TextView textView = (TextView) findViewById(R.id.root_message_textview);
        textView.setText(getResources().getString(R.string.rooted_message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes this receiver's registrations for both actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpgradeCompletedBroadcastReceiver);
    }
}
