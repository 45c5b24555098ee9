/*
 * Shows a centred dialog with an optional title, an optional text box and ok/cancel buttons.
 * Chained setters store labels, hint, initial text, maximum length and the listener, and
 * initDialog applies them when the dialog is built. The ok button reports the box's text as typed
 * and cancel calls onCancel; both then dismiss the dialog.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnetor.framework.base.BaseDialog;
import com.garnetor.konka.R;

/**
 * 输入框对话框
 */
public class InputDialog extends BaseDialog {
    /**
     * These values are applied only in initDialog, so set them before the dialog is shown.
     */
    private String okStr;
    private String cancelStr;
    private String hint;
    private String content;
    private boolean noTitle = false;
    private boolean showEt = true;
    /**
     * A value of 0 or less leaves the length unlimited.
     */
    private int maxLength = 0;

    /**
     * May stay null, in which case clicks only dismiss the dialog.
     */
    private OnEditClickListener mListener;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_input);
        ButterKnife.bind(this, view);

        if (okStr != null) {
            btnOk.setText(okStr);
        }
        if (cancelStr != null) {
            btnCancel.setText(cancelStr);
        }
        // setNoTitle only turns the title off; no call turns it back on.
        tvTitle.setVisibility(noTitle ? View.GONE : View.VISIBLE);
        etContent.setVisibility(showEt ? View.VISIBLE : View.GONE);
        if (hint != null) {
            etContent.setHint(hint);
        }
        // the filter comes first, so a longer content is cut to the limit
        if (maxLength > 0) {
            // This replaces any filters the layout set on the box.
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (content != null) {
            etContent.setText(content);
            // Puts the cursor after the text. The length is read back from the box because the
            // filter may have shortened content.
            etContent.setSelection(etContent.getText().length());
        }

        dialog.setContentView(view);
    }

    public InputDialog setOkStr(String okStr) {
        this.okStr = okStr;
        return this;
    }

    public InputDialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public InputDialog setNoTitle() {
        this.noTitle = true;
        return this;
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public InputDialog setShowEt(boolean showEt) {
        this.showEt = showEt;
        return this;
    }

    /**
     * 最多可输入的字符数，0为不限
     */
    public InputDialog setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * 输入框的初始内容
     */
    public InputDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public InputDialog setOnEditClick(OnEditClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @OnClick({R.id.btn_ok, R.id.btn_cancel})
    void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (mListener != null) {
                    // The text is not trimmed and may be empty. When the box is hidden, it is
                    // whatever the box holds.
                    mListener.onResult(etContent.getText().toString());
                }
                // Dismisses after the callback, whether or not a listener is set.
                dismiss();
                break;
            case R.id.btn_cancel:
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    public interface OnEditClickListener {
        void onResult(String str);

        void onCancel();
    }
}
