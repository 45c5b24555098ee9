/*
 * Shows and edits one device's settings: the name and password rows, a QR card row when the device
 * is shareable, the detect and auto-record schedule rows, and a background image. When the device
 * is online, initViewsAndEvents sends three read commands through Avapi. Replies arrive in
 * onGetSetResult, which parses the JSON into detectInfo, recordTime or the device name, then sends
 * a message to mHandler so the row text is rebuilt on the main looper. Schedule edits come back
 * through onActivityResult, name edits go out as a command and are written to three local tables,
 * and the background path is stored in TbDevice. The reply callback is registered in onCreate and
 * removed in onDestroy.
 */
package com.garnetor.vdp.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.tableview.ViewItem;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.bean.DetectInfo;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.OsdInfo;
import com.garnetor.vdp.bean.RecordTime;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.image.ImageUtil;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.ui.aty.DetectSetAty;
import com.garnetor.vdp.ui.aty.DevQRCodeAty;
import com.garnetor.vdp.ui.aty.ModifyPwdAty;
import com.garnetor.vdp.ui.dlg.InputDialog;
import com.garnetor.vdp.ui.dlg.PhotoChooseDialog;

import java.io.File;

/**
 * Device settings page with two tables: name, password and the optional QR card in tb01; detect
 * and auto-record schedules in tb02. Values are read from the device over P2PMgr and
 * written back through Avapi commands.
 */
public class DevSet1Frag extends BaseDevSetFrag implements P2PMgr.GetSetCallback {
    /**
     * Request codes passed to gotoActivityForResult; onActivityResult acts on the detect and
     * record codes, and both read their result from the same "key_detect_info" extra.
     */
    private static final int REQUEST_CODE_PWD = 15;
    private static final int REQUEST_CODE_DETECT = 11;
    private static final int REQUEST_CODE_RECORD = 12;

    /**
     * Message codes for mHandler, sent from onGetSetResult so that each row's text is rebuilt on
     * the main looper.
     */
    private static final int MSG_UPDATE_NAME = 0;
    private static final int MSG_UPDATE_AUTO_RECORD = 1;
    private static final int MSG_UPDATE_DETECT = 2;

    @BindView(R.id.tv_set_bg)
    TextView tvSetBg;
    @BindView(R.id.ly_set_bg)
    RelativeLayout lySetBg;
    @BindView(R.id.iv_set_bg)
    ImageView iVSetBg;
    @BindView(R.id.tb_01)
    UITableView tb01;
    @BindView(R.id.tb_02)
    UITableView tb02;
    /**
     * The row items are kept as fields so later updates can change their value text, and the
     * tables can enable or disable them by item.
     */
    private CustomTableItem itemName;
    private CustomTableItem itemPwd;
    private CustomTableItem itemQrCode;
    private CustomTableItem itemDetect;
    private CustomTableItem itemRecord;

    /**
     * The last schedules received from the device or from DetectSetAty. Each stays null until its
     * reply arrives, and while it is null a click on its row shows a load-failed toast instead of
     * opening the editor.
     */
    private DetectInfo detectInfo;
    private RecordTime recordTime;
    private Handler mHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dev_set_1;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so replies reach this fragment for its whole
        // lifetime; onGetSetResult filters them by device id.
        P2PMgr.addGetSetCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P2PMgr.removeGetSetCallback(this);
    }

    @Override
    protected void initViewsAndEvents() {
        itemName = new CustomTableItem(getActivity(), 0);
        itemPwd = new CustomTableItem(getActivity(), 0);
        itemQrCode = new CustomTableItem(getActivity(), 0);
        itemDetect = new CustomTableItem(getActivity(), 0);
        itemRecord = new CustomTableItem(getActivity(), 0);

        itemName.setName(getStringForFrag(R.string.dev_name));
        itemName.setIconImageResource(R.mipmap.ic_devset_name2);
        itemName.setValue(mDevice.getName());
        itemPwd.setName(getStringForFrag(R.string.modify_pwd));
        itemPwd.setIconImageResource(R.mipmap.ic_devset_pwd);
        itemQrCode.setName(getStringForFrag(R.string.qr_code_card));
        itemQrCode.setIconImageResource(R.mipmap.ic_devset_qr);
        itemQrCode.setValue("");
        itemDetect.setName(getStringForFrag(R.string.deployment));
        itemDetect.setIconImageResource(R.mipmap.ic_devset_detect);
        itemDetect.setValue("");
        itemRecord.setName(getStringForFrag(R.string.auto_record));
        itemRecord.setIconImageResource(R.mipmap.ic_devset_record);
        itemRecord.setValue("");

        // clear() empties any earlier rows before they are added again and committed.
        tb01.clear();
        tb01.addViewItem(new ViewItem(itemName));
        tb01.addViewItem(new ViewItem(itemPwd));
        // The QR row is added only for shareable devices, so index 2 can reach the tb01 click
        // listener only in that case.
        if (mDevice.isShareable()) {
            tb01.addViewItem(new ViewItem(itemQrCode));
        }
        tb01.commit();

        tb02.clear();
        tb02.addViewItem(new ViewItem(itemDetect));
        tb02.addViewItem(new ViewItem(itemRecord));
        tb02.commit();

        // Reads are sent only while the device is online, and their replies fill the rows later
        // through onGetSetResult. When offline, the name, password, detect and record rows are
        // made unclickable and greyed, while the QR row stays usable.
        if (isDevOnline) {
            getDetect();
            getAutoRecord();
            getDevName();
        } else {
            tb01.setClickable(itemName, false);
            tb01.setClickable(itemPwd, false);
            tb02.setClickable(itemDetect, false);
            tb02.setClickable(itemRecord, false);
            itemName.setBgEnabled(false);
            itemPwd.setBgEnabled(false);
            itemDetect.setBgEnabled(false);
            itemRecord.setBgEnabled(false);
        }

        tb01.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(final int index) {
                Bundle bundle = new Bundle();
                // Indices follow the order the rows were added to tb01: 0 is name, 1 is password,
                // 2 is the QR card.
                switch (index) {
                    case 0:// dev name
                        onClickDevName();
                        break;
                    case 1:// modify pwd
                        // The device goes into the bundle as a parcel, carrying the password that
                        // onXEventRecv keeps current.
                        bundle.putParcelable("key_dev_info", mDevice);
                        gotoActivity(ModifyPwdAty.class, bundle);
                        break;
                    case 2:// qr code
                        bundle.putParcelable("key_dev_info", mDevice);
                        gotoActivity(DevQRCodeAty.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        });
        tb02.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                Bundle bundle = new Bundle();
                switch (index) {
                    case 0:// detect
                        // The editor opens only after the schedule has been read. The same
                        // DetectSetAty serves both rows, told apart by "key_is_detect" and the
                        // request code.
                        if (detectInfo != null) {
                            bundle.putBoolean("key_is_detect", true);
                            bundle.putString("key_dev_id", mDevice.getDevId());
                            bundle.putParcelable("key_detect_info", detectInfo);
                            bundle.putInt("key_dev_type", mDevice.getDevType());
                            gotoActivityForResult(DetectSetAty.class, REQUEST_CODE_DETECT, bundle);
                        } else {
                            showToast(getString(R.string.tips_data_get_failed, getString(R.string.deployment)));
                        }
                        break;
                    case 1://auto record
                        if (recordTime != null) {
                            bundle.putBoolean("key_is_detect", false);
                            bundle.putString("key_dev_id", mDevice.getDevId());
                            // The record schedule travels under the same "key_detect_info" key as
                            // the detect one, and onActivityResult reads it back by that key.
                            bundle.putParcelable("key_detect_info", recordTime);
                            gotoActivityForResult(DetectSetAty.class, REQUEST_CODE_RECORD, bundle);
                        } else {
                            showToast(getString(R.string.tips_data_get_failed, getString(R.string.auto_record)));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Because this handler runs on the main looper, every row update it triggers runs on the
        // UI thread, whichever thread delivered the reply.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_NAME:
                        onDevNameChanged();
                        break;
                    case MSG_UPDATE_AUTO_RECORD:
                        onAutoRecordChanged();
                        break;
                    case MSG_UPDATE_DETECT:
                        onDetectChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        // An empty stored path shows the built-in background stretched to fit. Otherwise the file
        // is loaded with Glide and center-cropped.
        if (StringUtils.isEmpty(mDevice.getBgPath())) {
            iVSetBg.setImageResource(R.mipmap.bg_dev);
            iVSetBg.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iVSetBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this)
                    .load(mDevice.getBgPath())
                    .centerCrop()
                    .crossFade()
                    .into(iVSetBg);
        }
        iVSetBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoChooseDialog photoDlg = new PhotoChooseDialog();
                // The dialog is given a 720 by 308 aspect ratio for the picture it returns.
                photoDlg
                        .withAspectRatio(720, 308)
                        .setOnPhotoListener(
                                new PhotoChooseDialog.OnPhotoListener() {

                                    @Override
                                    public void onTakePhoto(Uri uri) {
                                        if (uri != null) {
                                            XLog.e(TAG, "$$$$$$$ uri : " + uri);
                                            // Camera and gallery results are both turned into a
                                            // file path before they are stored; a null uri changes
                                            // nothing.
                                            refreshBg(ImageUtil.uriToFilePath(uri, getActivity()));
                                        }
                                    }

                                    @Override
                                    public void onChoosePhoto(Uri uri) {
                                        if (uri != null) {
                                            XLog.e(TAG, "$$$$$$$ uri : " + uri);
                                            refreshBg(ImageUtil.uriToFilePath(uri, getActivity()));
                                        }
                                    }

                                    @Override
                                    public void onRestore() {
                                        // An empty path brings back the default background;
                                        // refreshBg still deletes the previous image file first.
                                        refreshBg("");
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }
                        );
                photoDlg.show(getSupportFragmentManager(), "__photo_dlg__");
            }
        });
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Replaces the background in a fixed order. It deletes the old file if one exists, writes the
     * new path to TbDevice and to mDevice, posts event 170 with the device, and then redraws. An
     * empty path selects the built-in image with FIT_XY.
     */
    private void refreshBg(String path) {
        File origBg = new File(mDevice.getBgPath());
        if (origBg != null && origBg.exists()) {
            origBg.delete();
        }
        TbDevice.getInstance().updateBgPath(mDevice.getDevId(), path);
        mDevice.setBgPath(path);
        postEdwinEvent(170, mDevice);
        if (StringUtils.isEmpty(path)) {
            iVSetBg.setImageResource(R.mipmap.bg_dev);
            iVSetBg.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iVSetBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this)
                    .load(path)
                    .centerCrop()
                    .crossFade()
                    .into(iVSetBg);
        }
    }

    private void onClickDevName() {
        final InputDialog dialog = new InputDialog();
        dialog
                .setOkStr(getStringForFrag(R.string.str_ok))
                .setCancelStr(getStringForFrag(R.string.str_cancel));
        dialog.setNoTitle().setHint(getStringForFrag(R.string.dev_name));
        dialog.setShowEt(true);
        // The input is limited to 22 characters and starts from the row's current text.
        dialog.setMaxLength(22);
        dialog.setContent(itemName.getValue());
        dialog.setOnEditClick(new InputDialog.OnEditClickListener() {
            @Override
            public void onResult(String result) {
                // If the name is unchanged, nothing is sent. Otherwise the set command goes out,
                // mDevice is updated, and onDevNameChanged runs at once instead of waiting for a
                // device reply.
                if (!mDevice.getName().equals(result)) {
                    setDevName(result);
                    mDevice.setName(result);
                    onDevNameChanged();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "__dev_name_dlg__");
    }

    /**
     * Builds the detect row label. Two fixed ranges have their own text: on from 22:00 to 6:00
     * shows has_been_open_one, and on from 0:00 to 23:00 shows has_been_open_one_two. Any other
     * range that is on, for example 8:30 to 18:00, uses getFormatTimeStr. A schedule that is off
     * or null shows not_been_open.
     */
    private void onDetectChanged() {
        if (detectInfo != null && detectInfo.isOn()) {
            int startH = detectInfo.getStart_hour();
            int endH = detectInfo.getClose_hour();
            int startM = detectInfo.getStart_mins();
            int endM = detectInfo.getClose_mins();
            if (startH == 22 && endH == 6 && startM == 0 && endM == 0) {
                itemDetect.setValue(getStringForFrag(R.string.has_been_open_one));
            } else if (startH == 0 && endH == 23 && startM == 0 && endM == 0) {
                itemDetect.setValue(getStringForFrag(R.string.has_been_open_one_two));
            } else {
                itemDetect.setValue(detectInfo.getFormatTimeStr());
            }
        } else {
            itemDetect.setValue(getStringForFrag(R.string.not_been_open));
        }
    }

    /**
     * Uses the same labelling rules as onDetectChanged, applied to recordTime and the record row.
     */
    private void onAutoRecordChanged() {
        if (recordTime != null && recordTime.isOn()) {
            int startH = recordTime.getStart_hour();
            int endH = recordTime.getClose_hour();
            int startM = recordTime.getStart_mins();
            int endM = recordTime.getClose_mins();
            if (startH == 22 && endH == 6 && startM == 0 && endM == 0) {
                itemRecord.setValue(getStringForFrag(R.string.has_been_open_one));
            } else if (startH == 0 && endH == 23 && startM == 0 && endM == 0) {
                itemRecord.setValue(getStringForFrag(R.string.has_been_open_one_two));
            } else {
                itemRecord.setValue(recordTime.getFormatTimeStr());
            }
        } else {
            itemRecord.setValue(getStringForFrag(R.string.not_been_open));
        }
    }

    /**
     * Shows the current name, writes it for this device id into the device, picture/video and
     * record tables, and then posts EVENT_DEV_UPDATE_NAME with the device.
     */
    private void onDevNameChanged() {
        itemName.setValue(mDevice.getName());
        TbDevice.getInstance().updateDevName(mDevice.getDevId(), mDevice.getName());
        TbPicVideo.getInstance().updateDevName(mDevice.getDevId(), mDevice.getName());
        TbRecord.getInstance().updateDevName(mDevice.getDevId(), mDevice.getName());
        postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME, mDevice);

    }

    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Replies for any other device, and replies with an empty payload, are dropped.
        if (mDevice == null || !mDevice.getDevId().equals(did)) {
            return;
        }
        if (StringUtils.isEmpty(msgData)) {
            return;
        }
        switch (msgType) {
            // Type 787 is parsed as a record schedule, 807 and 2057 as a detect schedule, and 2137
            // as OSD data holding the name.
            case 787:
                recordTime = JSON.parseObject(msgData, RecordTime.class);
                mHandler.sendEmptyMessage(MSG_UPDATE_AUTO_RECORD);
                break;
            case 807:
            case 2057:
                detectInfo = JSON.parseObject(msgData, DetectInfo.class);
                mHandler.sendEmptyMessage(MSG_UPDATE_DETECT);
                break;
            case 2137:
                OsdInfo osdInfo = JSON.parseObject(msgData, OsdInfo.class);
                if (osdInfo != null) {
                    // The name is replaced only when the OSD channel name differs. The resulting
                    // refresh also rewrites the three tables through onDevNameChanged.
                    if (!mDevice.getName().equals(osdInfo.getChannel_name_text())) {
                        mDevice.setName(osdInfo.getChannel_name_text());
                        mHandler.sendEmptyMessage(MSG_UPDATE_NAME);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, changes nothing, and a missing extra leaves the
        // current schedule in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_DETECT:
                    DetectInfo detect = data.getParcelableExtra("key_detect_info");
                    if (detect != null) {
                        detectInfo = detect;
                        onDetectChanged();
                    }
                    break;
                case REQUEST_CODE_RECORD:
                    RecordTime record = data.getParcelableExtra("key_detect_info");
                    if (record != null) {
                        recordTime = record;
                        onAutoRecordChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean ignoreEventSelf() {
        return true;
    }

    /**
     * Only the password-update event is used. Copying the new password into mDevice keeps later
     * bundles for ModifyPwdAty and DevQRCodeAty current.
     */
    @Override
    protected void onXEventRecv(EdwinEvent<?> event) {
        super.onXEventRecv(event);
        XLog.e(TAG, "receive event : " + event.getEventCode());
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD:
                EdwinDevice pwdDev = (EdwinDevice) event.getData();
                if (pwdDev != null) {
                    mDevice.setDevPwd(pwdDev.getDevPwd());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests OSD data for channel 0 with command 2136; the length argument is the string's
     * character count.
     */
    private void getDevName() {
        String msg = "getosd.cgi?channel=0";
        Avapi.SendCtrlCommand(mDevice.getDevId(),
                2136, msg, msg.length());
    }

    /**
     * Builds the OSD set query for channel 0. For example, "Door" gives
     * setosd.cgi?channel=0&channel_name_text=Door&, which is sent with command 2144 and its
     * length.
     */
    private void setDevName(String name) {
        String msg = String.format("setosd.cgi?channel=%d&channel_name_text=%s&",
                0, name);
        Avapi.SendCtrlCommand(mDevice.getDevId(),
                2144, msg, msg.length());
    }

    /**
     * Both schedule reads send an empty payload with length 0, and their results arrive in
     * onGetSetResult.
     */
    private void getAutoRecord() {
        Avapi.SendCtrlCommand(mDevice.getDevId(),
                786, "", 0);
    }

    private void getDetect() {
        Avapi.SendCtrlCommand(mDevice.getDevId(),
                2056, "", 0);
    }
}
