/*
 * Stand-in for the Umeng social share SDK's Config: the settings the app writes.
 */
package com.umeng.socialize;

public class Config {
    public static boolean OpenEditor;
    public static String REDIRECT_URL;
}
