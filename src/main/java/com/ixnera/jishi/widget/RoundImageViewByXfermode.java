/*
 * ImageView whose onDraw output is cropped to the largest circle centred in the view.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：先画一个圆作遮罩，再用SRC_IN把图片叠上去
 */
public class RoundImageViewByXfermode extends ImageView {
    private Paint maskPaint, layerPaint;
    private RectF bounds;

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layerPaint = new Paint();
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        bounds.set(0, 0, w, h);
        // The outer offscreen layer receives the opaque circle that acts as the mask.
        int count = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, maskPaint);
        // Whatever is drawn in this inner layer is composited with SRC_IN when restored, so only
        // pixels over the circle survive.
        canvas.saveLayer(bounds, layerPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Restoring to the first count pops both layers in order: the image merges onto the mask,
        // then the result onto the canvas.
        canvas.restoreToCount(count);
    }
}
