/*
 * Shows short or long toasts through the application instance, so callers need no Context of their
 * own.
 */
package com.ixnera.jishi.utils;

import android.widget.Toast;

import com.ixnera.jishi.MyApp;

public class LogTest {
    public static void d(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void showShort(String string) {
        Toast.makeText(MyApp.getInstance(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * resource is a string resource id, resolved by Toast against the application context.
     */
    public static void showShort(int resource) {
        Toast.makeText(MyApp.getInstance(), resource, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String string) {
        Toast.makeText(MyApp.getInstance(), string, Toast.LENGTH_LONG).show();
    }
}
