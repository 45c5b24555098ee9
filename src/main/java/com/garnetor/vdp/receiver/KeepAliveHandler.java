/*
 * Receives broadcasts of any action and only logs SystemClock.elapsedRealtime, the milliseconds
 * since boot including deep sleep.
 */
package com.garnetor.vdp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garnetor.framework.log.XLog;

public class KeepAliveHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.e("KeepAliveHandler", "Keep alive handler : " + SystemClock.elapsedRealtime());
    }

}
