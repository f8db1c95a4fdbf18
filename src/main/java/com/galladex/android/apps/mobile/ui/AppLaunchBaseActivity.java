/*
 * Drives the shared launch sequence for the activities that extend it. After the site settings
 * refresh reports success, a skip or a failure, it requests the tenant's published update dates
 * and the tenant logo. It then routes the user to the PIN screen, the main screen or the splash
 * page. The activity registers itself as a refresh listener in fetchUserAndTenantInfo, and each of
 * the three refresh callbacks unregisters it. Within this class, navigation is decided only in the
 * published-updates handler, from the user stored in the local database; the logo download never
 * navigates. Preferences hold the update dates, update flags and demo status that this flow
 * writes.
 */
package com.galladex.android.apps.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.PublishedUpdates;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.LocaleUtil;

import java.io.File;
import java.util.Date;

/**
 * <p>
 * Class used to inherit the core app launch functionalities.
 * </p>
 */
public abstract class AppLaunchBaseActivity extends SavoBaseActivity implements SiteSettingsHandler.RefreshSiteSettingsListener {
    /**
     * Locale stored in preferences when the refresh starts; onRefreshSucceeded compares it with
     * the value read afterwards to decide whether the app locale must be set up again.
     */
    private String userLocaleCode;

    /**
     * Never created in this class; subclasses may show it, and the handlers here only cancel it
     * when it is non-null and showing.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * To Start fetching user and tenant information by refreshing the site settings
     */
    protected final void fetchUserAndTenantInfo() {

        // Recorded before the refresh begins, since the comparison afterwards needs the locale as
        // it was before the refresh.
        userLocaleCode = new SavoPreferences(this).getLocale();
        SiteSettingsHandler handler = SiteSettingsHandler.getInstance(this);
        // Registering before starting the refresh lets a result delivered during that call still
        // reach this activity.
        handler.addRefreshSettingsListener(this);
        handler.refreshSettingsUpdateIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // A refresh still in flight does not call back into a destroyed activity.
        SiteSettingsHandler.getInstance(SavoApplication.getInstance()).removeRefreshSettingsListener(this);
        super.onDestroy();
    }

    /**
     * Called when the refresh fails and no tenant is known; after the toast the activity stays on
     * screen with no further navigation.
     */
    protected void handleActivationFailure() {
        Toast.makeText(this, getResources().getText(R.string.invalid_key_errMsg), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefreshSucceeded() {
        // Removed first so that a later refresh started elsewhere does not call back into this
        // flow.
        SiteSettingsHandler.getInstance(this).removeRefreshSettingsListener(this);

        // Only a changed locale triggers the app-wide locale setup; the published updates and the
        // logo are fetched in both cases.
        if (LocaleUtil.isUserLocaleCodeChanged(userLocaleCode, new SavoPreferences(this).getLocale())) {
            SavoApplication.getInstance().setupApplicationLocale();
        }
        fetchPublishedUpdates();
        fetchTenantLogo();
    }

    @Override
    public void onRefreshSkipped() {
        // A skipped refresh continues exactly like a successful one, without the locale check.
        SiteSettingsHandler.getInstance(this).removeRefreshSettingsListener(this);
        fetchPublishedUpdates();
        fetchTenantLogo();
    }

    @Override
    public void onRefreshFailed(Exception e) {
        SiteSettingsHandler.getInstance(this).removeRefreshSettingsListener(this);
        // A failed refresh always clears the demo flag. With no cached tenant, activation cannot
        // continue; with one, only the update check runs and the logo is not downloaded.
        new SavoPreferences(this).setDemoStatus(false);
        if (SiteSettingsHandler.getInstance(this).getTenant() == null) {
            handleActivationFailure();
        } else {
            fetchPublishedUpdates();
        }
    }

    /**
     * Method to start Homepage of SAVO application.
     */
    protected final void goToMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task, and finish() removes this launch activity so Back does not return to it.
        Intent main = new Intent(this, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }

    // region ************************************ Private methods ************************************

    /**
     * Method to update demo status flag into preferences
     *
     * @param tenant
     */
    private void updateDemoStatus(Tenant tenant) {
        // Demo mode survives only when it was already on and a tenant exists: on with a tenant
        // stays on, on without a tenant turns off, and off stays off.
        SavoPreferences savoPreferences = new SavoPreferences(this);
        if (!savoPreferences.getDemoStatus() || tenant == null) {
            savoPreferences.setDemoStatus(false);
        } else {
            savoPreferences.setDemoStatus(true);
        }
    }

    /**
     * Method to launch the activity based on parameter passed
     *
     * @param cls Required Activity class object
     */
    private void launchActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        // The extra is added only for the PIN screen and only when a passcode is set; this method
        // never finishes the caller, so callers that leave do so themselves.
        if ((cls == PinActivity.class) && (SavoApplication.getInstance().getPasscode() != null)) {
            intent.putExtra("SHOW_LOGIN_SCREEN", true);
        }
        startActivity(intent);
    }

    // endregion

    /**
     * Handles the published updates API result and continues the activation
     */

    private class MenuItemPublishedTask implements IProcessResponse<PublishedUpdates> {
        /**
         * IProcessResponse method used to process API response
         *
         * @param response
         */
        @Override
        public void processResponse(PublishedUpdates response) {
            // A null response changes nothing: no preferences are written, the dialog stays and no
            // navigation happens.
            if (response != null) {
                SavoPreferences savoPreferences = new SavoPreferences(getApplicationContext());
                // The asset kit and quick-start checks share one rule. A published date newer than
                // the stored one, or any date when none is stored (time 0), is saved and raises
                // the flag. A missing date also raises the flag, and an older or equal date leaves
                // both unchanged. Example: stored 1000 and response "(1500)" give 1500 - 1000 =
                // 500 > 0, so 1500 is saved and the flag is set.
                if ((response.AssetKitPublishedDate != null) && (savoPreferences.getAssetKitUpdateDate().getTime() == 0 ||
                        (getParsedDate(response.AssetKitPublishedDate).getTime() - savoPreferences.getAssetKitUpdateDate().getTime() > 0))) {
                    savoPreferences.setAssetKitUpdateDate(getParsedDate(response.AssetKitPublishedDate));
                    savoPreferences.setAssetKitUpdateFlag(true);
                } else if (response.AssetKitPublishedDate == null) {
                    savoPreferences.setAssetKitUpdateFlag(true);
                }

                // The logo rule differs in two ways: the stored date is read as a long, and a
                // missing published date clears the flag instead of raising it.
                if ((response.MobileLogoPublishedDate != null) && (savoPreferences.getBrandingLogoUpdateDate() == 0 || (getParsedDate(response.MobileLogoPublishedDate).getTime() - new Date(savoPreferences.getBrandingLogoUpdateDate()).getTime() > 0))) {
                    savoPreferences.setBrandingLogoUpdateDate(getParsedDate(response.MobileLogoPublishedDate));
                    savoPreferences.setBrandingLogoUpdateFlag(true);
                } else if (response.MobileLogoPublishedDate == null) {
                    savoPreferences.setBrandingLogoUpdateFlag(false);
                }

                if ((response.MobileMenuPublishedDate != null) && (savoPreferences.getQuickStartUpdateDate().getTime() == 0 ||
                        (getParsedDate(response.MobileMenuPublishedDate).getTime() - savoPreferences.getQuickStartUpdateDate().getTime() > 0))) {
                    savoPreferences.setQuickStartUpdateDate(getParsedDate(response.MobileMenuPublishedDate));
                    savoPreferences.setQuickStartUpdateFlag(true);
                } else if (response.MobileMenuPublishedDate == null) {
                    savoPreferences.setQuickStartUpdateFlag(true);
                }

                // Activation runs first, and the dialog is cancelled afterwards in the same call,
                // whichever screen was started.
                proceedWithActivation();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        }

        /**
         * Method to handle success response
         */
        private void proceedWithActivation() {
            Tenant tenant = null;
            // The user is read back from the local database, so the branch follows the stored
            // user's tenant, not anything in the response.
            User currentUser = SavoDAODatabaseHelper.getDAOSavoDatabase(SavoApplication.getInstance()).ReadUserDetails();
            if (currentUser != null) {
                tenant = currentUser.Tenant;
            }

            // Runs before any screen is opened so the demo flag already matches the tenant.
            updateDemoStatus(tenant);
            // There are three outcomes: a tenant requiring a session PIN goes to the PIN screen,
            // any other tenant goes to the main screen, and no user or tenant goes back to the
            // splash page.
            if ((tenant != null) && tenant.MobileSessionPin) {
                proceedWithPasscode();
            } else if (tenant != null) {
                goToMainActivity();
            } else {
                launchActivity(SplashPageActivity.class);
                finish();
            }
        }

        /**
         * Every caller checks the date for null before calling, so the null return is only a
         * guard.
         */
        private Date getParsedDate(String date) {
            if (date == null)
                return null;
            // Reads the text between the first parentheses, splits it on "+" or "-", and subtracts the
            // second part as is from the first. For "(1500-5)" the result is Date(1495). The
            // second part is not scaled from hours, a missing second part counts as 0, and a
            // string without "(" or ")" throws.
            String sVal = date.substring(date.indexOf("(") + 1, date.indexOf(")"));
            String[] sTimeAndOffset = sVal.split("[+-]");
            long timeInMillisecond;

            // Long.valueOf throws NumberFormatException for non-numeric text; for example, "(-5)"
            // splits into "" and "5", and the empty first part throws.
            long littleEndianTime = Long.valueOf(sTimeAndOffset[0]);
            long offsetInHours = sTimeAndOffset.length > 1 ? Long.valueOf(sTimeAndOffset[1]) : 0;
            long offsetInMilliSeconds = offsetInHours;

            timeInMillisecond = littleEndianTime - offsetInMilliSeconds;
            return new Date(timeInMillisecond);
        }

        /**
         * @see IProcessResponse @processException(Exception)
         */
        @Override
        public void processException(Exception ex) {
            // When the shared handler takes the exception, the dialog is left as it is and no
            // navigation happens; otherwise activation continues despite the failed update check.
            if (SavoExceptionHandler.handleException(ex)) {
                return;
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                proceedWithActivation();
            }
        }


        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Handles the result of the tenant logo download
     */
    private class TenantLogoHandler implements IProcessResponse<File> {
        /**
         * IProcessResponse method used to process API response
         *
         * @param response
         */
        @Override
        public void processResponse(File response) {
        }

        /**
         * IProcessResponse method to handle a failed download
         */
        @Override
        public void processException(Exception ex) {
            // The logo is optional: a failed download leaves navigation to the published updates
            // check unless the shared handler takes the exception.
            if (SavoExceptionHandler.handleException(ex)) {
                return;
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
            }
        }


        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Issues the update-date request; MenuItemPublishedTask receives the parsed PublishedUpdates
     * and performs the navigation, so this request is the one that moves the launch forward.
     */
    private void fetchPublishedUpdates() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                return RestClientFactory.getApiRestClient("Tenant/PublishedUpdates");
            }

            @Override
            public Class getResponseClassType() {
                return PublishedUpdates.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new MenuItemPublishedTask();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }
        };

        SavoAPICallManager.getInstance().startAPI(dataSource);
    }

    private void fetchTenantLogo() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                return RestClientFactory.getApiRestClient("Tenant/MobileLogo");
            }

            @Override
            public Class getResponseClassType() {
                return File.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new TenantLogoHandler();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }
        };

        // The logo is written to the path from FilePathUtil; TenantLogoHandler's success method
        // does nothing further with the returned File.
        String fileName = FilePathUtil.getTenantLogoFilePath(this.getApplicationContext());
        SavoAPICallManager.getInstance().startAPIForImageDownload(dataSource, fileName);
    }

    /**
     * Protected so subclasses can change what happens for a tenant that requires a session PIN; by
     * default it opens the PIN screen and finishes this activity.
     */
    protected void proceedWithPasscode() {
        launchActivity(PinActivity.class);
        finish();
    }
}
