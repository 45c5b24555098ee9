/*
 * Screen where the user picks the kind of device to add. On setup it fills a grid with four fixed
 * DevTypeGroupBean groups, each holding one or more Constants.DeviceType models. A tap puts the
 * chosen group into a Bundle and opens DevAddAty with it. The screen also listens on the event bus
 * and closes itself when adding either completes or is cancelled, so the user does not come back
 * to it afterwards.
 */
package com.garnetor.vdp.ui.aty;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.DevTypeAdapter;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChooseDevTypeAty extends BaseVdpSwipeAty {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.gv_dev_type)
    GridView gvDevType;

    private DevTypeAdapter mAdapter;

    /**
     * Backs the grid adapter; the beans are built in initViewsAndEvents, not here.
     */
    private List<DevTypeGroupBean> typeList = new ArrayList<DevTypeGroupBean>();


    @Override
    protected int getLayoutId() {
        return R.layout.aty_choose_dev_type;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        // Cleared first so that running setup again does not duplicate the groups.
        typeList.clear();
        typeList.add(new DevTypeGroupBean(1).addType(Constants.DeviceType.IP02));
        // One cell stands for four models, so the next screen receives the whole group and not a
        // single type.
        typeList.add(new DevTypeGroupBean(2).addType(Constants.DeviceType.IP03).addType(Constants.DeviceType.IP04)
                .addType(Constants.DeviceType.IP03A).addType(Constants.DeviceType.IP04A));
        typeList.add(new DevTypeGroupBean(3).addType(Constants.DeviceType.B17WIFI));
        typeList.add(new DevTypeGroupBean(4).addType(Constants.DeviceType.YTJ_GK));
        // The adapter wraps typeList itself, so grid positions 0 to 3 map to groups 1 to 4 in the
        // order they were added.
        mAdapter = new DevTypeAdapter(this, typeList);
        gvDevType.setAdapter(mAdapter);
        gvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is dropped when ClickUtil.isFastClick reports a quick repeat on this view.
                if(!ClickUtil.isFastClick(getActivity(), view)) {
                    Bundle bundle = new Bundle();
                    // The receiving screen must read the same key.
                    bundle.putParcelable("key_dev_type_group", mAdapter.getItem(position));
                    gotoActivity(DevAddAty.class, bundle);
                }
            }
        });
    }

    @Override
    protected void onClickView(View v) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        // Registers the screen for bus events, which onXEventRecv then handles.
        return true;
    }

    @Override
    protected boolean ignoreEventSelf() {
        return true;
    }

    @Override
    protected void onXEventRecv(EdwinEvent<?> event) {
        super.onXEventRecv(event);
        XLog.e(TAG, "receive event : "+event.getEventCode());
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_ADD_COMPLETE:
                // Skips finish when the activity is already going away or gone.
                if (getActivity() != null && !isFinishing()) {
                    finish();
                }
                break;
            // A cancelled add closes this screen just like a completed one.
            case Constants.EdwinEventType.EVENT_DEV_ADD_CANCEL:
                if (getActivity() != null && !isFinishing()) {
                    finish();
                }

                break;
            default:
                break;
        }
    }
}
