package com.galladex.android.apps.mobile.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helper class for REST calls
 * 
 */
public class RestClient {

	// HTTP client for requests
	private HttpClient mClient;

	// HTTP verb
	private RequestMethod mRequestType = RequestMethod.GET;

	// URL for the request
	private String mUrl;

	// HTTP query string parameters
	private List<NameValuePair> mParameters;

	// HTTP header parameters
	private List<NameValuePair> mHeaders;

	private String mBody;

	private String mContentType;

    /**
     * Initializes a new instance of the class.
     *
     * @param client HTTP client for requests
     * @param url URL for the request
     */
    public RestClient(HttpClient client, String url)
    {
        mClient = client;
        mUrl = url;
        mParameters = new ArrayList<NameValuePair>();
        mHeaders = new ArrayList<NameValuePair>();
    }

    /**
     * Initializes a new instance of the class.
     *
     * @param client HTTP client for requests
     * @param url URL for the request
     * @param requestType HTTP method used to submit the request
     */
    public RestClient(HttpClient client, String url, RequestMethod requestType)
    {
        // Chaining first creates the empty parameter and header lists, so the request type is set
        // on a fully built object.
        this(client, url);
        mRequestType = requestType;
    }

    /**
     * Add query string parameters for the REST call.
     * @param name Name of the parameter
     * @param value Value of the parameter
     */
    public void addParam(String name, String value)
    {
        mParameters.add(new BasicNameValuePair(name, value));
    }

    /**
     * The body is sent only by POST and PUT, and GET ignores it.
     */
    public void setBody(String body, String contentType)
    {
    	mBody = body;
    	mContentType = contentType;
    }
    
    /**
     * Add a header for the HTTP call.
     * @param name Name of the header
     * @param value Value of the header
     */
    public void addHeader(String name, String value)
    {
        mHeaders.add(new BasicNameValuePair(name, value));
    }

    /**
     * Submit the request.
     *
     * @return Returns the HTTP response.
     * @throws ClientProtocolException
     * @throws IOException
     */
    public HttpResponse execute()
        throws ClientProtocolException, IOException
    {
        // Uses the method given at construction, which is GET by default.
        return execute(mRequestType);
    }

    /**
     * Submit the request.
     *
     * @param requestType HTTP request type
     * @return Returns the HTTP response, or null if no request was built.
     * @throws ClientProtocolException
     * @throws IOException
     */
    private HttpResponse execute(RequestMethod requestType)
        throws ClientProtocolException, IOException
    {
        HttpUriRequest request = null;

        // Determine which request to build depending on method type
		switch (requestType) {
			case GET: {
				request = buildGETRequest();
				break;
			}
			case POST: {
				request = buildPOSTRequest();
				break;
			}
			case PUT: {
				request = buildPUTRequest();
				break;
			}
		}

		// Null is returned when no builder matched, so callers of execute must handle a null
		// response.
		if (request == null) {
			return null;
		}

        HttpResponse response = mClient.execute(request);
        return response;
    }

    /**
     * Build a GET request with query string parameters
     *
     * @return HTTP GET request
     */
    private HttpUriRequest buildGETRequest() {
        HttpGet request = new HttpGet(mUrl + getQueryStringParams());

        // Add headers
        for (NameValuePair header : mHeaders) {
            request.addHeader(header.getName(), header.getValue());
        }

        return request;
    }

    /**
     * Take the query string parameters and build what is required
     * for the request.
     *
     * @return Query string parameters for the request
     */
    private String getQueryStringParams() {
        StringBuilder params = new StringBuilder();

        // Append the parameters to the URL
        for (NameValuePair param : mParameters) {
            // The first parameter gets "?" and later ones get "&". For example count=10 then l=5
            // yields "?count=10&l=5". Names and values are appended as they are, without URL
            // encoding.
            if (params.length() > 1) {
                params.append("&");
            } else {
                params.append("?");
            }
            params.append(param.getName());
            // A null value writes the bare name, such as "?flag", with no "=".
            params.append(param.getValue() == null ? "" : "=" + param.getValue());
        }

        return params.toString();
    }

    /**
     * Build a POST request with query string parameters
     *
     * @return HTTP POST request
     * @throws IOException
     */
    private HttpUriRequest buildPOSTRequest() throws IOException {
        HttpPost request = new HttpPost(mUrl + getQueryStringParams());
        for (NameValuePair header : mHeaders) {
            request.addHeader(header.getName(), header.getValue());
        }
        
        // An empty or null body sends no entity at all.
        if (mBody!=null && mBody.length()>0) {
        	request.setEntity(new StringEntity(mBody, "UTF-8"));
        }
        
        // Content-Type is added after the custom headers, so one also given through addHeader
        // would appear twice.
        if (mContentType!=null && mContentType.length()>0) {

		    request.addHeader("Content-Type", mContentType);
        }

        return request;
    }
    
    private HttpUriRequest buildPUTRequest() throws IOException {
        // PUT uses the bare URL, and query parameters added with addParam are not sent.
        HttpPut request = new HttpPut(mUrl);
        for (NameValuePair header : mHeaders) {
            request.addHeader(header.getName(), header.getValue());
        }
        
        if (mBody!=null && mBody.length()>0) {
        	request.setEntity(new StringEntity(mBody, "UTF-8"));
        }

        if (mContentType!=null && mContentType.length()>0) {

		    request.addHeader("Content-Type", mContentType);
        }
        
        return request;
    }

    /**
     * Get the url of the request
     *
     * @return Request URL
     */
    public String getUrl() {
        return mUrl;
    }

    public enum RequestMethod {
        GET,
        POST,
        PUT
    }
}
