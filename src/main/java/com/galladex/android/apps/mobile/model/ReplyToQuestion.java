/*
 * Models one reply to a question and exposes it through ISavoItem as a reply kind with no title,
 * subtitle or icon.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.Date;

public class ReplyToQuestion implements ISavoItem, Serializable {

    private static final long serialVersionUID = 8788845032300602713L;

    public Creator Creator;
    public String Id;
    public String Body;
    public Date CreatedDate;
    public Date ModifiedDate;
    public boolean IsModerator;
    public boolean IsApproved;

    public ReplyToQuestion() {
    }

    @Override
    public String getId() {
        // Parses Id as an integer and prints it back, so "007" becomes "7"; a null or non-numeric
        // Id makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(Id) + "";
    }

    @Override
    public int getIconRes() {
        // Zero is not a valid Android resource id, so no icon is supplied.
        return 0;
    }

    @Override
    public String getSavoItemTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getRecentlyViewedSubTitle() {
        return null;
    }

    @Override
    public ThingType getThingType() {
        return ThingType.QUESTION_REPLY;
    }

}
