/*
 * Shows stored videos as an expandable list of groups read from TbPicVideo in pages of PAGE_COUNT,
 * with each read delayed 500 ms on a Handler. A refresh reads from offset 0 and passes the result
 * to refreshDatas, which replaces the list, expands only the first group and records whether the
 * list is empty; load-more appends the page that starts at the current list size. A video tap
 * opens VideoPlayAty, and gotoDelete opens DeleteAty, whose returned groups replace the list. A
 * take-video event triggers a refresh, and a device rename event rewrites names in the loaded
 * groups.
 */
package com.garnetor.vdp.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garnetor.framework.base.BaseXExpandAdapter;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.PhotoVideoAdapter;
import com.garnetor.vdp.base.BaseExpandListFrag;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.ui.aty.DeleteAty;
import com.garnetor.vdp.ui.aty.VideoPlayAty;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 录像Fragment
 */
public class RecordVideoFrag extends BaseExpandListFrag<PhotoVideo, PhotoVideoGroup> {

    /**
     * These codes differ from each other so onActivityResult can tell the play screen from the
     * delete screen.
     */
    private static final int REQUEST_CODE_FOR_VIDEO_PLAY = 21;
    private static final int REQUEST_CODE_FOR_DELETE = 22;

    private PhotoVideoAdapter mAdapter;

    /**
     * Starts true and is recomputed only in refreshDatas, so load-more never changes it.
     */
    private boolean videoEmpty = true;

    public boolean isEmpty() {
        return videoEmpty;
    }

    /**
     * Runs only while the fragment is visible and the swipe layout is not refreshing. The loaded
     * groups go out under KEY_DELETE_LIST.
     */
    public void gotoDelete() {
        if (isFragVisible() && !mSwipeRefreshLayout.isRefreshing()) {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_DELETE_TYPE", DeleteAty.DeleteType.DEL_VIDEO);
            bundle.putParcelableArrayList("KEY_DELETE_LIST", (ArrayList<PhotoVideoGroup>) getListDatas());
            gotoActivityForResult(DeleteAty.class, REQUEST_CODE_FOR_DELETE, bundle);
        }
    }

    @Override
    protected void initForList() {
        // Only the tapped child is sent to the player; the group and the positions are not passed
        // on.
        mAdapter.setVideoListener(new PhotoVideoAdapter.OnVideoClickListener() {
            @Override
            public void OnVideoClick(PhotoVideoGroup data, int groupPosition, PhotoVideo child, int childPosition) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_video_data", child);
                gotoActivityForResult(VideoPlayAty.class, REQUEST_CODE_FOR_VIDEO_PLAY, bundle);
            }
        });
    }

    @Override
    protected BaseXExpandAdapter<PhotoVideo, PhotoVideoGroup> getListAdapter() {
        if (mAdapter == null) {
            mAdapter = new PhotoVideoAdapter(this, getActivity(), Constants.PhotoVideoType.VIDEO, new ArrayList<PhotoVideoGroup>());
        }
        return mAdapter;
    }

    @Override
    protected void executeRefreshRequest(boolean realRefresh) {
        // Marks the refresh as started and resets the footer right away; the read runs 500 ms
        // later.
        onRefreshStart(realRefresh);
        resetLoadMore();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete();
                List<PhotoVideoGroup> tmpRecords = TbPicVideo.getInstance().getPhotoVideos(Constants.PhotoVideoType.VIDEO, 0, PAGE_COUNT);
                refreshDatas(tmpRecords);
            }
        }, 500);
    }

    @Override
    protected void executeLoadMoreRequest() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset getListSize() makes the page continue after the groups already shown.
                List<PhotoVideoGroup> datas = TbPicVideo.getInstance().getPhotoVideos(Constants.PhotoVideoType.VIDEO, getListSize(), PAGE_COUNT);
                onLoadMoreComplete();
                // A null page changes nothing. A page shorter than PAGE_COUNT, including an empty
                // one, shows the no-more footer.
                if (datas != null) {
                    getListDatas().addAll(datas);
                    mAdapter.notifyDataSetChanged();
                    if (datas.size() < PAGE_COUNT) {
                        showNoMore();
                    }
                }
            }
        }, 500);
    }
    /**
     * Shows a non-empty list with only group 0 expanded. A null or empty list clears the groups
     * and shows the empty-video view.
     */
    private void refreshDatas(List<PhotoVideoGroup> datas) {
        if (datas != null && !datas.isEmpty()) {
            getListDatas().clear();
            getListDatas().addAll(datas);
            mAdapter.notifyDataSetChanged();
            if (mListView.getCount() > 0) {
                mListView.expandGroup(0);
                for (int i = 1; i < mListView.getCount(); i++) {
                    mListView.collapseGroup(i);
                }
            }
            // The delete screen returns what is left of the loaded groups, not a page, so the list
            // ends only when the table holds no group after them.
            if (datas.size() < PAGE_COUNT && TbPicVideo.getInstance().getPhotoVideos(Constants.PhotoVideoType.VIDEO, datas.size(), 1).isEmpty()) {
                showNoMore();
            }
        } else {
            getListDatas().clear();
            mAdapter.notifyDataSetChanged();
            showListEmptyView(getStringForFrag(R.string.tips_empty_video), R.mipmap.ic_empty_video);
        }
        // Updated before the event is posted, so a read of isEmpty() made after the post sees the
        // new state.
        videoEmpty = getListDatas().isEmpty();
        postEdwinEvent(Constants.EdwinEventType.EVENT_PHOTO_VIDEO_DEL_REFRESH);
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
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME:
                EdwinDevice updateDev = (EdwinDevice) event.getData();
                // Skipped while no videos are loaded; otherwise every group receives the renamed
                // device's id and name.
                if (updateDev != null && !videoEmpty) {
                    for (PhotoVideoGroup group : getListDatas()) {
                        group.updateDevName(updateDev.getDevId(), updateDev.getName());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // A new recording reloads the list from the first page.
            case Constants.EdwinEventType.EVENT_TAKE_VIDEO:
                executeRefreshRequest(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful delete result with an Intent changes the list; the player's result is
        // not read.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (REQUEST_CODE_FOR_DELETE == requestCode) {
                List<PhotoVideoGroup> resList = data.getParcelableArrayListExtra("KEY_DELETE_LIST");
                refreshDatas(resList);
            }
        }
    }

}
