/*
 * Shows a centred dialog that asks for a device user name and password, with ok and cancel
 * buttons. Setters store the button labels, a length limit and the listener before showing, and
 * initDialog applies them to the inflated layout. Ok passes the trimmed user name and the
 * untrimmed password to onLogin, cancel calls onCancel, and both then dismiss the dialog.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnetor.framework.base.BaseDialog;
import com.garnetor.framework.widget.XEditText;
import com.garnetor.konka.R;

/**
 * 登录对话框：输入设备的用户名和密码
 */

public class LoginDialog extends BaseDialog {
    /**
     * Applied only in initDialog, so set them before showing. A null keeps the layout default.
     */
    private String okStr;
    private String cancelStr;
    /**
     * 0 means no limit.
     */
    private int maxLength;

    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.et_user)
    XEditText etUser;
    @BindView(R.id.et_pwd)
    XEditText etPwd;
    @BindView(R.id.ly_user)
    TextInputLayout textInputUser;
    @BindView(R.id.ly_pwd)
    TextInputLayout textInputPwd;

    /**
     * May stay null, in which case both buttons only dismiss the dialog.
     */
    private OnLoginClickListener mListener;

    /**
     * 确定时回调输入的用户名和密码（原样，可能为空），取消时回调onCancel
     */
    public interface OnLoginClickListener {
        void onLogin(String user, String pwd);

        void onCancel();
    }

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_login);
        ButterKnife.bind(this, view);

        if (okStr != null) {
            btnOk.setText(okStr);
        }
        if (cancelStr != null) {
            btnCancel.setText(cancelStr);
        }
        if (maxLength > 0) {
            // The same limit applies to both boxes and replaces any filters the layout set.
            etUser.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        dialog.setContentView(view);
    }

    public LoginDialog setOkStr(String okStr) {
        this.okStr = okStr;
        return this;
    }

    public LoginDialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    /**
     * 用户名和密码的最大长度
     */
    public void setMaxLength(int maxLength) {
        // Returns void, unlike the label setters, so it cannot be chained. It takes effect only if
        // called before initDialog runs.
        this.maxLength = maxLength;
    }

    /**
     * Also returns void. The listener is read at click time, so it may be set after the dialog is
     * shown.
     */
    public void setOnLoginClick(OnLoginClickListener listener) {
        this.mListener = listener;
    }

    @OnClick({R.id.btn_cancel, R.id.btn_ok})
    void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                if (mListener != null) {
                    // Only the user name is trimmed; spaces in a password are kept.
                    mListener.onLogin(etUser.getText().toString().trim(), etPwd.getText().toString());
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if (mListener != null) {
                    mListener.onCancel();
                }
                // Dismisses whether or not a listener is set.
                dismiss();
                break;
        }
    }
}
