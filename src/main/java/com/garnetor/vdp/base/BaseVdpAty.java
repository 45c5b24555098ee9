/*
 * Activity base that binds views with ButterKnife and reports pause and resume to JPush. It also
 * sets up a back-arrow toolbar and requests runtime permissions, first showing a TwoButtonDialog
 * rationale when the system says one is due. Subclasses call initCommonToorBar and
 * requestPermission themselves. The permission result comes back through the activity's
 * onRequestPermissionsResult with the same requestCode.
 */
package com.garnetor.vdp.base;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.garnetor.framework.base.BaseActivity;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

public abstract class BaseVdpAty extends BaseActivity {
    /**
     * Installs the toolbar as the action bar with an empty title. The back arrow calls
     * onBackPressed unless ClickUtil flags the tap as a fast repeat.
     */
    protected void initCommonToorBar(Toolbar _toolbar) {
        _toolbar.setNavigationIcon(R.mipmap.ic_back_kj);
        _toolbar.setTitle("");
        setSupportActionBar(_toolbar);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtil.isFastClick(getActivity(), view)) {
                    onBackPressed();
                }
            }
        });
    }
    @Override
    protected void initBind() {
        // Binds with the activity as target, so @BindView fields resolve against its content view.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        XLog.e(TAG, "---------------------------onResume----------------------");
    }
/*==========================================请求权限==============================================================*/
    /**
     * 请求权限，需要时先弹出说明框
     */
    protected void requestPermission(final String[] permissions, String tipsMsg, final int requestCode) {
        boolean needTipsDlg = false;
        // A null array does nothing: no dialog and no request.
        if (permissions != null) {
            for (String permission : permissions) {
                // One permission needing a rationale is enough to show the dialog for the whole
                // set.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    needTipsDlg = true;
                    break;
                }
            }
            if (needTipsDlg) {//弹出提示框
                TwoButtonDialog tipsDlg = new TwoButtonDialog();
                tipsDlg.setTitle(getString(R.string.permission_title_rationale))
                        .setMessage(tipsMsg)
                        .setOkStr(getString(R.string.str_ok))
                        .setCancelStr(getString(R.string.str_cancel))
                        .setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only OK requests the permissions. Cancel has no listener, so
                                // declining the dialog skips the request and no result callback
                                // follows.
                                ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                            }
                        })
                        .show(getSupportFragmentManager(), "__PERMISSION_DLG__");
            } else {  //申请授权
                // No rationale is due, which includes a first request, so the system prompt is
                // asked for directly.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }
 /*==========================================请求权限==============================================================*/
}
