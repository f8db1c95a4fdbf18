/*
 * Parses and builds the app's page URLs. getQueryParamsMap is the shared parser: it turns a query
 * into a key-to-value map and adds a numeric last path segment as "id". The id, search-key and
 * append helpers all build on it. getSavoPageURL switches the custom scheme to https and adds
 * display flags and the session token, without overriding parameters the URL already has.
 */
package com.galladex.android.apps.mobile.util;

import android.net.Uri;

import com.galladex.android.apps.mobile.core.SavoApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class SavoURLUtil {

    public static String HTTPS_SCHEME = "https://";
    public static String SAVO_SCHEME = "savo://";
    // URL
    // Params
    public static String NAV_PARAM = "topnav";
    public static String H_PARAM = "header";
    public static String F_PARAM = "footer";
    public static String FB_PARAM = "fingerboard";
    public static String C_PARAM = "customnav";
    public static String T_PARAM = "wrap_access_token";
    public static String CRITERIA_PARAM = "criteria";

    // iterate through all the query parameters and store it in a hashmap to be
    // used later
    public static HashMap<String, String> getQueryParamsMap(String url) {
        HashMap<String, String> queryParamsHashMap = new HashMap<String, String>();
        try {
            Uri uri = Uri.parse(url);
            // Splitting the still-encoded query keeps an encoded "&" or "=" inside a value intact;
            // only values are decoded, and keys stay encoded.
            String queryString = uri.getEncodedQuery();
            String path = uri.getPath();
            if (queryString != null) {
                String[] queryStringArray = queryString.split("&");
                for (String queryStringItem : queryStringArray) {
                    // The limit of 2 splits on the first "=" only; an item without "=" gets an
                    // empty value.
                    String[] keyValueArray = queryStringItem.split("=", 2);

                    String key = keyValueArray[0];
                    String value = "";

                    // For "a=1&a=2&b" the map ends with a="1,2" and b="".
                    if (queryParamsHashMap.containsKey(key)) {
                        // if there are multiple values, append them with ","
                        // instead of overriding the existing
                        value = queryParamsHashMap.get(key)
                                + ","
                                + (keyValueArray.length > 1 ? URLDecoder.decode(keyValueArray[1], "UTF-8") : value);
                    } else {
                        value = (keyValueArray.length > 1 ? URLDecoder.decode(keyValueArray[1], "UTF-8") : value);
                    }

                    queryParamsHashMap.put(key, value);

                }
            }
            // get document ID from the url
            Scanner s = new Scanner(path).useDelimiter(".*/");
            if (s.hasNextInt()) {
                String documentId = String.valueOf(s.nextInt());
                queryParamsHashMap.put("id", documentId);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InputMismatchException ie) {
            ie.printStackTrace();
        } catch (NoSuchElementException ne) {
            ne.printStackTrace();
        } catch (IllegalStateException is) {
            is.printStackTrace();
        }
        // After a caught exception the entries parsed so far are returned.
        return queryParamsHashMap;
    }

    /**
     * Parameters are added in HashMap order and without encoding; "/p" with {a=1, b=2} becomes
     * "/p?a=1&b=2" or "/p?b=2&a=1".
     */
    public static String appendQueryParams(String url, HashMap<String, String> queryParamsMap) {
        StringBuilder sb = new StringBuilder();

        sb.append(url);
        for (Map.Entry<String, String> param : queryParamsMap.entrySet()) {

            HashMap<String, String> existingParams = getQueryParamsMap(url);
            // the first parameter of a url without a query starts it with "?"
            if (Uri.parse(url).getQuery() == null) {
                sb.append(String.format("?%s=%s", param.getKey(), param.getValue()));
            } else if (!existingParams.containsKey(param.getKey())) {
                sb.append(String.format("&%s=%s", param.getKey(), param.getValue()));
            }

            // Reassigning url makes the next pass re-parse the grown URL, so later parameters take
            // "&" and treat the ones added earlier as existing.
            url = sb.toString();
        }

        return url;
    }

    /**
     * A flag already present in the incoming URL keeps its own value, since existing keys are
     * skipped.
     */
    public static String getSavoPageURL(String url) {

        String localURL = prepareUrl(url);
        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put(NAV_PARAM, "0");
        paramMap.put(H_PARAM, "0");
        paramMap.put(F_PARAM, "0");
        paramMap.put(FB_PARAM, "0");
        paramMap.put(C_PARAM, "0");

        paramMap.put(T_PARAM, SavoApplication.getInstance().getToken());

        String redirectURL = appendQueryParams(localURL, paramMap);

        return redirectURL;
    }

    public static String prepareUrl(String localURL) {
        return localURL.replaceAll(SAVO_SCHEME, HTTPS_SCHEME);
    }

    /**
     * Returns -1 unless a key "id" in some letter case is present; if several case variants exist,
     * the last one in map order wins.
     */
    public static int getIdFromURL(String rawURL) {
        int id = -1;

        HashMap<String, String> queryParams = getQueryParamsMap(rawURL);
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("Id")) {
                id = Integer.parseInt(entry.getValue());
            }
        }

        return id;
    }

    public static String getSearchKeyFromURL(String rawURL) {
        String criteria = "";

        HashMap<String, String> queryParams = getQueryParamsMap(rawURL);
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(CRITERIA_PARAM)) {
                criteria = entry.getValue();
            }
        }

        return criteria;
    }

    /**
     * @return HostName for current web service in all caps.
     */
    public static String getAPIHostName() {

        String serviceBaseUrl = "https://api.salesportal.com.example/2.0/";

        // get the part of the API DNS name between "api." and ".com"
        int startIndex = serviceBaseUrl.indexOf("api.") + "api.".length();
        // For a host of the form api.abc.com the result is "ABC".
        int endIndex = serviceBaseUrl.indexOf(".com");

        // convert hostName to upper case to match with that returned from web
        // service
        return serviceBaseUrl.substring(startIndex, endIndex).toUpperCase();

    }

}
