/*
 * Lists the kinds of item; Topics returns TOPICS and User returns USER from getThingType.
 */
package com.galladex.android.apps.mobile.model;

public enum ThingType {
    DOCUMENT,
    POST,
    ASSET_KIT,
    USER,
    SEARCH_ITEM,
    CUSTOM_PAGE,
    TAG,
    LIBRARY,
    QUESTION,
    QUESTION_REPLY,
    TOPICS,
    UNKNOWN
}
