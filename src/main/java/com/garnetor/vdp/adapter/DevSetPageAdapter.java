/*
 * Supplies the three pages of the device settings pager. getItem builds a new DevSet1Frag,
 * DevSet2Frag or DevSet3Frag for index 0, 1 or 2, and gives each the activity's Bundle as its
 * arguments when one was passed in. getPageTitle reads the matching string, and getCount takes the
 * page count from the title array, so titles and getItem cases must stay in step.
 */
package com.garnetor.vdp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;
import com.garnetor.vdp.ui.frag.DevSet1Frag;
import com.garnetor.vdp.ui.frag.DevSet2Frag;
import com.garnetor.vdp.ui.frag.DevSet3Frag;

//设备设置页面适配器
public class DevSetPageAdapter extends FragmentPagerAdapter {

    /**
     * Read once per adapter from the app-wide context. Its length fixes the page count, so a
     * fourth title with no matching case would make getItem return null for index 3.
     */
    String[] title = new String[]{BaseApp.context().getString(R.string.tab_dev_set_1), BaseApp.context().getString(R.string.tab_dev_set_2), BaseApp.context().getString(R.string.tab_dev_set_3)};

    private DevSet1Frag devSet1Frag;
    private DevSet2Frag devSet2Frag;
    private DevSet3Frag devSet3Frag;
    /**
     * The same Bundle object is handed to every page as its arguments; it may be null, in which
     * case the pages get none.
     */
    private Bundle atyBundle;

    public DevSetPageAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        atyBundle = bundle;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                //第一页
                devSet1Frag = new DevSet1Frag();
                if (null != atyBundle) {
                    devSet1Frag.setArguments(atyBundle);
                }
                fragment = devSet1Frag;
                break;
            case 1:
                //第二页
                devSet2Frag = new DevSet2Frag();
                if (null != atyBundle) {
                    devSet2Frag.setArguments(atyBundle);
                }
                fragment = devSet2Frag;
                break;
            case 2:
                //第三页
                devSet3Frag = new DevSet3Frag();
                if (null != atyBundle) {
                    devSet3Frag.setArguments(atyBundle);
                }
                fragment = devSet3Frag;
                break;
            // Any index outside 0 to 2 returns null.
            default:
                break;
        }
        return fragment;

    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        return title[index];
    }

}
