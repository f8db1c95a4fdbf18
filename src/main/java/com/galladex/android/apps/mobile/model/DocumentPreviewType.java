/*
 * Preview kinds that choose which preview URL a document builds.
 */
package com.galladex.android.apps.mobile.model;

public enum DocumentPreviewType {
    THUMBNAIL,
    FULL,
    FILMSTRIP,
    HTML,
    HIDEF;
}
