/*
 * Supplies a request's rest client, response handler and response class, and whether raw data is
 * returned.
 */
package com.galladex.android.apps.mobile.core;

public interface ISavoAPIDataSource {
    IProcessResponse getResponseHandler();

    RestClient getRestClient();

    Class getResponseClassType();

    boolean returnRawData();
}
