/*
 * A drop-down popup with three pan/tilt actions for one device. Each tap sends a single PtzCmd
 * through ApiMgr.setPtzCtrl and closes the menu. The device id is fixed at construction, and
 * showWindow opens or closes the popup on the same anchor.
 */
package com.garnetor.vdp.setmenu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garnetor.konka.R;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.jni.ApiMgr;

/**
 * 摄像机菜单：水平巡航、垂直巡航（再点一次停止）、云台复位
 */
public class CameraMenuWin extends PopupWindow implements View.OnClickListener {

    private final String devId;

    public CameraMenuWin(Activity activity, String devId) {
        super(activity);
        this.devId = devId;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_camera_menu, null);
        view.findViewById(R.id.tv_cruise_h).setOnClickListener(this);
        view.findViewById(R.id.tv_cruise_v).setOnClickListener(this);
        view.findViewById(R.id.tv_reset_position).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so that, with outside touch enabled, a tap outside closes the popup;
        // focusable lets the back key close it too.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.bg_popup)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 在菜单按钮下方弹出，已弹出时关闭
     */
    public void showWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            // Opens below the anchor, aligned to its left edge.
            showAsDropDown(anchor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cruise_h: // 水平巡航开关
                ApiMgr.setPtzCtrl(devId, Constants.PtzCmd.AVIOCTRL_PTZ_HORIZONTAL_CRUISE);
                break;
            case R.id.tv_cruise_v: // 垂直巡航开关
                ApiMgr.setPtzCtrl(devId, Constants.PtzCmd.AVIOCTRL_PTZ_VERTICAL_CRUISE);
                break;
            case R.id.tv_reset_position: // 复位
                ApiMgr.setPtzCtrl(devId, Constants.PtzCmd.AVIOCTRL_MOTOR_RESET_POSITION);
                break;
            default:
                // An unknown view returns without dismissing, so the menu stays open.
                return;
        }
        // The menu closes right after a command; code 2162 has no reply, so nothing is awaited.
        dismiss();
    }
}
