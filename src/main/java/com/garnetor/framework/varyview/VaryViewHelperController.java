/*
 * Swaps a target view for a shared overlay (progress bar, icon, message) placed in the target's
 * own slot in its parent. Each show call first runs attachVaryView, which inflates the overlay
 * once. On the first attach it also inserts the overlay at the target's child index with a copy of
 * the target's layout params, saves the target's visibility and hides the target. Later show calls
 * only reconfigure the attached overlay, and restore detaches it and brings back the saved
 * visibility. When the target has no ViewGroup parent, show calls do nothing.
 */
package com.garnetor.framework.varyview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.framework.R;

/**
 * 在目标View的位置显示加载中/空数据/错误页。
 * 提示页加在目标View的父布局中，位置和布局参数与目标相同，显示期间目标被隐藏；restore后目标恢复显示。
 */
public class VaryViewHelperController {

    /**
     * Chooses the default text in showMsgView when no msg is given; any value other than MSG_EMPTY
     * and ERROR_NET uses the general error text.
     */
    public enum MsgType {
        MSG_EMPTY, // 空数据
        ERROR_NORMAL, // 普通错误
        ERROR_NET // 网络错误
    }

    /**
     * 提示页点击回调，如点击重试
     */
    public interface OnMsgViewClickListerer {
        void onMsgViewClick(View view);
    }

    /**
     * Fixed for the controller's life; its parent is read again at every attach.
     */
    private final View mTargetView;
    /**
     * Created on first show and reused; it has a parent only while shown, which is how restore and
     * attachVaryView tell whether it is on screen.
     */
    private View mVaryView;
    private ProgressBar mProgress;
    private ImageView mIcon;
    private TextView mMsg;
    /**
     * Saved only when the overlay is newly added, so a second show while shown can't overwrite it
     * with the hidden state.
     */
    private int mTargetVisibility; // 目标被隐藏前的可见性

    public VaryViewHelperController(View targetView) {
        mTargetView = targetView;
    }

    /**
     * 显示加载中
     */
    public void showLoading(String msg) {
        // Leaves the target untouched when the overlay can't be placed.
        if (!attachVaryView()) {
            return;
        }
        mProgress.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.GONE);
        // A null or empty msg falls back to the shared loading text.
        mMsg.setText(TextUtils.isEmpty(msg) ? mVaryView.getContext().getString(R.string.common_loading_message) : msg);
        // Drops any retry listener from an earlier error page, so a tap on the loading overlay
        // does nothing, yet the overlay still takes the tap.
        setMsgViewClickListener(null);
    }

    /**
     * 显示提示页
     *
     * @param msg      提示文字，为空时使用该类型的默认文字
     * @param iconId   图标资源id，-1表示不显示图标
     * @param listener 点击回调，可为null
     */
    public void showMsgView(MsgType type, String msg, int iconId, OnMsgViewClickListerer listener) {
        if (!attachVaryView()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        // Only positive ids show an icon, so -1 and 0 both hide it.
        if (iconId > 0) {
            mIcon.setImageResource(iconId);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        // Example: ERROR_NET with a null msg shows framework_vary_net_error, while ERROR_NORMAL
        // with a msg shows that text unchanged.
        if (TextUtils.isEmpty(msg)) {
            int defMsg;
            switch (type) {
                case MSG_EMPTY:
                    defMsg = R.string.framework_vary_empty;
                    break;
                case ERROR_NET:
                    defMsg = R.string.framework_vary_net_error;
                    break;
                default:
                    defMsg = R.string.framework_vary_error;
                    break;
            }
            msg = mVaryView.getContext().getString(defMsg);
        }
        mMsg.setText(msg);
        // Replaced on every call, so a null here removes a handler set by an earlier call.
        setMsgViewClickListener(listener);
    }

    /**
     * 移除提示页，恢复显示目标View。没有显示提示页时不做任何事。
     */
    public void restore() {
        // An overlay that was never shown or was already restored has no parent, so repeated
        // restore calls change nothing, including the target's visibility.
        if (mVaryView == null || mVaryView.getParent() == null) {
            return;
        }
        ((ViewGroup) mVaryView.getParent()).removeView(mVaryView);
        // Brings back the state from before the first show: a target that was GONE stays GONE.
        mTargetView.setVisibility(mTargetVisibility);
    }

    /**
     * Wraps the listener so the caller receives the overlay itself as the clicked view.
     */
    private void setMsgViewClickListener(final OnMsgViewClickListerer listener) {
        if (listener != null) {
            mVaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMsgViewClick(v);
                }
            });
        } else {
            mVaryView.setOnClickListener(null);
        }
        // 提示页拦截点击，不传给下面的控件
        mVaryView.setClickable(true);
    }

    /**
     * 把提示页加到目标的父布局中目标的位置，并隐藏目标
     */
    private boolean attachVaryView() {
        // Read before inflation, and used only when the overlay still has to be added.
        ViewParent parent = mTargetView.getParent();
        if (mVaryView == null) {
            // Inflated without a parent, so the layout root's own params are dropped and the
            // target's params are used instead.
            mVaryView = LayoutInflater.from(mTargetView.getContext()).inflate(R.layout.framework_vary_msg, null);
            mProgress = mVaryView.findViewById(R.id.framework_vary_progress);
            mIcon = mVaryView.findViewById(R.id.framework_vary_icon);
            mMsg = mVaryView.findViewById(R.id.framework_vary_msg);
        }
        // Already shown: keep the current slot and the saved visibility.
        if (mVaryView.getParent() != null) {
            return true;
        }
        if (!(parent instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) parent;
        // Inserting at the target's index puts the overlay where the target was and moves the
        // target one position after it.
        int index = group.indexOfChild(mTargetView);
        mTargetVisibility = mTargetView.getVisibility();
        // A copy keeps later changes to one view's params from affecting the other.
        group.addView(mVaryView, index, copyLayoutParams(mTargetView.getLayoutParams()));
        // In a LinearLayout an invisible target would still take its space next to the overlay.
        // Elsewhere it stays INVISIBLE so siblings placed relative to it keep their positions.
        mTargetView.setVisibility(group instanceof LinearLayout ? View.GONE : View.INVISIBLE);
        return true;
    }

    /**
     * 复制目标的布局参数；未知类型的父布局直接共用目标的参数（目标在此期间隐藏）
     */
    private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        }
        if (lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        }
        // Shared params mean a later change on either view also changes the other.
        return lp;
    }
}
