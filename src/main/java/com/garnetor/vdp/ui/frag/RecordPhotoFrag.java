/*
 * Shows stored pictures as an expandable list of groups read from TbPicVideo in pages of
 * PAGE_COUNT, with each read delayed 500 ms on a Handler. A refresh reads from offset 0 and passes
 * the result to refreshDatas, which replaces the list, expands only the first group and records
 * whether the list is empty. Load-more appends the page that starts at the current list size. A
 * photo tap opens PhotoWatchAty and gotoDelete opens DeleteAty, and onActivityResult writes the
 * groups each screen hands back into the list. A take-photo event triggers a refresh, and a device
 * rename event rewrites names in the loaded groups.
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
import com.garnetor.vdp.ui.aty.PhotoWatchAty;

import java.util.ArrayList;
import java.util.List;

public class RecordPhotoFrag extends BaseExpandListFrag<PhotoVideo, PhotoVideoGroup> {
    /**
     * onActivityResult uses these codes to tell a result from the watch screen apart from one from
     * the delete screen.
     */
    private static final int REQUEST_CODE_FOR_PHOTO_WATCH = 1;
    private static final int REQUEST_CODE_FOR_DELETE = 2;


    /**
     * Created on the first getListAdapter() call and reused after that; the other methods here
     * dereference it without a null check.
     */
    private PhotoVideoAdapter mAdapter;

    /**
     * Starts true and is recomputed only at the end of refreshDatas, so appending through
     * load-more never changes it.
     */
    private boolean photoEmpty = true;

    public boolean isEmpty() {
        return photoEmpty;
    }

    /**
     * Does nothing unless the fragment is visible and the swipe layout is not refreshing. The
     * loaded groups are sent under KEY_DELETE_LIST, and the groups that remain come back under the
     * same key.
     */
    public void gotoDelete() {
        if (isFragVisible() && !mSwipeRefreshLayout.isRefreshing()) {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_DELETE_TYPE", DeleteAty.DeleteType.DEL_PHOTO);
            bundle.putParcelableArrayList("KEY_DELETE_LIST", (ArrayList<PhotoVideoGroup>) getListDatas());
            gotoActivityForResult(DeleteAty.class, REQUEST_CODE_FOR_DELETE, bundle);
        }
    }

    @Override
    protected void initForList() {
        // Sends the tapped group with its group and child positions. onActivityResult reads the
        // group and key_photo_group_pos back under the same keys.
        mAdapter.setPhotoListener(new PhotoVideoAdapter.OnPhotoClickListener() {
            @Override
            public void OnPhotoClick(PhotoVideoGroup data, int groupPosition, PhotoVideo child, int childPosition) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_photo_group", data);
                bundle.putInt("key_photo_group_pos", groupPosition);
                bundle.putInt("key_photo_pos", childPosition);
                gotoActivityForResult(PhotoWatchAty.class, REQUEST_CODE_FOR_PHOTO_WATCH, bundle);
            }
        });
    }

    @Override
    protected BaseXExpandAdapter<PhotoVideo, PhotoVideoGroup> getListAdapter() {
        if (mAdapter == null) {
            mAdapter = new PhotoVideoAdapter(this, getActivity(), Constants.PhotoVideoType.PICTURE, new ArrayList<PhotoVideoGroup>());
        }
        return mAdapter;
    }


    @Override
    protected void executeRefreshRequest(boolean realRefresh) {
        // The refresh is marked as started and the footer is reset at once; the database read
        // happens 500 ms later on the Handler of the calling thread.
        onRefreshStart(realRefresh);
        resetLoadMore();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete();
                // Reads the first page: offset 0, at most PAGE_COUNT groups.
                List<PhotoVideoGroup> datas = TbPicVideo.getInstance().getPhotoVideos(Constants.PhotoVideoType.PICTURE, 0, PAGE_COUNT);
                refreshDatas(datas);
            }
        }, 500);
    }

    @Override
    protected void executeLoadMoreRequest() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses getListSize() as the offset, so the page continues after the groups already
                // loaded.
                List<PhotoVideoGroup> datas = TbPicVideo.getInstance().getPhotoVideos(Constants.PhotoVideoType.PICTURE, getListSize(), PAGE_COUNT);
                onLoadMoreComplete();
                // A null result ends load-more with no change to the list. A page shorter than
                // PAGE_COUNT, including an empty one, marks the end of the list.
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
     * A non-empty list replaces the shown groups, with group 0 expanded and every later group
     * collapsed. A null or empty list clears the groups and shows the empty-photo view.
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
            if (datas.size() < PAGE_COUNT && TbPicVideo.getInstance().getPhotoVideos(Constants.PhotoVideoType.PICTURE, datas.size(), 1).isEmpty()) {
                showNoMore();
            }
        } else {
            getListDatas().clear();
            mAdapter.notifyDataSetChanged();
            showListEmptyView(getStringForFrag(R.string.tips_empty_photo), R.mipmap.ic_empty_photo);
        }
        // Set before the event is posted, so any read of isEmpty() after the post sees the new
        // state.
        photoEmpty = getListDatas().isEmpty();
        // Posted on every call: after a refresh, after a return from the delete screen, and after
        // the last group is removed from the watch screen.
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
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME: {
                EdwinDevice updateDev = (EdwinDevice) event.getData();
                // Skipped while the list is empty. Otherwise every loaded group receives the
                // device id and its new name, and then the adapter redraws.
                if (updateDev != null && !photoEmpty) {
                    for (PhotoVideoGroup group : getListDatas()) {
                        group.updateDevName(updateDev.getDevId(), updateDev.getName());
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            // A new photo reloads the list from the first page.
            case Constants.EdwinEventType.EVENT_TAKE_PHOTO:
                executeRefreshRequest(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were canceled or came without an Intent leave the list unchanged.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_FOR_PHOTO_WATCH) {
                PhotoVideoGroup photoGroup = data.getParcelableExtra("key_photo_group");
                int groupPos = data.getIntExtra("key_photo_group_pos", 0);
                // A group that still has members replaces the one at groupPos. Otherwise it is
                // collapsed while groupPos still points at it, then removed; removing the last one
                // shows the empty view as the delete screen's result does. A missing position
                // defaults to 0.
                if (photoGroup != null && photoGroup.getMemberList() != null && !photoGroup.getMemberList().isEmpty()) {
                    mAdapter.setGroup(groupPos, photoGroup);
                } else {
                    mListView.collapseGroup(groupPos);
                    mAdapter.removeGroup(groupPos);
                    if (getListDatas().isEmpty()) {
                        refreshDatas(null);
                    }
                }
            } else if (requestCode == REQUEST_CODE_FOR_DELETE) {
                List<PhotoVideoGroup> resList = data.getParcelableArrayListExtra("KEY_DELETE_LIST");
                refreshDatas(resList);
            }
        }
    }


}
