/*
 * Runs one HTTP request off the UI thread and reports the outcome back on the UI thread.
 * doInBackground executes the RestClient and hands the response to processHttpResponse, which
 * either reads the body through readResponseBody or throws an exception for the status code. Every
 * exception is caught and wrapped in an AsyncTaskResult, so onPostExecute only checks getError to
 * pick the listener callback. ReturnRawData must be set before the task starts, because
 * readResponseBody reads it on the background thread. Subclasses change only how a successful body
 * becomes a result.
 */
package com.galladex.android.apps.mobile.core.network;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galladex.android.apps.mobile.core.AsyncTaskResult;
import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.core.RestClient;
import com.galladex.android.apps.mobile.exception.AuthenticationException;
import com.galladex.android.apps.mobile.exception.ForbiddenException;
import com.galladex.android.apps.mobile.exception.HandlerException;
import com.galladex.android.apps.mobile.exception.ResourceNotFoundException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Date;

/**
 * Runs one REST call in the background and hands the outcome to an IProcessResponse on the UI
 * thread: onPreExecute first, then exactly one of processResponse or processException. A cancelled
 * task calls neither, so the call manager can cancel tasks and replay them after a token renewal.
 *
 * A 2xx response yields the body as a String when ReturnRawData is set, otherwise the JSON body
 * parsed into the response type. 401 becomes an AuthenticationException, 403 a
 * ForbiddenException, 404 a ResourceNotFoundException and any other status a HandlerException.
 * Network failures such as UnknownHostException and SocketException are passed on as they are.
 */
public class ApiAsyncTask extends AsyncTask<RestClient, Void, AsyncTaskResult<Object>> {

    /**
     * EntityUtils.toString applies this charset only when the response does not name one itself.
     */
    private static final String RESPONSE_CHARSET = "UTF-8";

    /**
     * When true the body of a successful response is handed back as a String and not parsed.
     */
    public boolean ReturnRawData;

    /**
     * Raw Class handed to Gson.fromJson, so the parsed object reaches the listener as a plain
     * Object and the listener has to cast it.
     */
    private final Class mResponseType;
    /**
     * May be null; the request still runs, but every callback is skipped.
     */
    private final IProcessResponse mResponseListener;

    public ApiAsyncTask(Class responseType, IProcessResponse responseListener) {
        mResponseType = responseType;
        mResponseListener = responseListener;
    }

    /**
     * Starts the request on the shared thread pool, so API calls run side by side instead of
     * queueing behind each other on the serial executor.
     *
     * @param restClient The request to submit
     */
    public void executeConcurrently(RestClient restClient) {
        // An AsyncTask instance runs only once, so calling this a second time on the same task
        // throws IllegalStateException. doInBackground reads only the first argument.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restClient);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the listener can show progress
        // before the request is sent.
        if (mResponseListener != null) {
            mResponseListener.onPreExecute();
        }
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(RestClient... restClients) {
        try {
            // A missing request becomes a HandlerException and reaches processException, like any
            // other failure.
            if (restClients == null || restClients.length == 0 || restClients[0] == null) {
                throw new HandlerException("No request to execute");
            }
            final RestClient restClient = restClients[0];
            final HttpResponse response = restClient.execute();
            // RestClient returns null when it could not build a request for its method.
            if (response == null) {
                throw new HandlerException("No response for " + restClient.getUrl());
            }
            // For a 200 response with a JSON body and ReturnRawData false, the result is that body
            // parsed into mResponseType.
            return new AsyncTaskResult<Object>(processHttpResponse(response, restClient.getUrl()));
        } catch (Exception ex) {
            // Exceptions are kept as they are: callers tell offline failures apart by their type.
            return new AsyncTaskResult<Object>(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        // A task cancelled after it finished its work must stay silent as well.
        if (isCancelled() || mResponseListener == null) {
            return;
        }
        // Exactly one callback fires. A null result, such as an empty 2xx body, still goes to
        // processResponse.
        if (result.getError() != null) {
            mResponseListener.processException(result.getError());
        } else {
            mResponseListener.processResponse(result.getResult());
        }
    }

    /**
     * Maps the status code to a result or to the exception the callers expect.
     */
    private Object processHttpResponse(HttpResponse response, String url) throws Exception {
        final StatusLine statusLine = response.getStatusLine();
        final int statusCode = statusLine.getStatusCode();
        final HttpEntity entity = response.getEntity();

        // Any status from 200 to 299 counts as success, so 201 and 204 are read the same way as
        // 200.
        if (statusCode >= 200 && statusCode < 300) {
            return readResponseBody(entity);
        }

        // The body of a failed call is not used, but it is read so the connection is released.
        discardResponseBody(entity);
        // The reason phrase comes from the server's status line, for example "HTTP 404 Not Found
        // for " followed by the url.
        final String message = "HTTP " + statusCode + " " + statusLine.getReasonPhrase() + " for " + url;
        // Only these three codes get their own exception type; a 500, or any 3xx that reaches this
        // point, becomes a HandlerException.
        switch (statusCode) {
            case 401:
                throw new AuthenticationException(message);
            case 403:
                throw new ForbiddenException(message);
            case 404:
                throw new ResourceNotFoundException(message);
            default:
                throw new HandlerException(message);
        }
    }

    /**
     * Turns the body of a successful response into the object handed to processResponse.
     * Subclasses override this to handle bodies that are not text.
     *
     * @param entity Body of the response, null when the response has none
     * @return The raw body string, or the body parsed into the response type (null when empty)
     */
    protected Object readResponseBody(HttpEntity entity) throws Exception {
        // A response without an entity counts as an empty body, so a raw caller gets "" and not
        // null.
        final String body = entity == null ? "" : EntityUtils.toString(entity, RESPONSE_CHARSET);
        if (ReturnRawData) {
            return body;
        }
        // A body of only whitespace also counts as empty: Gson is never called and processResponse
        // receives null.
        if (body.trim().length() == 0) {
            return null;
        }
        // A new Gson is built for each response, with DateJsonDeserializer registered for Date
        // fields of the response type.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonDeserializer())
                .create();
        return gson.fromJson(body, mResponseType);
    }

    private void discardResponseBody(HttpEntity entity) {
        if (entity == null) {
            return;
        }
        // An IOException while draining is only logged, so the status-code exception below is
        // still thrown.
        try {
            entity.consumeContent();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
