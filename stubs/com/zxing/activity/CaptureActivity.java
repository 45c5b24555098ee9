/*
 * Stand-in for the QR-code scanner screen of the zxing capture module (com.zxing.activity.
 * CaptureActivity), which needs a camera. It opens as a plain screen saying that no camera
 * scanner is available here and can be closed (button or back); it returns no scan result.
 */
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.konka.R;

/**
 * Shows only a message and a close button; no camera opens and no result is set, so a caller
 * waiting for a result gets a cancelled one.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView tvMsg = new TextView(this);
        tvMsg.setText(R.string.scan_no_camera);
        root.addView(tvMsg);

        Button btnClose = new Button(this);
        btnClose.setText(R.string.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(btnClose);

        setContentView(root);
    }
}
