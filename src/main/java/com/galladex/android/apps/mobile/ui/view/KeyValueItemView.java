/*
 * Shows one labelled row: a key, a value and an optional icon loaded from a URL, and it reports
 * taps on the value area. The constructors inflate view_key_value_item into this layout. configure
 * then fills the child views and attaches the click handler, so taps made before configure is
 * called are not reported. The tap is passed to a single ValueClickedListener, if one is set.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public class KeyValueItemView extends LinearLayout implements View.OnClickListener{

    public interface ValueClickedListener {
        public void onValueClicked();
    }

    private ValueClickedListener valueClickedListener = null;

    public KeyValueItemView(Context context) {
        super(context);
        init();
    }

    public KeyValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyValueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout is attached to this view, so the ids looked up in configure must exist in
        // view_key_value_item.
        inflate(getContext(), R.layout.view_key_value_item, this);
    }

    public void configure(String key, String value, String urlForValueIcon) {
        ((TextView) findViewById(R.id.fieldLabelText)).setText(key);
        ((TextView) findViewById(R.id.fieldValueText)).setText(value);
        View valueImageView = findViewById(R.id.fieldValueView);
        // Each configure call sets this view as the value area's click handler again, which leaves
        // a single handler.
        valueImageView.setOnClickListener(this);

        // With a null URL the icon's visibility is left as the layout sets it and no image is
        // loaded.
        if (urlForValueIcon != null) {
            UserImageView imageView = (UserImageView) findViewById(R.id.fieldValueIcon);
            imageView.setVisibility(View.VISIBLE);
            imageView.loadImageForUrl(urlForValueIcon);
        }
    }

    public void setValueClickedListener(ValueClickedListener listener) {
        this.valueClickedListener = listener;
    }


    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (valueClickedListener != null) {
            valueClickedListener.onValueClicked();
        }
    }
}
