/*
 * Hosts the four home pages in a pager that only the tab bar can switch, and exposes whether the
 * main screen is alive through a static flag. initViewsAndEvents sets up the pager and tabs, then
 * raises the flag and clears the start-up marker in SystemValue. onDestroy lowers the flag before
 * the rest of teardown.
 */
package com.garnetor.vdp.ui.aty;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.BindView;

import com.garnetor.framework.widget.XViewPager;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.HomePageAdapter;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.constants.SystemValue;

/**
 * 主界面：设备、记录、消息、设置四个页面，底部标签切换
 */
public class MainActivity extends BaseVdpAty {

    /**
     * True from initViewsAndEvents until onDestroy; read by the receivers and BaseCallAty from
     * other threads.
     */
    private static volatile boolean ready = false;

    @BindView(R.id.vp_main)
    XViewPager mViewPager;
    @BindView(R.id.tab_main)
    TabLayout mTabLayout;

    private HomePageAdapter mAdapter;

    /**
     * 主界面是否已存在
     */
    public static boolean isReady() {
        return ready;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_main;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        // 每个页面有自己的Toolbar
    }

    @Override
    protected void initViewsAndEvents() {
        // The activity's intent extras are passed to HomePageAdapter unchanged.
        mAdapter = new HomePageAdapter(getSupportFragmentManager(), getIntent().getExtras());
        mViewPager.setAdapter(mAdapter);
        // 四个页面都保持存在，切换时不重建
        mViewPager.setOffscreenPageLimit(3);
        // 只通过标签切换，避免与页面内的滑动冲突
        mViewPager.setEnableScroll(false);
        // Linking the tabs after the adapter is set lets the tab bar take its tabs from the
        // adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);

        // The flag goes up only after the pager and tabs are wired, so a reader that sees true
        // finds the screen set up.
        ready = true;
        // 启动完成，之后的推送来电正常处理
        SystemValue.appIsStarting = false;
    }

    @Override
    protected void onClickView(View v) {
    }

    @Override
    protected void onDestroy() {
        // Lowered before super.onDestroy, so other threads stop treating the screen as present as
        // early as possible.
        ready = false;
        super.onDestroy();
    }
}
