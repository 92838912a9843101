/*
 * SQLiteOpenHelper kept as one shared instance built on the application context, handing out
 * writable or readable databases for the user_info table it creates on first open. get() is
 * synchronized so concurrent callers end up sharing one helper.
 */
package com.ixnera.jishi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，只有一张表 user_info，保存登录的用户
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "jishi.db";
    private static final int VERSION = 1;
    private static DatabaseHelper helper;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    private static synchronized DatabaseHelper get(Context context) {
        Context app = context.getApplicationContext();
        // The reference comparison rebuilds the helper only if the application context object
        // changes; any activity context maps to the same one.
        if (helper == null || helper.context != app) {
            helper = new DatabaseHelper(app);
        }
        return helper;
    }

    public static SQLiteDatabase getInstance(Context context) {
        return get(context).getWritableDatabase();
    }

    public static SQLiteDatabase getRead(Context context) {
        return get(context).getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user_info (m_id TEXT, m_name TEXT, m_mobile TEXT, m_pic TEXT, "
                + "m_gender TEXT, m_province TEXT, m_city TEXT, m_portrait BLOB)");
    }

    /**
     * Empty, so raising VERSION leaves an existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
