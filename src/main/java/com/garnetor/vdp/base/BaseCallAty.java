/*
 * Runs a live video call with one P2P camera device. It reads the device from the launch intent,
 * makes sure a PPPP connection exists, and opens the live stream on a worker thread, retrying if
 * that fails. Frames reach callBackVideoData through P2PMgr and are stored in shared fields.
 * mHandler then draws them on the main thread, starts the connection timer and saves snapshots. A
 * connection timer, a recording timer and a traffic monitor each tick about once a second, post to
 * the same handler and stop when their volatile flags clear. Subclasses supply the views and react
 * through the abstract hooks.
 */
package com.garnetor.vdp.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.AppDevice;
import com.garnetor.framework.utils.NetUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.StreamItem;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbBgPhoto;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.image.ImageUtil;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.aty.MainActivity;
import com.garnetor.vdp.utils.IdUtil;
import com.garnetor.vdp.utils.MyRender;
import com.garnetor.vdp.utils.PhotoVideoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理来电和呼出的共同逻辑
 */
public abstract class BaseCallAty extends BaseVdpAty implements P2PMgr.VideoPlayListener {

    /**
     * Public message codes handled by mHandler. STREAM_CHANGED is sent after the stream quality is
     * set, and FLOW_CHANGED carries the bytes received in the last window.
     */
    public static final int FLOW_CHANGED = 3355;
    public static final int STREAM_CHANGED = 3344;

    /**
     * Private message codes posted by the two timer threads. Code 1, which is not named, marks a
     * displayable video frame.
     */
    private static final int CONNECT_TIME_UPDATE = 1234;
    private static final int RECORD_TIME_UPDATE = 4321;

    /**
     * UID whose received bytes TrafficStats counts. It is set in initViewsAndEvents before the
     * flow monitor starts.
     */
    private int appUid = 0;
    /**
     * Received-byte count taken at the start of each roughly one-second window of the flow
     * monitor.
     */
    private long lastFlowBytes = 0L;

    private MediaPlayer mPlayer;
    /**
     * 高效视频回显
     */
    protected MyRender myRender = null;

    /**
     * Read by the stream-start worker and cleared by cancelStartStreamThread to make it stop. It
     * is volatile so the worker sees the change.
     */
    private volatile boolean startStreamRunFlag = true;
    // 摄像机是否与PPPP连接成功
    private boolean isPpppConnected = false;
    /**
     * Becomes true only after StartPPPPLivestream returns a non-negative result, and is cleared
     * first thing in cancelStartStreamThread. takePhoto and takeVideo do nothing while it is
     * false.
     */
    protected volatile boolean isVideoStarted = false;
    /**
     * Each run flag keeps one polling thread looping. The stop methods clear the flag and then
     * join briefly.
     */
    private volatile boolean threadConnectRunFlag = true;
    private volatile boolean threadRecordRunFlag = true;
    private volatile boolean threadVideoRunFlag = true;

    /**
     * Loop flag for the flow monitor; startFlowMonitorThread sets it back to true before reusing
     * or creating the thread.
     */
    private volatile boolean threadFlowRunFlag = true;
    /**
     * Elapsed-realtime stamp of the last accepted frame, or of the moment the stream opened.
     */
    private volatile long recvDataTime = 0;
    private AsyncTask<View, Void, Void> startRecordTask;
    private AsyncTask<View, Void, Void> stopRecordTask;
    /**
     * The current stream-start thread. The runnable compares it with Thread.currentThread() to
     * find out whether a newer thread has replaced it.
     */
    private volatile Thread mStartStreamThread;
    private Thread timeConnectThread;
    private Thread timeRecordThread;
    private Thread videoMonitorThread;
    private Thread flowMonitorThread;
    /**
     * While true, the timer threads keep counting seconds but post no updates, and the handler
     * ignores any updates already queued.
     */
    protected boolean threadPauseFlag = false;
    /**
     * Whole seconds counted by the two timer threads; each stop method resets its counter to 0.
     */
    private long timeConnectSec = 0, timeRecordSec = 0;
    /**
     * Mirrors the last value given to showRecordTime.
     */
    private boolean isRecordTimeShow = false;
    /**
     * True until the first frame reaches the handler. It makes callBackVideoData build a bitmap
     * for that frame so saveBG has something to save.
     */
    protected boolean isFirstShow = true;
    // 显示完毕一帧图像标记
    protected boolean bDisplayFinished = true;
    // 当前视频帧数据
    protected byte[] videoData = null;
    /**
     * Length and size of the frame in videoData, written by callBackVideoData before it posts
     * message 1.
     */
    protected int videoDataLen = 0;
    protected int nVideoWidth = 0;
    protected int nVideoHeight = 0;

    /**
     * Device being viewed. A null value makes initPrepareData return false.
     */
    protected EdwinDevice mDevice;
    /**
     * Three quality choices, added in the order high, medium, low.
     */
    protected List<StreamItem> mStreamList;
    // 拍照
    protected boolean needPhoto = false;
    /**
     * Set while a photo is being written, so any further savePhoto call in that time is dropped.
     */
    protected boolean isSavePhoto = false;
    // 录像
    protected boolean isTakeVideo = false;
    // 声音
    protected int mAudioStatus = 0x11;
    // 喇叭、麦克
    protected boolean isSpeakerEnabled = true;
    /**
     * Both flags start true, but initViewsAndEvents sets them to false. The first
     * updateAudioStatus after the stream opens therefore sends 0.
     */
    protected boolean isMicEnabled = true;
    // 视频流
    protected int streamType = 1;
    // 标题栏高度、弹出框高度、底部栏高度
    protected int statusHeight = 0;
    /**
     * popupHeight is not set in this class. toolbarHeight is read from the actionBarSize dimension
     * in initViewsAndEvents.
     */
    protected int popupHeight = 0;
    protected int toolbarHeight = 0;
    /**
     * isMonitor and callType come from the launch intent; callType defaults to 1.
     */
    protected boolean isMonitor;
    protected int callType;
    // Bitmap
    protected Bitmap mBitmap;

    /**
     * Partial wake lock created in initViewsAndEvents. It is acquired on every resume and released
     * on every pause.
     */
    private PowerManager.WakeLock mWakelock;
    /**
     * Fetched lazily by getAudioManager and reused afterwards.
     */
    private AudioManager mAudioManager;

    /**
     * Created when the activity is constructed, so it uses that thread's looper. All hooks and UI
     * work from the worker threads go through it.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message code not listed here is ignored.
            switch (msg.what) {
                // onVideoFirstShow runs for every frame message, not only the first one;
                // subclasses must tolerate repeat calls.
                case 1: { // 收到一帧视频
                    onVideoFirstShow();
                    // The first frame starts the connection timer and saves the device background.
                    // This relies on mBitmap having been built for that frame, because isFirstShow
                    // was still true then.
                    if (isFirstShow) { // 首次成功显示后，开启计时器
                        startConnectTimeThread();
                        saveBG();
                        isFirstShow = false;
                    }
                    // Setting bDisplayFinished back to true lets callBackVideoData accept the next
                    // frame. This only happens when a renderer exists.
                    if (myRender != null) {
                        myRender.writeSample(videoData, nVideoWidth, nVideoHeight);
                        bDisplayFinished = true;
                        // A photo is saved only from a frame whose bitmap was built after
                        // needPhoto was set.
                        if (needPhoto && mBitmap != null && msg.arg1 == 1) {
                            savePhoto(getSnapshotView());
                        }
                    }
                }
                break;
                // Paused ticks are dropped here as well, covering updates posted just before
                // pauseTimeThread ran.
                case CONNECT_TIME_UPDATE: {
                    if (!threadPauseFlag) {
                        onConnectTimeChanged(getFormatTime(timeConnectSec));
                    }
                }
                break;
                case RECORD_TIME_UPDATE: {
                    if (!threadPauseFlag) {
                        onRecordTimeChanged(getFormatTime(timeRecordSec));
                    }
                }
                break;
                case STREAM_CHANGED: {
                    onStreamChanged(streamType);
                }
                break;
                case FLOW_CHANGED: {
                    // The payload is the boxed byte delta computed in the flow monitor thread.
                    onFlowChanged((Long) msg.obj);
                }
                break;
            }
        }
    };

    /**
     * Returns false when there is no intent or the intent carries no device. Other intent values
     * fall back to their defaults.
     */
    @Override
    protected boolean initPrepareData() {
        if (fromIntent != null) {
            mDevice = fromIntent.getParcelableExtra("key_dev_info");
            isMonitor = fromIntent.getBooleanExtra("key_is_monitor", false);
            // Call type defaults to 1 when the extra is missing.
            callType = fromIntent.getIntExtra("key_call_type", 1);

        }
        return mDevice != null;
    }

    @Override
    protected void initViewsAndEvents() {
        // The UID is captured before startFlowMonitorThread so the first traffic sample counts
        // this app.
        appUid = AppDevice.getAppUid();
        XLog.i(TAG, "----------------------------------------appUid : " + appUid);
        toolbarHeight = this.getResources().getDimensionPixelSize(R.dimen.actionBarSize);
        // Marks a call as running; onDestroy clears it.
        SystemValue.isCallRunning = true;
        // The wake lock is only created here; onResume acquires it.
        mWakelock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "CALL");

        // Mic and speaker start off. updateAudioStatus pushes this state to the device once the
        // stream opens.
        isMicEnabled = false;
        isSpeakerEnabled = false;
        //添加清晰度
        mStreamList = new ArrayList<>();
        StreamItem h = new StreamItem(getString(R.string.stream_h), true, R.drawable.ic_choose_small_selector,getString(R.string.stream_h_simple));
        mStreamList.add(h);
        StreamItem m = new StreamItem(getString(R.string.stream_m), true, R.drawable.ic_choose_small_selector,getString(R.string.stream_m_simple));
        mStreamList.add(m);
        StreamItem l = new StreamItem(getString(R.string.stream_l), true, R.drawable.ic_choose_small_selector,getString(R.string.stream_l_simple));
        mStreamList.add(l);
        // Subclass views and the renderer are set up before the listener is registered, so frames
        // arrive only after myRender has had its chance to be created.
        initViewsAndEventsForCall();
        initRender();
        P2PMgr.setVideoPlayListener(this);
        //启动线程监控当前的网络流量
        startFlowMonitorThread();

        // Assumes the device is online. If P2PMgr reports any other status, the flag is cleared
        // and a new PPPP session is started; the stream worker then waits until
        // callBackMessageNotify reports the device online.
        isPpppConnected = true;
        int devStatus = P2PMgr.getInstance().getDevStatus(mDevice.getDevId());
        XLog.i(TAG, "------------------------------------>devStatus: " + devStatus);
        if (devStatus != Constants.DeviceStatus.PPPP_STATUS_ON_LINE) { // 未在线则重新建立PPPP连接
            isPpppConnected = false;
            P2PMgr.getInstance().startDevPPPP(mDevice);
        }
    }

    /**
     * Each resume takes the wake lock and starts a fresh stream-start thread, matching what
     * onPause undoes.
     */
    @Override
    protected void onResume() {
        XLog.e(TAG, "#####################################################");
        XLog.e(TAG, "########################### onResume ##########################");
        XLog.e(TAG, "#####################################################");
        if (mWakelock != null) {
            mWakelock.acquire();
        }
        executeStartStreamThread();
        super.onResume();
    }

    /**
     * Releases the wake lock, stops the stream-start thread and any recording, then closes the
     * live stream on a pool thread.
     */
    @Override
    protected void onPause() {
        XLog.e(TAG, "#####################################################");
        XLog.e(TAG, "########################### onPause ##########################");
        XLog.e(TAG, "#####################################################");

        safelyReleaseWakelock();
        cancelStartStreamThread();

        // Without a device there is no stream to close and no recorder to stop.
        if (mDevice != null) {
            stopRecord();
            // ClosePPPPLivestream runs on a pool thread, so onPause does not wait for it.
            ThreadPoolMgr.getCustomThreadPool2().submit(new Runnable() {
                @Override
                public void run() {
                    Avapi.ClosePPPPLivestream(mDevice.getDevId());
                }
            });
        }
        super.onPause();
    }

    /**
     * Skips the back action when the activity is already finishing. This matters because the
     * stream worker can call onBackPressed after a failure, while a user press may also have
     * finished the activity.
     */
    @Override
    public void onBackPressed() {
        XLog.e(TAG, "########################### onBackPressed 123 ##########################");
        if (!isFinishing()) {
            XLog.e(TAG, "#####################################################");
            XLog.e(TAG, "########################### onBackPressed ##########################");
            XLog.e(TAG, "#####################################################");
            super.onBackPressed();
        }
    }

    /**
     * Clears the global call state, frees the bitmap and media player, and stops the three polling
     * threads before detaching from P2PMgr.
     */
    @Override
    protected void onDestroy() {
        XLog.e(TAG, "#####################################################");
        XLog.e(TAG, "########################### onDestroy ##########################");
        XLog.e(TAG, "#####################################################");
        SystemValue.isCallRunning = false;
        SystemValue.ISPLAY =0;//活动销毁时，当前视频状态设置为未播放
        // Clears the keep-screen-on and lock-screen window flags.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Recycling frees the pixel memory now instead of waiting for the garbage collector.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        stopPlayer();
        stopConnectTimeThread();
        stopRecordTimeThread();
        stopFlowMonitorThread();
        // The PPPP channel is closed only when MainActivity is not ready; otherwise it stays open.
        // Without a device (the error page) there is no channel.
        if (!MainActivity.isReady() && mDevice != null) {  //MainActivity未就绪时关闭通道
            P2PMgr.getInstance().stopDevPPPP(mDevice.getDevId(), false);
        }

        // Unregistered last, so callbacks stop only after the threads above have been asked to
        // end.
        P2PMgr.setVideoPlayListener(null);
        super.onDestroy();
    }

    /**
     * WakeLock.release throws if the lock is not held, for example when a pause arrives without a
     * matching acquire. The catch logs that case instead of crashing.
     */
    private void safelyReleaseWakelock() {
        try {
            if (mWakelock != null) {
                mWakelock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds. For example, 3725 gives 3725%60=5,
     * 3725%3600/60=2 and 3725/3600=1, so "01:02:05". Hours do not wrap, so 90000 gives "25:00:00".
     */
    public static String getFormatTime(long time) {
        long second = time % 60;
        long minute = time % 3600 / 60;
        long hour = time / 3600;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * SD卡是否存在
     *
     * @return
     */
    protected boolean existSdcard() {
        // Only a fully mounted external store counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected int dp2px(int dp) {
        // Converts with the display density and truncates toward zero. For example, 10 dp at
        // density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Called from initViewsAndEvents before initRender and before the listener is registered.
     */
    protected abstract void initViewsAndEventsForCall();

    /**
     * Frames are drawn only if this leaves myRender non-null.
     */
    protected abstract void initRender();

    /**
     * 视频帧显示时回调
     */
    protected abstract void onVideoFirstShow();

    /**
     * 视频丢失
     */
    protected abstract void onVideoLost();

    /**
     * 截图的View
     * @return
     */
    protected abstract ImageView getSnapshotView();

    /**
     * 停止播放
     */
    private void stopPlayer() {
        // Safe to call repeatedly; the field is null after the first release.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 播放声音，拍照告知
     */
    private void playCameraSound() {
        // Releases any previous click player before creating a new one. Nothing is played if the
        // system click file is absent. The ring stream is chosen only when ring volume is
        // non-zero; otherwise the player keeps its default stream. Preparation errors are only
        // logged.
        stopPlayer();
        String audioPath = "/system/media/audio/ui/camera_click.ogg";
        File file = new File(audioPath);
        if (file.exists()) {
            try {
                Uri uri = Uri.parse(audioPath);
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(this, uri);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                    mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                }
                mPlayer.setLooping(false);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止录像
     */
    protected void stopRecord() {
        // Does nothing unless recording. onRecordStop is called only from here, not from the
        // takeVideo toggle. The stop task gets null views because there is no button to re-enable.
        if (isTakeVideo) {
            isTakeVideo = false;
            onRecordStop();
            stopRecordTimeThread();
            executeStopRecordTask(null, null);
        }
    }

    /**
     * getSystemService is called only on first use.
     */
    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * 拍照
     */
    protected void takePhoto() {
        // Nothing is saved here. needPhoto makes callBackVideoData build a bitmap for the next
        // accepted frame and post it with arg1 set to 1, and the handler then calls savePhoto.
        // With no mounted card only a toast is shown.
        if (isVideoStarted) {
            if (existSdcard()) {
                playCameraSound();
                needPhoto = true;
                getAudioManager().playSoundEffect(AudioManager.FX_KEY_CLICK);
            } else {
                showToast(R.string.sd_not_exist_photo);
            }
        }
    }

    /**
     * 录像
     *
     * @param view   录像按钮
     * @param vOther 其它额外状态切换对象，例如横竖屏View
     */
    protected void takeVideo(View view, View vOther) {
        // Toggles recording. It does nothing silently when the stream is not started or no card is
        // mounted.
        if (isVideoStarted) {
            if (!existSdcard()) return;

            // Stopping updates the buttons first, then stops the timer and closes the recorder on
            // a pool thread.
            if (isTakeVideo) {
                isTakeVideo = false;
                view.setSelected(isTakeVideo);
                if (vOther != null) {
                    vOther.setSelected(isTakeVideo);
                }
                stopRecordTimeThread();
                executeStopRecordTask(view, vOther);
            } else {
                // 判断SD卡是否有空间
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Free space in whole MiB must be at least 50. For example, 12000 free blocks of
                // 4096 bytes is 49,152,000 bytes, or 46 MiB, so recording is refused with a toast.
                if (availableBlocks * blockSize / (1024 * 1024) < 50){  // 小于50M
                    showToast(R.string.sd_size_not_enough);
                } else {
                    // The recorder timer and the start task are started only after the flag and
                    // button state switch to recording.
                    isTakeVideo = true;
                    view.setSelected(isTakeVideo);
                    if (vOther != null) {
                        vOther.setSelected(isTakeVideo);
                    }
                    startRecordTimeThread();
                    executeStartRecordTask(view, vOther);
                }
            }
        }
    }

    /**
     * Synchronized together with isSavePhoto, so only one save runs at a time and a call made
     * meanwhile is dropped. needPhoto is cleared first so later frames do not start another save.
     */
    protected synchronized void savePhoto(final ImageView iv) {
        needPhoto = false;
        if (!isSavePhoto) {
            isSavePhoto = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        // The device id is appended to the directory path with no separator added
                        // here.
                        String filePath = PhotoVideoUtil.getPhotoDirPath(false) + mDevice.getDevId();
                        File picDir = new File(filePath);
                        if (!picDir.exists()) {
                            picDir.mkdirs();
                        }
                        XLog.e(TAG, "----------------filePath:" + filePath);
                        // The file name is the current epoch time in milliseconds, so two saves in
                        // the same millisecond would share a name.
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File file = new File(picDir, fileName);
                        fos = new FileOutputStream(file);
                        // mBitmap is read from this worker thread. If compression fails, no
                        // database record, event or toast follows.
                        if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            fos.flush();
                            PhotoVideo photoData = new PhotoVideo();
                            photoData.setDevId(mDevice.getDevId());
                            photoData.setDevName(mDevice.getName());
                            photoData.setId(StringUtils.newUuid());
                            photoData.setType(Constants.PhotoVideoType.PICTURE);
                            photoData.setName(fileName);
                            photoData.setPath(file.getAbsolutePath());
                            // The database record stores the trigger time in seconds, while the
                            // file name uses milliseconds.
                            photoData.setTriggerTime(System.currentTimeMillis() / 1000);
                            TbPicVideo.getInstance().savePhotoVideo(photoData);
                            postEdwinEvent(Constants.EdwinEventType.EVENT_TAKE_PHOTO);
                            // 通知媒体库扫描新照片
                            ImageUtil.scanFile(file.getAbsolutePath(),getActivity());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.photo_success);
                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.photo_failed);
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally so that a failed save does not block later photos.
                        isSavePhoto = false;
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            thread.start();
        }
    }

    /**
     * 保存背景图
     */
    private void saveBG() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    String filePath = PhotoVideoUtil.getPhotoDirPath(false) + mDevice.getDevId();
                    File picDir = new File(filePath);
                    if (!picDir.exists()) {
                        picDir.mkdirs();
                    }
                    String fileName = Constants.DEVICE_BG_NAME;
                    File file = new File(picDir, fileName);
                    fos = new FileOutputStream(file);
                    if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                        PhotoVideo photoData = new PhotoVideo();
                        photoData.setDevId(mDevice.getDevId());
                        photoData.setDevName(mDevice.getName());
                        photoData.setId(StringUtils.newUuid());
                        photoData.setType(Constants.PhotoVideoType.PICTURE);
                        photoData.setName(fileName);
                        photoData.setPath(file.getAbsolutePath());
                        photoData.setTriggerTime(System.currentTimeMillis() / 1000);
                         // Stored through TbBgPhoto rather than the photo and video table, so it
                         // does not appear as a taken picture.
                         TbBgPhoto.getInstance().saveBg(photoData);
                        // The event carries the device so listeners know whose background changed.
                        postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_UPDATE_BG, mDevice);
                        // 通知媒体库扫描新图片
                        ImageUtil.scanFile(file.getAbsolutePath(),getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the existing thread if there is one, or a new unstarted one. Each pass samples
     * received bytes, waits ten 100 ms slices and posts the difference. Stopping is therefore
     * noticed within one slice, and exceptions are swallowed so the loop keeps going.
     */
    protected Thread getFlowMonitorThread() {
        return flowMonitorThread == null ? new Thread() {
            @Override
            public void run() {
                while (threadFlowRunFlag) {
                    try {
                        lastFlowBytes = TrafficStats.getUidRxBytes(appUid);
                        XLog.i(TAG, "------------------- FlowBytes 1: " + lastFlowBytes);
                        for (int i = 0; i < 10; i++) {
                            sleep(100);
                            if (!threadFlowRunFlag) break;
                        }
                        long curFlowBytes = TrafficStats.getUidRxBytes(appUid);
                        Message message = new Message();
                        message.what = FLOW_CHANGED;
                        // Bytes received during this window. For example, going from 1,200,000 to
                        // 1,500,000 posts 300,000.
                        message.obj = (curFlowBytes - lastFlowBytes);
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                    }
                }
            }
        } : flowMonitorThread;
    }

    /**
     * A thread is reused only while the field is set. Because the stop method nulls the field, a
     * start after a stop builds a new thread.
     */
    protected void startFlowMonitorThread() {
        threadFlowRunFlag = true;
        flowMonitorThread = getFlowMonitorThread();
        if (!flowMonitorThread.isAlive()) {
            flowMonitorThread.start();
        }
    }

    /**
     * Waits at most 150 ms, enough for the thread to notice the flag after one 100 ms slice. The
     * field is nulled even if the join times out.
     */
    protected void stopFlowMonitorThread() {
        if (flowMonitorThread != null) {
            if (flowMonitorThread.isAlive()) {
                try {
                    threadFlowRunFlag = false;
                    flowMonitorThread.join(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            flowMonitorThread = null;
        }
    }

    /**
     * Counting continues during a pause, and only the display stops. Updates already queued are
     * removed.
     */
    protected void pauseTimeThread() {
        threadPauseFlag = true;
        mHandler.removeMessages(CONNECT_TIME_UPDATE);
        mHandler.removeMessages(RECORD_TIME_UPDATE);
    }

    /**
     * The next tick posts the running count, including the time spent paused.
     */
    protected void resumeTimeThread() {
        threadPauseFlag = false;
    }

    /**
     * Returns the existing thread or a new unstarted one. It adds one second after each ten 100 ms
     * slices, even when the stop flag cut the wait short.
     */
    protected Thread getConnectTimeThread() {
        return timeConnectThread == null ? new Thread() {
            @Override
            public void run() {
                while (threadConnectRunFlag) {
                    try {
                        for (int i = 0; i < 10; i++) {
                            sleep(100);
                            if (!threadConnectRunFlag) break;
                        }
                        // Incremented even while paused, so the displayed time includes paused
                        // periods.
                        timeConnectSec++;
                        if (!threadPauseFlag) {
                            Message message = new Message();
                            message.what = CONNECT_TIME_UPDATE;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } : timeConnectThread;
    }

    /**
     * Called from the first frame message, so the call time starts at the first displayed frame.
     */
    protected void startConnectTimeThread() {
        threadConnectRunFlag = true;
        timeConnectThread = getConnectTimeThread();
        if (!timeConnectThread.isAlive()) {
            timeConnectThread.start();
        }
    }

    /**
     * Resets the count and drops queued updates, so the next start begins again at 00:00:00.
     */
    protected void stopConnectTimeThread() {
        if (timeConnectThread != null) {
            if (timeConnectThread.isAlive()) {
                try {
                    threadConnectRunFlag = false;
                    timeConnectThread.join(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            timeConnectThread = null;
            timeConnectSec = 0;
            mHandler.removeMessages(CONNECT_TIME_UPDATE);
        }
    }

    /**
     * Same tick loop as the connection timer, but it feeds timeRecordSec and logs its exceptions.
     */
    protected Thread getRecordTimeThread() {
        return timeRecordThread == null ? new Thread() {
            @Override
            public void run() {
                while (threadRecordRunFlag) {
                    try {
                        for (int i = 0; i < 10; i++) {
                            sleep(100);
                            if (!threadRecordRunFlag) break;
                        }
                        timeRecordSec++;
                        if (!threadPauseFlag) {
                            Message message = new Message();
                            message.what = RECORD_TIME_UPDATE;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } : timeRecordThread;
    }

    /**
     * Also shows the recording-time view through the subclass hook.
     */
    protected void startRecordTimeThread() {
        threadRecordRunFlag = true;
        timeRecordThread = getRecordTimeThread();
        if (!timeRecordThread.isAlive()) {
            timeRecordThread.start();
        }
        showRecordTime(true);
        isRecordTimeShow = true;
    }

    /**
     * Also hides the recording-time view, but only when a thread was recorded.
     */
    protected void stopRecordTimeThread() {
        if (timeRecordThread != null) {
            if (timeRecordThread.isAlive()) {
                try {
                    threadRecordRunFlag = false;
                    timeRecordThread.join(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            timeRecordThread = null;
            timeRecordSec = 0;
            mHandler.removeMessages(RECORD_TIME_UPDATE);
            showRecordTime(false);
            isRecordTimeShow = false;
        }
    }

    /**
     * Any earlier worker is cancelled first, so at most one thread is registered in
     * mStartStreamThread.
     */
    protected void executeStartStreamThread() {
        XLog.i(TAG, "################ executeStartStreamThread  ");
        cancelStartStreamThread();
        startStreamRunFlag = true;
        mStartStreamThread = new Thread(mStartStreamRunnable);
        mStartStreamThread.start();
    }

    /**
     * isVideoStarted is cleared before the join, so photo and record actions stop at once. The
     * join waits at most 250 ms. A worker that is still blocked is dropped from the field and ends
     * later through its identity check.
     */
    protected synchronized void cancelStartStreamThread() {
        isVideoStarted = false;
        if (mStartStreamThread != null) {
            if (mStartStreamThread.isAlive()) {
                try {
                    startStreamRunFlag = false;
                    mStartStreamThread.join(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when the thread had already ended, so a leftover flag cannot restart
            // the loop.
            startStreamRunFlag = false;
            mStartStreamThread = null;
        }
    }

    /**
     * Waits until PPPP is online, then tries to open the live stream with codecs chosen per device
     * type. On success it sets quality from the network type; after six failed attempts it shows a
     * toast and leaves the screen.
     */
    protected Runnable mStartStreamRunnable = new Runnable() {

        @Override
        public void run() {
            // 等待PPPP连接成功
            while (!isPpppConnected && startStreamRunFlag) {
                // Polls every 100 ms; cancelling ends the wait through startStreamRunFlag.
                sleep(100);
            }
            // Counts failed attempts only.
            int index = 0;
            // A thread that cancelStartStreamThread gave up on stops here, beside its successor.
            while (startStreamRunFlag && mStartStreamThread == Thread.currentThread()) {
                //开启流音频解码
                int nRecvCodecID = Constants.AudioCodec.OPUS;
                //开启流音频发送时编码方式
                int nSendCodecID = Constants.AudioCodec.OPUS;
                // 默认采样频率8K，单通道
                int audioBits = 8000;
                int audioChannelID = 1;
                // Receive and send codec IDs depend on the device type. Unknown types keep OPUS for
                // both.
                switch (mDevice.getDevType()) {
                    case Constants.DeviceType.IP02:
                    case Constants.DeviceType.YTJ_GK:
                        nSendCodecID = Constants.AudioCodec.OPUS;
                        nRecvCodecID = Constants.AudioCodec.PCM;
                        break;
                    case Constants.DeviceType.IP04:
                    case Constants.DeviceType.IP03:
                        nSendCodecID = Constants.AudioCodec.OPUS;
                        nRecvCodecID = Constants.AudioCodec.G711A;
                        break;
                    case Constants.DeviceType.B17WIFI:
                    case Constants.DeviceType.IP_BOX:
                        nSendCodecID = Constants.AudioCodec.OPUS;
                        nRecvCodecID = Constants.AudioCodec.OPUS;
                        break;
                    case Constants.DeviceType.IP03A:
                    case Constants.DeviceType.IP04A:
                        nSendCodecID = Constants.AudioCodec.G711A;
                        nRecvCodecID = Constants.AudioCodec.G711A;
                        break;
                    default:
                        break;
                }
                //开启流
                int ret = Avapi.StartPPPPLivestream(mDevice.getDevId(), "", audioBits, audioChannelID, nRecvCodecID, nSendCodecID, 0);
                // A non-negative result means the stream opened.
                XLog.e(TAG, "################ StartPPPPLivestream  " + ret);
                if (ret >= 0) {
                    //开启流成功
                    isVideoStarted = true;
                    // Pushes the current mic and speaker bits to the device now that the stream
                    // exists.
                    updateAudioStatus();
                    // Mobile 4G gets stream setting (1, 1) and other networks get (2, 2).
                    // STREAM_CHANGED then reports the stored streamType through onStreamChanged.
                    if (NetUtil.NETWORK_4G == NetUtil.getNetWorkType(getActivity())) { // 4G网络下切换码流
                        executeStreamCtrl(1, 1);
                        mHandler.sendEmptyMessage(STREAM_CHANGED);
                    } else {
                        executeStreamCtrl(2, 2);
                        mHandler.sendEmptyMessage(STREAM_CHANGED);
                    }
                    // Starts the frame-time baseline at the moment the stream opened.
                    recvDataTime = SystemClock.elapsedRealtime();
                    break;
                } else {
                    //开启流失败, 重试
                    index++;
                    // Attempts run about one wait apart, and a failure increments index.
                    XLog.e(TAG, "################ retryTimes  " + index);
                    // Six failures give up. Attempts one to five leave index at 1 to 5 and retry;
                    // the sixth makes it 6, which is greater than 5.
                    if (index > 5) {
                        //重试超过5次,提示用户,退出该画面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.get_video_failed);
                                onBackPressed();
                            }
                        });
                        break;
                    }
                    //等待继续重试
                    for (int j = 0; j < 10; j++) {
                        // The retry wait is ten 100 ms slices and can be cut short by a cancel.
                        sleep(100);
                        if (!startStreamRunFlag) break;
                    }
                }
            }

            // Reached on success, after giving up, and after a cancel alike.
            XLog.i(TAG, "################ StartPPPPLivestream OK ");
            // Clearing the field here lets a later cancelStartStreamThread skip the join. A newer
            // thread's field and flag are left to it.
            if (mStartStreamThread == Thread.currentThread()) {
                mStartStreamThread = null;
                startStreamRunFlag = false;
            }
        }
    };

    /**
     * cancel(true) may interrupt a task that is already running. The field is cleared either way.
     */
    protected void cancelStartRecordTask() {
        if (startRecordTask != null) {
            startRecordTask.cancel(true);
            startRecordTask = null;
        }
    }

    /**
     * Disables the given buttons and starts the native recorder on a pool thread. The buttons are
     * enabled again after the task's pause. Any earlier start task is cancelled first.
     */
    protected void executeStartRecordTask(View view, View vOther) {
        cancelStartRecordTask();
        startRecordTask = new AsyncTask<View, Void, Void>() {

            // Filled from the captured arguments, so onPreExecute can disable the buttons before
            // doInBackground runs.
            private View mView = view;
            private View mOther = vOther;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mView != null) {
                    mView.setEnabled(false);
                }
                if (mOther != null) {
                    mOther.setEnabled(false);
                }
            }

            @Override
            protected Void doInBackground(View... params) {
                // Same values as the captured ones, because executeOnExecutor passes view and
                // vOther. Either may be null.
                mView = params[0];
                mOther = params[1];
                // Unlike the photo path, a "/" is inserted between directory and file name when
                // building the recording path.
                String filePath = PhotoVideoUtil.getVideoDirPath() + mDevice.getDevId();
                String fileName = System.currentTimeMillis() + ".mp4";
                File videoDir = new File(filePath);
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }
                // The return value of StartRecorder is not checked, so the database record below
                // is written whatever happens.
                Avapi.StartRecorder(mDevice.getDevId(), filePath + "/" + fileName);
                PhotoVideo videoData = new PhotoVideo();
                videoData.setDevId(mDevice.getDevId());
                videoData.setDevName(mDevice.getName());
                videoData.setId(StringUtils.newUuid());
                videoData.setType(Constants.PhotoVideoType.VIDEO);
                videoData.setName(fileName);
                videoData.setPath(filePath + "/" + fileName);
                videoData.setTriggerTime(System.currentTimeMillis() / 1000);
                TbPicVideo.getInstance().savePhotoVideo(videoData);
                sleep(1000);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mView != null) {
                    mView.setEnabled(true);
                }
                if (mOther != null) {
                    mOther.setEnabled(true);
                }
                super.onPostExecute(aVoid);
            }
        };
        // Runs on the custom pool, not on the default AsyncTask executor.
        startRecordTask.executeOnExecutor(ThreadPoolMgr.getCustomThreadPool(), view, vOther);
    }

    protected void cancelStopRecordTask() {
        if (stopRecordTask != null) {
            stopRecordTask.cancel(true);
            stopRecordTask = null;
        }
    }

    /**
     * Disables the buttons, closes the native recorder on a pool thread, then enables them again
     * and posts EVENT_TAKE_VIDEO.
     */
    protected void executeStopRecordTask(View view, View vOther) {
        cancelStopRecordTask();
        stopRecordTask = new AsyncTask<View, Void, Void>() {

            private View mView = view;
            private View mOther = vOther;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mView != null) {
                    mView.setEnabled(false);
                }
                if (mOther != null) {
                    mOther.setEnabled(false);
                }
            }

            @Override
            protected Void doInBackground(View... params) {
                mView = params[0];
                mOther = params[1];
                // Closes the recorder for this device id.
                Avapi.CloseRecorder(mDevice.getDevId());
                sleep(100);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mView != null) {
                    mView.setEnabled(true);
                }
                if (mOther != null) {
                    mOther.setEnabled(true);
                }
                // Posted on the main thread after the recorder has been closed.
                postEdwinEvent(Constants.EdwinEventType.EVENT_TAKE_VIDEO);
                super.onPostExecute(aVoid);
            }
        };
        stopRecordTask.executeOnExecutor(ThreadPoolMgr.getCustomThreadPool(), view, vOther);
    }

    /**
     * Receives the stored streamType after the stream opens.
     */
    protected abstract void onStreamChanged(int newStreamType);

    /**
     * Receives the received-byte delta of roughly one second from the flow monitor.
     */
    protected abstract void onFlowChanged(long flow);

    /**
     * The time arrives already formatted as HH:MM:SS by getFormatTime and is not sent while
     * paused.
     */
    protected abstract void onConnectTimeChanged(String time);

    protected abstract void onRecordTimeChanged(String time);

    /**
     * Called with true when the recording timer starts and false when it stops.
     */
    protected abstract void showRecordTime(boolean show);

    /**
     * Called only from stopRecord, during onPause.
     */
    protected abstract void onRecordStop();

    /**
     * Accepts a frame only for this device, only when h264Data is 1, and only after the previous
     * frame was drawn. It keeps a reference to the caller's buffer and posts message 1.
     */
    @Override
    public void callBackVideoData(String did,byte[] videoBuf, int h264Data, int len, int width, int height, int time) {
        if (!did.equals(mDevice.getDevId())) return;
        // Frames arriving while one is waiting to be drawn are dropped, not queued.
        if(!bDisplayFinished || h264Data != 1) return;
        recvDataTime = SystemClock.elapsedRealtime();
        // This blocks later callbacks until the handler has written this frame.
        bDisplayFinished = false;
        videoData = videoBuf;
        videoDataLen = len;
        nVideoWidth = width;
        nVideoHeight = height;
         // The RGB conversion runs only for the first frame or a pending photo, so ordinary frames
         // skip it.
         boolean newBitmap = isFirstShow || needPhoto;
         if(newBitmap) {
             // RGB565 takes two bytes per pixel. For example, 1280×720 needs 1,843,200 bytes.
             byte[] temp565 = new byte[width * height * 2];
             Avapi.YUV4202RGB565(videoBuf, temp565, width, height);
             ByteBuffer vBuf = ByteBuffer.wrap(temp565);
             mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
             mBitmap.copyPixelsFromBuffer(vBuf);
         }
        // arg1 tells the handler whether mBitmap holds this frame
        mHandler.obtainMessage(1, newBitmap ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Only PPPP status messages for this device are handled. Only the online status sets the flag;
     * no other status clears it here.
     */
    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        // Ignored until the device is known.
        if (mDevice == null) return;
        if (msgType == Constants.PPPPMsgType.PPPP_STATUS && IdUtil.isSameId(mDevice.getDevId(), did)) {
            switch (param) {
                case Constants.DeviceStatus.PPPP_STATUS_ON_LINE: // PPPP在线
                    isPpppConnected = true;
                    XLog.i(TAG,"-------------isPpppConnected");
                    break;
            }
        }
    }

    /**
     * Encodes mic as 2 and speaker as 1. Both on gives 3, speaker only gives 1, and both off gives
     * 0. The pool task reads mAudioStatus when it runs, so it sends the latest value.
     */
    protected void updateAudioStatus() {
        int status = 0;
        status += isMicEnabled ? 2 : 0;
        status += isSpeakerEnabled ? 1 : 0;
        mAudioStatus = status;
        XLog.i(TAG, "updateAudioStatus------------->Audio Status: " + mAudioStatus);
        ThreadPoolMgr.getCustomThreadPool2().submit(new Runnable() {
            @Override
            public void run() {
                Avapi.SetAudioStatus(mDevice.getDevId(), mAudioStatus);
            }
        });
    }

    /**
     * Reverses the updateAudioStatus encoding: bit 0 is the speaker and bit 1 the mic. It blocks
     * the calling thread on the native call.
     */
    protected void getAudioStatus() {
        mAudioStatus = Avapi.GetAudioStatus(mDevice.getDevId());
        XLog.e(TAG, "------------->mAudioStatus:" + mAudioStatus);
        isSpeakerEnabled =((mAudioStatus & 0x01) > 0);
        isMicEnabled = ((mAudioStatus & 0x02) > 0);
    }

    /**
     * Sends the setting to the device and keeps streamType for onStreamChanged; the quality value
     * is not stored.
     */
    protected void executeStreamCtrl(int streamType, int quality) {
        ApiMgr.setStream(mDevice.getDevId(), streamType, quality);
        if (this.streamType != streamType) {
            this.streamType = streamType;
        }
    }

    /**
     * Each ApiMgr wrapper targets the current device by id, so mDevice must be set.
     */
    protected void getPicMode() {
        ApiMgr.getPicMode(mDevice.getDevId());
    }

    protected void executePicCtrl(int flip, int mirror) {
        ApiMgr.setPicMode(mDevice.getDevId(), flip, mirror);
    }

    /**
     * The command code is passed straight to ApiMgr.setPtzCtrl.
     */
    protected void executePtzCtrl(int ctrlCmd) {
        ApiMgr.setPtzCtrl(mDevice.getDevId(), ctrlCmd);
    }

    /**
     * The unlock code is passed straight to ApiMgr.setUnlock.
     */
    protected void executeUnlock(int unlockCode) {
        ApiMgr.setUnlock(mDevice.getDevId(), unlockCode);
    }
}
