/*
 * Bulk-deletes photos, videos or message records that the caller passes in through the intent.
 * initPrepareData reads KEY_DELETE_TYPE and KEY_DELETE_LIST and reports ready only for a known
 * type with a non-empty list. initViewsAndEvents then builds either a RecordAdapter or a
 * PhotoVideoAdapter in edit mode, and wires the select-all icon and the count shown on the delete
 * button to it. After the user confirms in a dialog, an AsyncTask removes the files and database
 * rows off the UI thread, returns RESULT_OK with the original intent and closes the screen.
 * mDeleteType decides which adapter and list are live; the other pair stays null throughout.
 */
package com.garnetor.vdp.ui.aty;

import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.PhotoVideoAdapter;
import com.garnetor.vdp.adapter.RecordAdapter;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

import java.util.List;

/**
 * 删除界面
 */
public class DeleteAty extends BaseVdpSwipeAty {

    @BindView(R.id.ly_all) LinearLayout lyAll;
    @BindView(R.id.iv_checkall) ImageView ivSelectAll;
    @BindView(R.id.lv_delete) ExpandableListView listView;
    @BindView(R.id.btn_del) Button btnDel;
    @BindView(R.id.btn_cancel) Button btnCancel;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Set once in initPrepareData. Later branches only test for DEL_MSG and treat every other
     * value as the photo/video path.
     */
    private int mDeleteType = DeleteType.UNKNOWN;
    // 图片视频列表适配器
    private PhotoVideoAdapter photoVideoAdapter;
    /**
     * Filled only for DEL_PHOTO and DEL_VIDEO, while mRecordList is filled only for DEL_MSG; both
     * come from the same intent key.
     */
    private List<PhotoVideoGroup> mPhotoVideoList;
    // 录像列表适配器
    private RecordAdapter recordAdapter;
    private List<RecordGroup> mRecordList;

    // 删除数据的异步任务
    private AsyncTask<Void,Void,Void> delTask;

    /**
     * Integer codes the caller puts under KEY_DELETE_TYPE. UNKNOWN is the default when that extra
     * is absent.
     */
    public class DeleteType {
        public static final int UNKNOWN = -1;
        public static final int DEL_PHOTO = 0;
        public static final int DEL_VIDEO = 1;
        public static final int DEL_MSG = 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_delete;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected boolean initPrepareData() {
        boolean hasData = false;
        if (fromIntent != null) {
            // A value outside the three known types matches neither branch, so hasData stays false
            // and the method returns false.
            mDeleteType = fromIntent.getIntExtra("KEY_DELETE_TYPE", DeleteType.UNKNOWN);
            if (DeleteType.DEL_PHOTO == mDeleteType
                    || DeleteType.DEL_VIDEO == mDeleteType) {
                mPhotoVideoList = fromIntent.getParcelableArrayListExtra("KEY_DELETE_LIST");
                hasData = (mPhotoVideoList != null && !mPhotoVideoList.isEmpty());
            } else if (DeleteType.DEL_MSG == mDeleteType) {
                mRecordList = fromIntent.getParcelableArrayListExtra("KEY_DELETE_LIST");
                hasData = (mRecordList != null && !mRecordList.isEmpty());
            }
        }
        // Both a known type and a non-empty list are required. For example, DEL_VIDEO with an
        // empty list gives hasData false, so the result is false.
        return mDeleteType != DeleteType.UNKNOWN && hasData;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        // Message records use RecordAdapter; photos and videos share PhotoVideoAdapter, which is
        // told PICTURE or VIDEO by type.
        if (DeleteType.DEL_MSG == mDeleteType) {
            recordAdapter = new RecordAdapter(this, mRecordList);
            recordAdapter.setEditMode(true);
            listView.setAdapter(recordAdapter);
            recordAdapter.setOnCheckListener(new RecordAdapter.OnCheckListener() {
                @Override
                public void OnCheckChange(boolean isSelectedAll, int selectedCount) {
                    ivSelectAll.setSelected(isSelectedAll);
                    if (selectedCount > 0) {
                        btnDel.setText(getString(R.string.delete_with_count, selectedCount));
                    } else {
                        btnDel.setText(getString(R.string.str_delete));
                    }
                }
            });
            ivSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is flipped before the adapter toggles. The label is then recomputed
                    // here from the adapter's own selected count.
                    ivSelectAll.setSelected(!ivSelectAll.isSelected());
                    recordAdapter.toggleSelectAll();
                    int selectedCount = recordAdapter.getSelectedCount();
                    if (selectedCount > 0) {
                        btnDel.setText(getString(R.string.delete_with_count, selectedCount));
                    } else {
                        btnDel.setText(getString(R.string.str_delete));
                    }
                }
            });
        } else {
            if (DeleteType.DEL_PHOTO == mDeleteType) {
                photoVideoAdapter = new PhotoVideoAdapter(this,this,
                        Constants.PhotoVideoType.PICTURE, mPhotoVideoList);
            } else if (DeleteType.DEL_VIDEO == mDeleteType) {
                photoVideoAdapter = new PhotoVideoAdapter(this,this,
                        Constants.PhotoVideoType.VIDEO, mPhotoVideoList);
            }
            // Edit mode is switched on before the adapter is attached, so the list shows with its
            // checkboxes from the start.
            photoVideoAdapter.setEditMode(true);
            listView.setAdapter(photoVideoAdapter);
            photoVideoAdapter.setOnCheckListener(new PhotoVideoAdapter.OnCheckListener() {
                @Override
                public void OnCheckChange(boolean isSelectedAll, int selectedCount) {
                    ivSelectAll.setSelected(isSelectedAll);
                    if (selectedCount > 0) {
                        btnDel.setText(getString(R.string.delete_with_count, selectedCount));
                    } else {
                        btnDel.setText(getString(R.string.str_delete));
                    }
                }
            });
            ivSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivSelectAll.setSelected(!ivSelectAll.isSelected());
                    photoVideoAdapter.toggleSelectAll();
                    int selectedCount = photoVideoAdapter.getSelectedCount();
                    if (selectedCount > 0) {
                        btnDel.setText(getString(R.string.delete_with_count, selectedCount));
                    } else {
                        btnDel.setText(getString(R.string.str_delete));
                    }
                }
            });
        }

        listView.setGroupIndicator(null);
        // Only the first group starts expanded and the remaining indices are collapsed. An empty
        // list skips this entirely.
        if (listView.getCount() > 0) {          //默认展开第一组
            listView.expandGroup(0);
            for (int i = 1; i < listView.getCount(); i++)   //其余都收缩着
                listView.collapseGroup(i);
        }
        btnDel.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
            case R.id.btn_del:
                // The confirmation dialog appears only when at least one item is checked; with
                // nothing selected the delete button does nothing.
                if(DeleteType.DEL_MSG == mDeleteType) {
                    if (recordAdapter.getSelectedCount() > 0) {
                        final TwoButtonDialog dialog = new TwoButtonDialog();
                        dialog.setMessage(getString(R.string.tips_delete))
                                .setOkStr(getString(R.string.str_ok))
                                .setCancelStr(getString(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deletion starts only from the dialog's OK button;
                                        // cancelling the dialog leaves all data untouched.
                                        executeDelete();
                                    }
                                }).show(getSupportFragmentManager(), "__DEL_DLG__");
                    }
                } else {
                    if (photoVideoAdapter.getSelectedCount() > 0) {
                        final TwoButtonDialog dialog = new TwoButtonDialog();
                        dialog.setMessage(getString(R.string.tips_delete))
                                .setOkStr(getString(R.string.str_ok))
                                .setCancelStr(getString(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        executeDelete();
                                    }
                                }).show(getSupportFragmentManager(), "__DEL_DLG__");
                    }
                }
                break;
        }
    }

    /**
     * 取消删除异步任务
     */
    private void cancelDelete(){
        // cancel(true) asks the running task to stop and may interrupt its thread. Clearing the
        // reference lets the next call start a fresh task.
        if(delTask != null){
            delTask.cancel(true);
            delTask = null;
        }
    }

    private void executeDelete(){
        // Any earlier task is cancelled first, so two runs never work on the same selection at the
        // same time.
        cancelDelete();
        delTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The loading dialog hides itself after 5000 ms if deletion is still running;
                // onPostExecute also hides it on normal completion.
                showLoadDialog(R.string.deleting, new EdwinTimeoutCallback(5000L) {
                    @Override
                    public void onTimeOut() {
                        hideLoadDialog();
                    }
                },null);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if(DeleteType.DEL_MSG == mDeleteType) {
                    // The selection is read from the adapter on the background thread and passed
                    // to the record table in one call.
                    List<EdwinRecord> selectedDatas = recordAdapter.getSelectedDatas();
                    TbRecord.getInstance().deleteRecords(selectedDatas);
                } else {
                    List<PhotoVideo> selectedDatas = photoVideoAdapter.getSelectedDatas();
                    for (PhotoVideo data : selectedDatas) {
                        // Each file on disk is removed before the matching rows are removed from
                        // the picture/video table.
                        deleteNorFile(data.getPath());          //删除文件
                    }
                    TbPicVideo.getInstance().deletePhotoVideos(selectedDatas);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                hideLoadDialog();
                // The original intent is sent back with RESULT_OK, so the calling screen can tell
                // that deletion took place.
                setResult(RESULT_OK, fromIntent);
                if(DeleteType.DEL_MSG == mDeleteType) {
                    // The deleted items are dropped from the adapter and the label is reset before
                    // the screen closes.
                    recordAdapter.removeSelectedDatas();
                } else {
                    photoVideoAdapter.removeSelectedDatas();
                }
                btnDel.setText(getString(R.string.str_delete));
                // 删除完成后，退出界面
                finish();
            }
        };
        // The task runs on ThreadPoolMgr's custom pool rather than AsyncTask's default executor.
        delTask.executeOnExecutor(ThreadPoolMgr.getCustomThreadPool());
    }
}
