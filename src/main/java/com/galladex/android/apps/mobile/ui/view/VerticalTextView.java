/*
 * Draws a TextView's text turned a quarter turn, reading downward by default or upward when
 * bottomToTop is set, either from attribute index 0 of the VerticalTextView styleable or through
 * setTextStartFromBottomToTop.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

public class VerticalTextView extends TextView
{

    boolean bottomToTop;

    public VerticalTextView(Context context) {
        super(context);
    }
    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView);
        bottomToTop = typedArray.getBoolean(0, false);
    }

    public void setTextStartFromBottomToTop(boolean flag) {
        bottomToTop = flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as an ordinary horizontal TextView with the width and height specs swapped,
        // then swaps the result so the view's box fits the rotated text.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout is drawn directly, so the paint's color and drawable state are copied from
        // the TextView first.
        getPaint().setColor(getCurrentTextColor());
        getPaint().drawableState = getDrawableState();
        canvas.save();
        // Upward text moves the origin to the bottom-left and rotates 270 degrees; downward text
        // moves it to the top-right and rotates 90.
        if(bottomToTop)
        {
            canvas.translate(0,getHeight());
            canvas.rotate(270);
        }
        else {
            canvas.translate(getWidth(),0);
            canvas.rotate(90);
        }

        // Draws the text layout on the rotated canvas.
        getLayout().draw(canvas);
        canvas.restore();
    }
}
