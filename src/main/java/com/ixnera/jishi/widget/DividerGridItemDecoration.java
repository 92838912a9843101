/*
 * Grid item decoration that reserves divider space on each item's right and bottom and paints the
 * theme's list divider there, or a light grey colour when the theme has none. One thickness, the
 * drawable's intrinsic height but at least 1 px, is used for both lines.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每个格子的右边和下边各画一条，使用主题的 android:listDivider
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int size;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable d = a.getDrawable(0);
        a.recycle();
        divider = d != null ? d : new ColorDrawable(0xFFE5E5E5);
        // A ColorDrawable reports an intrinsic height of -1, so the fallback gets 1 px.
        size = Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            int right = child.getRight() + lp.rightMargin;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // The bottom line runs size past the right edge so it also fills the corner square
            // under the vertical line.
            divider.setBounds(left, bottom, right + size, bottom + size);
            divider.draw(c);
            divider.setBounds(right, top, right + size, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Matches what onDraw paints: right and bottom insets of size, none on the left or top.
        outRect.set(0, 0, size, size);
    }
}
