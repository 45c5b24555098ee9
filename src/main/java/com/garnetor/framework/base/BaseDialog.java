/*
 * DialogFragment base that builds a new untitled Dialog in the framework style on every
 * onCreateDialog and hands it to the subclass's initDialog. It then applies the stored
 * cancel-on-outside-touch flag. setDialogGravity only affects the dialog currently held, so it
 * takes effect when called from initDialog.
 */
package com.garnetor.framework.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.garnetor.framework.R;

/**
 * 对话框基类。子类在initDialog中设置位置、加载布局并调用dialog.setContentView；
 * 每次show都会重新创建Dialog并调用initDialog。
 */
public abstract class BaseDialog extends DialogFragment {
    private Dialog mDialog;
    private boolean mCanceledOnTouchOutside = true;

    /**
     * 初始化对话框内容
     */
    protected abstract void initDialog(Dialog dialog);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.FrameworkDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initDialog(mDialog);
        // Applied after initDialog, so the value from setCanceledOnTouchOutside overrides anything
        // initDialog set on the dialog.
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return mDialog;
    }

    /**
     * 设置对话框在窗口中的位置，如Gravity.CENTER
     */
    protected void setDialogGravity(int gravity) {
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(gravity);
        }
    }

    /**
     * 用Activity的context加载内容布局
     */
    protected View inflateContentView(int layoutResId) {
        return LayoutInflater.from(getActivity()).inflate(layoutResId, null);
    }

    /**
     * 点击对话框外部是否关闭，可在show之前调用
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        // Before show there is no dialog yet; the flag is only stored, and onCreateDialog picks it
        // up.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }
}
