/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 80 dp at density 2.75 gives
 * 220.
 */
package com.ixnera.jishi.widget.tkrefreshlayout.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
