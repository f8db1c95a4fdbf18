package com.galladex.android.apps.mobile.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.view.AppSettingsItem;
import com.galladex.android.apps.mobile.ui.view.KeyValueItemView;
import com.galladex.android.apps.mobile.util.FileUtil;
import com.galladex.android.apps.mobile.util.LocaleUtil;

/**
 * <code>AppInfoFragment</code> provides the App information and
 * site related settings.
 */
public class AppInfoFragment extends Fragment implements View.OnClickListener,
                SiteSettingsHandler.RefreshSiteSettingsListener, KeyValueItemView.ValueClickedListener,
                SessionTimeoutOptionsFragment.RefreshTimeoutLabelCallback
{
    // AppInfo section container.
    private LinearLayout appInfoView = null;

    // App settings section container.
    private LinearLayout appSettingsView = null;

    // Settings menu items.
    private AppSettingsItem privacyPolicyItem = null;
    private AppSettingsItem changePasscodeItem = null;
    private AppSettingsItem clearImageCacheItem = null;
    private AppSettingsItem refreshSiteSettingsItem = null;
    private AppSettingsItem mSessionTimeoutItem = null;
    /**
     * Tracks pause state so a relaunch requested while paused is deferred to onResume.
     */
    private boolean isInBackground;
    /**
     * Set when the locale changed during a refresh; cleared in relaunchApp so the relaunch happens
     * once.
     */
    private boolean shouldNeedAppRelaunch;
    // stores the value of user locale code
    private String userLocaleCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState)
    {
        // Inflate the XML content view.
        View view = inflater.inflate(R.layout.fragment_app_info,
                                     container,
                                     false);

        // Get a few view references.
        appInfoView = (LinearLayout) view.findViewById(R.id.appInfoView);
        appSettingsView = (LinearLayout) view
                        .findViewById(R.id.appSettingsView);

        // Initialize the AppInfo section.
        initializeInfo();

        // Initialize the app settings section.
        initializeSettings();

        // Set custom titleview
        if (getActivity() instanceof SlidingOverlayActivity)
        {
            // Set the title image and text.
            View titleView = getActivity().getLayoutInflater()
                            .inflate(R.layout.view_title_image, null);

            // Set title text
            TextView text = (TextView) titleView
                            .findViewById(R.id.title_text);
            text.setText(R.string.menu_app_info);

            ((SlidingOverlayActivity) getActivity())
                            .setTitleView(titleView);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isInBackground = false;
        if (shouldNeedAppRelaunch)
        {
            // Performs a relaunch that was deferred because the refresh finished while the
            // fragment was paused.
            relaunchApp();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isInBackground = true;

    }

    @Override
    public void onDestroy()
    {
        // Get rid of the listener so the handler does not keep this fragment.
        SiteSettingsHandler.getInstance(SavoApplication.getInstance())
                        .removeRefreshSettingsListener(this);
        super.onDestroy();
    }

    /**
     * Helper that initializes the AppInfo section.
     */
    private void initializeInfo()
    {
        // The locale is captured at creation so a later site refresh can tell whether it changed.
        userLocaleCode = new SavoPreferences(getActivity()).getLocale();
        // Get the app version.
        String appVersion = null;

        try
        {
            PackageInfo pInfo = getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On failure the version stays null and the item is still added with no value.
            e.printStackTrace();
        }

        // Create and add the app version info item.
        KeyValueItemView appVersionView = new KeyValueItemView(getActivity());
        appVersionView.configure(getResources().
                        getString(R.string.field_app_version),
                                 appVersion,
                                 null);
        appInfoView.addView(appVersionView);

        // Create and add the site info item.
        KeyValueItemView siteView = new KeyValueItemView(getActivity());
        Tenant tenant = SiteSettingsHandler.getInstance(getActivity())
                        .getTenant();
        // The site item is shown with a null value when no tenant is known yet.
        String siteName = tenant != null ? tenant.Name : null;
        siteView.configure(getResources().getString(R.string.field_site),
                           siteName,
                           null);
        appInfoView.addView(siteView);

        // Get the user name and thumbnail URL.
        User user = SavoDAODatabaseHelper
                        .getDAOSavoDatabase(getActivity()
                                        .getApplicationContext())
                        .ReadUserDetails();

        // Check if the user exists.
        String thumbnailURL = null;
        String userName = null;
        if (user != null)
        {
            // Get the thumbnail url.
            thumbnailURL = user
                            .getThumbnailAvatarUrl(SavoApplication.getInstance()
                                            .getToken());

            // Get the user name.
            userName = user.DisplayName;
        }

        // Create and add the user info item.
        KeyValueItemView userView = new KeyValueItemView(getActivity());
        userView.configure(getResources().getString(R.string.field_user),
                           userName,
                           thumbnailURL);
        // Add the click listener.
        userView.setValueClickedListener(this);

        // Add the view.
        appInfoView.addView(userView);

        // Create and add the privacy policy info item.
        privacyPolicyItem = new AppSettingsItem(getActivity());
        privacyPolicyItem.configure(getResources()
                        .getString(R.string.privacyPolicy));

        // Listen to user clicks.
        privacyPolicyItem.setOnClickListener(this);

        // Add the item.
        appInfoView.addView(privacyPolicyItem);
    }

    /**
     * Helper that initializes the AppSettings section.
     */
    private void initializeSettings()
    {
        // Get the user to check for the mobile session pin setting.
        User user = SavoDAODatabaseHelper
                        .getDAOSavoDatabase(getActivity()
                                        .getApplicationContext())
                        .ReadUserDetails();

        // Create and add the passcode change item.
        if ((user != null) && (user.Tenant != null)
                        && (user.Tenant.MobileSessionPin))
        {
            // Passcode change and session timeout are offered only when the tenant enables the
            // mobile session pin.
            changePasscodeItem = new AppSettingsItem(getActivity());
            changePasscodeItem.configure(getResources()
                            .getString(R.string.change_passcode));
            // Listen to user clicks.
            changePasscodeItem.setOnClickListener(this);
            // Add the item.
            appSettingsView.addView(changePasscodeItem);
        }

        // Create the clear image cache item.
        clearImageCacheItem = new AppSettingsItem(getActivity());
        clearImageCacheItem.configure(getResources()
                        .getString(R.string.clear_image_cache));
        // Listen to user clicks.
        clearImageCacheItem.setOnClickListener(this);

        // Add the item.
        appSettingsView.addView(clearImageCacheItem);

        // Create the refresh site settings item.
        refreshSiteSettingsItem = new AppSettingsItem(getActivity());
        refreshSiteSettingsItem.configure(getResources()
                        .getString(R.string.refresh_site_settings));
        // Listen to user clicks.
        refreshSiteSettingsItem.setOnClickListener(this);

        // Add the item.
        appSettingsView.addView(refreshSiteSettingsItem);

        // Create and add the session timeout item.
        if ((user != null) && (user.Tenant != null)
                        && (user.Tenant.MobileSessionPin))
        {
            mSessionTimeoutItem = new AppSettingsItem(getActivity());
            mSessionTimeoutItem.configure(getResources()
                            .getString(R.string.session_timeout_title));
            // Listen to user clicks.
            mSessionTimeoutItem.setOnClickListener(this);
            // Add the item.
            appSettingsView.addView(mSessionTimeoutItem);
        }

    }

    @Override
    public void refreshTimeoutLabel()
    {
        // The timeout item exists only for pin-enabled tenants, so it may be null here.
        if (mSessionTimeoutItem != null)
            mSessionTimeoutItem.refreshTimeoutValue();
    }

    @Override
    public void onClick(View v)
    {
        // Launch the change passcode view.
        if (v == changePasscodeItem)
        {
            launchChangePasscodeView();
        }
        else if (v == clearImageCacheItem)
        {
            clearImageCache();
        }
        else if (v == refreshSiteSettingsItem)
        {
            refreshSiteSettings();
        }
        else if (v == mSessionTimeoutItem)
        {
            launchSessionTimeoutView();
        }
        else if (v == privacyPolicyItem)
        {
            loadPrivacyPolicyURLView();
        }
    }

    @Override
    public void onValueClicked()
    {
        showUserProfileView();
    }

    @Override
    public void onRefreshFailed(Exception e)
    {
        // Closing is re-allowed on every outcome because refreshSiteSettings blocked it while the
        // request was in flight.
        if ((getActivity() != null) && (getActivity() instanceof SlidingOverlayActivity))
            ((SlidingOverlayActivity) getActivity()).setEnableClose(true);

        // Get rid of the listener.
        SiteSettingsHandler.getInstance(this.getActivity())
                        .removeRefreshSettingsListener(this);

        // Hide the progress wheel.
        if (refreshSiteSettingsItem != null)
            refreshSiteSettingsItem.hideProgress();
    }

    @Override
    public void onRefreshSkipped()
    {
        if ((getActivity() != null) && (getActivity() instanceof SlidingOverlayActivity))
            ((SlidingOverlayActivity) getActivity()).setEnableClose(true);

        // Get rid of the listener.
        SiteSettingsHandler.getInstance(this.getActivity())
                        .removeRefreshSettingsListener(this);

        // Hide the progress wheel.
        if (refreshSiteSettingsItem != null)
            refreshSiteSettingsItem.hideProgress();

    }

    @Override
    public void onRefreshSucceeded()
    {
        // Get rid of the listener.
        SiteSettingsHandler.getInstance(this.getActivity())
                        .removeRefreshSettingsListener(this);

        // Hide the progress wheel.
        if (refreshSiteSettingsItem != null)
            refreshSiteSettingsItem.hideProgress();

        if ((getActivity() != null) && (getActivity() instanceof SlidingOverlayActivity))
            ((SlidingOverlayActivity) getActivity()).setEnableClose(true);
        // If user locale has changed relaunch the app to display the UI in the updated language.
        if (LocaleUtil.isUserLocaleCodeChanged(userLocaleCode,
                                               new SavoPreferences(getActivity())
                                                               .
                                                             getLocale()))
        {
            // Flag is set before the check so a paused fragment still relaunches on its next
            // resume.
            shouldNeedAppRelaunch = true;
            if (!isInBackground)
            {
                relaunchApp();
            }
        }
    }

    private void relaunchApp()
    {
        // Cleared first so onResume cannot start a second relaunch.
        shouldNeedAppRelaunch = false;
        // Updates the application with new locale.
        SavoApplication.getInstance().setupApplicationLocale();

        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        // The flags clear the whole task so every screen is rebuilt in the new locale rather than
        // resuming old ones.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * Helper that launches the change passcode view.
     */
    private void launchChangePasscodeView()
    {
        Intent intent = new Intent(getActivity(), PinActivity.class);
        startActivity(intent);
    }

    /**
     * Helper that clears the image cache.
     */
    private void clearImageCache()
    {
        // Show the progress wheel.
        clearImageCacheItem.showProgress();

        // Clear image caches.
        boolean isNotEmptyCache = FileUtil.clearImageCache();
        FileUtil.clearTemporarilyDecryptedAssets();
        FileUtil.clearTemporarilyUploadMediaDirectory();
        // Update the user.
        if (isNotEmptyCache)
        {
            Toast.makeText(getActivity(),
                           R.string.image_cache_cleared,
                           Toast.LENGTH_SHORT).show();
        }
        else
        {
            { // Update the user.
                Toast.makeText(getActivity(),
                               R.string.image_cache_empty,
                               Toast.LENGTH_SHORT).show();
            }
        }

        // Hide the progress wheel.
        clearImageCacheItem.hideProgress();
    }

    /**
     * Helper that requests a site settings update from the server.
     */
    private void refreshSiteSettings()
    {
        // Show the progress wheel.
        refreshSiteSettingsItem.showProgress();

        // The overlay cannot be closed during the request, so the listener is not left pointing at
        // a detached fragment.
        if ((getActivity() != null) && (getActivity() instanceof SlidingOverlayActivity))
            ((SlidingOverlayActivity) getActivity()).setEnableClose(false);

        // Get the user token.
        SavoApplication.getInstance().getToken();

        // Try to request an update.
        SiteSettingsHandler handler = SiteSettingsHandler
                        .getInstance(this.getActivity());
        // The listener is registered before the request so a fast result is not missed.
        handler.addRefreshSettingsListener(this);
        handler.requestSettingsUpdate();
    }

    /**
     * Helper that launches the session timeout view.
     */
    private void launchSessionTimeoutView()
    {
        FragmentManager manager = getActivity().
                        getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SessionTimeoutOptionsFragment timeoutOptionsFragment =
                        new SessionTimeoutOptionsFragment();
        // Set the refresh callback.
        timeoutOptionsFragment.setRefreshTimeoutLabelCallback(this);
        // Added on top of this layout and pushed to the back stack, so Back returns to the app
        // info view.
        transaction.add(R.id.app_info_layout, timeoutOptionsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Helper that launches the user profile view.
     */
    private void showUserProfileView()
    {
        // Get the user.
        SavoDAODatabaseHelper daoHelper =
                        SavoDAODatabaseHelper.getDAOSavoDatabase(getActivity()
                                        .getApplicationContext());
        User user = daoHelper.ReadUserDetails();

        // Create the intent.
        Intent intent = new Intent(getActivity(),
                        AuxiliaryFullScreenActivity.class);

        // Pack the user into a bundle.
        Bundle bundle = new Bundle();
        // The keys must match what AuxiliaryFullScreenActivity reads; the user may be null if none
        // is stored.
        bundle.putSerializable("savoItem",
                               user);

        intent.putExtra("fullScreenActivityBundle",
                        bundle);

        // Launch the view.
        this.startActivity(intent);
    }

    /**
     * Helper that shows the privacy policy external browser view.
     */
    private void loadPrivacyPolicyURLView()
    {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(getResources()
                        .getString(R.string.privacyPolicy_URL)));
        startActivity(myIntent);
    }

}
