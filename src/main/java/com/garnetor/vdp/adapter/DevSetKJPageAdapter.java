/*
 * Pager adapter for the device settings screen with two tabs whose titles are read from string
 * resources when the adapter is built. getItem builds a new settings fragment for position 0 or 1
 * and gives it the Bundle that was passed to the constructor. The tab count follows the length of
 * the title array.
 */
package com.garnetor.vdp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;
import com.garnetor.vdp.ui.frag.BaseDevSetFrag;
import com.garnetor.vdp.ui.frag.DevSet1KJFrag;
import com.garnetor.vdp.ui.frag.DevSet3Frag;

public class DevSetKJPageAdapter extends FragmentPagerAdapter {

    // 每一页的Fragment Object
    private DevSet1KJFrag devSet1KJFrag;
    private DevSet3Frag devSet3Frag;

    // 每一页的Fragment titles
    String title[] = new String[]{
            BaseApp.context().getString(R.string.tab_dev_set_2),
            BaseApp.context().getString(R.string.tab_dev_set_3)
    };

    /**
     * The same Bundle object is set as the arguments of every page fragment; a null bundle leaves
     * the fragments without arguments.
     */
    private Bundle atyBundle;

    public DevSetKJPageAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        atyBundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 returns null.
        BaseDevSetFrag frag = null;
        switch (position) {
            case 0:
                devSet1KJFrag = new DevSet1KJFrag();
                if (atyBundle != null) {
                    devSet1KJFrag.setArguments(atyBundle);
                }
                frag = devSet1KJFrag;
                break;
            case 1:
                devSet3Frag = new DevSet3Frag();
                if (atyBundle != null) {
                    devSet3Frag.setArguments(atyBundle);
                }
                frag = devSet3Frag;
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        // Two titles, so the pager shows two pages.
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }
}
