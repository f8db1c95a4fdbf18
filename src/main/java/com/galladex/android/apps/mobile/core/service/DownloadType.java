package com.galladex.android.apps.mobile.core.service;

/**
 * This class is used to identify what kind representation does
 * a Savo Viewer wants when he tries downloading an asset
 */
public enum DownloadType {
    /**
     * A null download type passed to startDownload falls back to ZIP.
     */
    ZIP,
    RAW,
    PDF
}
