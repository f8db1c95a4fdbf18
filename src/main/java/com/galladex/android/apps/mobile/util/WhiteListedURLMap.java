/*
 * Pairs a URL regex with the FragmentActivity class meant to handle URLs that match it; the
 * pattern is kept as a string and compiled only when a URL is tested.
 */
package com.galladex.android.apps.mobile.util;

import android.support.v4.app.FragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhiteListedURLMap {

    // whitelisted URL pattern
    private String urlPattern;
    // corresponding activity which can handle the whitelisted URL
    private Class<? extends FragmentActivity> activity;

    public WhiteListedURLMap(String urlPattern, Class<? extends FragmentActivity> activity) {
        this.urlPattern = urlPattern;
        this.activity = activity;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public Class<? extends FragmentActivity> getActivity() {
        return activity;
    }

    public boolean doesMatchURL(String url) {

        Pattern pattern = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        // matches() requires the whole URL to fit the pattern, ignoring case; a match on only part
        // of it is not enough.
        return matcher.matches();
    }

}
