/*
 * Decorates a RecyclerView with a horizontal divider below every visible row. getItemOffsets
 * reserves the divider's intrinsic height under each row, and onDraw paints the divider into that
 * gap.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under each row of a RecyclerView. The divider starts leftMargin
 * pixels in from the list's left padding and runs to its right padding.
 */
public class MenuItemDivider extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final float mLeftMargin;

    public MenuItemDivider(Context context, float leftMargin) {
        // Reads the theme's android:listDivider drawable; the TypedArray is recycled right away,
        // as the framework expects.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mLeftMargin = leftMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, equal to the divider height, so rows are pushed apart by
        // exactly the space that gets drawn into.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // leftMargin is a float and is rounded here: 72.4 gives 72 pixels after the left padding.
        int left = parent.getPaddingLeft() + Math.round(mLeftMargin);
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bottom margin and translation are added so that the divider follows a row while
            // it animates. For example, bottom 200, margin 8 and translation -3.6 give a top of
            // 204.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
