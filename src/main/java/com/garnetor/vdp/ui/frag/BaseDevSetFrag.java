/*
 * Base for device-settings fragments that read a device and its online flag from the fragment
 * arguments.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Context;
import android.os.Bundle;

import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.bean.EdwinDevice;

public abstract class BaseDevSetFrag extends BaseVdpFrag {

    protected EdwinDevice mDevice;
    protected boolean isDevOnline = false;

    public BaseDevSetFrag() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected boolean initPrepareData() {
        Bundle args = getArguments();
        if (args != null) {
            mDevice = args.getParcelable("key_dev_info");
            isDevOnline = args.getBoolean("key_dev_online", false);
        }
        // Setup succeeds only when a device arrived under "key_dev_info". With no arguments this
        // returns false, and the online flag stays false.
        return mDevice != null;
    }


}
