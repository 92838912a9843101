/*
 * Sums the byte length of a file or, recursively, of every file under a folder, divides by 1024 to
 * the power (sizeType - 1) and rounds to two decimals: 1536 bytes with sizeType 2 gives 1.5.
 */
package com.ixnera.jishi.utils;

import java.io.File;

/**
 * 文件或文件夹的大小.
 */
public class FileSizeUtil {
    /**
     * @param sizeType 1 B, 2 KB, 3 MB, 4 GB
     * @return 大小, 保留两位小数
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        double size = getSize(new File(path)) / Math.pow(1024, sizeType - 1);
        return Math.round(size * 100) / 100.0;
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a folder it cannot read; such a folder counts as zero.
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
