/*
 * Shows stored call records as expandable groups, loaded page by page from TbRecord, with a delete
 * screen reached from the toolbar. A refresh or a load-more waits 500 ms on a Handler, then asks
 * TbRecord for groups at an offset and applies them to the shared list returned by getListDatas().
 * refreshDatas serves both the first-page refresh and the delete screen's result. It also sets
 * msgEmpty and the delete icon, which the event handlers use to skip work on an empty list.
 */
package com.garnetor.vdp.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garnetor.framework.base.BaseXExpandAdapter;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.RecordAdapter;
import com.garnetor.vdp.base.BaseExpandListFrag;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.ui.aty.DeleteAty;

import java.util.ArrayList;
import java.util.List;

public class HomeMsgFrag extends BaseExpandListFrag<EdwinRecord, RecordGroup> {

    /**
     * Sent to the delete screen and checked again in onActivityResult, so only that screen's
     * result reloads the list.
     */
    private static final int REQUEST_CODE_FOR_DELETE = 32;

    private RecordAdapter mAdapter;
    /**
     * Starts true, so events that arrive before the first load are ignored; refreshDatas resets it
     * after each load.
     */
    private boolean msgEmpty = true;

    @Override
    protected void initToolBar() {
        lyToolBar.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void initForList() {
        // 监听删除事件
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick(getActivity(), v))
                    return;
                // Opens the delete screen only while this page is visible and no refresh is
                // running, so the list handed over is not in the middle of being replaced.
                if (isFragVisible() && !mSwipeRefreshLayout.isRefreshing()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_DELETE_TYPE", DeleteAty.DeleteType.DEL_MSG);
                    // Hands over every loaded group; the delete screen sends back the remaining
                    // groups under the same key.
                    bundle.putParcelableArrayList("KEY_DELETE_LIST", (ArrayList<? extends Parcelable>) getListDatas());
                    gotoActivityForResult(DeleteAty.class, REQUEST_CODE_FOR_DELETE, bundle);
                }
            }
        });
    }

    @Override
    protected BaseXExpandAdapter<EdwinRecord, RecordGroup> getListAdapter() {
        // Created once with an empty list and reused on later calls.
        if (mAdapter == null)
            mAdapter = new RecordAdapter(getActivity(), new ArrayList<RecordGroup>());
        return mAdapter;
    }

    @Override
    protected void executeRefreshRequest(boolean cleanHotSpot) {
        // The refresh state and the load-more reset happen at once; the data itself only arrives
        // after the delay.
        onRefreshStart(cleanHotSpot);
        resetLoadMore();
        // delay 500ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete();
                List<RecordGroup> tmpRecords = TbRecord.getInstance().getGroupRecords(0, PAGE_COUNT);
                refreshDatas(tmpRecords);
            }
        }, 500);
    }

    @Override
    protected void executeLoadMoreRequest() {
        // delay 500ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the loaded group count as the offset, so with PAGE_COUNT at 10 and 10
                // groups shown it asks for groups 10 to 19.
                List<RecordGroup> datas = TbRecord.getInstance().getGroupRecords(getListSize(), PAGE_COUNT);
                // Load-more ends even when the query returns null, so the footer does not stay
                // busy.
                onLoadMoreComplete();
                if (datas != null) {
                    getListDatas().addAll(datas);
                    mAdapter.notifyDataSetChanged();
                    // A page shorter than PAGE_COUNT means the table has no more groups.
                    if (datas.size() < PAGE_COUNT) {
                        showNoMore();
                    }
                }
            }
        }, 500);
    }

    /**
     * Replaces the whole list with the given groups; null and empty both show the empty view.
     */
    private void refreshDatas(List<RecordGroup> datas) {
        if (datas == null || datas.isEmpty()) {
            getListDatas().clear();
            mAdapter.notifyDataSetChanged();
            showListEmptyView(getStringForFrag(R.string.tips_empty_record) , R.mipmap.ic_empty_msg);
        } else {
            getListDatas().clear();
            getListDatas().addAll(datas);
            mAdapter.notifyDataSetChanged();
            // 展开第一组
            if (mListView.getCount() > 0) {
                mListView.expandGroup(0);
                for (int i = 1; i < mListView.getCount(); i++) {
                    mListView.collapseGroup(i);
                }
            }
            // The delete screen returns what is left of the loaded groups, not a page, so the list
            // ends only when the table holds no group after them.
            if (datas.size() < PAGE_COUNT && TbRecord.getInstance().getGroupRecords(datas.size(), 1).isEmpty()) {
                showNoMore();
            }
        }
        msgEmpty = getListDatas().isEmpty();
        // With no records the delete icon is hidden, so the delete screen can't open on an empty
        // list.
        ivDelete.setVisibility(msgEmpty?View.GONE:View.VISIBLE);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean ignoreEventSelf() {
        // Events this fragment posts itself are not delivered back to it.
        return true;
    }

    @Override
    protected void onXEventRecv(EdwinEvent<?> event) {
        super.onXEventRecv(event);
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME:
                // EVENT_DEV_UPDATE_NAME carries an EdwinDevice. Its new name is copied into every
                // group that has records for that device id.
                EdwinDevice updateDev = (EdwinDevice) event.getData();
                if (updateDev != null && !msgEmpty) {
                    for(RecordGroup group : getListDatas()) {
                        group.updateDevName(updateDev.getDevId(), updateDev.getName());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case Constants.EdwinEventType.EVENT_RECORD_UPDATE:
                EdwinRecord updateRecord = (EdwinRecord) event.getData();
                if (updateRecord != null && !msgEmpty) {
                    for(RecordGroup group : getListDatas()) {
                        // indexOf matches by EdwinRecord.equals, so the event's object can be a
                        // different instance of the same record; only its type is copied.
                        int index = group.getMemberList().indexOf(updateRecord);
                        if (index != -1)
                            group.getMemberList().get(index).setType(updateRecord.getType());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case Constants.EdwinEventType.EVENT_RECORD_ADD:
                // EVENT_RECORD_ADD reloads the list from the first page.
                executeRefreshRequest(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled delete screen or one with no data leaves the list as it is.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        if (requestCode == REQUEST_CODE_FOR_DELETE) {
            // A null list here goes through the empty branch of refreshDatas.
            List<RecordGroup> resList = data.getParcelableArrayListExtra("KEY_DELETE_LIST");
            refreshDatas(resList);
        }
    }
}
