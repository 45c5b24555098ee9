/*
 * Plays a local video file passed in the intent, using MediaPlayer on a SurfaceView. The screen
 * has play and pause buttons, a draggable seek bar, elapsed and total time, and control bars that
 * a tap shows or hides. initViewsAndEvents fills in the texts and calls openVideo, which prepares
 * the player asynchronously; onPrepared then sets the seek bar range and starts playback. While
 * the video plays, a handler task refreshes the progress every half second and stops itself when
 * playback stops. The surface callbacks attach and detach the display, onPause pauses, and
 * onDestroy stops the task and releases the player.
 */
package com.garnetor.vdp.ui.aty;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.PhotoVideo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 播放本地录像（key_video_data）：打开即播放，可暂停/继续，拖动进度条跳转，显示已播放时间和总时长。
 * 点击画面显示/隐藏上下控制栏。
 */
public class VideoPlayAty extends BaseVdpAty implements SurfaceHolder.Callback {
    private static final int PROGRESS_INTERVAL = 500; // ms

    @BindView(R.id.sv_video) SurfaceView svVideo;
    @BindView(R.id.bg_top_ctrl) FrameLayout bgTopCtrl;
    @BindView(R.id.iv_close) ImageView ivClose;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.ly_top_ctrl) RelativeLayout lyTopCtrl;
    @BindView(R.id.bg_bottom_ctrl) FrameLayout bgBottomCtrl;
    @BindView(R.id.ly_bottom_ctrl) RelativeLayout lyBottomCtrl;
    @BindView(R.id.ic_play) ImageView btnPlay;
    @BindView(R.id.ic_pause) ImageView btnPause;
    @BindView(R.id.tv_play_time) TextView tvPlayTime;
    @BindView(R.id.tv_video_time) TextView tvVideoTime;
    @BindView(R.id.seekbar) SeekBar seekBar;
    @BindView(R.id.root_view) View rootView;

    private PhotoVideo mVideo;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mTracking; // 正在拖动进度条
    private final Handler mHandler = new Handler();
    /**
     * Reschedules itself only while the player is prepared and playing, so pausing, completion or
     * an error end the loop without an explicit stop. While the user drags the seek bar, the loop
     * keeps running but leaves the bar alone.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                if (!mTracking) {
                    showProgress(mPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.aty_video_play;
    }

    @Override
    protected View getVaryTargetView() {
        return rootView;
    }

    @Override
    protected boolean initPrepareData() {
        if (fromIntent != null) {
            mVideo = fromIntent.getParcelableExtra("key_video_data");
        }
        // Needs both the video and its path. If either is missing, preparation fails.
        return mVideo != null && mVideo.getPath() != null;
    }

    @Override
    protected void initToolBar() {
    }

    @Override
    protected void initViewsAndEvents() {
        tvName.setText(mVideo.getDevName() + "  "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mVideo.getTriggerTime() * 1000)));
        tvPlayTime.setText(formatTime(0));
        tvVideoTime.setText(formatTime(0));
        showPlayState(false);
        ivClose.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        rootView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time text here. When showProgress moves the bar, it
                // sets the text itself.
                if (fromUser) {
                    tvPlayTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking waits until the finger lifts, so one drag causes a single seek to the
                // final position.
                mTracking = false;
                seekTo(seekBar.getProgress());
            }
        });
        // surfaceCreated attaches the display once the surface exists, which may happen after
        // openVideo has created the player.
        svVideo.getHolder().addCallback(this);
        openVideo();
    }

    private void openVideo() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // The bar's range is the duration in milliseconds, so progress values and seekTo
                // positions are in milliseconds too.
                seekBar.setMax(mp.getDuration());
                tvVideoTime.setText(formatTime(mp.getDuration()));
                play();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion stops the progress loop and pins the bar at the full duration.
                mHandler.removeCallbacks(mProgressTask);
                showProgress(mp.getDuration());
                showPlayState(false);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                XLog.e(TAG, "play error: " + what + "," + extra);
                mPrepared = false;
                mHandler.removeCallbacks(mProgressTask);
                showPlayState(false);
                showToast(R.string.video_play_failed);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // If opening fails, mPrepared stays false, so play, pause and seekTo do nothing to the
        // player.
        try {
            mPlayer.setDataSource(mVideo.getPath());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            XLog.e(TAG, "open " + mVideo.getPath() + " failed: " + e);
            showToast(R.string.video_play_failed);
        }
    }

    private void play() {
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
            showPlayState(true);
            // Removing the task before posting it keeps only one progress loop alive when play is
            // called again.
            mHandler.removeCallbacks(mProgressTask);
            mHandler.post(mProgressTask);
        }
    }

    private void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            showProgress(mPlayer.getCurrentPosition());
        }
        // The buttons switch to the paused look even when nothing was playing, for example when
        // onPause runs before preparation.
        showPlayState(false);
    }

    private void seekTo(int position) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(position);
            showProgress(position);
        }
    }

    private void showProgress(int position) {
        seekBar.setProgress(position);
        tvPlayTime.setText(formatTime(position));
    }

    /**
     * 播放中显示暂停按钮，否则显示播放按钮
     */
    private void showPlayState(boolean playing) {
        btnPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
        btnPause.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * 毫秒转为 mm:ss，一小时以上为 h:mm:ss
     */
    static String formatTime(int mills) {
        // Negative values count as 0. Example: 3725000 ms is 3725 s, which gives h 1, m 2, s 5 and
        // "1:02:05". 65000 ms gives "01:05".
        int total = Math.max(0, mills) / 1000;
        int h = total / 3600;
        int m = total % 3600 / 60;
        int s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.ic_play:
                play();
                break;
            case R.id.ic_pause:
                pause();
                break;
            case R.id.root_view: {
                // The top layout's visibility decides the new state for all four control views, so
                // they are shown or hidden together.
                int visibility = lyTopCtrl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                bgTopCtrl.setVisibility(visibility);
                lyTopCtrl.setVisibility(visibility);
                bgBottomCtrl.setVisibility(visibility);
                lyBottomCtrl.setVisibility(visibility);
                break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // Detaches the display so the player stops drawing to a destroyed surface.
            mPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onDestroy() {
        // The task is removed before release so it cannot call into a released player.
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
