/*
 * Static image helpers: one writes a bitmap as a full-quality JPEG in external storage and asks
 * the media scanner to index it, one encodes an image as a single-line Base64 JPEG string, and one
 * decodes a file downsampled by a power of two until its longer side is at most 800 px.
 * imgToBase64 goes through getImage when given a path.
 */
package com.ixnera.jishi.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的保存、Base64 和读取.
 */
public class BitmapUtil {
    /**
     * 保存为 JPEG 到 &lt;外部存储&gt;/yaqi.loan1/Image/, 并通知媒体库扫描.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "yaqi.loan1/Image/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The millisecond timestamp is the file name, so two saves in the same millisecond write
        // the same file.
        File file = new File(appDir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The broadcast makes the new file show up in gallery apps without waiting for a full
            // rescan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片转 Base64 (JPEG). path 为空时用 bitmap.
     */
    public static String imgToBase64(String path, Bitmap bitmap) {
        // A non-empty path wins over the bitmap argument; if that file cannot be decoded the
        // result is null even when a bitmap was passed.
        if (path != null && path.length() > 0) {
            bitmap = getImage(path);
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 读取图片, 按比例缩小到长边不超过 800 px.
     */
    public static Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into options and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample until the longer side divided by it is 800 or less: a 3000 px side
        // goes 1, 2, 4, since 3000/2 = 1500 and 3000/4 = 750.
        while (longSide / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
