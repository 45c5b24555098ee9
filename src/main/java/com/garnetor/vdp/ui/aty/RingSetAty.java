/*
 * Lets the user choose the ring for calls or alarms from default, silent, or a system tone that
 * has a file path. initViewsAndEvents reads the saved choice from DataLogic, fills tb01 with the
 * two fixed rows and tb02 with the tones loadTones found, and marks the saved one with a check
 * image. Any click goes to chooseRing, which saves through DataLogic, returns RESULT_OK with the
 * ring type and closes the screen. tb02's click index is used directly as an index into mToneList,
 * so the two must be built in the same order.
 */
package com.garnetor.vdp.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.tableview.ViewItem;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.bean.RingBean;
import com.garnetor.vdp.logic.DataLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声选择页面：默认铃声、静音，或系统铃声中的一个。
 * key_ring_type：0 来电铃声，1 告警铃声。选中后由DataLogic保存，以RESULT_OK返回。
 */
public class RingSetAty extends BaseVdpSwipeAty {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tb_01)
    UITableView tb01;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tb_02)
    UITableView tb02;

    private int ringType;
    private RingBean curRing;
    /** 系统铃声，与tb02的行一一对应 */
    private List<RingBean> mToneList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_ring_set;
    }

    @Override
    protected boolean initPrepareData() {
        if (null != fromIntent) {
            // A missing extra falls back to the bell type; with no intent at all, ringType keeps
            // its field default.
            ringType = fromIntent.getIntExtra("key_ring_type", DataLogic.RING_TYPE_BELL);
        }
        return true;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        // Any type other than the alarm type gets the call title.
        tvTitle.setText(ringType == DataLogic.RING_TYPE_ALARM ? R.string.ring_alarm : R.string.ring_call);
    }

    @Override
    protected void onClickView(View v) {

    }

    @Override
    protected void initViewsAndEvents() {
        curRing = DataLogic.getRing(ringType);

        // 默认铃声、静音
        CustomTableItem itemDefault = new CustomTableItem(this, 0);
        CustomTableItem itemSilent = new CustomTableItem(this, 0);
        itemDefault.setName(getString(R.string.ring_default));
        itemSilent.setName(getString(R.string.ring_silent));
        // At most one fixed row is checked, and neither is when the saved ring is a custom tone.
        if (curRing.getRemindType() == RingBean.REMIND_DEFAULT) {
            itemDefault.setImgValue(R.mipmap.ic_ring_checked);
        } else if (curRing.getRemindType() == RingBean.REMIND_SILENT) {
            itemSilent.setImgValue(R.mipmap.ic_ring_checked);
        }
        tb01.clear();
        tb01.addViewItem(new ViewItem(itemDefault));
        tb01.addViewItem(new ViewItem(itemSilent));
        tb01.commit();
        tb01.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                // Index 0 is the default row and any other index is the silent row; both rings
                // carry an empty URL.
                if (index == 0) {
                    chooseRing(new RingBean(RingBean.REMIND_DEFAULT, getString(R.string.ring_default), ""));
                } else {
                    chooseRing(new RingBean(RingBean.REMIND_SILENT, getString(R.string.ring_silent), ""));
                }
            }
        });

        // 系统铃声
        loadTones();
        tb02.clear();
        for (RingBean tone : mToneList) {
            CustomTableItem item = new CustomTableItem(this, 0);
            item.setName(tone.getName());
            // A tone is checked only when the saved ring is custom and its path matches exactly.
            // equals is called on the tone's path, which loadTones never leaves null.
            if (curRing.getRemindType() == RingBean.REMIND_CUSTOM && tone.getRingUrl().equals(curRing.getRingUrl())) {
                item.setImgValue(R.mipmap.ic_ring_checked);
            }
            tb02.addViewItem(new ViewItem(item));
        }
        tb02.commit();
        // The heading over tb02 is hidden when no tone had a usable path.
        tvOther.setVisibility(mToneList.isEmpty() ? View.GONE : View.VISIBLE);
        tb02.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                chooseRing(mToneList.get(index));
            }
        });
    }

    /**
     * 列出系统铃声(来电用铃声类，告警用闹钟类)，只保留能取到文件路径的，
     * 来电界面按文件路径播放自定义铃声
     */
    private void loadTones() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(ringType == DataLogic.RING_TYPE_ALARM ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();
        // With no cursor, mToneList stays empty and only the two fixed rows are offered.
        if (cursor == null) {
            return;
        }
        // 这个cursor由RingtoneManager管理，不能关闭
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // getRingtoneUri is given the cursor's current position, so each row maps to its own
            // URI. Tones whose path lookup gives null are skipped.
            String path = getTonePath(manager.getRingtoneUri(cursor.getPosition()));
            if (path != null) {
                mToneList.add(new RingBean(RingBean.REMIND_CUSTOM, title, path));
            }
        }
    }

    private String getTonePath(Uri uri) {
        String path = null;
        // Asks the media provider for the DATA column of the tone's URI. A null cursor or an empty
        // result returns null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 保存选择并返回
     */
    private void chooseRing(RingBean ring) {
        DataLogic.saveRing(ringType, ring);
        // The chosen ring is not put in the result; it was already saved through DataLogic, and
        // only the type goes back.
        Intent data = new Intent();
        data.putExtra("key_ring_type", ringType);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
