/*
 * Shows one flag notice as a label with an icon plus a description, all filled by a single
 * configureForFlagDetails call.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public class FlaggedContentView extends LinearLayout {

	private TextView flagLabel = null;
	private TextView flagDescription = null;

	public FlaggedContentView(final Context context) {
		super(context);
		init();
	}

	public FlaggedContentView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlaggedContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.view_flagged_content, this);
		flagLabel = (TextView)findViewById(R.id.flag_label);
		flagDescription = (TextView)findViewById(R.id.flag_description);
	}
	
	public void configureForFlagDetails(final int iconResource, final String label, final String description){
		flagLabel.setText(label);
		// The icon goes on the label's left side, and the zeros leave top, right and bottom
		// without a drawable. An iconResource of 0 clears the icon.
		flagLabel.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
		flagDescription.setText(description);
	}
}
