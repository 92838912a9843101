/*
 * Layout that paints a white rounded rectangle with a coloured drop shadow behind its first child,
 * then draws the children on top.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 添加阴影效果
 */

public class ShadowView extends RelativeLayout {
    private int mColor;
    private Paint mPaint;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Uses a software layer because setShadowLayer on shapes is not rendered under hardware
        // acceleration on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mColor = 0xFFF48C98;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    public void setColors(int color) {
        // The new colour takes effect on the next dispatchDraw, which reapplies the shadow layer
        // each time.
        mColor = color;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        mPaint.setShadowLayer(45, 0, 48, mColor);
        View view = getChildAt(0);
        // Needs at least one child, or getChildAt returns null. The card is inset 20 px on each
        // side with 80 px corner radii, and its shadow blurs 45 px and is shifted 48 px down.
        RectF rect = new RectF(view.getLeft() + 20, view.getTop(), view.getRight() - 20, view.getBottom());
        canvas.drawRoundRect(rect, 80, 80, mPaint);

        canvas.save();
        super.dispatchDraw(canvas);
    }
}
