/*
 * Shows one device's ID both as text and as a QR code built locally with ZXing. The device comes
 * from the key_dev_info extra; without it initPrepareData fails and the views are never filled.
 * The bitmap is made once, when the views are set up, and is held only by the ImageView.
 */
package com.garnetor.vdp.ui.aty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.EdwinDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备二维码分享界面：二维码内容为设备ID，扫描后可添加该设备
 */
public class DevQRCodeAty extends BaseVdpAty {

    /**
     * Requested edge length, passed through dp2px before encoding.
     */
    private static final int QR_SIZE_DP = 240;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ly_all)
    LinearLayout lyAll;
    @BindView(R.id.iv_qrcode)
    ImageView ivQRCode;
    @BindView(R.id.tv_dev_id)
    TextView tvDevId;

    private EdwinDevice mDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_dev_qrcode;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected boolean initPrepareData() {
        mDevice = fromIntent.getParcelableExtra("key_dev_info");
        // This is the only check made; getDevId() is later used as both the text and the QR
        // content.
        return mDevice != null;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        tvTitle.setText(R.string.qr_code_card);
    }

    @Override
    protected void initViewsAndEvents() {
        tvDevId.setText(mDevice.getDevId());
        Bitmap bitmap = createQRCode(mDevice.getDevId(), dp2px(QR_SIZE_DP));
        // On an encoding failure the ImageView keeps whatever the layout gave it, while the ID
        // text is still shown.
        if (bitmap != null) {
            ivQRCode.setImageBitmap(bitmap);
        }
    }

    /**
     * 生成黑白二维码图片，失败返回null
     */
    private Bitmap createQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets IDs with non-ASCII characters encode the same way scanners decode them.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 leaves a one-module blank border, narrower than ZXing's default.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Sizes come from the matrix, not from size, so the pixel array always matches what
            // ZXing returned.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major indexing: in a 480-wide matrix, module (3, 2) lands at 2*480+3 =
                    // 963. Set modules become black and all others white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            XLog.e(TAG, "create qr code failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onClickView(View v) {
    }
}
