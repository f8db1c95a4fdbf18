/*
 * Stand-in for the Radaee PDF SDK's Global: the library's settings, written from this app's
 * callers (ui/view/pdf/radee/RadaeePdfViewer). It keeps what it is given; nothing is licensed:
 * Init, the licence activation, grants no licence whatever it is given.
 */
package com.radaee.pdf;

import android.content.ContextWrapper;

public class Global {

    /** View mode for readers: 0 vertical, 1 horizontal, 2 curl, 3 single page. */
    public static int def_view = 0;
    public static boolean debug_mode = false;
    /** Colour (ARGB) of a text selection. */
    public static int selColor = 0;

    /**
     * The licence activation: answers false, no licence granted, whatever it is given.
     */
    public static boolean Init(ContextWrapper act, int licenseType, String company, String mail,
                               String serial) {
        return false;
    }
}
