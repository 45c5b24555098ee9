/*
 * Shows a centred message dialog with a title, body text and one button. Each text is optional and
 * replaces the layout's default only when set before initDialog builds the view. Clicking the
 * button runs the optional listener and then always dismisses.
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
import com.garnetor.konka.R;

/**
 * 封装的带有1个button的对话框
 */

public class SingleButtonDialog extends BaseDialog {
    private String title;
    private String msg;
    private String btnText;
    /**
     * Optional; when null, the button only closes the dialog.
     */
    private View.OnClickListener okListener;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_single_button);
        ButterKnife.bind(this, view);


        // Each text is applied once here. A setter called after the view is built does not update
        // the shown text.
        if (msg != null) {
            tvContent.setText(msg);
        }
        if (title != null) {
            tvTitle.setText(title);
        }
        if (btnText != null) {
            btn.setText(btnText);
        }

        dialog.setContentView(view);
    }

    /**
     * Returns nothing, so these setters cannot be chained.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    /**
     * 设置确定按钮事件
     * @param onClick   点击事件
     */
    public void setOnOkClickListener(View.OnClickListener onClick) {
        this.okListener = onClick;
    }

    /**
     * The listener is invoked first, and the dialog is then dismissed whether or not a listener is
     * set.
     */
    @OnClick(R.id.btn)
    void clickOk(View view) {
        if (okListener != null) {
            okListener.onClick(view);
        }
        dismiss();
    }
}
