/*
 * Overlays an A-Z column on the right edge of a sticky-header list and takes over any touch that
 * starts in it. While the column is pressed, touchedIndex holds the letter under the finger and
 * the list jumps to the matching section. dispatchDraw then shades the column and shows that
 * letter in a centered bubble, and release clears it. Drawing and hit-testing share letterHeight
 * and barTop, so changing either affects both.
 */
package com.ixnera.jishi.widget.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 带右侧A~Z字母条的吸顶分组列表；按住字母跳到该字母(或其后最近的)分组。
 * 适配器需同时实现SectionIndexer，分组名为字母。
 */
public class LetterListView extends StickyListHeadersListView {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Paint paint;
    private float barWidth, density;
    private int touchedIndex = -1;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 加在列表最前面，点击事件里它的position是0
     */
    public void addHeader(View header) {
        addHeaderView(header);
    }

    private float letterHeight() {
        // Each letter gets an equal share of the height, capped at 20dp: 2000 px at density 2
        // gives 40 px per letter.
        return Math.min(getHeight() / (float) LETTERS.length(), 20 * density);
    }

    private float barTop() {
        // Centers the column vertically. In the 40 px example, the 1040 px column starts at 480.
        return (getHeight() - letterHeight() * LETTERS.length()) / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the column and bubble sit above the rows.
        super.dispatchDraw(canvas);
        float letterHeight = letterHeight();
        float top = barTop();
        float x = getWidth() - barWidth / 2;
        if (touchedIndex >= 0) {
            paint.setColor(0x22000000);
            canvas.drawRect(getWidth() - barWidth, 0, getWidth(), getHeight(), paint);
            // 中间显示当前字母
            float half = 35 * density;
            paint.setColor(0x99000000);
            canvas.drawRoundRect(new RectF(getWidth() / 2f - half, getHeight() / 2f - half,
                    getWidth() / 2f + half, getHeight() / 2f + half), 8 * density, 8 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(36 * density);
            drawCentered(canvas, String.valueOf(LETTERS.charAt(touchedIndex)), getWidth() / 2f, getHeight() / 2f);
        }
        paint.setTextSize(11 * density);
        for (int i = 0; i < LETTERS.length(); i++) {
            paint.setColor(i == touchedIndex ? 0xFF1DA1F2 : 0xFF666666);
            drawCentered(canvas, String.valueOf(LETTERS.charAt(i)), x, top + letterHeight * (i + 0.5f));
        }
    }

    private void drawCentered(Canvas canvas, String text, float x, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, x, centerY - (fm.ascent + fm.descent) / 2, paint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a down inside the bar claims the gesture. Later events follow touchedIndex, so a
        // drag that leaves the bar keeps picking letters until release.
        boolean onBar = action == MotionEvent.ACTION_DOWN ? ev.getX() >= getWidth() - barWidth : touchedIndex >= 0;
        if (!onBar) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
        } else {
            // Uses the same geometry as drawing, clamped so touches above or below the column pick
            // A or Z.
            int index = (int) ((ev.getY() - barTop()) / letterHeight());
            index = Math.max(0, Math.min(index, LETTERS.length() - 1));
            // Jumps only when the letter changes, not on every move.
            if (index != touchedIndex) {
                touchedIndex = index;
                jumpTo(LETTERS.charAt(index));
            }
        }
        invalidate();
        // Bar touches never reach the list, so the list neither scrolls nor clicks under the
        // column.
        return true;
    }

    private void jumpTo(char letter) {
        if (!(getAdapter() instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) getAdapter();
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // Takes the first section whose initial is at or after the letter, falling back to the
            // last. With sections A, C, F, both D and Z jump to F.
            if (sections[i].toString().charAt(0) >= letter || i == sections.length - 1) {
                // Section positions exclude list headers, so the header count is added.
                setSelection(indexer.getPositionForSection(i) + getHeaderViewsCount());
                return;
            }
        }
    }
}
