/*
 * Lists the recording files stored on one device as single-line text rows. initViewsAndEvents
 * registers for P2P get/set replies, opens a loading dialog with a 10-second timeout and sends the
 * record-file request. onGetSetResult runs off the UI thread: it keeps only the record-file reply
 * for this device, formats one line per file and hands the finished list to the UI thread.
 * Whichever comes first, the reply or the timeout, hides the dialog. onDestroy unregisters the
 * callback so replies stop reaching a closed screen.
 */
package com.garnetor.vdp.ui.aty;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.utils.IdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备SD卡上的录像文件列表
 */
public class FolderVideoAty extends BaseVdpAty implements P2PMgr.GetSetCallback {

    /**
     * Message type of the record-file reply; every other reply on the shared callback is ignored.
     */
    private static final int MSG_RECORD_FILES = 2151;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ly_all)
    FrameLayout lyAll;
    @BindView(R.id.lv_video)
    ListView lvVideo;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private EdwinDevice mDevice;
    /**
     * The adapter holds this list itself, so it is only cleared and refilled on the UI thread,
     * followed by notifyDataSetChanged.
     */
    private List<String> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_folder_video;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected boolean initPrepareData() {
        // Returns false when the intent has no device; every later step reads mDevice without a
        // null check.
        mDevice = fromIntent.getParcelableExtra("key_dev_info");
        return mDevice != null;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        tvTitle.setText(R.string.title_folder_video);
    }

    @Override
    protected void initViewsAndEvents() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mFiles);
        lvVideo.setAdapter(mAdapter);

        // Registering before the request goes out means a fast reply cannot arrive before anyone
        // listens.
        P2PMgr.addGetSetCallback(this);
        // After 10000 ms without a reply, the timeout hops to the UI thread before touching views
        // and shows the failure text where the list would be.
        showLoadDialog(new EdwinTimeoutCallback(10000L) {
            @Override
            public void onTimeOut() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadDialog();
                        tvEmpty.setText(R.string.tips_folder_video_failed);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, null);
        ApiMgr.getRecordFiles(mDevice.getDevId());
    }

    @Override
    protected void onDestroy() {
        P2PMgr.removeGetSetCallback(this);
        super.onDestroy();
    }

    @Override
    protected void onClickView(View v) {
    }

    /**
     * Runs on the P2P library's thread; the list is updated on the UI thread.
     */
    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        if (msgType != MSG_RECORD_FILES || !IdUtil.isSameId(did, mDevice.getDevId())) {
            return;
        }
        XLog.i(TAG, "record files: " + msgData);
        final List<String> files = new ArrayList<>();
        // When parseArray gives null, files stays empty and the empty-folder text is shown. A
        // missing size reads as 0 through getIntValue.
        JSONArray array = JSON.parseArray(msgData);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject file = array.getJSONObject(i);
                files.add(getString(R.string.folder_video_item, file.getString("name"), file.getIntValue("size")));
            }
        }
        // A reply that arrives after the timeout still fills the list and replaces the failure
        // text with the empty-folder text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadDialog();
                mFiles.clear();
                mFiles.addAll(files);
                mAdapter.notifyDataSetChanged();
                tvEmpty.setText(R.string.tips_empty_folder_video);
                tvEmpty.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
