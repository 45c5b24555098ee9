/*
 * Startup screen that shows a fullscreen background with the app version, then opens MainActivity
 * once BridgeService reports ready. When the service is already ready it goes on at once;
 * otherwise it starts the service and a background ServiceWaitThread checks readiness every 30 ms.
 * When the service is ready, the thread hands control back through mHandler to onServiceReady,
 * which waits one second before opening MainActivity and finishing. mHandler is shared by both
 * paths, so it must be created before the ready check.
 */
package com.garnetor.vdp;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.AppDevice;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.MainActivity;

public class LauncherAty extends BaseVdpAty {

    @BindView(R.id.ly_root)
    View lyRoot;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    private Handler mHandler;
    private ServiceWaitThread mThread;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_launcher;
    }

    @Override
    protected void initViewsAndEvents() {

        // The flag is raised first thing at startup and nothing in this class lowers it again.
        SystemValue.appIsStarting = true;

        XLog.e(TAG, "----------------------------------------------------------");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        lyRoot.setBackgroundResource(R.mipmap.bg_start_konka);
        tvVersion.setText("Ver  " + AppDevice.getVersionName());

        // Built on the main thread, so the wait thread's post and the delayed launch both run
        // there; the wait thread would hit a null handler if this came after it started.
        mHandler = new Handler();

        // If the service is already up, no service start or wait thread is needed.
        if (BridgeService.isReady()) {
            onServiceReady();
        } else {
            XLog.e(TAG, "------------------------startService----------------------------------");
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, BridgeService.class));
            mThread = new ServiceWaitThread();
            mThread.start();
        }

    }

    @Override
    protected void onClickView(View v) {
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {

    }

    /**
     * The 1000 ms delay keeps the start screen visible; finish removes this screen so Back from
     * MainActivity does not return to it.
     */
    protected void onServiceReady() {
        XLog.e(TAG, "------------------------onServiceReady----------------------------------");
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent().setClass(LauncherAty.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }

    // Polls until BridgeService is ready, then continues on the main thread
    private class ServiceWaitThread extends Thread {
        /**
         * Checks every 30 ms; an interrupt ends the wait by throwing, so onServiceReady is never
         * reached on that path.
         */
        public void run() {
            while (!BridgeService.isReady()) {
                try {
                    sleep(30L);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            XLog.e(TAG, "------------------------Service Start OK----------------------------------");
            mHandler.post(new Runnable() {
                public void run() {
                    onServiceReady();
                }
            });
            // Drops the activity's reference once the ready handoff has been posted.
            mThread = null;
        }
    }
}
