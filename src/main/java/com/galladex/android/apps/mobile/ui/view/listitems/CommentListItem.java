package com.galladex.android.apps.mobile.ui.view.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.WebImageCache;
import com.galladex.android.apps.mobile.model.Comment;
import com.galladex.android.apps.mobile.model.UserAvatarType;
import com.galladex.android.apps.mobile.ui.view.HtmlTextView;
import com.galladex.android.apps.mobile.ui.view.UserImageView;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.Date;

/**
 * A custom view to display comments in a list
 * <p/>
 *
 */
public class CommentListItem extends RelativeLayout
{

    private TextView commentedUserName = null;
    private TextView commentedDate = null;
    private UserImageView userAvatar = null;
    private HtmlTextView commentTextView = null;
    private WebImageCache imageCache = null;
    /**
     * Upper width in pixels passed to the HTML view for inline images in the comment body.
     */
    private static int MAX_IMAGE_WIDTH = 470;

    /**
     * Instantiates a new comment list item.
     *
     * @param context the context
     */
    public CommentListItem(final Context context)
    {
        super(context);
        init();
    }

    /**
     * Instantiates a new comment list item.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public CommentListItem(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Instantiates a new comment list item.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public CommentListItem(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflate the view objects from XML file view_comment_list_item.xml
     */
    private void init()
    {
        // Children are added to this layout itself, so findViewById on this view finds them
        // afterwards.
        inflate(getContext(), R.layout.view_comment_list_item, this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * Method to create the Comment List Item
     *
     * @param comment Comment object
     */
    public void configureForComment(final Comment comment)
    {
        // Views are looked up again on every bind, so this method works even if called before
        // onFinishInflate.
        commentedUserName = (TextView) findViewById(R.id.commentedUserName);
        commentedDate = (TextView) findViewById(R.id.commmentedDate);
        userAvatar = (UserImageView) findViewById(R.id.user_icon);
        commentTextView = (HtmlTextView) findViewById(R.id.commentTextView);

        imageCache = SavoApplication.getInstance().getPreviewCache();

        // Creator must be non-null; a comment without one throws here before any other field is
        // set.
        commentedUserName.setText(comment.Creator.DisplayName);
        // need to convert string
        Date createdDate = comment.CreatedDate;
        // The localized "today" text is passed in so DateUtils can show it in place of a date for
        // same-day comments.
        String value = SavoApplication.getInstance().getResources().getString(R.string.dateutils_today);
        String commenteddate = DateUtils.getDateDispMessage(createdDate, value);
        commentedDate.setText(commenteddate);

        // The session token is handed to the URL builder, so avatars load only while a token is
        // held.
        final String avatarUrl = comment.Creator.getCreatorAvatarUrl(SavoApplication.getInstance().getToken(),
                UserAvatarType.THUMBNAIL);
        userAvatar.loadImageForUrl(avatarUrl);

        // The width limit is set before the HTML so images in this body are sized against it.
        commentTextView.setMaxImageWidth(MAX_IMAGE_WIDTH);
        commentTextView.setHtmlText(comment.Body);

    }

}
