/*
 * Shows a message made of an optional icon, a title and a description. showMessage with a
 * MessageType picks the resource strings and icon for that case, then passes them to the
 * three-argument showMessage. That method sets the views and hides any part that is empty. init
 * inflates the layout and can take the icon size, icon, texts and text sizes from XML attributes.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public class SavoMessageView extends RelativeLayout {

    public enum MessageType {
        OFFLINE,
        NO_RESULTS,
        FEEDBACK,
        NO_PERMISSION,
        ERROR
    }

    private ImageView imageViewMessageIcon;

    private TextView textViewMessageTitle;

    private TextView textViewMessageDesc;

    public SavoMessageView(Context context) {
        super(context);
        init(null);
    }

    public SavoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SavoMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void showMessage(MessageType messageType) {
        String title = null;
        String description = null;
        // Zero means no icon, and only OFFLINE replaces it, so every other type hides the icon.
        int drawableResId = 0;

        if (messageType == null) {
            // Default error type
            messageType = MessageType.ERROR;
        }

        switch (messageType) {
            case OFFLINE:
                title = getResources().getString(R.string.default_offline_title);
                description = getResources().getString(R.string.default_offline_description);
                drawableResId = R.drawable.no_connection_default;
                break;
            case NO_RESULTS:
                title = getResources().getString(R.string.default_no_items_available_title);
                description = getResources().getString(R.string.default_no_items_available_description);
                break;
            case FEEDBACK:
                // FEEDBACK shows the same strings as NO_RESULTS.
                title = getResources().getString(R.string.default_no_items_available_title);
                description = getResources().getString(R.string.default_no_items_available_description);
                break;
            case NO_PERMISSION:
                title = getResources().getString(R.string.access_denied_title);
                description = getResources().getString(R.string.no_view_perm_msg);
                break;
            case ERROR:
                title = getResources().getString(R.string.default_error_title);
                description = getResources().getString(R.string.default_error_description);
                break;
        }

        showMessage(title, description, drawableResId);
    }

    public void showMessage(CharSequence title, CharSequence desc, int drawableResId) {
        textViewMessageTitle.setText(title);
        textViewMessageDesc.setText(desc);

        // A resource id of 0 clears the image instead of loading one.
        imageViewMessageIcon.setImageResource(drawableResId);
        if (drawableResId > 0) {
            imageViewMessageIcon.setVisibility(VISIBLE);
        } else {
            imageViewMessageIcon.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(title)) {
            // An empty title is made INVISIBLE, so it still reserves its space, while an empty
            // description below is GONE and takes none.
            textViewMessageTitle.setVisibility(INVISIBLE);
        } else {
            textViewMessageTitle.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(desc)) {
            textViewMessageDesc.setVisibility(GONE);
        } else {
            textViewMessageDesc.setVisibility(VISIBLE);
        }
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_savo_message, this);
        imageViewMessageIcon = (ImageView) findViewById(R.id.imageViewMessageIcon);
        textViewMessageTitle = (TextView) findViewById(R.id.textViewMessageTitle);
        textViewMessageDesc = (TextView) findViewById(R.id.textViewMessageDesc);

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SavoMessageView);

            // Icon size uses index 4 for the width and 2 for the height, in pixels, falling back
            // to the layout's values.
            LayoutParams params = (LayoutParams) imageViewMessageIcon.getLayoutParams();
            params.width = attributes.getDimensionPixelSize(4,
                    params.width);
            params.height = attributes.getDimensionPixelSize(2,
                    params.height);
            imageViewMessageIcon.requestLayout();

            // Index 3 is the icon, 5 the title and 0 the description. A missing attribute reads as
            // null, which clears what the layout had set.
            Drawable iconDrawable = attributes.getDrawable(3);
            imageViewMessageIcon.setImageDrawable(iconDrawable);

            String title = attributes.getString(5);
            textViewMessageTitle.setText(title);

            String description = attributes.getString(0);
            textViewMessageDesc.setText(description);

            // Index 6 is the title size in pixels; if it is absent, the current size in pixels is
            // kept.
            int titleTextSize = attributes.getDimensionPixelSize(6,
                    (int) (textViewMessageTitle.getTextSize()));

            // setTextSize(float) takes scaled pixels, so the pixel value is divided by
            // scaledDensity. The compound assignment truncates to int: 40 px at a scaled density
            // of 3.0 gives 13.33, which becomes 13 sp.
            titleTextSize /= getResources().getDisplayMetrics().scaledDensity;
            textViewMessageTitle.setTextSize(titleTextSize);

            // Index 1 is the description size, converted the same way as the title size.
            int descTextSize = attributes.getDimensionPixelSize(
                    1,
                    (int) (textViewMessageDesc.getTextSize()));

            descTextSize /= getResources().getDisplayMetrics().scaledDensity;
            textViewMessageDesc.setTextSize(descTextSize);

            attributes.recycle();
        }
    }
}
