/*
 * Binds one recommended kit to a row layout. onFinishInflate looks up the title, item count,
 * created date, preview image and new-badge views, and puts the default icon in place.
 * configureForKit later fills those views from a kit, so it can only run after inflation has
 * finished. The preview URL is stored as the image view's tag rather than loaded here. The new
 * badge is shown or hidden from isKitNew, and subclasses reach the protected view fields directly.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public abstract class RecommendedKitItem extends RelativeLayout {

    protected ImageView imageViewKitImage;

    protected TextView mTextViewTitle;

    protected TextView mTextViewItemCount;

    protected TextView mTextViewCreatedDate;

    protected ImageView mImageViewNewBadge;

    public RecommendedKitItem(Context context) {
        super(context);
    }

    public RecommendedKitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendedKitItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void configureForKit(RecommendedKit recommendedKit) {

        mTextViewTitle.setText(recommendedKit.Name);

        // The count serves as both the plural selector and the format argument, so a kit with 1
        // asset picks the singular form and shows the number 1.
        String itemsCount = getResources().getQuantityString(R.plurals.items_inside_kit_count, recommendedKit.AssetCount, recommendedKit.AssetCount);
        mTextViewItemCount.setText(itemsCount);

        // DateUtils receives the localized word for today to use in its display text, and its
        // result is inserted into the created_date format string.
        String createdDate = String.format(getContext().getString(R.string.created_date), DateUtils.getDateDispMessage(recommendedKit.CreatedDate, getResources().getString(R.string.dateutils_today)));

        mTextViewCreatedDate.setText(createdDate);

        String kitPreviewUrl = recommendedKit.getPreviewUrl();
        // The tag is set even when the URL is null, so a URL left from a previously bound kit on a
        // reused view is replaced.
        imageViewKitImage.setTag(kitPreviewUrl);
        if (kitPreviewUrl == null) {
            imageViewKitImage.setBackgroundResource(RecommendedKit.getDefaultIcon());
        }

        if (isKitNew(recommendedKit)) {
            mImageViewNewBadge.setVisibility(VISIBLE);
        } else {
            mImageViewNewBadge.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageViewKitImage = (ImageView) findViewById(R.id.imageViewKitImage);
        mImageViewNewBadge = (ImageView) findViewById(R.id.imageViewKitNewBadge);

        mTextViewTitle = (TextView) findViewById(R.id.textViewKitTitle);
        mTextViewItemCount = (TextView) findViewById(R.id.textViewKitItemCount);
        mTextViewCreatedDate = (TextView) findViewById(R.id.textViewKitCreatedDate);

        // Clearing the drawable leaves only the default icon, set as the background, visible until
        // another image is supplied.
        imageViewKitImage.setImageDrawable(null);
        imageViewKitImage.setBackgroundResource(RecommendedKit.getDefaultIcon());
    }

    /**
     * A kit counts as new unless its ModifiedDate is known and is either more than 15 days before
     * now or earlier than VisitedDate; a null ModifiedDate always yields true. For example, a kit
     * modified 3 days ago and visited yesterday was modified before the visit, so the result is
     * false.
     */
    private boolean isKitNew(RecommendedKit recommendedKit) {
        Date createdDate = recommendedKit.ModifiedDate;

        if (createdDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The cutoff is the current time minus 15 days, at the same clock time.
            calendar.add(Calendar.DAY_OF_YEAR, -15);

            Date newKitCheckBeforeDate = calendar.getTime();

            Date viewDate = recommendedKit.VisitedDate;

            if ((createdDate != null && createdDate.before(newKitCheckBeforeDate))
                    || (viewDate != null && createdDate.before(viewDate))) {
                return false;
            }
        }

        return true;
    }

}
