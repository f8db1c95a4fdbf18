/*
 * Stand-in for the Radaee PDF SDK's Global: the library's settings, written from this app's
 * callers (ui/view/pdf/radee/RadaeePdfViewer). It keeps what it is given; nothing is licensed.
 */
package com.radaee.pdf;

import android.content.Context;
import android.content.ContextWrapper;

public class Global {

    /** View mode for readers: 0 vertical, 1 horizontal, 2 curl, 3 single page. */
    public static int def_view = 0;
    public static boolean debug_mode = false;
    /** Colour (ARGB) of a text selection. */
    public static int selColor = 0;

    private static Context appContext;

    /**
     * Records the application context; the licence arguments are accepted and ignored. Returns
     * true once a context is known.
     */
    public static boolean Init(ContextWrapper act, int licenseType, String company, String mail,
                               String serial) {
        if (act != null) {
            Context application = act.getApplicationContext();
            appContext = application != null ? application : act;
        }
        return appContext != null;
    }
}
