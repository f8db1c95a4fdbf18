/*
 * Process-wide registry that starts API calls as async tasks, tracks each by its data source, and
 * handles expired tokens. Each handler is wrapped so the entry leaves the map when the call
 * finishes. An AuthenticationException instead starts a token renewal: all tracked tasks are
 * cancelled but kept in the map, and on success reRunAPIs replays every remaining entry with new
 * tasks, while tokenRenewalFailed reports the error to each of them.
 */
package com.galladex.android.apps.mobile.core.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.exception.AuthenticationException;
import com.galladex.android.apps.mobile.model.UserSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavoAPICallManager {
    /**
     * Keyed by data source, so stopping or querying a call needs the same instance; starting that
     * source again replaces its entry.
     */
    private HashMap<ISavoAPIDataSource, ApiAsyncTask> asyncTaskHashMap = null;
    private static SavoAPICallManager sharedInstance = null;
    //Private constructor; use getInstance()
    private SavoAPICallManager() {
        asyncTaskHashMap = new HashMap<ISavoAPIDataSource, ApiAsyncTask>();
    }

    public static SavoAPICallManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SavoAPICallManager();
        }
        return sharedInstance;
    }

    public void startAPI(final ISavoAPIDataSource apiDataSource) {
        final RestClient restClient = apiDataSource.getRestClient();
        // With no client nothing is started or tracked, and the data source's handler is never
        // called.
        if (restClient == null) return;
        final Class responseClassType = apiDataSource.getResponseClassType();
        final IProcessResponse responseHandler = apiDataSource.getResponseHandler();
        final ProcessResponseWrapper wrapper = new ProcessResponseWrapper(responseHandler, apiDataSource);
        final ApiAsyncTask apiAsyncTask = new ApiAsyncTask(responseClassType, wrapper);
        apiAsyncTask.ReturnRawData = apiDataSource.returnRawData();
        asyncTaskHashMap.put(apiDataSource, apiAsyncTask);
        apiAsyncTask.executeConcurrently(restClient);
    }

    public void startAPIForImageDownload(final ISavoAPIDataSource apiDataSource, final String fileName) {
        final RestClient restClient = apiDataSource.getRestClient();
        if (restClient == null) return;
        final Class responseClassType = apiDataSource.getResponseClassType();
        final IProcessResponse responseHandler = apiDataSource.getResponseHandler();
        final ProcessResponseWrapper wrapper = new ProcessResponseWrapper(responseHandler, apiDataSource);
        final ImageDownloadApiAsyncTask apiAsyncTask = new ImageDownloadApiAsyncTask(responseClassType, wrapper, fileName);
        apiAsyncTask.ReturnRawData = apiDataSource.returnRawData();
        asyncTaskHashMap.put(apiDataSource, apiAsyncTask);
        apiAsyncTask.executeConcurrently(restClient);
    }

    public void stopAPI(final ISavoAPIDataSource apiDataSource) {
        if (asyncTaskHashMap.containsKey(apiDataSource)) {
            final AsyncTask task = asyncTaskHashMap.get(apiDataSource);
            // The entry is removed as well as cancelled, so a later reRunAPIs does not replay it.
            task.cancel(true);
            asyncTaskHashMap.remove(apiDataSource);
        }
    }

    private class ProcessResponseWrapper<T> implements IProcessResponse<T> {
        IProcessResponse<T> apiResponseHandler;
        ISavoAPIDataSource apiDataSource;

        public ProcessResponseWrapper(IProcessResponse<T> responseHandler, ISavoAPIDataSource dataSource) {
            apiResponseHandler = responseHandler;
            apiDataSource = dataSource;
        }

        @Override
        public void processResponse(T response) {
            // The entry is removed before the handler runs, so the handler can start the same data
            // source again.
            removeTask(apiDataSource);
            apiResponseHandler.processResponse(response);
        }

        @Override
        public void processException(Exception ex) {
            // Authentication failures of the renewal call itself are not renewed again, which
            // keeps a failed renewal from looping.
            if (ex instanceof AuthenticationException && !apiDataSource.getRestClient().getUrl().contains("Authentication/Renew")) {
                SavoApplication.getInstance().resetToken();
                // When a renewal was started or is already running, the original handler is not
                // called; the entry stays in the map to be rerun or failed later.
                if (!renewToken()) {
                    SavoAPICallManager.getInstance().removeTask(apiDataSource);
                    apiResponseHandler.processException(ex);
                }
            } else {
                SavoAPICallManager.getInstance().removeTask(apiDataSource);
                apiResponseHandler.processException(ex);
            }
        }

        @Override
        public void onPreExecute() {
            apiResponseHandler.onPreExecute();
        }

        private boolean renewToken() {
            UserSecurity userSecurity = SavoApplication.getInstance().getDaoDataProvider().ReadUserSecurityDetails();
            if (userSecurity == null || TextUtils.isEmpty(userSecurity.getRenewalToken())) {
                return false;
            }
            String renewToken = userSecurity.getRenewalToken();
            final RenewTokenApiDataSource apiDataSource = new RenewTokenApiDataSource(renewToken);
            // Only the first failure starts a renewal, and later ones just wait in the map. Tasks
            // are cancelled before the renewal is added, so the renewal itself is not cancelled.
            if (!RenewTokenApiDataSource.isRenewInProgress) {
                SavoAPICallManager.getInstance().cancelAPIs();
                RenewTokenApiDataSource.isRenewInProgress = true;
                SavoAPICallManager.getInstance().startAPI(apiDataSource);
            }
            // True even when another failure had already started the renewal, since this call is
            // now waiting on it.
            return true;
        }
    }

    private void removeTask(ISavoAPIDataSource apiDataSource) {
        asyncTaskHashMap.remove(apiDataSource);
    }

    public AsyncTask.Status getTaskStatus(ISavoAPIDataSource apiDataSource) {
        AsyncTask task = asyncTaskHashMap.get(apiDataSource);
        // Null for a data source that was never started, was stopped, or has finished.
        if (task != null) return task.getStatus();
        return null;
    }

    void tokenRenewalFailed(Exception ex) {
        // The waiting handlers are fetched again from each data source rather than through the
        // wrapper, and the map is cleared first, so nothing is left to rerun.
        cancelAPIs();
        // Every call that waited for the renewal, the one that started it too, is told it failed.
        List<ISavoAPIDataSource> waiting = new ArrayList<ISavoAPIDataSource>(asyncTaskHashMap.keySet());
        asyncTaskHashMap.clear();
        for (ISavoAPIDataSource apiDataSource : waiting) {
            apiDataSource.getResponseHandler().processException(ex);
        }
    }

    void cancelAPIs() {
        // Only cancels; the entries stay so reRunAPIs or tokenRenewalFailed can reach them.
        for(ISavoAPIDataSource apiDataSource : asyncTaskHashMap.keySet()) {
            AsyncTask asyncTask = asyncTaskHashMap.get(apiDataSource);
            asyncTask.cancel(true);
        }
    }

    void reRunAPIs() {
        for(ISavoAPIDataSource apiDataSource : asyncTaskHashMap.keySet()) {
            // Builds a new task for every entry, including cancelled ones, using a client built
            // after the token was saved; replacing values for existing keys does not change the
            // map's structure during the loop.
            // An image download is replayed as one, into the same file.
            final ApiAsyncTask previousTask = asyncTaskHashMap.get(apiDataSource);
            final ApiAsyncTask apiAsyncTask = previousTask instanceof ImageDownloadApiAsyncTask
                    ? new ImageDownloadApiAsyncTask(apiDataSource.getResponseClassType(), new ProcessResponseWrapper(apiDataSource.getResponseHandler(), apiDataSource), ((ImageDownloadApiAsyncTask) previousTask).getFileName())
                    : new ApiAsyncTask(apiDataSource.getResponseClassType(), new ProcessResponseWrapper(apiDataSource.getResponseHandler(), apiDataSource));
            apiAsyncTask.ReturnRawData = apiDataSource.returnRawData();
            asyncTaskHashMap.put(apiDataSource, apiAsyncTask);
            // getRestClient is called again here, so each replayed request is built with the state
            // saved by the renewal.
            apiAsyncTask.executeConcurrently(apiDataSource.getRestClient());
        }
    }
}
