/*
 * Routes a notification tap: back to the main activity's task when it is ready, otherwise to a
 * fresh launcher activity.
 */
package com.garnetor.vdp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnetor.framework.log.XLog;
import com.garnetor.vdp.LauncherAty;
import com.garnetor.vdp.ui.aty.MainActivity;

public class NotificationClickReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.e(TAG,"---------------------------->onReceive");

        if (MainActivity.isReady())
        {
            Intent newIntent = new Intent(context, MainActivity.class);
            // The launcher category plus RESET_TASK_IF_NEEDED makes the intent look like a
            // home-screen launch, bringing the existing task forward.
            newIntent = newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            newIntent = newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(newIntent);
        }
        else
        {
            Intent it = new Intent(context, LauncherAty.class);
            // CLEAR_TOP removes activities above an existing LauncherAty in its task instead of
            // stacking another on top.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
