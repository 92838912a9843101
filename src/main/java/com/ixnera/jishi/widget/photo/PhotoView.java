/*
 * Extends ImageView with pinch zoom, one-finger panning and double-tap reset, all off until enable
 * switches to matrix scaling. A private Matrix holds the transform. fitCenter fits the drawable
 * inside the view and records that scale as fitScale. The pinch and pan callbacks post their
 * changes onto the matrix, and applyMatrix pulls the image back so no gap shows before pushing the
 * matrix to the view. A new drawable or a size change refits the image, so any zoom is lost.
 */
package com.ixnera.jishi.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：enable()后双指缩放(1~4倍)、单指拖动、双击还原
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private boolean enabled;
    private Matrix matrix;
    /**
     * Scale at which the whole image fits. Pinch zoom stays between this value and four times it.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the total scale stays in range. E.g. fitScale 0.5, scale 1.8
                // and a 1.2 step allow at most 2.0 / 1.8 ≈ 1.11, landing on the 2.0 cap.
                float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), fitScale * MAX_SCALE / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are previous minus current position, so negating them moves the image
                // with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitCenter();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap is confirmed only when no double tap follows. It is then routed to click
                // listeners, since onTouchEvent consumes every event.
                return performClick();
            }
        });
    }

    /**
     * 打开缩放和拖动
     */
    public void enable() {
        enabled = true;
        setScaleType(ScaleType.MATRIX);
        fitCenter();
    }

    /**
     * @return 图片当前显示在View中的区域，没有图片时为空区域
     */
    public RectF getInfo() {
        // Reads the view's image matrix, so it also reports the area when zoom is not enabled.
        return getInfoFor(getImageMatrix());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event. Panning is skipped during a pinch so that moving
        // fingers do not also drag the image.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 图片居中完整显示
     */
    private void fitCenter() {
        Drawable d = getDrawable();
        // 构造过程中(父类设置src时)matrix还没创建
        if (!enabled || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            // Zero width before layout, or a drawable with no intrinsic size, skips fitting.
            // onSizeChanged and setImageDrawable refit later.
            return;
        }
        // CENTER scales uniformly until the whole image fits, then centers it.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fitScale = currentScale();
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads only the X scale, because every scale applied here is uniform and so stands for
        // both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 不留空边：比View小的方向居中，比View大的方向贴边
     */
    private void applyMatrix() {
        RectF rect = getInfoFor(matrix);
        float dx = 0, dy = 0;
        // A side no larger than the view is centered, while a larger side has any gap at either
        // edge closed. E.g. view width 1080 and image width 800 at left 0 shift the image by 140.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF getInfoFor(Matrix m) {
        Drawable d = getDrawable();
        // With no drawable an empty rect is mapped, so the result has zero size.
        RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }
}
