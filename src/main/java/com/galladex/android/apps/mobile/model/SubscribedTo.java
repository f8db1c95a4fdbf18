/*
 * Describes the item a subscription points at; SubscriptionItems maps its Type string to an item
 * kind.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class SubscribedTo implements Serializable {
    public String DocType;
    public String Id;
    public String Title;
    public String Type;
    public String UrlToView;
}
