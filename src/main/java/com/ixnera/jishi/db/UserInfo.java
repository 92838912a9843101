/*
 * Keeps a user's profile in the user_info SQLite table obtained from DatabaseHelper, storing the
 * portrait Bitmap as a JPEG blob and decoding it back when reading. saveData inserts a new row and
 * updateData rewrites the row whose m_id matches the user. getUser reads every row through
 * parseCursor, hasData checks whether any row exists, and deleteTable empties the table. Writes go
 * through DatabaseHelper.getInstance and reads through getRead.
 */
package com.ixnera.jishi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnera.jishi.model.User;

import java.io.ByteArrayOutputStream;

public class UserInfo {
    private Context context;
    private static final String TABLE_USER = "user_info";
    public UserInfo(Context context) {
        this.context = context;
    }

    public void saveData(User user){
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues cv = new ContentValues();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The portrait must be non-null here, since compress is called on it directly; quality 100
        // is the highest JPEG setting.
        user.getPortrait().compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] in = os.toByteArray();
        cv.put("m_id", user.getId());
        cv.put("m_name", user.getName());
        cv.put("m_mobile", user.getMobile());
        cv.put("m_pic", user.getPic());
        cv.put("m_gender", user.getGender());
        cv.put("m_province", user.getProvince());
        cv.put("m_city", user.getCity());
        cv.put("m_portrait", in);
        // A plain insert with no check for an existing row that has the same m_id.
        db.insert(TABLE_USER, null, cv);
    }

    public void updateData(User user){
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        ContentValues cv = new ContentValues();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        user.getPortrait().compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] in = os.toByteArray();
        cv.put("m_id", user.getId());
        cv.put("m_name", user.getName());
        cv.put("m_mobile", user.getMobile());
        cv.put("m_pic", user.getPic());
        cv.put("m_gender", user.getGender());
        cv.put("m_province", user.getProvince());
        cv.put("m_city", user.getCity());
        cv.put("m_portrait", in);
        // Only rows whose m_id equals the user's id change, and m_id is written back with that
        // same value.
        db.update(TABLE_USER, cv, "m_id = ?", new String[]{user.getId()});
    }

    public User getUser(){
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        String sql = "select * from " + TABLE_USER;
        return parseCursor(db.rawQuery(sql, null));
    }

    /**
     * Each row overwrites the same User, so with several rows the last row wins, and with no rows
     * an empty User with unset fields is returned. The cursor is closed either way.
     */
    public User parseCursor(Cursor cursor) {
        User user = new User();
        while (cursor.moveToNext()) {
            user.setId(cursor.getString(cursor.getColumnIndex("m_id")));
            user.setName(cursor.getString(cursor.getColumnIndex("m_name")));
            user.setMobile(cursor.getString(cursor.getColumnIndex("m_mobile")));
            user.setPic(cursor.getString(cursor.getColumnIndex("m_pic")));
            user.setGender(cursor.getString(cursor.getColumnIndex("m_gender")));
            user.setProvince(cursor.getString(cursor.getColumnIndex("m_province")));
            user.setCity(cursor.getString(cursor.getColumnIndex("m_city")));
            byte[] in = cursor.getBlob(cursor.getColumnIndex("m_portrait"));
            // decodeByteArray returns null when the stored bytes are not a decodable image,
            // leaving the portrait null.
            user.setPortrait(BitmapFactory.decodeByteArray(in, 0, in.length));
        }
        cursor.close();
        return user;
    }

    public void deleteTable() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context);
        // A null where clause deletes every row in the table.
        db.delete(TABLE_USER, null, null);
    }

    public boolean hasData(){
        boolean hasData = false;
        SQLiteDatabase db = DatabaseHelper.getRead(context);
        String sql = "select count(*) from " + TABLE_USER;
        Cursor cursor = db.rawQuery(sql, null);
        // count(*) yields one row, so moveToFirst succeeds and a count above zero means at least
        // one user is stored.
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                hasData = true;
            }
        }
        cursor.close();
        return hasData;
    }
}
