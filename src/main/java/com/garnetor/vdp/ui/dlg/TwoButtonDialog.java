/*
 * Shows a centred confirmation dialog with OK and cancel buttons, configured through chained
 * setters before initDialog builds the view. It shows its text in one of two ways: a plain message
 * in tvContent, or, once a title is set, a title plus a detail line with the message view hidden.
 * A click on either button runs that button's optional listener and then dismisses. This does not
 * happen when ClickUtil reports the click as a fast click.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnetor.framework.base.BaseDialog;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;

/**
 * 封装的带有2个button的对话框
 */

public class TwoButtonDialog extends BaseDialog {
    private String okStr;

    /**
     * Displayed only together with a title; a detail set without a title never appears.
     */
    private String detail;

    private String cancelStr;

    private String message;

    private String title;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_two_button);
        ButterKnife.bind(this, view);

        // Null texts keep the layout's defaults.
        if (okStr != null) {
            btnOk.setText(okStr);
        }
        if (cancelStr != null) {
            btnCancel.setText(cancelStr);
        }
        if (message != null) {
            tvContent.setText(message);
        }
        // Setting a title switches layouts. The message view is hidden even when a message was
        // set, and a null detail gives an empty detail line.
        if (title != null) {
            tvTitle.setText(title);
            tvDetail.setText(detail);
            tvTitle.setVisibility(View.VISIBLE);
            tvDetail.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
    }

    /**
     * Setters return this so calls can be chained. They take effect only if called before
     * initDialog.
     */
    public TwoButtonDialog setOkStr(String okStr) {
        this.okStr = okStr;
        return this;
    }

    public TwoButtonDialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public TwoButtonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TwoButtonDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public TwoButtonDialog setDetail(String detail){
        this.detail = detail;
        return this;
    }

    public TwoButtonDialog setOnCancelClickListener(View.OnClickListener onClick) {
        this.cancelListener = onClick;
        return this;
    }

    public TwoButtonDialog setOnOkClickListener(View.OnClickListener onClick) {
        this.okListener = onClick;
        return this;
    }

    /**
     * One handler serves both buttons. The fast-click check comes first, so a rejected click
     * neither calls a listener nor dismisses.
     */
    @OnClick({R.id.btn_ok, R.id.btn_cancel})
    void clickEvent(View view) {
        if (ClickUtil.isFastClick(getActivity(), view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_ok:
                // The dialog closes after the button's listener runs, or at once when no listener
                // is set.
                if (okListener != null) {
                    okListener.onClick(view);
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dismiss();
                break;
        }
    }
}
