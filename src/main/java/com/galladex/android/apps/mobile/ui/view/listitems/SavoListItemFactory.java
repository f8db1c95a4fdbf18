/*
 * Chooses which row view a list shows for an item and defines the row used for replies to
 * questions. The choice follows a fixed order: the downloads section first, then customized
 * documents, then the item's ThingType, and anything left gets SavoGenericListItem.
 * getListItemForType only builds the row. Callers then bind it through configureForItem, which for
 * a reply casts the item to ReplyToQuestion and fills in the avatar, name, date and HTML body.
 */
package com.galladex.android.apps.mobile.ui.view.listitems;

import android.content.Context;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.ISavoItem;
import com.galladex.android.apps.mobile.model.ReplyToQuestion;
import com.galladex.android.apps.mobile.model.UserAvatarType;
import com.galladex.android.apps.mobile.ui.main.SlideOutMenuItemType;
import com.galladex.android.apps.mobile.ui.view.HtmlTextView;
import com.galladex.android.apps.mobile.ui.view.SavoGenericListItem;
import com.galladex.android.apps.mobile.ui.view.UserImageView;
import com.galladex.android.apps.mobile.util.DateUtils;

/**
 * Builds the list row for an item. The row class depends only on the item's class and ThingType
 * (and, in the downloads list, on that list), so a row recycled between items of one ThingType
 * always fits the item it is bound to next. The row is returned unbound; callers bind it with
 * configureForItem.
 * <ul>
 * <li>customized documents: CustomizedDocListItem</li>
 * <li>other documents, posts and downloadable kits: DownloadListItem, showing the download
 * state</li>
 * <li>replies to a question: a row with the poster, the date and the reply text</li>
 * <li>users, questions, custom pages, searches, topics and the rest: SavoGenericListItem</li>
 * <li>anything in the downloads list: MultipleSelectDownloadDocListItem</li>
 * </ul>
 */
public class SavoListItemFactory {

    private SavoListItemFactory() {
    }

    public static AbstractListItem getListItemForType(ISavoItem item, Context context) {
        // Passing UNKNOWN means the DOWNLOADS check never matches, so the row depends only on the
        // item.
        return getListItemForType(item, context, SlideOutMenuItemType.UNKNOWN);
    }

    /**
     * @param slideOutMenuItemType the section whose list shows the row; only DOWNLOADS changes
     *                             the row class
     */
    public static AbstractListItem getListItemForType(ISavoItem item, Context context,
                                                      SlideOutMenuItemType slideOutMenuItemType) {
        // The downloads list reuses its rows for every kind of item it holds, so they all get
        // the same class there.
        if (slideOutMenuItemType == SlideOutMenuItemType.DOWNLOADS && item instanceof IDownloadableItem) {
            return new MultipleSelectDownloadDocListItem(context);
        }

        // This check comes before the ThingType switch, so a CustomizedDocument gets
        // CustomizedDocListItem whatever its ThingType is.
        if (item instanceof CustomizedDocument) {
            return new CustomizedDocListItem(context);
        }

        // A null item, or one with no ThingType, skips the switch and gets the generic row. Both
        // instanceof checks above are false for null, so a null item always ends up here.
        if (item != null && item.getThingType() != null) {
            switch (item.getThingType()) {
                case DOCUMENT:
                case POST:
                case ASSET_KIT:
                    // A document, post or kit that is not downloadable breaks out of the switch
                    // and gets the generic row.
                    if (item instanceof IDownloadableItem) {
                        return new DownloadListItem(context);
                    }
                    break;
                case QUESTION_REPLY:
                    // The row is chosen by ThingType alone, but configureForItem needs the item to
                    // be a ReplyToQuestion instance.
                    return new ReplyToQuestionListItem(context);
                default:
                    break;
            }
        }

        return new SavoGenericListItem(context);
    }

    /**
     * Row for a reply to a question: the poster's avatar and name, when it was posted and the
     * reply's HTML text. A reply has no title, subtitle or icon of its own, so the generic row
     * would show nothing.
     */
    private static class ReplyToQuestionListItem extends AbstractListItem {

        /**
         * Upper width in pixels of images inside the reply text, as for comments.
         */
        private static final int MAX_IMAGE_WIDTH = 470;

        /**
         * These views are looked up once in the constructor and rewritten on every bind, so a
         * recycled row keeps nothing of the reply it showed before.
         */
        private TextView posterNameTextView;
        private TextView postedDateTextView;
        private UserImageView posterAvatarView;
        private HtmlTextView replyTextView;

        public ReplyToQuestionListItem(Context context) {
            super(context);
            // The comment row's layout has the same parts a reply shows.
            inflate(getContext(), R.layout.view_comment_list_item, this);
            // Each id must exist in view_comment_list_item. findViewById returns null for an id
            // that the inflated layout does not contain.
            posterNameTextView = (TextView) findViewById(R.id.commentedUserName);
            postedDateTextView = (TextView) findViewById(R.id.commmentedDate);
            posterAvatarView = (UserImageView) findViewById(R.id.user_icon);
            replyTextView = (HtmlTextView) findViewById(R.id.commentTextView);
        }

        @Override
        public void configureForItem(ISavoItem item, SlideOutMenuItemType type) {
            // Any item that is not a ReplyToQuestion throws ClassCastException here.
            ReplyToQuestion reply = (ReplyToQuestion) item;

            // The localized word for today is passed to DateUtils along with the date.
            String today = getResources().getString(R.string.dateutils_today);
            // A missing date sets null text, which clears the date left over from the previous
            // item bound to this row.
            postedDateTextView.setText(reply.CreatedDate != null ? DateUtils.getDateDispMessage(reply.CreatedDate, today) : null);

            if (reply.Creator != null) {
                posterNameTextView.setText(reply.Creator.DisplayName);
                // The avatar URL is built with the current session token from SavoApplication, at
                // thumbnail size.
                posterAvatarView.loadImageForUrl(reply.Creator.getCreatorAvatarUrl(
                        SavoApplication.getInstance().getToken(), UserAvatarType.THUMBNAIL));
            } else {
                // With no creator the name is cleared, so a recycled row does not keep the
                // previous poster's name.
                posterNameTextView.setText(null);
            }

            // The limit is set before setHtmlText, so it is already in place when the body is
            // passed in.
            replyTextView.setMaxImageWidth(MAX_IMAGE_WIDTH);
            // A null body becomes empty HTML, which also clears the previous reply's text.
            replyTextView.setHtmlText(reply.Body != null ? reply.Body : "");
        }

        @Override
        public void configureForItem(ISavoItem item, SlideOutMenuItemType type, boolean isInteractionEnabled) {
            configureForItem(item, type);
            // The binding is the same either way; only the enabled state of the row follows the
            // flag.
            setEnabled(isInteractionEnabled);
        }
    }
}
