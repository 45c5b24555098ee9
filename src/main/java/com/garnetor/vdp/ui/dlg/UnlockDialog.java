/*
 * Offers two unlock targets, door and gate, as image buttons and forwards a tap to the matching
 * listener. When a listener is set, the tap disables that icon, switches it to image level 3 and
 * makes the dialog non-cancelable. With or without a listener, an auto-dismiss is scheduled 3
 * seconds later on the handler. dismiss restores both icons to level 1, re-enables cancelling and
 * removes any pending auto-dismiss, so the dialog can be shown again in its initial state.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnetor.framework.base.BaseDialog;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;

/**
 * 对话框，用于选择开锁
 */

public class UnlockDialog extends BaseDialog {

    @BindView(R.id.ic_door)
    ImageView icDoor;

    @BindView(R.id.tv_door)
    TextView tvDoor;
    @BindView(R.id.ic_gate)
    ImageView icGate;
    @BindView(R.id.tv_gate)
    TextView tvGate;

    /**
     * Either may be null; a tap on that target then only schedules the auto-dismiss.
     */
    private View.OnClickListener doorListener;

    private View.OnClickListener gateListener;

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_unlock);
        ButterKnife.bind(this, view);

        dialog.setContentView(view);
    }

    @OnClick({R.id.ic_door, R.id.ic_gate})
    void widgetClick(View v) {
        // A click rejected as fast skips both the listener and the timer.
        if (ClickUtil.isFastClick(getActivity(), v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ic_door:
                if (doorListener != null) {
                    doorListener.onClick(v);
                    // The tapped icon stays disabled until dismiss re-enables it. The other icon
                    // stays enabled, and tapping it posts a second autoDismiss.
                    icDoor.setEnabled(false);
                    icDoor.setImageLevel(3);
                    setCancelable(false);
                }
                mHandler.postDelayed(autoDismiss, 3000);
                break;
            case R.id.ic_gate:
                if (gateListener != null) {
                    gateListener.onClick(v);
                    icGate.setEnabled(false);
                    icGate.setImageLevel(3);
                    setCancelable(false);
                }
                mHandler.postDelayed(autoDismiss, 3000);
                break;
        }
    }

    /**
     * Each tap posts this; dismiss removes every pending copy before closing.
     */
    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // the screen, and the dialog with it, may have gone within the 3 s
            if (isAdded()) {
                dismiss();
            }
        }
    };

    /**
     * Created with the Looper of the thread constructing the dialog, so autoDismiss runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Resets the icons and the cancelable flag before closing so the next showing starts fresh. It
     * also cancels a pending auto-dismiss so that it cannot close a later showing.
     */
    @Override
    public void dismiss() {
        icDoor.setEnabled(true);
        icGate.setEnabled(true);
        icDoor.setImageLevel(1);
        icGate.setImageLevel(1);
        setCancelable(true);
        mHandler.removeCallbacks(autoDismiss);
        super.dismiss();
    }

    public UnlockDialog setOnDoorClickListener(View.OnClickListener onClick) {
        this.doorListener = onClick;
        return this;
    }

    public UnlockDialog setOnGateClickListener(View.OnClickListener onClick) {
        this.gateListener = onClick;
        return this;
    }

}
