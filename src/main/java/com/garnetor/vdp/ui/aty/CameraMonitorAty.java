/*
 * Full-screen landscape screen for watching one camera's live video over the P2P link. It draws
 * frames into a GLSurfaceView, shows connect and record times and throughput, and turns button
 * presses and swipes into commands through inherited helpers. Setup in initViewsAndEventsForCall
 * registers for P2P get/set results, builds the stream-size popup, and then either shows the
 * first-run guide or turns on gestures; onDestroy unregisters. Mirror and flip presses share
 * picMode with onGetSetResult, which replaces it with the mode the device reports. Swipes on the
 * video are sorted in MySimpleGesture and sent as pan/tilt directions.
 */
package com.garnetor.vdp.ui.aty;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.framework.widget.XRelativeLayout;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.PopupAdapter;
import com.garnetor.vdp.base.BaseCallAty;
import com.garnetor.vdp.bean.PicMode;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.logic.DataLogic;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.setmenu.CameraMenuWin;
import com.garnetor.vdp.ui.widget.XPopupWindow;
import com.garnetor.vdp.utils.MyRender;

public class CameraMonitorAty extends BaseCallAty implements P2PMgr.GetSetCallback {
    @BindView(R.id.ly_video) XRelativeLayout lyVideo;  // 视频布局
    @BindView(R.id.sv_video) GLSurfaceView svVideo;
    @BindView(R.id.pb_video) CircularProgressBar pbVideo;
    @BindView(R.id.ly_progress) LinearLayout lyProgress;

    @BindView(R.id.ly_other_ctrl) LinearLayout lyOtherCtrl;     // 音频与传动布局
    @BindView(R.id.iv_video) ImageView ivVideo;
    @BindView(R.id.iv_photo) ImageView ivPhoto;

    @BindView(R.id.ly_top_ctrl) RelativeLayout lyTopCtrl;     // 设备名，speed
    @BindView(R.id.bg_top_ctrl) FrameLayout bgTopCtrl;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_stream) TextView tvStream;

    @BindView(R.id.iv_mic) ImageView ivMic;     // 音频布局
    @BindView(R.id.iv_speaker) ImageView ivSpeaker;
    @BindView(R.id.iv_mirror) ImageView ivMirror;
    @BindView(R.id.iv_flip) ImageView ivFlip;
    @BindView(R.id.iv_close) ImageView ivClose;

    @BindView(R.id.ly_bottom_ctrl) RelativeLayout lyBottomCtrl;
    @BindView(R.id.bg_bottom_ctrl) FrameLayout bgBottomCtrl;
    @BindView(R.id.iv_mode_all) ImageView ivModeAll;

    @BindView(R.id.ic_status_record)
    ImageView icStatusRecord;
    @BindView(R.id.tv_time_connect)
    TextView tvConnectTime;
    @BindView(R.id.tv_time_record)
    TextView tvRecordTime;

    @BindView(R.id.layout_guide) RelativeLayout layoutGuide;
    @BindView(R.id.btn_guide) Button btnGuide;

    @BindView(R.id.iv_snapshot) ImageView ivSnapshot;
    @BindView(R.id.tv_flow) TextView tvFlow;
    @BindView(R.id.iv_menu) ImageView ivOpMenu;
    private CameraMenuWin mMenu = null;

    /**
     * Overwritten from DataLogic during setup; while it is true, gestures stay off until the guide
     * button is pressed.
     */
    private boolean showGuide = true; // 默认显示引导
    private GestureDetector mGestureDetector;
    /**
     * Null until the device reports a mode through onGetSetResult or a mirror or flip button is
     * first pressed.
     */
    private PicMode picMode; // 视频控制模式
    /**
     * Fling thresholds in pixels. Setup replaces these defaults with dp-scaled values, so swipe
     * sensitivity follows screen density.
     */
    private int FLING_MIN_DISTANCE = 50;
    private int FLING_MIN_VELOCITY = 150;

    protected XPopupWindow mPopupWin;
    protected PopupAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_camera_monitor;
    }

    @Override
    protected View getVaryTargetView() {
        return lyVideo;
    }

    @Override
    protected void initToolBar() {
        //不需要显示
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initViewsAndEventsForCall, so results stop reaching
        // this screen once it is destroyed.
        P2PMgr.removeGetSetCallback(this);
    }

    @Override
    protected void initViewsAndEventsForCall() {
        P2PMgr.addGetSetCallback(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏

        //set gesture
        FLING_MIN_DISTANCE = dp2px(20);
        FLING_MIN_VELOCITY = dp2px(50);
        mGestureDetector = new GestureDetector(this, new MySimpleGesture());

        getPicMode();

        // The popup lists the inherited stream list, with the current streamType highlighted and
        // used as the label text.
        mAdapter = new PopupAdapter(this, mStreamList);
        mAdapter.chooseItem(streamType);
        tvStream.setText(mStreamList.get(streamType).getSimpleName());
        mPopupWin = new XPopupWindow(this, mAdapter);
        mPopupWin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                executeStreamCtrl(position, 3); // 切换视频帧大小，规格
                onStreamChanged(position);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPopupWin.dismiss();
                    }
                }, 100); //加个延迟，让界面效果更好
            }
        });

        showGuide = DataLogic.isShowGuide();

        tvName.setText(mDevice.getName());
        ivMic.setSelected(isMicEnabled);
        ivSpeaker.setSelected(isSpeakerEnabled);
        ivMic.setOnClickListener(this);
        ivSpeaker.setOnClickListener(this);
        ivMirror.setOnClickListener(this);
        ivFlip.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        ivModeAll.setOnClickListener(this);
        tvStream.setOnClickListener(this);
        ivOpMenu.setOnClickListener(this);
        // The all-mode button starts hidden, so its click branch runs only if something else makes
        // it visible.
        ivModeAll.setVisibility(View.GONE);

        // On first run the guide overlay covers the video and gestures stay off. Its button saves
        // the choice, so the guide is skipped next time, and then turns on gestures.
        if(showGuide) {
            layoutGuide.setVisibility(View.VISIBLE);
            btnGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGuide = false;
                    DataLogic.saveShowGuide(showGuide);
                    showNormalLayout();
                }
            });
        } else {
            showNormalLayout();
        }
    }

    @Override
    protected void initRender() {
        // The renderer is bound to the surface, given the device type, and then installed as the
        // GL renderer.
        myRender = new MyRender(svVideo, mDevice.getDevType());
        svVideo.setRenderer(myRender);
    }

    @Override
    protected void onVideoFirstShow() {
        lyProgress.setVisibility(View.GONE);
        svVideo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVideoLost() {
        // Posted to the UI thread so this callback may be called from any thread. It shows the
        // spinner and hides the video until frames come back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lyProgress.setVisibility(View.VISIBLE);
                svVideo.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStreamChanged(int position) {
        mAdapter.chooseItem(position);//设置为当前选择样式
        tvStream.setText(mStreamList.get(streamType).getSimpleName());
    }

    @Override
    protected ImageView getSnapshotView() {
        return ivSnapshot;
    }

    @Override
    protected void showRecordTime(boolean isShow) {
        // Recording swaps the connect timer for the record timer and icon. Stopping resets the
        // record text, so the next recording starts from 00:00:00.
        if(isShow) {
            tvConnectTime.setVisibility(View.GONE);
            tvRecordTime.setVisibility(View.VISIBLE);
            icStatusRecord.setVisibility(View.VISIBLE);
        } else{
            tvConnectTime.setVisibility(View.VISIBLE);
            tvRecordTime.setText("00:00:00");
            icStatusRecord.setVisibility(View.INVISIBLE);
            tvRecordTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConnectTimeChanged(String time) {
        // Timer text updates are dropped while the inherited pause flag is set.
        if(!threadPauseFlag) {
            tvConnectTime.setText(time);
        }
    }

    @Override
    protected void onRecordTimeChanged(String time) {
        if(!threadPauseFlag) {
            tvRecordTime.setText(time);
        }
    }

    @Override
    protected void onRecordStop() {
        ivVideo.setSelected(false);
    }

    @Override
    protected void onFlowChanged(long size) {
        // Integer division by 1024 truncates: for example, 3000 gives "2 KB/s".
        tvFlow.setText(String.format("%d KB/s", size/1024));
    }

    private void showNormalLayout() {
        layoutGuide.setVisibility(View.GONE);
        // Every touch on the video is handed to the gesture detector, which calls into
        // MySimpleGesture.
        svVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // A clickable view consumes ACTION_DOWN even when the detector returns false. Later move
        // and up events then still reach the listener, so flings can be detected.
        svVideo.setFocusable(true);          //支持触控操作
        svVideo.setClickable(true);
        svVideo.setLongClickable(true);
    }

    @Override
    protected void onClickView(View v) {
        switch(v.getId()) {
            case R.id.tv_stream: //切换码流
            {
                if(mPopupWin!=null) {
                    // The popup offset is measured once and cached in popupHeight. It is the
                    // vertical distance from the top bar's top edge to the stream label's top
                    // edge; for example, a bar at y=0 and a label at y=24 give an offset of 24 px.
                    if (popupHeight == 0) {
                        //获取控件位置，计算弹窗的纵向偏移
                        int lyTopY[] = new int[2];
                        lyTopCtrl.getLocationOnScreen(lyTopY);
                        int tvStreamY[] = new int[2];
                        tvStream.getLocationOnScreen(tvStreamY);
                        popupHeight = tvStreamY[1] - lyTopY[1];
                    }

                    mPopupWin.showAsDropDown(v, 0, popupHeight);
                }
                break;
            }
            case R.id.iv_mic: //开关mic
            {
                // Toggles the local flag and shows it through the icon's selected state. The
                // inherited updateAudioStatus then applies both audio flags.
                isMicEnabled = !isMicEnabled;
                ivMic.setSelected(isMicEnabled);
                updateAudioStatus();
                break;
            }
            case R.id.iv_speaker: //speaker
            {
                isSpeakerEnabled = !isSpeakerEnabled;
                ivSpeaker.setSelected(isSpeakerEnabled);
                updateAudioStatus();
                break;
            }
            case R.id.iv_video: //开始录像
            {
                // onRecordStop later clears this button's selected state.
                takeVideo(ivVideo,null);
                break;
            }
            case R.id.iv_photo: //开始拍照
            {
                takePhoto();
                break;
            }
            case R.id.iv_mirror:
            {
                // If no mode exists yet, a default PicMode is sent without toggling. Once a mode
                // exists, only the mirror flag is toggled, and both flags are always sent
                // together.
                if(picMode == null) {
                    picMode = new PicMode();
                } else {
                    picMode.toggleMirror();
                }

                executePicCtrl(picMode.getFlip(), picMode.getMirrow());
                break;
            }
            case R.id.iv_flip:
            {
                // Works like the mirror branch, but toggles the flip flag.
                if(picMode == null) {
                    picMode = new PicMode();
                } else {
                    picMode.toggleFlip();
                }

                executePicCtrl(picMode.getFlip(), picMode.getMirrow());
                break;
            }
            case R.id.iv_close:
            {
                onBackPressed();
                break;
            }
            case R.id.iv_mode_all:
            {
                // Selected sends the automatic PTZ command; deselected sends stop.
                ivModeAll.setSelected(ivModeAll.isSelected() ? false:true);
                executePtzCtrl(ivModeAll.isSelected() ? Constants.PtzCmd.AVIOCTRL_PTZ_AUTO : Constants.PtzCmd.AVIOCTRL_PTZ_STOP);
                break;
            }
            case R.id.iv_menu: //弹出菜单
            {
                // The menu opens only after video has started; earlier presses do nothing.
                if(isVideoStarted) { //视频开始之后才可用
                    showHomeMenu(v);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onGetSetResult(String did, int cmd, String json) {
        // Results for other devices and empty bodies are ignored.
        if (mDevice.getDevId().equals(did) && !StringUtils.isEmpty(json)) {
            //返回JSON字符串
            switch(cmd) {
                // Either of these two codes carries the picture mode as JSON. It replaces picMode,
                // so the next mirror or flip press toggles from the state the device reported.
                case 882:
                case 883:
                {
                    picMode = JSON.parseObject(json, PicMode.class);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // 手势滑动控制云台
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * Only onFling sends commands; the other callbacks just log and keep the default
         * behaviour.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("MyGesture", "onDoubleTap");
            return super.onDoubleTap(e);
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.i("MyGesture", "onDoubleTapEvent");
            return super.onDoubleTapEvent(e);
        }

        public boolean onDown(MotionEvent e) {
            Log.i("MyGesture", "onDown");
            return super.onDown(e);
        }

        /**
         * The dominant axis decides: if horizontal movement is at least the vertical movement,
         * only left or right can fire; otherwise only up or down. A direction fires when its
         * signed distance exceeds FLING_MIN_DISTANCE and that axis's speed exceeds
         * FLING_MIN_VELOCITY. For example, a swipe from (300,200) to (180,230) gives xMove 120 ≥
         * yMove 30 and a start-minus-end x of 120, so LEFT is sent if 120 px beats the distance
         * threshold and the x speed beats the velocity threshold.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.i("MyGesture", "onFling-------speed x: " + velocityX + ", speed y: " + velocityY + " , min speed: " + FLING_MIN_VELOCITY);

            float xMove = Math.abs(e1.getX() - e2.getX());
            float yMove = Math.abs(e1.getY() - e2.getY());

            if (xMove >= yMove) {
                //判定是左右移动，且移动距离与速度都要超过阈值
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE &&
                        Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    Log.i("MyGesture", "Fling left");

                    executePtzCtrl(Constants.PtzCmd.AVIOCTRL_PTZ_LEFT);
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE &&
                        Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    Log.i("MyGesture", "Fling right");

                    executePtzCtrl(Constants.PtzCmd.AVIOCTRL_PTZ_RIGHT);
                }
            } else { // Y轴移动超过x轴
                if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE &&
                        Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    Log.i("MyGesture", "Fling up");

                    executePtzCtrl(Constants.PtzCmd.AVIOCTRL_PTZ_UP);
                } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE &&
                        Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    Log.i("MyGesture", "Fling down");

                    executePtzCtrl(Constants.PtzCmd.AVIOCTRL_PTZ_DOWN);
                }
            }

            // Returns the default result whether or not a command was sent.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("MyGesture", "onLongPress");
            super.onLongPress(e);

        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            Log.i("MyGesture", "onScroll");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public void onShowPress(MotionEvent e) {
            Log.i("MyGesture", "onShowPress");
            super.onShowPress(e);
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("MyGesture", "onSingleTapConfirmed");
            return super.onSingleTapConfirmed(e);
        }

        public boolean onSingleTapUp(MotionEvent e) {
            Log.i("MyGesture", "onSingleTapUp");
            return super.onSingleTapUp(e);
        }
    }

    /**
     * The menu is built for this device on first use and then reused. If building or showing it
     * throws, the instance is dropped so the next press rebuilds it.
     */
    private void showHomeMenu(View view) {
        try {
            if(mMenu == null) {
                mMenu = new CameraMenuWin(this, mDevice.getDevId());
            }
            mMenu.showWindow(view);
        } catch (Exception e) {
            e.printStackTrace();
            mMenu = null;
        }
    }
}
