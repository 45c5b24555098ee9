/*
 * Logs every broadcast it receives, and on boot-completed starts LauncherAty in a new task unless
 * MainActivity.isReady() reports true.
 */
package com.garnetor.vdp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnetor.framework.log.XLog;
import com.garnetor.vdp.ui.aty.MainActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.e("BootBroadCastReceiver", "reboot-startserver");
        //判断到 BOOT_COMPLETE消息
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (!MainActivity.isReady()) {
                //重新启动app
                Intent newIntent = new Intent(context, LauncherAty.class);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        }

    }
}
