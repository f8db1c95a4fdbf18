/*
 * Keeps the signed-in user's site settings (the user record, its tenant settings and two
 * permission flags for posts and questions) in one shared instance, first loaded from the local
 * database. A refresh starts up to four asynchronous API requests. Each start increments
 * mApiInProgressCount, and each response handler decrements it, stores its result in the shared
 * fields and usually calls refreshCompleted. Only when the count is back at zero does
 * refreshCompleted merge the results into the user, save it, and notify registered listeners and a
 * local broadcast. No new refresh starts while any request of the current batch is still
 * outstanding.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoCrashlytics;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.network.RestClientFactory;
import com.galladex.android.apps.mobile.core.network.SavoAPICallManager;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.exception.AuthenticationException;
import com.galladex.android.apps.mobile.exception.ForbiddenException;
import com.galladex.android.apps.mobile.exception.SavoExceptionHandler;
import com.galladex.android.apps.mobile.model.Library;
import com.galladex.android.apps.mobile.model.LibraryResults;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.model.TopicResults;
import com.galladex.android.apps.mobile.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SiteSettingsHandler {

    private User mUser;
    private Tenant mTenant;
    /**
     * Permission flags kept as booleans here, while the user record stores them as 1/0 ints. The
     * constructor converts ints to booleans and updateUserDetails converts them back.
     */
    private boolean mAllowPosts;
    private boolean mAllowQuestions;
    private Context mContext;
    /**
     * Latest exception from any request in the current batch. Each failing handler overwrites it,
     * so only the last one is reported, and refreshCompleted clears it after reporting.
     */
    private Exception mException;
    /**
     * Number of requests started but not yet answered. Zero means idle: it gates starting a new
     * batch and also finishing the current one in refreshCompleted.
     */
    private int mApiInProgressCount;
    private static SiteSettingsHandler sharedInstance;

    /**
     * Listeners are held weakly so registering does not keep them alive. Cleared references are
     * pruned during refreshCompleted. The set is created lazily and wrapped as a synchronized set.
     */
    private Set<SavoWeakReference<RefreshSiteSettingsListener>> mRefreshSiteSettingsListeners;

    /**
     * Creates the single instance on the first call. Every call then replaces the stored context
     * with the caller's, so later database, preference, Crashlytics and broadcast calls use the
     * most recent caller's context.
     */
    public static SiteSettingsHandler getInstance(Context context) {
        if(sharedInstance == null) {
            sharedInstance = new SiteSettingsHandler(context);
        }
        sharedInstance.mContext = context;
        return sharedInstance;
    }

    private SiteSettingsHandler(Context context) {
        mContext = context;
        // Opens the database with the application instance, not the caller's context. If no user
        // is stored, the tenant stays null and both flags stay false.
        SavoDAODatabaseHelper daoDatabaseHelper = SavoDAODatabaseHelper.getDAOSavoDatabase(SavoApplication.getInstance());
        mUser = daoDatabaseHelper.ReadUserDetails();
        if(mUser != null) {
            mTenant = mUser.Tenant;
            mAllowPosts = mUser.AllowedPosts == 1;
            mAllowQuestions = mUser.AllowedQuestions == 1;
        }
    }

    public void addRefreshSettingsListener(RefreshSiteSettingsListener listener) {
        if(listener == null) {
            return;
        }
        if(mRefreshSiteSettingsListeners == null) {
            mRefreshSiteSettingsListeners = Collections.synchronizedSet(new HashSet<SavoWeakReference<RefreshSiteSettingsListener>>());
        }
        SavoWeakReference<RefreshSiteSettingsListener> weakReference = new SavoWeakReference<RefreshSiteSettingsListener>(listener);
        mRefreshSiteSettingsListeners.add(weakReference);
    }

    public void removeRefreshSettingsListener(RefreshSiteSettingsListener listener) {
        if(listener == null) {
            return;
        }
        if(mRefreshSiteSettingsListeners != null && !mRefreshSiteSettingsListeners.isEmpty()) {
            // A fresh wrapper is built for removal, so the stored entry is found only through
            // SavoWeakReference's equals and hashCode, as HashSet requires.
            SavoWeakReference<RefreshSiteSettingsListener> weakReference = new SavoWeakReference<RefreshSiteSettingsListener>(listener);
            mRefreshSiteSettingsListeners.remove(weakReference);
        }
    }

    /**
     * With a stored user whose CheckDateTime is 0, only the user record is fetched. With no user,
     * or CheckDateTime of 1 or more, all four requests start.
     */
    public void refreshSettingsUpdateIfNeeded() {
        if(mApiInProgressCount == 0) {
            if(mUser != null && mUser.CheckDateTime < 1) {
                requestUserDataUpdate();
            }
            else {
                requestSettingsUpdate();
            }
        }
    }

    /**
     * Starts four requests, raising the counter to 4, so refreshCompleted acts only on the last of
     * the four answers.
     */
    public void requestSettingsUpdate() {
        if(mApiInProgressCount == 0) {
            getUserData();
            getTenantData();
            getLibraryData();
            getTopicData();
        }
    }

    private void requestUserDataUpdate() {
        if(mApiInProgressCount == 0) {
            getUserData();
        }
    }

    public User getUser() {
        return mUser;
    }

    public Tenant getTenant() {
        return mTenant;
    }

    /**
     * Clears only the cached settings. Listeners, the in-progress counter and any stored exception
     * are left as they are, so responses still in flight can fill the fields again.
     */
    public void resetSiteSettings() {
        mUser = null;
        mTenant = null;
        mAllowPosts = mAllowQuestions = false;
    }

    private void getUserData() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                return RestClientFactory.getApiRestClient("users/@me");
            }

            @Override
            public Class getResponseClassType() {
                return User.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new UserResponseHandler();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }
        };
        SavoAPICallManager.getInstance().startAPI(dataSource);
        // The counter rises per started request, and the matching decrement happens in the
        // response handler.
        ++mApiInProgressCount;
    }

    private void getTenantData() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                return RestClientFactory.getApiRestClient("Tenant");
            }

            @Override
            public Class getResponseClassType() {
                return Tenant.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new TenantResponseHandler();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }

        };

        SavoAPICallManager.getInstance().startAPI(dataSource);
        ++mApiInProgressCount;
    }

    private void getLibraryData() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                RestClient restClient = RestClientFactory.getApiRestClient("libraries");
                // Passes count=10000 as a request parameter.
                restClient.addParam("count", "10000");
                return restClient;
            }

            @Override
            public Class getResponseClassType() {
                return LibraryResults.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new LibraryResponseHandler();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }

        };

        SavoAPICallManager.getInstance().startAPI(dataSource);
        ++mApiInProgressCount;
    }

    private void getTopicData() {
        ISavoAPIDataSource dataSource = new ISavoAPIDataSource() {
            @Override
            public RestClient getRestClient() {
                RestClient restClient = RestClientFactory.getApiRestClient("users/@me/Topics");
                // Passes count=99 as a request parameter. The question flag only needs to know
                // whether the list is empty.
                restClient.addParam("count", "99");
                return restClient;
            }

            @Override
            public Class getResponseClassType() {
                return TopicResults.class;
            }

            @Override
            public IProcessResponse getResponseHandler() {
                return new TopicResponseHandler();
            }

            @Override
            public boolean returnRawData() {
                return false;
            }

        };

        SavoAPICallManager.getInstance().startAPI(dataSource);
        ++mApiInProgressCount;
    }

    /**
     * Merges the batch results into the user and persists them. If no user was fetched, it falls
     * back to the database copy.
     */
    private void updateUserDetails() {
        if(mUser == null) {
            SavoDAODatabaseHelper daoDatabaseHelper = SavoDAODatabaseHelper.getDAOSavoDatabase(mContext);
            mUser = daoDatabaseHelper.ReadUserDetails();
        }

        if(mUser != null) {
            // Copies selected tenant fields from the freshly fetched tenant into the user's
            // embedded tenant; other tenant fields in the user record are kept.
            if(mTenant != null && mUser.Tenant != null) {
                mUser.Tenant.MobileSessionPin = mTenant.MobileSessionPin;
                mUser.Tenant.MobileEmailAttachmentType = mTenant.MobileEmailAttachmentType;
                mUser.Tenant.MobilePreventFlaggedAssetDownload = mTenant.MobilePreventFlaggedAssetDownload;
                mUser.Tenant.MobileOpenAssetsInExternalApplication = mTenant.MobileOpenAssetsInExternalApplication;
                mUser.Tenant.LandingPageUrl = mTenant.LandingPageUrl;
                // Compliance settings are replaced only when both sides have them. A null from the
                // server does not erase the stored value, and a null stored value is not filled
                // in.
                if(mTenant.ComplianceSettings != null && mUser.Tenant.ComplianceSettings != null) {
                    mUser.Tenant.ComplianceSettings = mTenant.ComplianceSettings;
                }
            }
            mUser.AllowedQuestions = mAllowQuestions ? 1 : 0;
            mUser.AllowedPosts = mAllowPosts ? 1 : 0;
            if(mTenant != null && mUser.Tenant != null) {
                // Done separately from the block above but under the same null checks.
                mUser.Tenant.PdfForMobilePreview = mTenant.PdfForMobilePreview;
            }
            SavoDAODatabaseHelper daoDatabaseHelper = SavoDAODatabaseHelper.getDAOSavoDatabase(mContext);
            daoDatabaseHelper.SaveUserDetails(mUser);
            daoDatabaseHelper.updateUserPermissionDetails(mUser);
            SavoCrashlytics.getSharedInstance(mContext).configureUserTenantInfo(mUser);
        }
        else {
            // Storing the exception here makes refreshCompleted report onRefreshFailed to
            // listeners even when every request succeeded.
            mException = new AuthenticationException(null);
            SavoExceptionHandler.handleException(mException);
        }
    }

    private void refreshCompleted() {
        // Responses that arrive while others are outstanding reach here with a nonzero count and
        // do nothing.
        if(mApiInProgressCount == 0) {
            // The merge and save run before notification, so listeners see saved data, and a
            // failed user lookup becomes a failure report.
            updateUserDetails();
            // Iterating a copy lets dead references be removed from the set inside the loop
            // without a ConcurrentModificationException.
            ArrayList<SavoWeakReference<RefreshSiteSettingsListener>> listenersCopy = new ArrayList<SavoWeakReference<RefreshSiteSettingsListener>>();
            if(mRefreshSiteSettingsListeners != null) {
                listenersCopy.addAll(mRefreshSiteSettingsListeners);
            }
            if(!listenersCopy.isEmpty()) {
                // A single stored exception from any of the requests makes every listener get
                // onRefreshFailed. mException is cleared once this refresh has been reported, so it
                // does not carry over into the next refresh.
                if(mException != null) {
                    for(SavoWeakReference<RefreshSiteSettingsListener> listener : listenersCopy) {
                        if(listener.isObjectValid()) {
                            listener.get().onRefreshFailed(mException);
                        }
                        else {
                            mRefreshSiteSettingsListeners.remove(listener);
                        }
                    }
                }
                else {
                    for(SavoWeakReference<RefreshSiteSettingsListener> listener : listenersCopy) {
                        if(listener.isObjectValid()) {
                            listener.get().onRefreshSucceeded();
                        }
                        else {
                            mRefreshSiteSettingsListeners.remove(listener);
                        }
                    }
                }
            }

            //Notify local receivers that the site settings were refreshed.
            Intent intent = new Intent();
            // The broadcast goes out after listeners on both success and failure, even when no
            // listener is registered.
            intent.setAction("com.galladex.mobile.SITE_SETTINGS_REFRESHED");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            mException = null;
        }
    }

    private class UserResponseHandler implements IProcessResponse<User> {
        @Override
        public void processException(Exception exception) {
            // The decrement comes first so refreshCompleted sees the right count. When
            // handleException returns true, this path does not call refreshCompleted.
            --mApiInProgressCount;
            mException = exception;
            if(!SavoExceptionHandler.handleException(exception)) {
                refreshCompleted();
            }
        }

        @Override
        public void processResponse(User user) {
            --mApiInProgressCount;
            mUser = user;

            // The locale is saved to preferences only when the user has one, so an existing saved
            // locale is kept otherwise.
            if(mUser.getUserPreference().getLocale() != null) {
                SavoPreferences preferences = new SavoPreferences(mContext);
                preferences.setLocale(mUser.getUserPreference().getLocale());
            }

            refreshCompleted();
        }

        @Override
        public void onPreExecute() {

        }
    }

    private class TenantResponseHandler implements IProcessResponse<Tenant> {
        @Override
        public void processException(Exception exception) {
            --mApiInProgressCount;
            mException = exception;
            if(!SavoExceptionHandler.handleException(exception)) {
                refreshCompleted();
            }
        }

        @Override
        public void processResponse(Tenant tenant) {
            --mApiInProgressCount;
            mTenant = tenant;
            refreshCompleted();
        }

        @Override
        public void onPreExecute() {

        }
    }

    private class LibraryResponseHandler implements IProcessResponse<LibraryResults> {
        @Override
        public void processException(Exception exception) {
            --mApiInProgressCount;
            mException = exception;
            if(!SavoExceptionHandler.handleException(exception)) {
                refreshCompleted();
            }
        }

        @Override
        public void processResponse(LibraryResults libraryResults) {
            --mApiInProgressCount;
            // Reset first, then set true on the first library that both allows asset creation
            // through email and grants publish permission. For example, with items [email=false,
            // email=true and publish=true] the second item sets true and the loop stops. A null or
            // empty result leaves false.
            mAllowPosts = false;
            if(libraryResults != null && libraryResults.Items != null) {
                for(Library library : libraryResults.Items) {
                    if(library.AllowAssetCreationThroughEmail && library.Permissions.CanPublishAssets) {
                        mAllowPosts = true;
                        break;
                    }
                }
            }

            refreshCompleted();
        }

        @Override
        public void onPreExecute() {

        }
    }

    private class TopicResponseHandler implements IProcessResponse<TopicResults> {
        @Override
        public void processException(Exception exception) {
            --mApiInProgressCount;
            mException = exception;
            if(!SavoExceptionHandler.handleException(exception)) {
                // A forbidden response is treated as having no question permission. Clearing the
                // exception lets the batch still report success.
                if(exception instanceof ForbiddenException) {
                    mAllowQuestions = false;
                    mException = null;
                }
                refreshCompleted();
            }
        }

        @Override
        public void processResponse(TopicResults topicResults) {
            --mApiInProgressCount;
            // True only when at least one topic comes back. A null result or an empty or null list
            // leaves false.
            mAllowQuestions = false;
            if(topicResults != null) {
                if(topicResults.Items != null && !topicResults.Items.isEmpty()) {
                    mAllowQuestions = true;
                }
            }

            refreshCompleted();
        }

        @Override
        public void onPreExecute() {

        }
    }

    /**
     * Callbacks for a refresh batch. For each live listener, refreshCompleted calls either
     * onRefreshSucceeded or onRefreshFailed.
     */
    public interface RefreshSiteSettingsListener {
        public void onRefreshSkipped();
        public void onRefreshSucceeded();
        public void onRefreshFailed(Exception exception);
    }
}
