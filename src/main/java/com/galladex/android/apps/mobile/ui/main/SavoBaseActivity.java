/*
 * Every screen gets its orientation rule and session guard from this class. onResume clears the
 * login guard, registers the expiry receiver, and then checks the clock. onPause unregisters the
 * receiver, so only the resumed activity reacts. Every expiry signal goes through
 * isSessionTimeoutApplicable and then showLoginScreen, and mIsLoginScreenRequested makes sure at
 * most one PinActivity starts per resume. Subclasses set fragment to their main content so that
 * Back can pop that fragment's child back stack.
 */
package com.galladex.android.apps.mobile.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.sessiontimeout.SessionTimeoutHandler;
import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.document.FullScreenPreviewInteraction;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.util.SavoURLUtil;

/**
 * Base of every screen in the application. Holds phones to portrait unless a subclass opts out,
 * opens links the application cannot show itself, and guards the session of tenants with
 * MobileSessionPin: an expired session, seen on resume, on a user interaction or through the
 * SessionExpired broadcast, sends the user to the passcode login screen.
 */
public class SavoBaseActivity extends FragmentActivity {

    /**
     * The fragment the subclass shows as its main content.
     */
    protected Fragment fragment;

    /**
     * Set once the login screen has been started, so repeated expiry signals before this activity
     * pauses start it only once; cleared on every resume.
     */
    private boolean mIsLoginScreenRequested = false;

    /**
     * Registered only while resumed, so only the activity in front answers the broadcast.
     */
    private final BroadcastReceiver mSessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The conditions are checked when the broadcast arrives, not when it is registered, so
            // a timeout paused since then, or a PinActivity receiving it, is ignored.
            if (isSessionTimeoutApplicable()) {
                showLoginScreen();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets follow the device in either orientation; phones stay in portrait unless the
        // subclass opts out.
        if (restrictOrientation() && !SavoConf.isDeviceTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so that after returning from PinActivity a later expiry can start
        // the login screen again.
        mIsLoginScreenRequested = false;
        // Registered before the clock check below, so no expiry signalled after this point is
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSessionExpiredReceiver,
                new IntentFilter(SessionTimeoutHandler.SESSION_EXPIRED_BROADCAST));

        // The expiry countdown may have fired while no activity was listening (in the background,
        // or with the device asleep), so the session is checked against the clock here as well.
        if (isSessionTimeoutApplicable() && SessionTimeoutHandler.getHandler().validateSessionOnResume()) {
            // showLoginScreen also runs its own guards: nothing starts while finishing, or when no
            // passcode is stored.
            showLoginScreen();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause() as the counterpart of onResume; a paused activity in
        // the back stack must not start a second login screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSessionExpiredReceiver);
        super.onPause();
    }

    /**
     * Every touch or key press counts as activity and restarts the countdown; once the session
     * has expired, it broadcasts the expiry instead.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (isSessionTimeoutApplicable()) {
            SessionTimeoutHandler.getHandler().validateSession();
        }
    }

    /**
     * Back first leaves the full screen of a document viewer of this screen (a tablet's), then
     * goes back inside the main content fragment: a master-detail screen on a phone keeps the
     * detail on its child back stack, and Back returns from it to the list.
     */
    @Override
    public void onBackPressed() {
        // handleBackPressed returns true when it consumed the press, in which case nothing else
        // happens.
        if (FullScreenPreviewInteraction.handleBackPressed(this)) {
            return;
        }
        // Only the child back stack of an added fragment is consulted. Each press pops one entry,
        // so a detail two levels deep takes two presses to reach the list.
        if (fragment != null && fragment.isAdded()
                && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
            return;
        }
        // With nothing left to pop, Back has its default effect, which normally finishes this
        // activity.
        super.onBackPressed();
    }

    /**
     * Whether phones are held to portrait. Subclasses that can show their content in landscape
     * return false.
     */
    public boolean restrictOrientation() {
        return true;
    }

    /**
     * Opens a link the application does not show itself in an external application, usually the
     * browser, and finishes this activity, so callers need not finish after it. A savo:// link is
     * opened as https, since the savo scheme leads back to this application. When no application
     * can open the link, a toast says so.
     */
    protected void showExternalOrUnsupportedLinks(String url) {
        Intent intent = null;
        // A null url builds no intent and falls through to the toast.
        if (url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SavoURLUtil.prepareUrl(url)));
        }

        // resolveActivity is null when no installed application handles ACTION_VIEW for this Uri.
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            // The application context lets the toast stay on screen after finish() below ends this
            // activity.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_not_found), Toast.LENGTH_LONG).show();
        }
        // Runs on both branches, so the activity closes even when nothing could open the link.
        finish();
    }

    /**
     * The session is guarded only for tenants with MobileSessionPin, while the timeout is enabled
     * (it is paused on the passcode screen and while media plays), and never on the passcode
     * screen itself.
     */
    private boolean isSessionTimeoutApplicable() {
        if (this instanceof PinActivity) {
            return false;
        }
        // The application context is passed, since the handler keeps the last context given.
        Tenant tenant = SiteSettingsHandler.getInstance(SavoApplication.getInstance()).getTenant();
        // With no tenant settings loaded, the session is not guarded.
        if (tenant == null || !tenant.MobileSessionPin) {
            return false;
        }
        return SessionTimeoutHandler.getHandler().isSessionTimeoutEnabled();
    }

    /**
     * Starts the passcode login on top of this activity. After a successful login PinActivity
     * finishes, because the session is marked expired, and this activity shows again. Without a
     * stored passcode there is nothing to log in with, so nothing is started.
     */
    private void showLoginScreen() {
        // Later expiry signals in the same resume, or signals reaching an activity that is already
        // finishing, start nothing.
        if (mIsLoginScreenRequested || isFinishing()) {
            return;
        }
        String passcode = SavoApplication.getInstance().getPasscode();
        // A passcode made only of whitespace counts as none.
        if (passcode == null || passcode.trim().length() == 0) {
            return;
        }

        // Set before startActivity so that a broadcast and a user interaction arriving together
        // cannot start two login screens.
        mIsLoginScreenRequested = true;
        Intent intent = new Intent(this, PinActivity.class);
        // The boolean extra is the flag PinActivity is started with for this case.
        intent.putExtra(PinActivity.SHOW_LOGIN_SCREEN, true);
        startActivity(intent);
    }
}
