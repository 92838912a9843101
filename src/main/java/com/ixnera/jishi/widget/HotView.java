/*
 * Draws a filled diagonal band across its top-right corner, red by default; setColor recolours the
 * band and the label paint, then redraws.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * HOT标签
 */

public class HotView extends View {
    private Paint mPaint, mTextPaint;
    private Path mPath;

    public HotView(Context context) {
        super(context);
        init();
    }

    public HotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setStrokeWidth(1f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(30);
        mTextPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color, int textColor) {
        mPaint.setColor(color);
        mTextPaint.setColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLine(canvas);
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        // Rotates the whole canvas 45 degrees about its top-left origin and does not restore it,
        // so the text at y = 0 lies along the diagonal and any later drawing on this canvas is
        // rotated too.
        canvas.rotate(45);
        String text = "Hot";
        canvas.drawText(text, getWidth() / 2 + 24, 0,
                mTextPaint);
    }

    /**
     * 绘制右上角的斜条色块
     */
    private void drawLine(Canvas canvas) {
        mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(getWidth(), getHeight());
        mPath.lineTo(getWidth(), getHeight() / 2);
        mPath.lineTo(getWidth() / 2, 0);
        mPath.close();

        canvas.drawPath(mPath, mPaint);

    }
}
