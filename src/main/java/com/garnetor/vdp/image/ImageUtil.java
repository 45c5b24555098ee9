/*
 * Two static image helpers: one hands a saved file to the media scanner, the other turns a picture
 * Uri back into a file path. The path helper answers with an empty string, never null, when no
 * path can be found.
 */
package com.garnetor.vdp.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片文件工具
 */
public class ImageUtil {

    /**
     * 通知媒体库扫描新文件，相册里才能看到。可在任意线程调用。
     */
    public static void scanFile(String filePath, Context context) {
        // The application context is passed so the scanner connection does not hold on to an
        // activity. No mime types and no completion callback are given.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{filePath}, null, null);
    }

    /**
     * 图片Uri转本地文件路径：file://直接取路径，content://查媒体库的DATA列。
     * 找不到本地文件时返回""。
     */
    public static String uriToFilePath(Uri uri, Context context) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare path too, for example "/sdcard/a.jpg".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws when the provider has no DATA column; the catch
                    // below turns that into the empty result.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path != null) {
                        return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early return of a found path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "";
    }
}
