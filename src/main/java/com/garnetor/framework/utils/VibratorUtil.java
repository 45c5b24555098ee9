/*
 * Vibrates once for a given duration, and does nothing when the service is missing or the device
 * has no vibrator.
 */
package com.garnetor.framework.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具
 */
public class VibratorUtil {

    /**
     * 震动指定毫秒数
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Needs the VIBRATE permission.
            vibrator.vibrate(milliseconds);
        }
    }
}
