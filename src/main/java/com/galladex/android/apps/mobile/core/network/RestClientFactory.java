/*
 * Builds RestClients for the versioned API base URL, each with a WRAP access-token Authorization
 * header and a format=json parameter. The one-argument form uses the application's current token
 * and RestClient's default method; the other takes the token and method explicitly.
 */
package com.galladex.android.apps.mobile.core.network;

import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.core.Savo;
import com.galladex.android.apps.mobile.core.SavoApplication;

import org.apache.http.client.HttpClient;

public class RestClientFactory {
    public static final String PARAM_KEY_FORMAT = "format";

   public static RestClient getApiRestClient(String controller) {
        HttpClient httpClient = Savo.getHttpClient();
        // For controller documents/42/documentsummary the URL becomes the 2.0 base followed by
        // that path.
        RestClient restClient = new RestClient(httpClient, "https://api.docs-service.example/2.0/" + controller);
        // The token is read on every call, so clients built after a renewal carry the new token.
        restClient.addHeader("Authorization", "WRAP access_token=" + SavoApplication.getInstance().getToken());
        restClient.addParam(RestClientFactory.PARAM_KEY_FORMAT, "json");
        return restClient;
    }

    public static RestClient getApiRestClient(String controller, String token, RestClient.RequestMethod method) {
        HttpClient httpClient = Savo.getHttpClient();
        RestClient restClient = new RestClient(httpClient, "https://api.docs-service.example/2.0/" + controller, method);
        restClient.addHeader("Authorization", "WRAP access_token=" + token);
        restClient.addParam(RestClientFactory.PARAM_KEY_FORMAT, "json");
        return restClient;
    }
}
