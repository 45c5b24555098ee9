/*
 * Shows one group's photos in a swipeable pager, starting at a given index, and lets the user
 * delete the photo on screen. The pager adapter reads mGroup's member list directly, so removing
 * from that list and calling notifyDataSetChanged rebuilds the pages. mPhotoPos tracks the shown
 * index and drives the title, the info line and the result Intent. updateResult runs after every
 * page change and delete, so the caller always gets the current group back however the screen is
 * left.
 */
package com.garnetor.vdp.ui.aty;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 查看一天的照片：从点击的那张开始，左右滑动切换，可删除当前照片。
 * 结果为RESULT_OK，带回（可能变少或变空的）组和它的位置：key_photo_group、key_photo_group_pos、key_photo_pos。
 */
public class PhotoWatchAty extends BaseVdpAty {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.ic_del) ImageView ivDelete;
    @BindView(R.id.ly_all) RelativeLayout lyAll;
    @BindView(R.id.vp_photo) ViewPager vpPhoto;
    @BindView(R.id.tv_info) TextView tvInfo;

    private PhotoVideoGroup mGroup;
    private int mGroupPos;
    private int mPhotoPos;
    private PhotoPagerAdapter mAdapter;
    /**
     * Formats trigger times for the info line; a fixed US locale keeps the output pattern
     * independent of device settings.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    protected int getLayoutId() {
        return R.layout.aty_photo_watch;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected boolean initPrepareData() {
        if (fromIntent != null) {
            mGroup = fromIntent.getParcelableExtra("key_photo_group");
            mGroupPos = fromIntent.getIntExtra("key_photo_group_pos", 0);
            mPhotoPos = fromIntent.getIntExtra("key_photo_pos", 0);
        }
        // Fails for a missing group or an empty member list, so later code can always get a photo
        // at mPhotoPos.
        return mGroup != null && mGroup.getMemberList() != null && !mGroup.getMemberList().isEmpty();
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        mAdapter = new PhotoPagerAdapter();
        vpPhoto.setAdapter(mAdapter);
        vpPhoto.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPhotoPos = position;
                showPhotoInfo();
                updateResult();
            }
        });
        // A start index outside the list, e.g. 5 in a group of 3, falls back to the first photo.
        if (mPhotoPos < 0 || mPhotoPos >= mGroup.getMemberList().size()) {
            mPhotoPos = 0;
        }
        // Setting the start page may not fire onPageSelected, for example when it is already page
        // 0, so the info and result are set directly afterwards.
        vpPhoto.setCurrentItem(mPhotoPos, false);
        showPhotoInfo();
        updateResult();
        ivDelete.setOnClickListener(this);
    }

    private void showPhotoInfo() {
        PhotoVideo photo = mGroup.getMemberList().get(mPhotoPos);
        // The title shows a 1-based position, e.g. "2/5" for index 1 in a group of five.
        tvTitle.setText((mPhotoPos + 1) + "/" + mGroup.getMemberList().size());
        // The trigger time is treated as seconds and multiplied by 1000 to give the milliseconds
        // Date expects.
        tvInfo.setText(photo.getDevName() + "  " + mTimeFormat.format(new Date(photo.getTriggerTime() * 1000)));
    }

    @Override
    protected void onClickView(View v) {
        if (v.getId() == R.id.ic_del) {
            new TwoButtonDialog().setMessage(getString(R.string.tips_delete))
                    .setOkStr(getString(R.string.str_ok))
                    .setCancelStr(getString(R.string.str_cancel))
                    .setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCurrentPhoto();
                        }
                    }).show(getSupportFragmentManager(), "__DEL_DLG__");
        }
    }

    /**
     * 删除当前照片的文件和记录；删完最后一张就返回
     */
    private void deleteCurrentPhoto() {
        // Removing from the shared list also shrinks what the adapter's getCount returns.
        PhotoVideo photo = mGroup.getMemberList().remove(mPhotoPos);
        deleteNorFile(photo.getPath());
        TbPicVideo.getInstance().deletePhotoVideo(photo);
        // Deleting the last photo moves the index back one: index 2 of 3 becomes 1. Deleting the
        // only photo gives max(0, -1) = 0.
        if (mPhotoPos >= mGroup.getMemberList().size()) {
            mPhotoPos = Math.max(0, mGroup.getMemberList().size() - 1);
        }
        // The result is set before the empty check, so finishing after the last delete still
        // returns the now-empty group.
        updateResult();
        if (mGroup.getMemberList().isEmpty()) {
            finish();
            return;
        }
        // Because getItemPosition returns POSITION_NONE, every page is destroyed and rebuilt from
        // the shortened list.
        mAdapter.notifyDataSetChanged();
        vpPhoto.setCurrentItem(mPhotoPos, false);
        showPhotoInfo();
    }

    /**
     * 每次变化后都重设返回结果，无论怎样退出都把当前的组带回给列表
     */
    private void updateResult() {
        Intent data = new Intent();
        data.putExtra("key_photo_group", mGroup);
        data.putExtra("key_photo_group_pos", mGroupPos);
        data.putExtra("key_photo_pos", mPhotoPos);
        setResult(RESULT_OK, data);
    }

    /**
     * Builds each page as a full-size ImageView loaded by Glide from the photo's path, and uses
     * the view itself as the page key for isViewFromObject.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mGroup.getMemberList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(container.getContext());
            PhotoVideo photo = mGroup.getMemberList().get(position);
            Glide.with(PhotoWatchAty.this).load(photo.getPath()).fitCenter()
                    .error(R.mipmap.ic_thumb_default).into(iv);
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除后让页面按新数据重建
            return POSITION_NONE;
        }
    }
}
