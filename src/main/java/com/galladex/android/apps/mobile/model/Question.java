/*
 * Models a question asset with its body, topic, approval state and replies. It supplies the
 * list-row text, icon, rating path and item kind that shared asset views read through the
 * overridden methods. Subtitle strings are built from localized resources fetched from the
 * application singleton, so they follow the device locale at the moment of the call.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.io.Serializable;

public class Question extends com.galladex.android.apps.mobile.model.Asset implements Serializable {

    private static final long serialVersionUID = -2495857579214070859L;

    public String Body;
    public String Synopsis;
    public ApprovedBy ApprovedBy;

    public Topics Topic;
    public RepliesToQuestionResults RepliesToThisQuestion;
    public String Name;
    public boolean CanReply;
    public boolean IsApproved;
    public ReplyToQuestion ApprovedReply;

    @Override
    public String getId() {
        // Concatenating with an empty string turns the numeric Id into its decimal text, so 42
        // becomes "42".
        return Id + "";
    }

    @Override
    public ThingType getThingType() {
        return ThingType.QUESTION;
    }

    @Override
    public String getRatingUrl() {
        // Yields a relative path such as questions/42/Rating for Id 42; the %d conversion requires
        // Id to be an integral number.
        return String.format("questions/%d/Rating", Id);
    }

    @Override
    public String getSavoItemTitle() {
        return Title;
    }

    @Override
    public String getSubTitle() {
        // The comment count doubles as the reply count: it selects the plural form and fills in
        // its number, so 1 and 3 can render as different wordings.
        int qrc = CommentCount;
        return String.format(SavoApplication.getInstance().getResources().getString(R.string.question_item_subtitle),
            SavoApplication.getInstance().getResources().getQuantityString(R.plurals.questionReplyCount, qrc, qrc),
            DateUtils.getDateDispMessage(ModifiedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
    }

    @Override
    public String getCommentUrl() {
        // questions currently does not support comments
        return null;
    }

    @Override
    public String getRecentlyViewedSubTitle() {
        return String.format(SavoApplication.getInstance().getResources().getString(R.string.recent_item_subtitle),
            DateUtils.getDateDispMessage(LastViewedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
    }

    /**
     * Static twin of getIconRes, so callers without an instance get the same drawable.
     */
    public static int getIcon(){
        return R.drawable.question;
    }

    @Override
    public int getIconRes() {
        return R.drawable.question;
    }

    @Override
    public boolean canEmailAsLink() {
        return true;
    }
}
