/*
 * Adds no behaviour of its own; each constructor forwards to RecommendedKitItem.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class RecommendedKitCard extends RecommendedKitItem {

    public RecommendedKitCard(Context context) {
        super(context);
    }

    public RecommendedKitCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendedKitCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
