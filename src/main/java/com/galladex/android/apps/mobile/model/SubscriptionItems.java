/*
 * Models one entry of a subscription activity feed: who acted, when, which action was taken, and
 * the subscribed item it concerns. Its three methods turn the server's free-text type strings into
 * the app's ThingType and ActionType enums. Each comparison ignores case, and anything unmatched
 * falls back to an unknown value. Each mapper dereferences ActionTaken or SubscribedTo and their
 * type fields, so a missing nested object or a null string throws NullPointerException.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.Date;

public class SubscriptionItems implements Serializable {

    public ActivityBy ActivityBy;
    public Date ActivityDate;
    public ActionTaken ActionTaken;
    public SubscribedTo SubscribedTo;

    public SubscriptionItems() {
    }

    /**
     * Recognizes seven kinds, including Library and Tag, which RecentItems does not map; for
     * example "TAG" gives TAG, while "Search" falls through to UNKNOWN.
     */
    public ThingType getActionTakenThingType() {
        if (ActionTaken.ThingType.equalsIgnoreCase("post")) {
            return ThingType.POST;
        } else if (ActionTaken.ThingType.equalsIgnoreCase("Document")) {
            return ThingType.DOCUMENT;
        } else if (ActionTaken.ThingType.equalsIgnoreCase("CustomPage")) {
            return ThingType.CUSTOM_PAGE;
        } else if (ActionTaken.ThingType.equalsIgnoreCase("Library")) {
            return ThingType.LIBRARY;
        } else if (ActionTaken.ThingType.equalsIgnoreCase("user")) {
            return ThingType.USER;
        } else if (ActionTaken.ThingType.equalsIgnoreCase("Question")) {
            return ThingType.QUESTION;
        } else if (ActionTaken.ThingType.equalsIgnoreCase("tag")) {
            return ThingType.TAG;
        } else {
            return ThingType.UNKNOWN;
        }
    }

    /**
     * Matches eighteen action names that must be equal apart from case. For example "postedit"
     * yields PostEdit, while any other name, including a near miss such as "PostEdited", returns
     * Unknown.
     */
    public ActionType getActionTakenType() {
        if (ActionTaken.Type.equalsIgnoreCase("AssetCommentedUpon")) {
            return ActionType.AssetCommentedUpon;
        } else if (ActionTaken.Type.equalsIgnoreCase("DocumentCreate")) {
            return ActionType.DocumentCreate;
        } else if (ActionTaken.Type.equalsIgnoreCase("DocumentEdit")) {
            return ActionType.DocumentEdit;
        } else if (ActionTaken.Type.equalsIgnoreCase("PostCreate")) {
            return ActionType.PostCreate;
        } else if (ActionTaken.Type.equalsIgnoreCase("PostEdit")) {
            return ActionType.PostEdit;
        } else if (ActionTaken.Type.equalsIgnoreCase("CustomPageCreate")) {
            return ActionType.CustomPageCreate;
        } else if (ActionTaken.Type.equalsIgnoreCase("CustomPageEdit")) {
            return ActionType.CustomPageEdit;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetOwnerChanged")) {
            return ActionType.AssetOwnerChanged;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetPublishedSuccessful")) {
            return ActionType.AssetPublishedSuccessful;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetUnpublishedSuccessful")) {
            return ActionType.AssetUnpublishedSuccessful;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetRetired")) {
            return ActionType.AssetRetired;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetUnRetired")) {
            return ActionType.AssetUnRetired;
        } else if (ActionTaken.Type.equalsIgnoreCase("UserTagged")) {
            return ActionType.UserTagged;
        } else if (ActionTaken.Type.equalsIgnoreCase("UserUnTagged")) {
            return ActionType.UserUnTagged;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetTagged")) {
            return ActionType.AssetTagged;
        } else if (ActionTaken.Type.equalsIgnoreCase("AssetUnTagged")) {
            return ActionType.AssetUnTagged;
        } else if (ActionTaken.Type.equalsIgnoreCase("QuestionCommentApproved")) {
            return ActionType.QuestionCommentApproved;
        } else if (ActionTaken.Type.equalsIgnoreCase("QuestionTopicChanged")) {
            return ActionType.QuestionTopicChanged;
        } else {
            return ActionType.Unknown;
        }
    }

    /**
     * Reads SubscribedTo.Type rather than DocType. It recognizes the same seven kinds as
     * getActionTakenThingType, in a different order, which changes no result because the names are
     * distinct.
     */
    public ThingType getSubscribedToThingType() {
        if (SubscribedTo.Type.equalsIgnoreCase("post")) {
            return ThingType.POST;
        } else if (SubscribedTo.Type.equalsIgnoreCase("Document")) {
            return ThingType.DOCUMENT;
        } else if (SubscribedTo.Type.equalsIgnoreCase("CustomPage")) {
            return ThingType.CUSTOM_PAGE;
        } else if (SubscribedTo.Type.equalsIgnoreCase("User")) {
            return ThingType.USER;
        } else if (SubscribedTo.Type.equalsIgnoreCase("Tag")) {
            return ThingType.TAG;
        } else if (SubscribedTo.Type.equalsIgnoreCase("Question")) {
            return ThingType.QUESTION;
        } else if (SubscribedTo.Type.equalsIgnoreCase("Library")){
            return ThingType.LIBRARY;
        } else {
            return ThingType.UNKNOWN;
        }
    }
}
