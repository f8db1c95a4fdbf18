/*
 * A progress spinner that callers show and hide through its visibility. Every constructor inflates
 * the spinner's layout, and when XML attributes are present they can override the spinner's size.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.R;

public class SavoLoadingView extends RelativeLayout {

    private ProgressBar progressBar;

    public SavoLoadingView(Context context) {
        super(context);
        init(null);
    }

    public SavoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SavoLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // Uses GONE rather than INVISIBLE, so the view stops taking space in its parent.
        setVisibility(GONE);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_savo_loading, this);

        if (attrs != null) {
            // The progress bar is looked up only when attributes exist, so the field stays null
            // for a view created in code.
            progressBar = (ProgressBar) findViewById(R.id.progressBarSavoLoading);
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SavoLoadingView);

            LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
            // Index 1 sets the width and index 0 the height, in pixels; a missing attribute keeps
            // the size from the layout.
            params.width = attributes.getDimensionPixelSize(
                    1, params.width);
            params.height = attributes.getDimensionPixelSize(
                    0, params.height);
            progressBar.requestLayout();
            attributes.recycle();
        }
    }

}
