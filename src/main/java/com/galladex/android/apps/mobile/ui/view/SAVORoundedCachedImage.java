/*
 * Draws its image clipped to a circle when rounding is on, and behaves as a plain ImageView
 * otherwise. In rounded mode, onDraw builds a new view-sized bitmap on every draw through
 * getCroppedBitmap and stretches it over the view bounds. mPaint and mRect are shared by both
 * methods.
 */
package com.galladex.android.apps.mobile.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SAVORoundedCachedImage extends ImageView {

    private boolean isRounded = false;

    private Paint mPaint;

    private Rect mRect;

    public SAVORoundedCachedImage(Context context) {
        super(context);
        init();
    }

    public SAVORoundedCachedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SAVORoundedCachedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // In rounded mode only a BitmapDrawable is drawn, and the superclass draw is skipped.
        if (drawable != null && isRounded) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                Bitmap bitmap = getCroppedBitmap(b);
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmap, null, mRect, mPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private Bitmap getCroppedBitmap(Bitmap originalBitmap) {

        int width = getWidth();
        int height = getHeight();

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newBitmap);

        mRect.set(0, 0, width, height);

        // add circular mask.
        int diameter = width > height ? height : width;

        // The circle is centred and uses the smaller side as its diameter, so a 200 by 100 view
        // gives radius 50 at (100, 50); integer division drops any odd pixel.
        c.drawCircle(width / 2, height / 2, diameter / 2, mPaint);

        // 'Cut' the shape of the mask from the image.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (originalBitmap != null) {
            // With SRC_IN, the source bitmap, scaled to the whole view, keeps pixels only where
            // the circle was painted, so the corners stay transparent.
            c.drawBitmap(originalBitmap, null, mRect, mPaint);
        }
        // The transfer mode must be cleared because onDraw uses the same paint to copy the result
        // onto the canvas.
        mPaint.setXfermode(null);

        return newBitmap;
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRect = new Rect(0, 0, 0, 0);

    }

    /**
     * Only stores the flag; nothing here triggers a redraw.
     */
    public void setIsRounded(boolean isRounded) {
        this.isRounded = isRounded;
    }
}
