/*
 * Empties cache directories by deleting their contents depth first, while leaving each top
 * directory itself in place.
 */
package cn.fentato.zzvideo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

//清除缓存
public class DataCleanManager {

    //清除内部缓存 /data/data/包名/cache
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    //清除外部缓存 /mnt/sdcard/Android/data/包名/cache
    public static void cleanExternalCache(Context context) {
        // Skipped unless external storage is mounted; getExternalCacheDir can still return null,
        // which the helper ignores.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    //清除自定义路径下的文件
    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    private static void deleteFilesByDirectory(File directory) {
        // A null directory, or one that listFiles cannot read, deletes nothing.
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.isDirectory()) {
                    // Children go first because File.delete fails on a directory that is not
                    // empty.
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }
}
