/*
 * Draws water as two filled sine waves of different colours, clipped to a circle or the full
 * rectangle, with an optional border on top. Level and horizontal shift are set from outside, each
 * setter invalidating the view; the behind wave is drawn first, a quarter wavelength ahead, then
 * the front wave over it.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹：前后两道正弦波，水位和波的偏移由WaveHelper驱动
 */
public class WaveView extends View {
    public enum ShapeType {
        CIRCLE, SQUARE
    }

    /** 振幅占高度的比例 */
    private static final float AMPLITUDE_RATIO = 0.05f;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    /**
     * Both defaults are translucent white, so the two waves blend where they overlap.
     */
    private int behindColor = 0x28FFFFFF, frontColor = 0x3CFFFFFF;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private Paint wavePaint, borderPaint;
    private Path wavePath, clipPath;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Width 0 means no border, since onDraw draws it only when the width is above 0.
        borderPaint.setStrokeWidth(0);
        wavePath = new Path();
        clipPath = new Path();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindColor = behindWaveColor;
        frontColor = frontWaveColor;
        invalidate();
    }

    /**
     * @param ratio 0 为空，1 为满
     */
    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    /**
     * @param ratio 波形水平偏移，单位是一个波长(0~1)
     */
    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float border = borderPaint.getStrokeWidth();
        // Saving before the clip lets restoreToCount drop it, so the border is drawn unclipped.
        int save = canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            clipPath.reset();
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        // 后面的波错开四分之一个波长
        drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindColor);
        drawWave(canvas, w, h, waveShiftRatio, frontColor);
        canvas.restoreToCount(save);
        if (border > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The radius shrinks by half the stroke so the stroke, centred on the path, stays
                // inside the view; the square uses the same inset.
                canvas.drawCircle(w / 2f, h / 2f, (Math.min(w, h) - border) / 2f, borderPaint);
            } else {
                canvas.drawRect(border / 2f, border / 2f, w - border / 2f, h - border / 2f, borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
        // The wave's centre line from the top: ratio 0.5 on a 200 px view gives 100 px, with an
        // amplitude of 10 px.
        float level = h * (1 - waterLevelRatio);
        float amplitude = h * AMPLITUDE_RATIO;
        wavePath.reset();
        // Starting at the bottom-left and ending down at the bottom-right lets close() fill
        // everything below the wave.
        wavePath.moveTo(0, h);
        // Samples every 4 px; x/w runs from 0 to 1, so one wavelength spans the view width.
        for (int x = 0; x <= w; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * (x / (float) w + shift)));
        }
        // Adds the exact right edge, which the 4 px steps miss when w is not a multiple of 4.
        wavePath.lineTo(w, level + amplitude * (float) Math.sin(2 * Math.PI * (1 + shift)));
        wavePath.lineTo(w, h);
        wavePath.close();
        wavePaint.setColor(color);
        canvas.drawPath(wavePath, wavePaint);
    }
}
