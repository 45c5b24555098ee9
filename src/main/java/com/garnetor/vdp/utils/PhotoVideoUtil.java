/*
 * Resolves the photo, cropped-photo and video directories under the app's external files
 * directory, falling back to internal files when there is no external storage. Each directory is
 * created on first request.
 */
package com.garnetor.vdp.utils;

import android.content.Context;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.vdp.constants.Constants;

import java.io.File;

/**
 * 照片、录像的存放目录：Constants中的相对路径，放在app自己的外部文件目录下（没有外部存储时用内部
 * 文件目录）。返回的路径都以分隔符结尾，调用者直接拼接设备ID或文件名。
 */
public class PhotoVideoUtil {

    /**
     * 照片目录
     *
     * @param isCropped true 返回裁剪后照片的目录，false 返回拍照保存的目录
     */
    public static String getPhotoDirPath(boolean isCropped) {
        return getDirPath(isCropped ? Constants.CROPPED_PHOTO_PATH : Constants.PHOTO_PATH);
    }

    /**
     * 录像目录
     */
    public static String getVideoDirPath() {
        return getDirPath(Constants.VIDEO_PATH);
    }

    private static String getDirPath(String relativePath) {
        Context context = BaseApp.context();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, relativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a name directly, e.g. dir + deviceId.
        return dir.getAbsolutePath() + File.separator;
    }
}
