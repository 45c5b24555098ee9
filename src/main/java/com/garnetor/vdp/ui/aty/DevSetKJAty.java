/*
 * Hosts two settings pages in a ViewPager with matching tabs, all driven by the launch intent's
 * extras. The only check made before showing them is that key_dev_info holds a device; everything
 * else, including key_dev_online, is left for the pages to read.
 */
package com.garnetor.vdp.ui.aty;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.DevSetKJPageAdapter;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.bean.EdwinDevice;

/**
 * 设备设置页面：两页（设备设置、433子设备），由设备列表打开，
 * 带 key_dev_info（EdwinDevice）和 key_dev_online（boolean），两页从同一个Bundle取参数
 */
public class DevSetKJAty extends BaseVdpSwipeAty {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_dev_set)
    TabLayout tabDevSet;
    @BindView(R.id.vp_dev_set)
    ViewPager vpDevSet;
    @BindView(R.id.ly_all)
    View lyAll;

    private DevSetKJPageAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_dev_set_kj;
    }

    @Override
    protected boolean initPrepareData() {
        // Without the device the pages have nothing to show, so the error page is shown instead.
        EdwinDevice device = null;
        if (null != fromIntent) {
            device = fromIntent.getParcelableExtra("key_dev_info");
        }
        return device != null;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        tvTitle.setText(R.string.dev_settings);
    }

    @Override
    protected void initViewsAndEvents() {
        // The whole extras Bundle is handed over unchanged, so any extra the pages need must
        // already be on the launching intent. The device was only checked for presence and is not
        // passed on separately.
        mAdapter = new DevSetKJPageAdapter(getSupportFragmentManager(), fromIntent.getExtras());
        vpDevSet.setAdapter(mAdapter);
        // Called after setAdapter, so the tabs are built from the adapter's pages and follow the
        // pager's swipes.
        tabDevSet.setupWithViewPager(vpDevSet);
    }

    @Override
    protected void onClickView(View v) {

    }
}
