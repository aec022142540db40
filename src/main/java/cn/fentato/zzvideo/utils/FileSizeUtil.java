/*
 * Sums the bytes of a file or of a whole directory tree recursively, and renders the total in B,
 * KB, MB or GB with two decimals.
 */
package cn.fentato.zzvideo.utils;

import java.io.File;
import java.text.DecimalFormat;

//获取文件或文件夹大小
public class FileSizeUtil {

    //自动换算成B、KB、MB、GB
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatFileSize(getSize(new File(filePath)));
    }

    private static long getSize(File file) {
        // A missing path counts as 0 bytes and is printed as "0B".
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                size += getSize(item);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        // "#.00" always prints two decimals: 1536 bytes give 1.50KB and 500 bytes give 500.00B.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        } else {
            return df.format((double) size / 1073741824) + "GB";
        }
    }
}
