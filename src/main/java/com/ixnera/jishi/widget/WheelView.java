/*
 * Renders a vertical list of strings as a wheel whose scroll position is the single int offsetY,
 * and setOffset always derives selected from it by rounding. Drags change the offset directly. On
 * release, a tap starts a short scroll to the tapped row, a fast swipe starts a Scroller fling,
 * and any other release snaps to the nearest row. computeScroll feeds Scroller positions back
 * through setOffset and calls settle when an animation ends, so the listener fires only once a
 * touch-driven move rests exactly on a row. setData and setDefault jump to a row without
 * notifying.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动或快速滑动，停下时对齐到中间一项；点击上下的条目也会滚过去
 */
public class WheelView extends View {
    public interface OnSelectListener {
        void onSelect(WheelView wheelView, int position);
    }

    private static final int VISIBLE_ITEMS = 5;
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /** 第0项在中间时为0，每往下滚一项加itemHeight */
    private int offsetY;
    private int itemHeight;
    private float textSize;
    private Paint textPaint, linePaint;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop, minFling, maxFling;
    private float lastY, moved;
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textSize = 17 * getResources().getDisplayMetrics().scaledDensity;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 换数据，尽量保留当前选中的位置
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
        setDefault(selected);
    }

    public void setDefault(int index) {
        scroller.forceFinished(true);
        // Clamps the index into the data. With empty data, min gives -1 and max lifts it to 0, so
        // the wheel rests at offset 0.
        setOffset(Math.max(0, Math.min(index, data.size() - 1)) * itemHeight);
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private void setOffset(int offset) {
        offsetY = Math.max(0, Math.min(offset, maxOffset()));
        // Rounds to the nearest row even mid-scroll: with itemHeight 120, offset 185 gives 1.54
        // and selects row 2.
        selected = Math.max(0, Math.min(Math.round(offsetY / (float) itemHeight), data.size() - 1));
        invalidate();
    }

    private int maxOffset() {
        // Offset of the last row. Empty data yields 0 rather than a negative bound.
        return Math.max(0, data.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height asks for five rows, but resolveSize lets an
        // exact spec, or a smaller at-most spec, win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
        // Draws only the rows inside the window plus one spare on each side. E.g. itemHeight 120,
        // height 600 and offsetY 240 give first 0 and last 5, capped to the last index.
        int first = Math.max(0, (int) ((offsetY - center) / itemHeight) - 1);
        int last = Math.min(data.size() - 1, (int) ((offsetY + center) / itemHeight) + 1);
        for (int i = first; i <= last; i++) {
            // Row i sits i rows down minus the scroll, so at offsetY = i * itemHeight it lands
            // exactly on the center.
            float y = center + i * itemHeight - offsetY;
            // 离中间越远字越小越淡
            float distance = Math.min(1f, Math.abs(y - center) / center);
            // distance runs from 0 at the center to 1 at the top or bottom edge, where text
            // shrinks to 75% and alpha drops to 40% (102 of 255).
            textPaint.setTextSize(textSize * (1 - 0.25f * distance));
            textPaint.setColor(i == selected ? 0xFF333333 : 0xFF999999);
            // setAlpha must follow setColor, since setColor replaces the alpha channel with the
            // color's own.
            textPaint.setAlpha((int) (255 * (1 - 0.6f * distance)));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centers the glyphs vertically on y instead
            // of using y as the baseline.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                moved = 0;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once it starts here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved += Math.abs(event.getY() - lastY);
                // A finger moving up lowers Y and raises the offset, which brings later rows to
                // the center. setOffset clamps both ends.
                setOffset(offsetY + (int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A unit of 1000 gives pixels per second, capped at the system's maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                // moved sums every vertical step, so back-and-forth jitter also counts toward the
                // slop.
                if (moved < touchSlop) {
                    // 点击：把点中的条目滚到中间
                    int index = Math.round((offsetY + event.getY() - getHeight() / 2f) / itemHeight);
                    int target = Math.max(0, Math.min(index * itemHeight, maxOffset()));
                    scroller.startScroll(0, offsetY, 0, target - offsetY, 200);
                } else if (Math.abs(velocity) > minFling) {
                    // Velocity is negated because a downward swipe must lower the offset. The
                    // fling is bounded to 0..maxOffset.
                    scroller.fling(0, offsetY, 0, -velocity, 0, 0, 0, maxOffset());
                } else {
                    settle();
                }
                // The tracker goes back to the pool here and is obtained again on the next touch.
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrY());
            // A fling ends with settle starting a snap scroll, and the end of that snap calls
            // settle again, which then notifies.
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    /**
     * 对齐到最近的一项，对齐后通知选中
     */
    private void settle() {
        // selected is the rounded row, so a snap never moves more than half a row.
        int target = selected * itemHeight;
        if (target != offsetY) {
            scroller.startScroll(0, offsetY, 0, target - offsetY, 150);
            invalidate();
        } else if (onSelectListener != null) {
            onSelectListener.onSelect(this, selected);
        }
    }
}
