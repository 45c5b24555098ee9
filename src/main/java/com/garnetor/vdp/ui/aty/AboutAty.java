/*
 * Fills two text views once: the app name string and the version name reported by AppDevice. The
 * screen has no clickable views, and getVaryTargetView hands no view to the base class.
 */
package com.garnetor.vdp.ui.aty;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.utils.AppDevice;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpSwipeAty;

/**
 * 关于页面：应用名称和版本号
 */
public class AboutAty extends BaseVdpSwipeAty {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_app_name)
    TextView tvAppName;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_about;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        // Uses the shared toolbar setup of the base class with this layout's toolbar.
        initCommonToorBar(toolbar);
    }

    @Override
    protected void onClickView(View v) {

    }

    @Override
    protected void initViewsAndEvents() {
        tvAppName.setText(R.string.app_name);
        // about_version takes the version name as its single format argument.
        tvVersion.setText(getString(R.string.about_version, AppDevice.getVersionName()));
    }
}
