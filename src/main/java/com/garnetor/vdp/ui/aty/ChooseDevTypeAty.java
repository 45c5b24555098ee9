package com.garnetor.vdp.ui.aty;

import android.os.Bundle;
import android.os.Parcelable;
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
     * The group numbers built here drive the icons in DevTypeAdapter and the step image in
     * AddStep1Frag.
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

    /**
     * The list is cleared first so that running this again does not add the groups twice.
     */
    @Override
    protected void initViewsAndEvents() {
        typeList.clear();
        typeList.add(new DevTypeGroupBean(1).addType(0));
        // Group 2 bundles types 4, 2, 6 and 7 under one grid cell; each other group holds a single
        // type.
        typeList.add(new DevTypeGroupBean(2).addType(4).addType(2).addType(6).addType(7));
        typeList.add(new DevTypeGroupBean(3).addType(3));
        typeList.add(new DevTypeGroupBean(4).addType(1));
        mAdapter = new DevTypeAdapter(this, typeList);
        gvDevType.setAdapter(mAdapter);
        gvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fast repeated taps are ignored so DevAddAty is not opened more than once.
                if(!ClickUtil.isFastClick(getActivity(), view)) {
                    Bundle bundle = new Bundle();
                    // The cast requires DevTypeGroupBean to be Parcelable. The receiving screen
                    // must read the same key.
                    bundle.putParcelable("key_dev_type_group", (Parcelable) mAdapter.getItem(position));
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
        // Events 120 and 130 both close this screen. Any other code is ignored.
        switch (event.getEventCode()) {
            case 120:
                // The isFinishing check stops finish() from being called again on a screen that is
                // already closing.
                if (getActivity() != null && !isFinishing()) {
                    finish();
                }
                break;
            case 130:
                if (getActivity() != null && !isFinishing()) {
                    finish();
                }

                break;
            default:
                break;
        }
    }
}
