/*
 * Shows a list of time zones for one device, moves the zone the caller passed in to the top and
 * marks it as chosen. A tap sends the picked zone to the device through ApiMgr and closes the page
 * with RESULT_OK. initPrepareData must set devId and curTimeZone from the launch extras before
 * initViewsAndEvents runs, because the list layout reads curTimeZone and the tap handler uses
 * devId.
 */
package com.garnetor.vdp.ui.aty;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.TimeZoneAdapter;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.bean.DevTimeZone;
import com.garnetor.vdp.jni.ApiMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 时区选择页面
 */
public class TimeZoneAty extends BaseVdpSwipeAty {
    /**
     * Device that the chosen zone is sent to, taken from the "key_dev_id" extra.
     */
    private String devId;

    @BindView(R.id.list_zone)
    ListView listViewZone;

    /** 时区列表 */
    private List<DevTimeZone> mZoneList;
    private TimeZoneAdapter mAdapter;
    private DevTimeZone curTimeZone;

    @BindView(R.id.ly_all)
    View lyAll;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_time_zone;
    }

    @Override
    protected boolean initPrepareData() {
        // Returns true only when both the device id and a current zone came with the intent; a
        // null intent gives false.
        if (null != fromIntent) {
            devId = fromIntent.getStringExtra("key_dev_id");
            curTimeZone = fromIntent.getParcelableExtra("key_time_zone");
        }
        return curTimeZone != null && devId != null;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
    }

    @Override
    protected void onClickView(View v) {

    }

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void initViewsAndEvents() {
        // Each int in the time_zone_val resource becomes one DevTimeZone, kept in resource order.
        int[] zones = getResources().getIntArray(R.array.time_zone_val);
        mZoneList = new ArrayList<DevTimeZone>();
        for (int zone : zones) {
            DevTimeZone timeZone = new DevTimeZone(zone);
            mZoneList.add(timeZone);
        }
        // contains and remove use DevTimeZone equality; a matching current zone moves to index 0,
        // so [A, B, C] with current B becomes [B, A, C], and with no match the list stays as it
        // is.
        if (mZoneList.contains(curTimeZone)) {
            mZoneList.remove(curTimeZone);
            mZoneList.add(0, curTimeZone);
        }
        mAdapter = new TimeZoneAdapter(this, mZoneList);
        listViewZone.setAdapter(mAdapter);
        // Marks the current zone as selected before any tap; later taps select by position
        // instead.
        mAdapter.chooseItem(curTimeZone);
        listViewZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                mAdapter.chooseItem(position);
                // The Handler posts to the looper of the thread running this setup, and the 100 ms
                // delay lets the new choice show before the zone is applied and the page finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // position is final, so the delayed runnable reads the same row that was
                        // tapped.
                        curTimeZone = mZoneList.get(position);
                        //设置时区
                        setTimeZone(curTimeZone.getTimezone());
                        // The launching intent is handed back unchanged as the result data.
                        setResult(Activity.RESULT_OK, fromIntent);
                        finish();
                    }
                }, 100);

            }
        });
    }

    /**
     * Passes the zone value to ApiMgr together with this page's device id.
     */
    private void setTimeZone(int timeZone) {
        ApiMgr.setTimeZone(devId, timeZone);
    }

}
