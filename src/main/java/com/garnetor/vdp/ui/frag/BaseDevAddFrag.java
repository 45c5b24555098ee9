/*
 * Shared base for the device-adding wizard pages, each of which gets devTypeGroup from the hosting
 * activity's intent before its views are set up.
 */
package com.garnetor.vdp.ui.frag;

import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.bean.DevTypeGroupBean;

/**
 * 添加设备向导各步骤的基类
 */
public abstract class BaseDevAddFrag extends BaseVdpFrag {

    /**
     * 当前添加的设备类型组，取自宿主界面 intent 的 "key_dev_type_group"
     */
    protected DevTypeGroupBean devTypeGroup;

    public BaseDevAddFrag() {

    }

    /**
     * Runs just before initViewsAndEvents, which reads devTypeGroup.
     */
    @Override
    protected boolean initPrepareData() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            devTypeGroup = getActivity().getIntent().getParcelableExtra("key_dev_type_group");
        }
        // Returns false when there is no activity, intent or extra, leaving devTypeGroup null.
        return devTypeGroup != null;
    }
}
