/*
 * Lists the kinds of UI screens an activity can represent; the type is marked deprecated.
 */
package com.galladex.android.apps.mobile.model;

@Deprecated
public enum SavoUIActivityType {
    RecentItem, Customized, Subscribed, Search, Post, Document, User, Offline, Downloads, AskQuestion
}
