/*
 * Builds a device settings screen from three tables of rows and fills each row from the device.
 * ApiMgr requests are sent, their replies arrive in onGetSetResult, and the parsed values are
 * handed to a main-looper Handler that redraws the rows. Taps on rows open dialogs or child
 * activities. Their results go back to the device through ApiMgr, to the local device, picture and
 * record tables, and out as events to other screens. When the device's system info arrives, a
 * Retrofit request asks an update service whether a newer version exists. If the user accepts, the
 * update is sent, and a later loss of the device connection is treated as a finished install.
 */
package com.garnetor.vdp.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.tableview.ViewItem;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.DetectInfo;
import com.garnetor.vdp.bean.DevLanguage;
import com.garnetor.vdp.bean.DevTimeZone;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.OsdInfo;
import com.garnetor.vdp.bean.RecordTime;
import com.garnetor.vdp.bean.SysInfo;
import com.garnetor.vdp.bean.SysVersion;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.image.ImageUtil;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.net.TestApi;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.aty.DetectSetAty;
import com.garnetor.vdp.ui.aty.SDCardAty;
import com.garnetor.vdp.ui.aty.TimeZoneAty;
import com.garnetor.vdp.ui.dlg.ChooseDialog;
import com.garnetor.vdp.ui.dlg.InputDialog;
import com.garnetor.vdp.ui.dlg.PhotoChooseDialog;
import com.garnetor.vdp.ui.dlg.SingleButtonDialog;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;
import com.garnetor.vdp.utils.JSONUtil;
import com.garnetor.vdp.utils.PhotoVideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description : 设备设置
 */
public class DevSet1KJFrag extends BaseDevSetFrag implements P2PMgr.GetSetCallback, P2PMgr.DevStatusListener {

    /**
     * Request codes for gotoActivityForResult. Only the detect, record and time zone codes are
     * matched in onActivityResult.
     */
    private final static int REQUEST_CODE_DETECT = 11;
    private final static int REQUEST_CODE_RECORD = 12;
    private final static int REQUEST_CODE_PWD = 15;
    private final static int REQUEST_CODE_SD = 24;
    private final static int REQUEST_CODE_TIMEZONE = 23;

    /**
     * Message "what" values handled by mHandler. MSG_UPDATE_SYSINFO can be sent both from the
     * version check callback and from a tap on the system row, and onDestroy removes any still
     * queued.
     */
    private final static int MSG_UPDATE_NAME = 0;
    private final static int MSG_UPDATE_AUTO_RECORD = 1;
    private final static int MSG_UPDATE_DETECT = 2;
    private final static int MSG_UPDATE_TIME_ZONE = 20;
    private final static int MSG_UPDATE_LANGUAGE = 21;
    private final static int MSG_UPDATE_SYSINFO = 22;
    private final static int MSG_UPDATE_VERSION = 23;
    private final static int MSG_UPDATE_SUCCESS = 24;

    /**
     * The rows are built in initViewsAndEvents. Each table's click listener picks an action by
     * index, so the order in which rows are added to tb01, tb02 and tb03 decides which tap does
     * what.
     */
    private CustomTableItem itemName, itemBg, itemDetect, itemRecord;
    private CustomTableItem itemTimeZone, itemLanguage, itemSDCard, itemRestore, itemRestart, itemSystem;
    @BindView(R.id.tb_01)
    UITableView tb01;
    @BindView(R.id.tb_02)
    UITableView tb02;
    @BindView(R.id.tb_03)
    UITableView tb03;

    /**
     * Full path of this device's custom background image under the photo directory. A restore from
     * the photo dialog deletes the file at this path.
     */
    private String bgFilePathKj = "";

    /**
     * Bound to the main looper, so settings parsed on the P2PMgr callback thread are shown on the
     * UI thread. It is only assigned in initViewsAndEvents and stays null before that.
     */
    private Handler mHandler;

    /**
     * Setting values last read from the device; each stays null until its reply is parsed. The
     * detect and record rows refuse to open their editor and show a toast while their value is
     * still null.
     */
    private DevTimeZone curTimeZone;
    private DetectInfo detectInfo;
    private RecordTime recordTime;
    /**
     * Starts as English, so the language dialog has a checked item and executeRebootReset has a
     * language to send even if the device never replies. The reply in onGetSetResult replaces it.
     */
    private DevLanguage devLanguage = new DevLanguage(Constants.LanguageType.TYPE_EN);
    private List<DevLanguage> mLanguageList = new ArrayList<>();
    private SysInfo mSysInfo;
    private SysVersion mSysVersion;
    /**
     * Kept so onDestroy can cancel the version request. Each new system info reply overwrites it
     * with a fresh call.
     */
    private Call<SysVersion> mVersionCall;
    /**
     * Set by executeUpdate and cleared by the update timeout or by the first disconnect status, so
     * only one success message is sent per update. disconnectInUpdate records that the disconnect
     * came during an update.
     */
    private boolean isUpdating = false;
    private boolean disconnectInUpdate = false;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dev_set_kj_1;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before initViewsAndEvents sends its requests, lets the replies and
        // status changes reach this fragment.
        P2PMgr.addGetSetCallback(this);
        P2PMgr.addDevStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops P2PMgr from calling back into a destroyed fragment, whose handler
        // would otherwise still open dialogs.
        P2PMgr.removeGetSetCallback(this);
        P2PMgr.removeDevStatusListener(this);
        // a version check still under way offers no update once the screen is gone
        if (mVersionCall != null) {
            mVersionCall.cancel();
            // The callback may already have queued an update offer before the cancel, so the
            // pending message is removed as well.
            mHandler.removeMessages(MSG_UPDATE_SYSINFO);
        }
    }

    @Override
    protected void initViewsAndEvents() {
        // Composed as photo directory, then device id, then a slash, then the fixed background
        // file name, so each device keeps its own image.
        bgFilePathKj = PhotoVideoUtil.getPhotoDirPath(false)
                + mDevice.getDevId() + "/" + Constants.DEVICE_BG_NAME;

        // Clearing first keeps the list at exactly the two choices, English and Chinese, if the
        // views are built again.
        mLanguageList.clear();
        mLanguageList.add(new DevLanguage(Constants.LanguageType.TYPE_EN));
        mLanguageList.add(new DevLanguage(Constants.LanguageType.TYPE_CN));

        itemName = new CustomTableItem(getActivity(), 0);
        itemBg = new CustomTableItem(getActivity(), 0);
        itemDetect = new CustomTableItem(getActivity(), 0);
        itemRecord = new CustomTableItem(getActivity(), 0);
        itemName.setName(getStringForFrag(R.string.dev_name));
        itemName.setIconImageResource(R.mipmap.ic_devset_name_kj);
        // Shows the locally stored name at once; a device reply with a different name replaces it
        // later.
        itemName.setValue(mDevice.getName());
        itemBg.setName(getStringForFrag(R.string.dev_set_bg));
        itemBg.setIconImageResource(R.mipmap.ic_devset_bg_kj);
        itemBg.setValue("");
        itemDetect.setName(getStringForFrag(R.string.deployment));
        itemDetect.setIconImageResource(R.mipmap.ic_devset_defence_kj);
        itemDetect.setValue("");
        itemRecord.setName(getStringForFrag(R.string.auto_record));
        itemRecord.setIconImageResource(R.mipmap.ic_devset_record_kj);
        itemRecord.setValue("");

        itemTimeZone = new CustomTableItem(getActivity(), 0);
        itemLanguage = new CustomTableItem(getActivity(), 0);
        itemSDCard = new CustomTableItem(getActivity(), 0);
        itemRestore = new CustomTableItem(getActivity(), 0);
        itemRestart = new CustomTableItem(getActivity(), 0);
        itemSystem = new CustomTableItem(getActivity(), 0);
        itemTimeZone.setName(getStringForFrag(R.string.time_zone));
        itemTimeZone.setIconImageResource(R.mipmap.ic_devset_timezone_kj);
        itemLanguage.setName(getStringForFrag(R.string.dev_language));
        itemLanguage.setIconImageResource(R.mipmap.ic_devset_language_kj);
        itemSDCard.setName(getStringForFrag(R.string.sdcard));
        itemSDCard.setIconImageResource(R.mipmap.ic_devset_sd_kj);
        itemRestore.setName(getStringForFrag(R.string.restore_factory));
        itemRestore.setIconImageResource(R.mipmap.ic_devset_restore_kj);
        itemRestart.setName(getStringForFrag(R.string.restart_dev));
        itemRestart.setIconImageResource(R.mipmap.ic_devset_restart_kj);
        itemSystem.setName(getStringForFrag(R.string.dev_sys));
        itemSystem.setIconImageResource(R.mipmap.ic_sys_version);

        // Each table is cleared, filled in display order and then committed. The click indexes
        // used below follow this order, for example index 3 of tb03 is restore factory.
        tb01.clear();
        tb01.addViewItem(new ViewItem(itemName));
        tb01.addViewItem(new ViewItem(itemBg));
        tb01.commit();
        tb02.clear();
        tb02.addViewItem(new ViewItem(itemDetect));
        tb02.addViewItem(new ViewItem(itemRecord));
        tb02.commit();
        tb03.clear();
        tb03.addViewItem(new ViewItem(itemTimeZone));
        tb03.addViewItem(new ViewItem(itemLanguage));
        tb03.addViewItem(new ViewItem(itemSDCard));
        tb03.addViewItem(new ViewItem(itemRestore));
        tb03.addViewItem(new ViewItem(itemRestart));
        tb03.addViewItem(new ViewItem(itemSystem));
        tb03.commit();

        // When offline, every row that needs the device is made unclickable and greyed. The
        // background row stays usable because it only touches local files and the device table.
        if (!isDevOnline) {
            tb01.setClickable(itemName, false);
            tb02.setClickable(itemDetect, false);
            tb02.setClickable(itemRecord, false);
            itemName.setBgEnabled(false);
            itemDetect.setBgEnabled(false);
            itemRecord.setBgEnabled(false);

            tb03.setClickable(itemTimeZone, false);
            tb03.setClickable(itemLanguage, false);
            tb03.setClickable(itemSDCard, false);
            tb03.setClickable(itemRestore, false);
            tb03.setClickable(itemRestart, false);
            tb03.setClickable(itemSystem, false);
            itemSDCard.setBgEnabled(false);
            itemRestore.setBgEnabled(false);
            itemRestart.setBgEnabled(false);
            itemTimeZone.setBgEnabled(false);
            itemLanguage.setBgEnabled(false);
            itemSystem.setBgEnabled(false);
        }

        tb01.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        onClickDevName();
                        break;
                    case 1:
                        PhotoChooseDialog photoDlg = new PhotoChooseDialog();
                        // The picked or taken photo is cropped to 720 by 308 proportions before
                        // the URI comes back.
                        photoDlg.withAspectRatio(720, 308).setOnPhotoListener
                                (new PhotoChooseDialog.OnPhotoListener() {
                                    @Override
                                    public void onTakePhoto(Uri imgUri) {
                                        if (imgUri != null) {
                                            XLog.e(TAG, "$$$$$$$ uri : " + imgUri);
                                            // The content URI is turned into a file path, which
                                            // refreshBg stores as the device's new background.
                                            refreshBg(ImageUtil.uriToFilePath(imgUri, getActivity()));
                                        }
                                    }

                                    @Override
                                    public void onChoosePhoto(Uri imgUri) {
                                        if (imgUri != null) {
                                            XLog.e(TAG, "$$$$$$$ uri : " + imgUri);
                                            refreshBg(ImageUtil.uriToFilePath(imgUri, getActivity()));
                                        }
                                    }

                                    @Override
                                    public void onRestore() {
                                        // Restoring deletes this device's background file and
                                        // stores an empty path, which refreshBg saves as "no
                                        // custom background".
                                        File bgFile = new File(bgFilePathKj);
                                        if (bgFile.exists()) {
                                            bgFile.delete();
                                        }
                                        refreshBg("");
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                        photoDlg.show(getSupportFragmentManager(), "__photo_dlg__");
                        break;
                }
            }
        });

        tb02.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                // A new bundle per tap, so extras from an earlier tap never leak into the next
                // activity.
                Bundle bundle = new Bundle();
                switch (index) {
                    case 0:
                        // The detect editor opens only after the device's detection schedule has
                        // been parsed. key_is_detect true sends the DetectInfo and the device
                        // type.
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
                    case 1:
                        if (recordTime != null) {
                            // The record editor reuses DetectSetAty and the same key_detect_info
                            // key, with key_is_detect false and a RecordTime in place of
                            // DetectInfo.
                            bundle.putBoolean("key_is_detect", false);
                            bundle.putString("key_dev_id", mDevice.getDevId());
                            bundle.putParcelable("key_detect_info", recordTime);
                            gotoActivityForResult(DetectSetAty.class, REQUEST_CODE_RECORD, bundle);
                        } else {
                            showToast(getString(R.string.tips_data_get_failed, getString(R.string.auto_record)));
                        }
                        break;
                }
            }
        });

        tb03.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                Bundle bundle = new Bundle();
                switch (index) {
                    case 0:
                        bundle.putString("key_dev_id", mDevice.getDevId());
                        // curTimeZone is passed as is, so it is null if the time zone reply has
                        // not arrived yet.
                        bundle.putParcelable("key_time_zone", curTimeZone);
                        gotoActivityForResult(TimeZoneAty.class, REQUEST_CODE_TIMEZONE, bundle);
                        break;
                    case 1:
                        ChooseDialog<DevLanguage> dialog = new ChooseDialog<>();
                        dialog.setTitle(getStringForFrag(R.string.choose_language))
                                .setListDatas(mLanguageList)
                                .setChoosedItem(devLanguage)
                                .setOnItemChooseListener(new ChooseDialog.OnItemChooseListener<DevLanguage>() {
                                    @Override
                                    public void onItemChoose(int position, DevLanguage data) {
                                        // The choice is sent to the device and shown in the row at
                                        // once, without waiting for the device to confirm it.
                                        devLanguage = data;
                                        setDevLanguage();
                                        itemLanguage.setValue(devLanguage.getName());
                                    }
                                }).show(getSupportFragmentManager(), "__LANGUAGE_DLG__");
                        break;
                    case 2:
                        bundle.putString("key_dev_id", mDevice.getDevId());
                        gotoActivity(SDCardAty.class, bundle);
                        break;
                    case 3:
                        TwoButtonDialog resetDialog = new TwoButtonDialog();
                        resetDialog.setMessage(getStringForFrag(R.string.need_restore_factory))
                                .setOkStr(getStringForFrag(R.string.str_ok))
                                .setCancelStr(getStringForFrag(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // false selects a factory restore; the reboot dialog below
                                        // passes true for the same call.
                                        executeRebootReset(false);
                                    }
                                })
                                .show(getSupportFragmentManager(), "__RESET_DLG__");
                        break;
                    case 4:
                        TwoButtonDialog rebootDialog = new TwoButtonDialog();
                        rebootDialog.setMessage(getStringForFrag(R.string.need_restart_dev))
                                .setOkStr(getStringForFrag(R.string.str_ok))
                                .setCancelStr(getStringForFrag(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        executeRebootReset(true);
                                    }
                                })
                                .show(getSupportFragmentManager(), "__REBOOT_DLG__");
                        break;
                    case 5:
                        // Does nothing until both the device's system info and the server's answer
                        // are present. It repeats the check from checkVersion: an empty URL or a
                        // server version not greater than the device's shows "latest", and
                        // otherwise the update dialog is offered again.
                        if (mSysVersion != null && mSysInfo != null) {
                            if (StringUtils.isEmpty(mSysVersion.getUrl())
                                    || mSysVersion.getVer().compareTo(mSysInfo.getVersion()) <= 0) {
                                showToast(R.string.version_latest);
                            } else {
                                mHandler.sendEmptyMessage(MSG_UPDATE_SYSINFO);
                            }
                        }
                        break;
                }
            }
        });
        // Created after the click listeners but before the requests below, because onGetSetResult
        // posts to this handler as soon as replies come in.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_DETECT:
                        onDetectChanged();
                        break;
                    case MSG_UPDATE_AUTO_RECORD:
                        onAutoRecordChanged();
                        break;
                    case MSG_UPDATE_NAME:
                        onDevNameChanged();
                        break;
                    case MSG_UPDATE_TIME_ZONE:
                        if (curTimeZone != null) {
                            itemTimeZone.setValue(curTimeZone.getCity());
                        }
                        break;
                    case MSG_UPDATE_LANGUAGE:
                        if (devLanguage != null) {
                            itemLanguage.setValue(devLanguage.getName());
                        }
                        break;
                    case MSG_UPDATE_SYSINFO:
                        // The system row gets an error icon as a marker that an update is
                        // available, and the user is asked whether to install it.
                        itemSystem.setImgValue(R.mipmap.ic_status_err);
                        TwoButtonDialog updateDialog = new TwoButtonDialog();
                        updateDialog.setMessage(getStringForFrag(R.string.tips_version))
                                .setOkStr(getStringForFrag(R.string.str_ok))
                                .setCancelStr(getStringForFrag(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        executeUpdate();
                                    }
                                })
                                .show(getSupportFragmentManager(), "__UPDATE_DLG__");
                        break;
                    case MSG_UPDATE_VERSION:
                        // mSysInfo is always assigned before onGetSetResult sends this message, so
                        // it is not null here.
                        itemSystem
                                .setValue(getStringForFrag(R.string.version_info)
                                        + mSysInfo.getVersion());
                        break;
                    case MSG_UPDATE_SUCCESS:
                        // Sent by onDevStatusChange when the connection drops during an update.
                        // The loading dialog is closed and a dialog that can't be dismissed by
                        // back or outside touch leaves the screen only through its OK button.
                        hideLoadDialog();

                        SingleButtonDialog dlg = new SingleButtonDialog();
                        dlg.setMsg(getStringForFrag(R.string.update_success));
                        dlg.setCancelable(false);
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Guarded because getActivity() returns null once the fragment
                                    // is detached.
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dlg.show(getSupportFragmentManager(), "__UPDATE_OK_DLG__");
                        break;
                }
            }
        };

        // asked only now: the replies come on the device's thread and go through mHandler
        if (isDevOnline) {
            getDetect();
            getAutoRecord();
            getDevName();
            getDevLanguage();
            getDevTimeZone();
            getDevSys();
        }
    }

    private void refreshBg(String filePath) {
        // Deletes the current background file and then stores the new path in the device table and
        // in mDevice. The posted event lets other screens redraw the background. An empty filePath
        // means the default background.
        File origBg = new File(mDevice.getBgPath());
        if (origBg != null && origBg.exists()) {
            origBg.delete();
        }
        TbDevice.getInstance().updateBgPath(mDevice.getDevId(), filePath);
        mDevice.setBgPath(filePath);
        postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_UPDATE_BG, mDevice);
    }

    private void onClickDevName() {
        // 修改
        InputDialog dialog = new InputDialog();
        dialog.setOkStr(getStringForFrag(R.string.str_ok)).
                setCancelStr(getStringForFrag(R.string.str_cancel));
        dialog.setNoTitle().setHint(getStringForFrag(R.string.dev_name));
        dialog.setShowEt(true);
        dialog.setMaxLength(22);
        dialog.setContent(itemName.getValue());
        dialog.setOnEditClick(new InputDialog.OnEditClickListener() {
            @Override
            public void onResult(String str) {
                // Only a different name is applied. It is sent to the device, set on mDevice, and
                // then onDevNameChanged writes it to the tables and notifies other screens, all
                // without waiting for a device reply.
                if (!mDevice.getName().equals(str)) {
                    setDevName(str);
                    mDevice.setName(str);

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
     * Turns the detection schedule into the row text. 22:00 to 06:00 and 00:00 to 23:00 show named
     * presets, and any other window is shown through getFormatTimeStr. For example, 21:30 to 06:00
     * falls through to the formatted string. A schedule that is off, or no schedule, shows "not
     * open".
     */
    private void onDetectChanged() {
        if (detectInfo != null) {
            if (detectInfo.isOn()) {
                int start_hour = detectInfo.getStart_hour();
                int close_hour = detectInfo.getClose_hour();
                int start_min = detectInfo.getStart_mins();
                int close_min = detectInfo.getClose_mins();
                if (start_hour == 22
                        && close_hour == 6
                        && start_min == 00
                        && close_min == 00) {
                    itemDetect.setValue(getStringForFrag(R.string.has_been_open_one));
                } else if (start_hour == 00
                        && close_hour == 23
                        && start_min == 00
                        && close_min == 00) {
                    itemDetect.setValue(getStringForFrag(R.string.has_been_open_one_two));
                } else {
                    itemDetect.setValue(detectInfo.getFormatTimeStr());
                }
            } else {
                itemDetect.setValue(getStringForFrag(R.string.not_been_open));
            }
        } else {
            itemDetect.setValue(getStringForFrag(R.string.not_been_open));
        }
    }

    /**
     * Same text rules as onDetectChanged, applied to the recording schedule and the record row.
     */
    private void onAutoRecordChanged() {
        if (recordTime != null) {
            if (recordTime.isOn()) {
                int start_hour = recordTime.getStart_hour();
                int close_hour = recordTime.getClose_hour();
                int start_min = recordTime.getStart_mins();
                int close_min = recordTime.getClose_mins();
                if (start_hour == 22 && close_hour == 6
                        && start_min == 00 && close_min == 00) {
                    itemRecord.setValue(getStringForFrag(R.string.has_been_open_one));
                } else if (start_hour == 00 && close_hour == 23
                        && start_min == 00 && close_min == 00) {
                    itemRecord.setValue(getStringForFrag(R.string.has_been_open_one_two));
                } else {
                    itemRecord.setValue(recordTime.getFormatTimeStr());
                }
            } else {
                itemRecord.setValue(getStringForFrag(R.string.not_been_open));
            }
        } else {
            itemRecord.setValue(getStringForFrag(R.string.not_been_open));
        }
    }

    /**
     * Called from the name dialog and from the handler when the device reports a different name.
     * It updates the row, renames the device in the device, picture/video and record tables, then
     * posts an event so the main page shows the new name.
     */
    private void onDevNameChanged() {
        itemName.setValue(mDevice.getName());
        // update db info
        TbDevice.getInstance().updateDevName(mDevice.getDevId(), mDevice.getName());
        TbPicVideo.getInstance().updateDevName(mDevice.getDevId(), mDevice.getName());
        TbRecord.getInstance().updateDevName(mDevice.getDevId(), mDevice.getName());
        // update main page ui
        postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME, mDevice);
    }

    @Override
    public void onGetSetResult(String devId, int type, String result) {
        // P2PMgr is shared, so replies for other devices and empty results are dropped. Parsing
        // runs on the calling thread; only the row updates go through mHandler to the main thread.
        // The case numbers are reply type codes, one per setting.
        if (mDevice != null && mDevice.getDevId().equals(devId) && !StringUtils.isEmpty(result)) {
            switch (type) {
                case 787:
                    // Posted even when parsing gives null; onAutoRecordChanged then shows "not
                    // open". The detect reply below works the same way.
                    recordTime = JSON.parseObject(result, RecordTime.class);
                    mHandler.sendEmptyMessage(MSG_UPDATE_AUTO_RECORD);
                    break;
                case 2137:
                    OsdInfo osdInfo = JSON.parseObject(result, OsdInfo.class);
                    if (osdInfo != null) {
                        // The name is only replaced when it differs, which avoids database writes
                        // and events for an unchanged name.
                        if (!mDevice.getName().equals(osdInfo.getChannel_name_text())) {
                            mDevice.setName(osdInfo.getChannel_name_text());
                            mHandler.sendEmptyMessage(MSG_UPDATE_NAME);
                        }
                    }
                    break;
                case 2179:
                    detectInfo = JSON.parseObject(result, DetectInfo.class);
                    mHandler.sendEmptyMessage(MSG_UPDATE_DETECT);
                    break;
                case 929:
                    // Time zone and system info are parsed with JSONUtil and only posted when not
                    // null. The other settings use fastjson and are posted whatever the result.
                    curTimeZone = JSONUtil.fromJson(result, DevTimeZone.class);
                    if (curTimeZone != null) {
                        mHandler.sendEmptyMessage(MSG_UPDATE_TIME_ZONE);
                    }
                    break;
                case 2131:
                    // A null result here leaves the language row unchanged, because the handler
                    // checks devLanguage before showing it.
                    devLanguage = JSON.parseObject(result, DevLanguage.class);
                    mHandler.sendEmptyMessage(MSG_UPDATE_LANGUAGE);
                    break;
                case 2177:
                    mSysInfo = JSONUtil.fromJson(result, SysInfo.class);
                    if (mSysInfo != null) {
                        mHandler.sendEmptyMessage(MSG_UPDATE_VERSION);
                        // Every system info reply starts a new version request, after the version
                        // text has been queued for display.
                        checkVersion();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detect and record editors count only when they return RESULT_OK with data. A missing
        // parcelable leaves the old value in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_DETECT) {
                // 布防
                DetectInfo detect =
                        data.getParcelableExtra("key_detect_info");
                if (detect != null) {
                    detectInfo = detect;
                    onDetectChanged();
                }
            } else if (requestCode == REQUEST_CODE_RECORD) {
                // 录像
                RecordTime record =
                        data.getParcelableExtra("key_detect_info");
                if (record != null) {
                    recordTime = record;
                    onAutoRecordChanged();
                }
            }
        }

        if (REQUEST_CODE_TIMEZONE == requestCode && resultCode == Activity.RESULT_OK) {
            // The new time zone is read back from the device rather than from the result intent;
            // the reply fills curTimeZone in onGetSetResult.
            getDevTimeZone();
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

    @Override
    protected void onXEventRecv(EdwinEvent<?> event) {
        super.onXEventRecv(event);
        XLog.e(TAG, "receive event : " + event.getEventCode());
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD:
                // Keeps mDevice's password in step when it is changed on another screen. Events
                // that carry no device are ignored.
                EdwinDevice pwdDev = (EdwinDevice) event.getData();
                if (pwdDev != null) {
                    mDevice.setDevPwd(pwdDev.getDevPwd());
                }
                break;
        }
    }

    private void checkVersion() {
        // A new OkHttp client and Retrofit instance are built for each check. They use 5 second
        // connect, read and write timeouts, and BASIC logging of request and response lines.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i("RetrofitLog", "retrofitBack = " + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://update.vendor.example:8080/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
        TestApi testApi = retrofit.create(TestApi.class);
        // The device id is passed for the first two parameters, followed by the device's version,
        // model, odm and language from mSysInfo.
        Call<SysVersion> call =
                testApi.checkVersion(mDevice.getDevId(), mDevice.getDevId(), mSysInfo.getVersion(), mSysInfo.getModel(),
                        mSysInfo.getOdm(), mSysInfo.getLanguage());
        mVersionCall = call;
        Log.w(TAG, "normalGet call :");
        // Runs asynchronously. The result only stores mSysVersion and, when warranted, queues the
        // update dialog through mHandler.
        call.enqueue(new retrofit2.Callback<SysVersion>() {
            @Override
            public void onResponse(Call<SysVersion> call, Response<SysVersion> response) {
                Log.i(TAG, "normalGet:" + String.valueOf(response.body()));
                // Stored even when no update is offered, so a later tap on the system row can
                // repeat the comparison.
                mSysVersion = response.body();
                if (mSysVersion != null) {
                    // Same rule as the system row: the update is offered only with a non-empty URL
                    // and a server version greater than the device's as a string.
                    if (!StringUtils.isEmpty(mSysVersion.getUrl())
                            && mSysVersion.getVer().compareTo(mSysInfo.getVersion()) > 0) {
                        mHandler.sendEmptyMessage(MSG_UPDATE_SYSINFO);
                    }
                }
            }

            @Override
            public void onFailure(Call<SysVersion> call, Throwable t) {
                // Failures are only logged. mSysVersion keeps its previous value, so while it is
                // null a tap on the system row does nothing.
                Log.e(TAG, "onFailure:" + t.toString());
            }
        });
    }

    /**
     * 获取设备名称
     */
    private void getDevName() {
        ApiMgr.getDevName(mDevice.getDevId());
    }

    /**
     * 设置设备名称
     */
    private void setDevName(String name) {
        ApiMgr.setDevName(mDevice.getDevId(), name);
    }

    /**
     * 获取录像计划时间
     */
    private void getAutoRecord() {
        ApiMgr.getAutoRecord(mDevice.getDevId());
    }

    /**
     * 获取移动侦测时间
     */
    private void getDetect() {
        ApiMgr.getDetect(mDevice.getDevId(), true);
    }

    /**
     * The reply is handled in onGetSetResult, which fills curTimeZone and updates the row.
     */
    private void getDevTimeZone() {
        ApiMgr.getDevTimeZone(mDevice.getDevId());
    }

    private void getDevSys() {
        // The reply fills mSysInfo, shows the version and starts checkVersion.
        ApiMgr.getDevSys(mDevice.getDevId());
    }

    private void getDevLanguage() {
        // The reply replaces devLanguage and updates the language row.
        ApiMgr.getDevLanguage(mDevice.getDevId());
    }

    private void setDevLanguage() {
        // Sends the current devLanguage field, so callers assign it before calling.
        ApiMgr.setDevLanguage(mDevice.getDevId(), devLanguage);
    }

    private void executeRebootReset(boolean isReboot) {
        // The command is sent first, then a loading dialog with a 5000 ms timeout is shown. On
        // timeout the activity is closed, whether or not the device has come back.
        ApiMgr.rebootReset(mDevice.getDevId(), isReboot, devLanguage);
        showLoadDialog(isReboot ? R.string.rebooting : R.string.restoring,
                new EdwinTimeoutCallback(5000) {
                    @Override
                    public void onTimeOut() {
                        hideLoadDialog();
                        getActivity().finish();
                    }
                }, null);
    }

    private void executeUpdate() {
        // The server's version info is sent to the device, and isUpdating is then raised so a
        // disconnect counts as success. The timeout is 3 * 60 * 1000 = 180000 ms, three minutes.
        // If no disconnect comes in that time, the flags are cleared and the loading dialog closes
        // without a success message.
        ApiMgr.updateDevSys(mDevice.getDevId(), mSysVersion);
        isUpdating = true;
        showLoadDialog(R.string.downloading,
                new EdwinTimeoutCallback(3 * 60 * 1000) {
                    @Override
                    public void onTimeOut() {
                        disconnectInUpdate = false;
                        isUpdating = false;
                        hideLoadDialog();
                    }
                }, null);
    }

    @Override
    public void onDevStatusChange(String devId, int type, int status) {
        // Only connection status messages for this screen's device are handled.
        if (mDevice == null) return;
        if (type != Constants.PPPPMsgType.PPPP_STATUS) return;
        if (!devId.equals(mDevice.getDevId())) return;

        // the device drops its connection while installing the update
        switch (status) {
            case Constants.DeviceStatus.PPPP_STATUS_CONNECT_FAILED:
            case Constants.DeviceStatus.PPPP_STATUS_DISCONNECT:
            case Constants.DeviceStatus.PPPP_STATUS_DEVICE_NOT_ON_LINE:
                // Any of these three statuses during an update counts as a finished install.
                // Clearing isUpdating at once makes sure later status changes don't send a second
                // success message.
                if (isUpdating) {
                    isUpdating = false;
                    disconnectInUpdate = true;
                    mHandler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
                }
                break;
        }
    }
}
