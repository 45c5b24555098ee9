/*
 * Filesystem helpers: one empties a directory recursively, the other checks a path for existence.
 */
package com.garnetor.framework.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除目录下的所有文件（子目录连同其内容一起删除），目录本身保留
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error, so nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // Contents go first because File.delete removes only empty directories.
                deleteFilesByDirectory(item);
            }
            // The result is ignored: an entry that can't be deleted stays and the loop goes on.
            item.delete();
        }
    }

    /**
     * 文件是否存在，空路径返回false
     */
    public static boolean isFileExist(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return new File(path).exists();
    }
}
