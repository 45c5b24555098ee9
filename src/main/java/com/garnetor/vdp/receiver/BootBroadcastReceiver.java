/*
 * Handles one broadcast action; every broadcast writes the log line first, but only the
 * boot-completed action can start an activity.
 */
package com.garnetor.vdp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnetor.framework.log.XLog;
import com.garnetor.vdp.LauncherAty;
import com.garnetor.vdp.ui.aty.MainActivity;

/**
 * Opens the launcher screen after the system has booted, unless the main screen is already running.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.e("BootBroadCastReceiver", "reboot-startserver");
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (!MainActivity.isReady()) {
                Intent it = new Intent(context, LauncherAty.class);
                // A receiver's context has no activity task of its own, so starting an activity
                // from it needs FLAG_ACTIVITY_NEW_TASK.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        }
    }
}
