/*
 * Draws a grey circular track with a gradient arc over it covering percent of the circle, inside
 * the largest square that fits.
 */
package com.ixnera.jishi.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变色圆环进度，从12点方向顺时针画 percent%
 */
public class ColorfulRingProgressView extends View {
    private float percent;
    private Paint paint;
    private RectF oval;
    private Shader shader;
    private float strokeWidth;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 10 * getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        oval = new RectF();
    }

    /**
     * @param percent 0~100
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shrinks the square by the stroke width because half the stroke lies outside the oval:
        // 200x300 with a 30 px stroke gives an oval from 15,65 to 185,235.
        float size = Math.min(w, h) - strokeWidth;
        oval.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        // The diagonal gradient is rebuilt for each size so it spans the current oval.
        shader = new LinearGradient(oval.left, oval.top, oval.right, oval.bottom,
                0xFFFFE400, 0xFFFF4800, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the shader left from the previous draw so the track is plain grey.
        paint.setShader(null);
        paint.setColor(0xFFE1E1E1);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (percent > 0) {
            paint.setShader(shader);
            // Starts at -90 degrees, straight up, at 3.6 degrees per percent: 25 gives 90 degrees,
            // and values over 100 draw a full ring.
            canvas.drawArc(oval, -90, Math.min(percent, 100) * 3.6f, false, paint);
        }
    }
}
