/*
 * Keeps the on-screen sub-device list in step with the TbSubDevice rows for mDevice. The fragment
 * is registered with P2PMgr from onCreate to onDestroy. Replies reach onGetSetResult off the main
 * thread, so it writes the database first and then posts a message to mHandler, which updates the
 * UI. Matching relies on the static SystemValue.is433Matching flag: startMatch sets it, and a
 * final result, the timeout, a cancel or onDestroy clears it. A match reply is acted on only while
 * the flag is set.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garnetor.framework.base.BaseXAdapter;
import com.garnetor.framework.interf.DlgCancelCallback;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.SubDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbSubDevice;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.dlg.ChooseDialog;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;
import com.garnetor.vdp.utils.IdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 433子设备：列出已保存的子设备，向设备查询其列表(回复2149)，对码添加新的子设备
 * (对码期间SystemValue.is433Matching为true，结果见Constants.SetResVal)，删除子设备
 */
public class DevSet3Frag extends BaseDevSetFrag implements P2PMgr.GetSetCallback {

    /**
     * Message codes for mHandler. MSG_MATCH_RESULT carries the device's result code in arg1.
     */
    private final static int MSG_REFRESH_LIST = 0;
    private final static int MSG_MATCH_RESULT = 1;

    /** 对码等待设备结果的最长时间 */
    private final static int MATCH_TIMEOUT = 60 * 1000;

    @BindView(R.id.list_sub_dev)
    ListView listSubDev;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.btn_add)
    Button btnAdd;

    /**
     * This is the same list object the adapter shows, so refreshList refills it in place instead
     * of replacing it.
     */
    private List<SubDevice> mSubList = new ArrayList<>();
    private SubDevAdapter mAdapter;
    /** replies come on the device's thread from onCreate on, so this exists from the start */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    refreshList();
                    break;
                case MSG_MATCH_RESULT:
                    onMatchResult(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dev_set_3;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so a reply can arrive early; refreshList guards
        // against that.
        P2PMgr.addGetSetCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P2PMgr.removeGetSetCallback(this);
        // Clears the static flag so it does not stay set after leaving this page during a match.
        SystemValue.is433Matching = false;
    }

    @Override
    protected void initViewsAndEvents() {
        mAdapter = new SubDevAdapter(getActivity(), mSubList);
        listSubDev.setAdapter(mAdapter);
        listSubDev.setEmptyView(tvEmpty);
        // Adding needs the device online, and the button's state is set only here, at view setup.
        btnAdd.setEnabled(isDevOnline);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAdd();
            }
        });
        // Shows the stored rows right away, before the device answers lazyLoad's request.
        refreshList();
    }

    /**
     * 本页显示时向设备查询子设备列表
     */
    @Override
    protected void lazyLoad() {
        // Offline devices are not asked, so the page then shows only the stored rows.
        if (isDevOnline) {
            ApiMgr.get433List(mDevice.getDevId());
        }
    }

    private void refreshList() {
        if (mAdapter == null) {
            // no view yet: initViewsAndEvents reads the list
            return;
        }
        mSubList.clear();
        mSubList.addAll(TbSubDevice.getInstance().getAllDevices(mDevice.getDevId()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 选择子设备类型后开始对码
     */
    private void onClickAdd() {
        // The array order must follow the type constants: item i becomes type REMOTE_CONTROL + i,
        // and bindingData maps back the same way.
        final List<String> types = Arrays.asList(getResources().getStringArray(R.array.sub_dev_types));
        new ChooseDialog<String>()
                .setTitle(getStringForFrag(R.string.sub_dev_choose_type))
                .setListDatas(types)
                .setOnItemChooseListener(new ChooseDialog.OnItemChooseListener<String>() {
                    @Override
                    public void onItemChoose(int position, String data) {
                        startMatch(Constants.SubDevType.REMOTE_CONTROL + position);
                    }
                }).show(getSupportFragmentManager(), "__SUB_TYPE_DLG__");
    }

    private void startMatch(int subType) {
        // The flag is set before the request goes out, so a fast reply is not dropped by
        // onGetSetResult's check.
        SystemValue.is433Matching = true;
        ApiMgr.match433(mDevice.getDevId(), subType);
        // Timeout and cancel both clear the flag, so a reply arriving after either one shows
        // nothing.
        showLoadDialog(R.string.sub_dev_matching, new EdwinTimeoutCallback(MATCH_TIMEOUT) {
            @Override
            public void onTimeOut() {
                SystemValue.is433Matching = false;
                hideLoadDialog();
                showToast(R.string.sub_dev_match_timeout);
            }
        }, new DlgCancelCallback() {
            @Override
            public void onCancel() {
                SystemValue.is433Matching = false;
            }
        });
    }

    /**
     * Closes the waiting dialog and maps the device result to a message. Any code other than the
     * three known ones shows the timeout text.
     */
    private void onMatchResult(int result) {
        hideLoadDialog();
        switch (result) {
            case Constants.SetResVal.RES_OK:
                showToast(R.string.sub_dev_match_ok);
                break;
            case Constants.SetResVal.RES_CFG_433_MAX:
                showToast(R.string.sub_dev_match_max);
                break;
            case Constants.SetResVal.RES_CFG_433_EXISTS:
                showToast(R.string.sub_dev_match_exists);
                break;
            default:
                showToast(R.string.sub_dev_match_timeout);
                break;
        }
    }

    private void onClickDelete(final SubDevice subDev) {
        new TwoButtonDialog()
                .setMessage(getString(R.string.sub_dev_need_delete, subDev.getName()))
                .setOkStr(getStringForFrag(R.string.str_ok))
                .setCancelStr(getStringForFrag(R.string.str_cancel))
                .setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The deletion is sent to the device and removed locally at once, without
                        // waiting for a reply. A later 2149 list from the device still replaces
                        // the stored rows.
                        ApiMgr.del433(mDevice.getDevId(), subDev.getId());
                        TbSubDevice.getInstance().deleteDeviceById(subDev.getId(), mDevice.getDevId());
                        refreshList();
                    }
                }).show(getSupportFragmentManager(), "__DEL_SUB_DLG__");
    }

    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Ignores replies for other devices, replies once mDevice is null, and replies without
        // data.
        if (mDevice == null || !IdUtil.isSameId(mDevice.getDevId(), did) || StringUtils.isEmpty(msgData)) {
            return;
        }
        switch (msgType) {
            case 2147: {
                // 对码结果，等待中(3)时继续等
                JSONObject res = JSON.parseObject(msgData);
                int result = res.getIntValue("result");
                // The flag is checked and cleared on the reply thread, so only the first final
                // result is posted. Later results, and any after a timeout or cancel, are dropped.
                if (result != Constants.SetResVal.RES_CFG_433_WAITING && SystemValue.is433Matching) {
                    SystemValue.is433Matching = false;
                    mHandler.obtainMessage(MSG_MATCH_RESULT, result, 0).sendToTarget();
                }
                break;
            }
            case 2149: {
                // 设备的子设备列表，以它为准保存
                List<SubDevice> list = JSON.parseObject(msgData, new TypeReference<List<SubDevice>>() {
                });
                // An empty or missing list removes every stored row under this device.
                if (list == null || list.isEmpty()) {
                    TbSubDevice.getInstance().deleteDeviceByPid(mDevice.getDevId());
                } else {
                    // Each row is tagged with this device's id as pid before syncDevices stores
                    // the list under it.
                    for (SubDevice dev : list) {
                        dev.setPid(mDevice.getDevId());
                    }
                    TbSubDevice.getInstance().syncDevices(mDevice.getDevId(), list);
                }
                // The refresh is posted rather than run here because this callback is not on the
                // main thread.
                mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                break;
            }
        }
    }

    /**
     * Row adapter over mSubList. Each row shows the name, the type label and a delete icon that
     * opens the confirmation dialog.
     */
    private class SubDevAdapter extends BaseXAdapter<SubDevice> {

        SubDevAdapter(Context context, List<SubDevice> datas) {
            super(context, datas);
        }

        @Override
        protected ViewHolder<SubDevice> newItemView() {
            return new ViewHolder<SubDevice>() {
                TextView tvName;
                TextView tvType;
                ImageView ivDelete;

                @Override
                public int inflateViewId() {
                    return R.layout.item_sub_device;
                }

                @Override
                public void initBind(View rootView) {
                    tvName = rootView.findViewById(R.id.tv_name);
                    tvType = rootView.findViewById(R.id.tv_type);
                    ivDelete = rootView.findViewById(R.id.iv_delete);
                }

                @Override
                public void bindingData(View rootView, final SubDevice data) {
                    tvName.setText(data.getName());
                    String[] types = getResources().getStringArray(R.array.sub_dev_types);
                    int typeIdx = data.getType() - Constants.SubDevType.REMOTE_CONTROL;
                    // Types outside the array show blank: a type below REMOTE_CONTROL gives a
                    // negative index, and one past the last entry gives an index >= length.
                    tvType.setText(typeIdx >= 0 && typeIdx < types.length ? types[typeIdx] : "");
                    // Delete works only while the device is online. Rows pick up a change in that
                    // state only when they are bound again.
                    ivDelete.setEnabled(isDevOnline);
                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickDelete(data);
                        }
                    });
                }
            };
        }
    }
}
