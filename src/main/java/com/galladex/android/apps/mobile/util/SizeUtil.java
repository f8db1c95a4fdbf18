package com.galladex.android.apps.mobile.util;

import com.galladex.android.apps.mobile.core.SavoApplication;

public class SizeUtil {

    /**
     * Convenience method to convert dips to pixels for a given device
     * 
     * @param widthInDensityIndependentPixels
     *            size in dips
     */
    public static int getSizeInPixels(int widthInDensityIndependentPixels) {

        // The result is truncated, so 10 dp at density 1.5 gives 15 px and 3 dp at 1.33 gives 3
        // px.
        return (int) (widthInDensityIndependentPixels * SavoApplication.getInstance().getApplicationContext()
                .getResources().getDisplayMetrics().density);

    }
}
