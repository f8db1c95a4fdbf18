/*
 * Three categories a URL can fall into: supported, unsupported or external.
 */
package com.galladex.android.apps.mobile.ui.helper;

public enum UrlTypes {
    UrlTypeSupported,
    UrlTypeUnSupported,
    UrlTypeExternal
}
