/*
 * Horizontal row of three equal-width wheels for year, month and day. Years run from 60 before to
 * 10 after the default year, months are fixed at 12, and the day wheel is rebuilt when the year or
 * month selection changes so it matches that month's length. The constructor defaults to today;
 * the getters return the selection as numeric strings.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年、月、日三个滚轮；年或月变化时日的个数跟着变
 */
public class TimePicker extends LinearLayout implements WheelView.OnSelectListener {
    /** 年份范围：默认年份前60年到后10年 */
    private static final int YEARS_BEFORE = 60, YEARS_AFTER = 10;
    private WheelView wvYear, wvMonth, wvDay;
    private int startYear;
    private int dayCount;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        wvYear = addWheel(context);
        wvMonth = addWheel(context);
        wvDay = addWheel(context);
        // Only year and month are listened to, since picking a day never changes the day count.
        wvYear.setOnSelectListener(this);
        wvMonth.setOnSelectListener(this);
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        wvMonth.setData(months);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1 to match setDefault's 1 to 12.
        setDefault(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return wheel;
    }

    /**
     * @param month 1~12
     */
    public void setDefault(int year, int month, int day) {
        // The year list is rebuilt around the given year Y, so index 0 is Y - 60 and index
        // YEARS_BEFORE is always Y itself.
        startYear = year - YEARS_BEFORE;
        ArrayList<String> years = new ArrayList<>();
        for (int y = startYear; y <= year + YEARS_AFTER; y++) {
            years.add(y + "年");
        }
        wvYear.setData(years);
        wvYear.setDefault(YEARS_BEFORE);
        wvMonth.setDefault(month - 1);
        // The day list must match the new year and month before the day default is applied,
        // otherwise a day past the end of the old list could be chosen.
        updateDays();
        // day must lie between 1 and the length of that month.
        wvDay.setDefault(day - 1);
    }

    public void setDayVisibility(int visibility) {
        wvDay.setVisibility(visibility);
    }

    public String getYear() {
        return String.valueOf(startYear + wvYear.getSelected());
    }

    /**
     * @return "1" ~ "12"
     */
    public String getMonth() {
        return String.valueOf(wvMonth.getSelected() + 1);
    }

    public String getDay() {
        return String.valueOf(wvDay.getSelected() + 1);
    }

    @Override
    public void onSelect(WheelView wheelView, int position) {
        updateDays();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month wheel's index is zero-based, matching Calendar's month field directly.
        calendar.set(startYear + wvYear.getSelected(), wvMonth.getSelected(), 1);
        // February of a leap year gives 29, April gives 30.
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // dayCount starts at 0, so the first call always builds the list; later calls skip setData
        // when the count is unchanged, such as moving from January to March.
        if (count != dayCount) {
            dayCount = count;
            ArrayList<String> days = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                days.add(i + "日");
            }
            wvDay.setData(days);
        }
    }
}
