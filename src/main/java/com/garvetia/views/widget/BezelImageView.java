package com.garvetia.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is cropped to a mask drawable: a circle unless setMaskDrawable gives
 * another shape. Only the mask's opaque part shows the picture.
 */
public class BezelImageView extends AppCompatImageView {

    private final Paint mMaskedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private Drawable mMaskDrawable = new ShapeDrawable(new OvalShape());

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        mMaskDrawable = maskDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        // The mask goes into one layer; the picture is drawn in a second layer that keeps only
        // the pixels where the mask is.
        int saveCount = canvas.saveLayer(mBounds, null, Canvas.ALL_SAVE_FLAG);
        mMaskDrawable.setBounds(0, 0, getWidth(), getHeight());
        mMaskDrawable.draw(canvas);
        canvas.saveLayer(mBounds, mMaskedPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
