/*
 * Shows short toasts from a string resource or plain text; the overload without a context uses the
 * application instance from MyApp, so it works where no activity is at hand.
 */
package com.ixnera.jishi.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixnera.jishi.MyApp;

/**
 * Short toasts.
 */
public class ToastUtil {
    public static void showInfo(int resId) {
        Toast.makeText(MyApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
