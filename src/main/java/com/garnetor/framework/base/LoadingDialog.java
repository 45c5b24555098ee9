/*
 * Dialog in the framework style that shows the loading layout. Its message line is looked up once
 * in the constructor and updated by setLoadMsg.
 */
package com.garnetor.framework.base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garnetor.framework.R;

/**
 * 等待加载框：转圈进度和一行提示文字
 */
public class LoadingDialog extends Dialog {
    private TextView tvMsg;

    public LoadingDialog(Context context) {
        super(context, R.style.FrameworkDialog);
        setContentView(R.layout.framework_loading_dialog);
        tvMsg = findViewById(R.id.framework_loading_msg);
    }

    /**
     * 设置提示文字，为空时隐藏文字
     */
    public void setLoadMsg(String msg) {
        tvMsg.setText(msg);
        // A null message and an empty message both hide the line.
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
