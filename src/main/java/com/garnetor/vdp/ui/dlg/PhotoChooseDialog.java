/*
 * Shows a bottom sheet of four options and reports the picked image through OnPhotoListener.
 * Taking a photo first inserts an empty media store row for the camera app to write into, while
 * choosing asks any app for image content. Both results come back to onActivityResult, which runs
 * cropToRatio on the returned Uri and gives the listener the Uri of the new jpg before dismissing.
 * Set the ratio and the listener before showing, because they are read only when a result arrives.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnetor.framework.base.BaseDialog;
import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.utils.PhotoVideoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片对话框：拍照、从相册选择或恢复默认。拍到或选中的图片按给定宽高比居中裁剪，
 * 另存为新文件后把它的Uri交给监听者
 */
public class PhotoChooseDialog extends BaseDialog {
    /**
     * These codes tell onActivityResult which of the two flows a result belongs to.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_CHOOSE_PHOTO = 2;
    /** 裁剪后图片的最大宽度 */
    private static final int MAX_WIDTH = 1280;

    /**
     * The default crop is 1:1. withAspectRatio only replaces both values with positive ones, so
     * cropToRatio never divides by zero.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private Uri takeUri;
    private OnPhotoListener mListener;

    @BindView(R.id.tv_take)
    TextView tvTake;
    @BindView(R.id.tv_choose)
    TextView tvChoose;
    @BindView(R.id.tv_restore)
    TextView tvRestore;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.BOTTOM);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_photo_choose);
        // Fills the four TextView fields and routes their clicks to widgetClick, so the inflated
        // layout must contain those ids.
        ButterKnife.bind(this, view);

        dialog.setContentView(view);
    }

    /**
     * 裁剪的宽高比，如720:308
     */
    public PhotoChooseDialog withAspectRatio(int x, int y) {
        // A zero or negative side is ignored and the previous ratio is kept; for example,
        // withAspectRatio(0, 9) leaves 1:1.
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
        }
        return this;
    }

    public PhotoChooseDialog setOnPhotoListener(OnPhotoListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Restore and cancel answer the listener at once and close the dialog. Take and choose leave
     * it open until onActivityResult closes it.
     */
    @OnClick({R.id.tv_take, R.id.tv_choose, R.id.tv_restore, R.id.tv_cancel})
    void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take: {
                // the camera writes the full picture into a new media store entry
                takeUri = getActivity().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takeUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                break;
            }
            case R.id.tv_choose: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
                break;
            }
            case R.id.tv_restore:
                if (mListener != null) {
                    mListener.onRestore();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two requests started in widgetClick are handled here; other results go to super
        // alone.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_CHOOSE_PHOTO) {
            return;
        }
        Uri src = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera result is read from takeUri, since a camera writing to EXTRA_OUTPUT need
            // not return data. A pick carries its Uri in data.
            src = (requestCode == REQUEST_TAKE_PHOTO) ? takeUri : (data != null ? data.getData() : null);
        } else if (requestCode == REQUEST_TAKE_PHOTO && takeUri != null) {
            // no picture taken: drop the empty entry
            getActivity().getContentResolver().delete(takeUri, null, null);
        }
        // Each handled result ends in one listener call: onCancel when nothing was picked or
        // cropping failed, otherwise the callback for the request.
        Uri cropped = (src != null) ? cropToRatio(src) : null;
        if (mListener != null) {
            if (cropped == null) {
                mListener.onCancel();
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                mListener.onTakePhoto(cropped);
            } else {
                mListener.onChoosePhoto(cropped);
            }
        }
        dismiss();
    }

    /**
     * 按aspectX:aspectY居中裁剪，存为裁剪照片目录下的新jpg文件；失败返回null
     */
    private Uri cropToRatio(Uri src) {
        // Bounds are read first with inJustDecodeBounds, which decodes no pixels, and then the
        // image is decoded again with sampling. decode reopens the Uri each time because a pass
        // consumes its stream.
        try {
            // sample down large pictures before decoding them
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(src, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Doubles the sample size while one more halving would still leave at least MAX_WIDTH
            // pixels of width; height is not considered. For a 4000x3000 photo, 4000/2 = 2000 >=
            // 1280 gives 2, and 4000/4 = 1000 stops the loop, so the image decodes at 2000x1500.
            while (opts.outWidth / (opts.inSampleSize * 2) >= MAX_WIDTH) {
                opts.inSampleSize *= 2;
            }
            Bitmap bmp = decode(src, opts);
            if (bmp == null) {
                return null;
            }
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int cropW = w;
            // First tries full width, using long so that w * aspectY cannot overflow. At 720:308
            // on 2000x1500, cropH = 2000*308/720 = 855, which fits, so the crop is 2000x855
            // starting at y = (1500-855)/2 = 322. A ratio too tall for h switches to full height
            // instead.
            int cropH = (int) ((long) w * aspectY / aspectX);
            if (cropH > h) {
                cropH = h;
                cropW = (int) ((long) h * aspectX / aspectY);
            }
            Bitmap cropped = Bitmap.createBitmap(bmp, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            // Scales while keeping the ratio: 2000x855 becomes 1280 x 855*1280/2000 = 1280x547.
            if (cropW > MAX_WIDTH) {
                cropped = Bitmap.createScaledBitmap(cropped, MAX_WIDTH, (int) ((long) cropH * MAX_WIDTH / cropW), true);
            }
            // a new name each time: the caller deletes the previous file
            File out = new File(PhotoVideoUtil.getPhotoDirPath(true) + "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return Uri.fromFile(out);
        } catch (IOException | RuntimeException e) {
            // I/O and bitmap failures are logged and turned into null, which onActivityResult
            // reports as onCancel.
            XLog.e("PhotoChooseDialog", "crop failed: " + e);
            return null;
        }
    }

    /**
     * Opens and closes a fresh stream on each call. It returns null for a bounds-only pass or for
     * data that cannot be decoded.
     */
    private Bitmap decode(Uri src, BitmapFactory.Options opts) throws IOException {
        try (InputStream in = getActivity().getContentResolver().openInputStream(src)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    public interface OnPhotoListener {
        void onTakePhoto(Uri imgUri);

        void onChoosePhoto(Uri imgUri);

        void onRestore();

        void onCancel();
    }
}
