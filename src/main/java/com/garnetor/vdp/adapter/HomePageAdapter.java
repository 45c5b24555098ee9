/*
 * Pager adapter for the home screen's four tabs: devices, records, messages and settings, in that
 * order. The titles are read from string resources when the adapter is built, and their count sets
 * the number of pages. getItem builds the fragment for a position and gives it the Bundle that was
 * passed to the constructor; each built fragment is also kept in the field for its tab.
 */
package com.garnetor.vdp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.ui.frag.HomeDevKJFrag;
import com.garnetor.vdp.ui.frag.HomeMsgFrag;
import com.garnetor.vdp.ui.frag.HomeRecordFrag;
import com.garnetor.vdp.ui.frag.HomeSetFrag;

public class HomePageAdapter extends FragmentPagerAdapter {

    // 每一页的Fragment Object
    private HomeDevKJFrag fragDevKj;
    private HomeRecordFrag fragRecord;
    private HomeMsgFrag fragMsg;
    private HomeSetFrag fragSetting;

    // 每一页的Fragment titles
    String[] title = new String[]{
            BaseApp.context().getString(R.string.title_device),
            BaseApp.context().getString(R.string.str_record),
            BaseApp.context().getString(R.string.str_message),
            BaseApp.context().getString(R.string.str_settings),
    };

    /**
     * Passed as arguments to every home fragment; when it is null, no arguments are set.
     */
    private Bundle atyBundle;

    public HomePageAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        atyBundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to devices, records, messages and settings, and any other position
        // returns null.
        BaseVdpFrag vdpFrag = null;
        switch (position) {
            case 0:
                // Each call builds a new fragment and replaces the reference kept in this field.
                fragDevKj = new HomeDevKJFrag();
                if (atyBundle != null) {
                    fragDevKj.setArguments(atyBundle);
                }
                vdpFrag = fragDevKj;
                break;
            case 1:
                fragRecord = new HomeRecordFrag();
                if (atyBundle != null) {
                    fragRecord.setArguments(atyBundle);
                }
                vdpFrag = fragRecord;
                break;
            case 2:
                fragMsg = new HomeMsgFrag();
                if (atyBundle != null) {
                    fragMsg.setArguments(atyBundle);
                }
                vdpFrag = fragMsg;
                break;
            case 3:
                fragSetting = new HomeSetFrag();
                if (atyBundle != null) {
                    fragSetting.setArguments(atyBundle);
                }
                vdpFrag = fragSetting;
                break;
        }
        return vdpFrag;
    }

    @Override
    public int getCount() {
        // Four titles give four pages, so the title order must match the cases in getItem.
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }
}
