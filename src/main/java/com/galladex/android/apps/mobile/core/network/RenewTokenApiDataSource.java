/*
 * Describes the POST request that trades the stored renewal token for a new access token, and
 * handles its reply. The raw JSON string is parsed into a UserSecurity, saved, and then the call
 * manager reruns the calls it holds; any failure goes to the manager's tokenRenewalFailed. The
 * static isRenewInProgress flag is set by the manager before starting the renewal and again in
 * onPreExecute, and both outcome paths clear it, so concurrent authentication failures do not
 * start a second renewal.
 */
package com.galladex.android.apps.mobile.core.network;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.ISavoAPIDataSource;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.Savo;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.UserSecurity;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class RenewTokenApiDataSource implements ISavoAPIDataSource {
    private String renewToken = null;
    public RenewTokenApiDataSource(String token) {
        renewToken = token;
    }

    @Override
    public RestClient getRestClient() {
        return getApiRestClientForRenewal(renewToken);
    }

    @Override
    public Class getResponseClassType() {
        return String.class;
    }

    @Override
    public IProcessResponse getResponseHandler() {
        return new RenewTokenResponse();
    }

    private RestClient getApiRestClientForRenewal(String renewToken) {
        final HttpClient httpClient = Savo.getHttpClient();
        final RestClient restClient = new RestClient(httpClient, "https://api.docs-service.example/2.0/Authentication/Renew", RestClient.RequestMethod.POST);
        // The renewal token is sent as the form-encoded request body, with format=json as a
        // parameter, and no Authorization header is added.
        restClient.setBody(renewToken, "application/x-www-form-urlencoded");
        restClient.addParam(RestClientFactory.PARAM_KEY_FORMAT, "json");
        return restClient;
    }

    // Is token renew in progress
    public static boolean isRenewInProgress;

    @Override
    public boolean returnRawData() {
        // Raw data is requested so the handler receives the response text as a String and parses
        // it here.
        return true;
    }

    private class RenewTokenResponse implements IProcessResponse<String> {

        @Override
        public void processResponse(String response) {
            UserSecurity userSecurity = parseResponse(response);
            if (userSecurity == null) {
                // A reply that cannot be parsed goes through the same failure path as a network
                // error.
                processException(new JSONException("Invalid renewal response"));
                return;
            }
            saveSecurityDetails(userSecurity);
            // The details are saved before the rerun, whose rest clients are built at rerun time;
            // the wrapper has already removed this renewal from the map, so it is not replayed.
            SavoAPICallManager.getInstance().reRunAPIs();
            isRenewInProgress = false;
        }

        @Override
        public void processException(Exception ex) {
            // The wrapper has already removed this renewal from the map, so only the waiting calls
            // are told about the failure.
            SavoAPICallManager.getInstance().tokenRenewalFailed(ex);
            isRenewInProgress = false;
        }

        @Override
        public void onPreExecute() {
            isRenewInProgress = true;
        }

        private void saveSecurityDetails(UserSecurity userSecurity) {
            try {
                SavoApplication.getInstance().getDaoDataProvider().SaveUserSecurityDetails(userSecurity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * On a missing field or bad JSON null is returned and nothing is saved.
         */
        private UserSecurity parseResponse(String rawResponse) {
            UserSecurity userSecurity = new UserSecurity();
            try {
                JSONObject respObject = new JSONObject(rawResponse);
                // getString throws JSONException when any of the three keys is missing; the second
                // catch covers other failures such as a null response string.
                userSecurity.setToken(respObject.getString("wrap_access_token"));
                userSecurity.setRenewalToken(respObject.getString("wrap_access_renewaltoken"));
                userSecurity.setTokenExpiry(respObject.getString("wrap_access_token_expires_in"));

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            return userSecurity;
        }
    }
}
