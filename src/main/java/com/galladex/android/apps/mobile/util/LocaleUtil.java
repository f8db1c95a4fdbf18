package com.galladex.android.apps.mobile.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Locale;

/**
 * Builds a Locale from a hyphenated code such as "en-us", taking the first part as language and
 * the second, if any, as region.
 */
public class LocaleUtil {

    /**
     * Method to create locale from String locale code culture-region, e.g
     * 'en-us' or 'en-uk'. Language code should always be specified. Region code
     * is optional
     * 
     * @param localeCode
     *            locale string value
     */
    public static Locale getLocaleFromLocaleCode(String localeCode) {

        Locale locale = null;
        if (localeCode != null && !localeCode.isEmpty()) {
            // Parts after the second are ignored, so "zh-hant-tw" yields language "zh" and region
            // "hant".
            String[] parts = localeCode.split("-");
            String language = parts.length >= 1 ? parts[0] : null;
            String country = parts.length >= 2 ? parts[1] : null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = getLocaleLollipopOnwards(language, country);
            } else {
                locale = getLocaleBelowLollipop(language, country);
            }
        }

        // Null or empty input gives null rather than a default locale.
        return locale;

    }

    /**
     * Method to determine if current locale of user has been changed
     * 
     * @param persistedLocaleCode
     *            locale code persisted sometime ago. Can be null
     * @param receivedLocaleCode
     *            newly received current user locale code
     */
    public static boolean isUserLocaleCodeChanged(String persistedLocaleCode, String receivedLocaleCode) {
        boolean isLocaleCodeChanged = false;

        // Two nulls count as unchanged, while only a null persisted code counts as a change.
        if (persistedLocaleCode == null && receivedLocaleCode == null) {
            return false;
        }

        if (persistedLocaleCode == null) {
            return true;
        }

        // The comparison is case-sensitive, so "en-us" and "en-US" are reported as changed.
        isLocaleCodeChanged = !persistedLocaleCode.equals(receivedLocaleCode);
        return isLocaleCodeChanged;
    }

    @TargetApi(21)
    private static Locale getLocaleLollipopOnwards(String language, String country) {
        Locale locale = null;
        try {
            Locale.Builder localeBuilder = null;

            if (language != null && !language.isEmpty()) {
                localeBuilder = new Locale.Builder();
                localeBuilder.setLanguage(language);

                if (country != null && !country.isEmpty()) {
                    localeBuilder.setRegion(country);
                }
            }

            if (localeBuilder != null) {
                locale = localeBuilder.build();
            }
        } catch (Exception e) {
            // an ill-formed language or region yields a null locale
        }
        return locale;
    }

    private static Locale getLocaleBelowLollipop(String language, String country) {
        Locale locale = null;
        // The pre-Lollipop constructor does no validation, so any non-empty strings are accepted
        // as given.
        if (language != null && !language.isEmpty() && country != null && !country.isEmpty()) {
            locale = new Locale(language, country);
        } else if (language != null && !language.isEmpty()) {
            locale = new Locale(language);
        }
        return locale;
    }
}
