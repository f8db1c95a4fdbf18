package com.galladex.android.apps.mobile.ui.main;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.view.DeepLinkActivity;

/**
 * Home screen of the application, opened after activation or login and by the deep links that
 * ActivityMapper maps to it. For now it only shows the title and a plain content view.
 */
public class MainActivity extends DeepLinkActivity {

    /**
     * Boolean extra; false when the activity is started only to sit beneath another screen, so a
     * running instance keeps its content. Missing counts as true.
     */
    public static final String RELOAD_ACTIVITY = "reloadActivity";

    /**
     * Live instances; a relaunch creates the new instance before the old one is destroyed, so a
     * single flag would be cleared while the new one runs.
     */
    private static int sLaunchedInstanceCount = 0;

    private TextView mContentView = null;

    /**
     * True from onCreate to onDestroy of any instance.
     */
    public static boolean isLaunched() {
        return sLaunchedInstanceCount > 0;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        sLaunchedInstanceCount++;

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }

        mContentView = new TextView(this);
        mContentView.setGravity(Gravity.CENTER);
        setContentView(mContentView);
        showHome();
    }

    @Override
    protected void initializeActivityForStandardFlow(Intent intent) {
        if (intent.getBooleanExtra(RELOAD_ACTIVITY, true)) {
            showHome();
        }
    }

    @Override
    protected void initializeActivityForDeeplink(Bundle deepLinkBundle) {
        // No section can be opened yet, so a deep link shows the home content.
        showHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sLaunchedInstanceCount--;
    }

    private void showHome() {
        mContentView.setText(getTitle());
    }
}
