/*
 * Shows a device's SD card status, total size and free space, and lets the user format the card.
 * On create it registers for device get/set replies and, if preparation succeeded, asks the device
 * for SD info. Replies of type 2153 for this device update the three fields on the main thread and
 * redraw the views. Formatting sends a command and shows a loading dialog with a 60 second
 * timeout. The dialog closes either on that timeout or on the next reply whose status is no longer
 * formatting. The callback is removed in onDestroy.
 */
package com.garnetor.vdp.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;
import com.garnetor.vdp.utils.IdUtil;

import java.util.Locale;

/**
 * 设备SD卡：状态(Constants.SDStatus)、总容量和剩余容量，格式化。
 * 设备回复2153：{"status":N,"total":MB,"free":MB}
 */
public class SDCardAty extends BaseVdpSwipeAty implements P2PMgr.GetSetCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sd_status)
    TextView tvSdStatus;
    @BindView(R.id.tv_sd_total)
    TextView tvSdTotal;
    @BindView(R.id.tv_sd_free)
    TextView tvSdFree;
    @BindView(R.id.btn_format)
    Button btnFormat;
    @BindView(R.id.ly_all)
    View lyAll;

    private String devId;
    /** 未收到设备回复前为-1 */
    private int sdStatus = -1;
    private long sdTotal;
    private long sdFree;
    private boolean isFormatting = false;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.aty_sdcard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the request is sent so the reply has a listener when it comes.
        // onDestroy removes it so replies stop reaching a finished activity.
        P2PMgr.addGetSetCallback(this);
        // Only sends the request when preparation succeeded. Otherwise no reply comes and the
        // status keeps showing the reading text.
        if (prepareOk) {
            ApiMgr.getSDCardInfo(devId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        P2PMgr.removeGetSetCallback(this);
    }

    @Override
    protected boolean initPrepareData() {
        if (null != fromIntent) {
            devId = fromIntent.getStringExtra("key_dev_id");
        }
        // A missing intent or a missing extra leaves devId null and reports failure.
        return devId != null;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        tvTitle.setText(R.string.sdcard);
    }

    @Override
    protected void initViewsAndEvents() {
        btnFormat.setOnClickListener(this);
        refreshViews();
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_format:
                new TwoButtonDialog()
                        .setMessage(getString(R.string.sd_need_format))
                        .setOkStr(getString(R.string.str_ok))
                        .setCancelStr(getString(R.string.str_cancel))
                        .setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                executeFormat();
                            }
                        })
                        .show(getSupportFragmentManager(), "__FORMAT_DLG__");
                break;
        }
    }

    private void executeFormat() {
        // Set before the command goes out so that onGetSetResult can recognise a reply that ends
        // formatting.
        isFormatting = true;
        ApiMgr.formatSDCard(devId);
        // 60 * 1000 = 60000 ms. If no ending reply comes in that time, the flag is cleared and
        // failure is shown.
        showLoadDialog(R.string.sd_formatting, new EdwinTimeoutCallback(60 * 1000) {
            @Override
            public void onTimeOut() {
                isFormatting = false;
                hideLoadDialog();
                showToast(R.string.sd_format_failed);
            }
        }, null);
    }

    private void refreshViews() {
        String[] statusNames = getResources().getStringArray(R.array.sd_status_names);
        // The status indexes the string array directly. A value of -1 before any reply, or a value
        // past the end of the array, shows the reading text instead.
        if (sdStatus >= 0 && sdStatus < statusNames.length) {
            tvSdStatus.setText(statusNames[sdStatus]);
        } else {
            tvSdStatus.setText(R.string.sd_reading);
        }
        // Sizes and the format button only apply to statuses above not-initialised. For other
        // statuses the sizes show "-" and the button is disabled. The button also stays disabled
        // while the device reports formatting.
        boolean hasCard = sdStatus > Constants.SDStatus.SD_STATUS_NOTINIT;
        tvSdTotal.setText(getString(R.string.sd_total, hasCard ? formatSize(sdTotal) : "-"));
        tvSdFree.setText(getString(R.string.sd_free, hasCard ? formatSize(sdFree) : "-"));
        btnFormat.setEnabled(hasCard && sdStatus != Constants.SDStatus.SD_STATUS_FORMATING);
    }

    /**
     * MB -> "512 MB" / "14.8 GB"
     */
    private static String formatSize(long mb) {
        // Values are megabytes. 512 prints "512 MB". 15155 gives 15155 / 1024 ≈ 14.799, printed as
        // "14.8 GB". Locale.US keeps the decimal point a dot.
        if (mb < 1024) {
            return mb + " MB";
        }
        return String.format(Locale.US, "%.1f GB", mb / 1024f);
    }

    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Ignores other message types, replies from other devices and empty bodies.
        if (msgType != 2153 || !IdUtil.isSameId(devId, did) || StringUtils.isEmpty(msgData)) {
            return;
        }
        final JSONObject info = JSON.parseObject(msgData);
        if (info == null) {
            return;
        }
        // Parsing happens on the caller's thread. The fields and views change only on the main
        // looper, so refreshViews and the formatting flag are touched from one thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sdStatus = info.getIntValue("status");
                sdTotal = info.getLongValue("total");
                sdFree = info.getLongValue("free");
                // Only a reply that arrives during formatting with a non-formatting status closes
                // the dialog. The toast reports success only for the format-ok status; any other
                // status counts as failure.
                if (isFormatting && sdStatus != Constants.SDStatus.SD_STATUS_FORMATING) {
                    // formatting has ended (format ok, or no card)
                    isFormatting = false;
                    hideLoadDialog();
                    showToast(sdStatus == Constants.SDStatus.SD_STATUS_FORMAT_OK
                            ? R.string.sd_format_ok : R.string.sd_format_failed);
                }
                refreshViews();
            }
        });
    }
}
