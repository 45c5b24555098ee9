/*
 * Changes a device's login password over P2P and, once the device accepts, records it locally and
 * tells the rest of the app. The OK button checks the new and confirm fields, keeps the new
 * password in mNewPwd, shows a 10-second loading dialog and sends setUserPwd. onGetSetResult runs
 * on the P2P thread: it takes only the set-user reply for this device, reads its result code and
 * passes it to onModifyResult on the UI thread. onDestroy unregisters the callback.
 */
package com.garnetor.vdp.ui.aty;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.framework.widget.XEditText;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.utils.IdUtil;

/**
 * 修改设备密码：设备确认后保存到数据库，并发出160事件让P2PMgr用新密码重连
 */
public class ModifyPwdAty extends BaseVdpAty implements P2PMgr.GetSetCallback {

    /**
     * Reply type for the set-user result. onModifyResult treats RESULT_OK_CODE as success,
     * RESULT_ERR_OLD_PWD as a wrong old password and any other code as failure.
     */
    private static final int MSG_SET_USER_RESULT = 2141;
    private static final int RESULT_OK_CODE = 0;
    private static final int RESULT_ERR_OLD_PWD = -2;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ly_all)
    LinearLayout lyAll;
    @BindView(R.id.et_old_pwd)
    XEditText etOldPwd;
    @BindView(R.id.et_new_pwd)
    XEditText etNewPwd;
    @BindView(R.id.et_confirm_pwd)
    XEditText etConfirmPwd;
    @BindView(R.id.btn_ok)
    Button btnOk;

    private EdwinDevice mDevice;
    /**
     * The password sent with the pending request; stored only when the device accepts it.
     */
    private String mNewPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_modify_pwd;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected boolean initPrepareData() {
        // Returns false without a device; the click and reply handlers read mDevice without a null
        // check.
        mDevice = fromIntent.getParcelableExtra("key_dev_info");
        return mDevice != null;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        tvTitle.setText(R.string.modify_pwd);
    }

    @Override
    protected void initViewsAndEvents() {
        P2PMgr.addGetSetCallback(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        P2PMgr.removeGetSetCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String oldPwd = etOldPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                String confirmPwd = etConfirmPwd.getText().toString();
                // Only the new password must be non-empty; the old one is sent exactly as typed.
                if (StringUtils.isEmpty(newPwd)) {
                    showToast(R.string.tips_pwd_empty);
                    return;
                }
                // The comparison is exact and case-sensitive, so trailing spaces count as a
                // mismatch.
                if (!newPwd.equals(confirmPwd)) {
                    showToast(R.string.tips_pwd_not_same);
                    return;
                }
                // Saved before the request, so the reply handler stores exactly what was sent even
                // if the fields change meanwhile.
                mNewPwd = newPwd;
                // If no matching reply comes within 10000 ms, the dialog closes with the failure
                // toast and nothing is saved.
                showLoadDialog(R.string.str_modifying, new EdwinTimeoutCallback(10000L) {
                    @Override
                    public void onTimeOut() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadDialog();
                                showToast(R.string.tips_modify_pwd_failed);
                            }
                        });
                    }
                }, null);
                // 用户名不变，只改密码
                ApiMgr.setUserPwd(mDevice.getDevId(), mDevice.getDevUser(), oldPwd,
                        mDevice.getDevUser(), newPwd);
                break;
        }
    }

    /**
     * Runs on the P2P library's thread; the result is handled on the UI thread.
     */
    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Replies of another type, for another device or with empty data are dropped and leave the
        // dialog up until the timeout.
        if (msgType != MSG_SET_USER_RESULT || !IdUtil.isSameId(did, mDevice.getDevId())
                || StringUtils.isEmpty(msgData)) {
            return;
        }
        JSONObject json = JSON.parseObject(msgData);
        // A reply with no result field reads as 0 through getIntValue, which is RESULT_OK_CODE.
        final int result = json.getIntValue("result");
        XLog.i(TAG, "set user result: " + result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onModifyResult(result);
            }
        });
    }

    private void onModifyResult(int result) {
        hideLoadDialog();
        if (result == RESULT_OK_CODE) {
            // The database row and the in-memory device are both updated before the event is
            // posted, so listeners receive the device already carrying the new password.
            TbDevice.getInstance().updatePwd(mDevice.getDevId(), mNewPwd);
            mDevice.setDevPwd(mNewPwd);
            // P2PMgr更新密码并重连，设备列表同步更新
            postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD, mDevice);
            showToast(R.string.tips_modify_pwd_success);
            // The screen closes only on success; on either error it stays open so the user can
            // retry.
            finish();
        } else if (result == RESULT_ERR_OLD_PWD) {
            showToast(R.string.tips_old_pwd_wrong);
        } else {
            showToast(R.string.tips_modify_pwd_failed);
        }
    }
}
