/*
 * Feeds an expandable list of day groups of photo or video files, drawing a date header with its
 * child count and one row per file. Thumbnails load through Glide, tied to whichever of the
 * Fragment or activity was passed, so requests follow that host's lifecycle. Row clicks depend on
 * mEditMode from the base adapter. In edit mode a click toggles the item's selection there;
 * otherwise it goes to the photo or video listener that matches mType.
 */
package com.garnetor.vdp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garnetor.framework.base.BaseXExpandAdapter;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 照片/录像列表：每组是一天，组内每行一个文件（缩略图、设备名、时间）。
 * type 0 照片，1 录像。编辑模式下点击切换选中，否则回调照片或录像的点击监听。
 */
public class PhotoVideoAdapter extends BaseXExpandAdapter<PhotoVideo, PhotoVideoGroup> {

    /**
     * Exactly one of this and mActivity is non-null, depending on which constructor ran.
     */
    private final Fragment mFragment;           // Glide跟随的页面，二选一
    private final FragmentActivity mActivity;
    /**
     * Compared with Constants.PhotoVideoType values; it decides the video badge and which listener
     * a click reaches.
     */
    private final int mType;
    /**
     * Optional; when the listener for the current type is unset, clicks outside edit mode do
     * nothing.
     */
    private OnPhotoClickListener mPhotoListener;
    private OnVideoClickListener mVideoListener;
    /**
     * Time of day only, in the device's default time zone; the day comes from the group header.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public PhotoVideoAdapter(Fragment fragment, Context context, int type, List<PhotoVideoGroup> datas) {
        super(context, datas);
        mFragment = fragment;
        mActivity = null;
        mType = type;
    }

    public PhotoVideoAdapter(FragmentActivity activity, Context context, int type, List<PhotoVideoGroup> datas) {
        super(context, datas);
        mFragment = null;
        mActivity = activity;
        mType = type;
    }

    public interface OnPhotoClickListener {
        void OnPhotoClick(PhotoVideoGroup data, int groupPosition, PhotoVideo child, int childPosition);
    }

    public interface OnVideoClickListener {
        void OnVideoClick(PhotoVideoGroup data, int groupPosition, PhotoVideo child, int childPosition);
    }

    public void setPhotoListener(OnPhotoClickListener listener) {
        mPhotoListener = listener;
    }

    public void setVideoListener(OnVideoClickListener listener) {
        mVideoListener = listener;
    }

    private RequestManager getGlide() {
        return mFragment != null ? Glide.with(mFragment) : Glide.with(mActivity);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is reused, and a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_date, parent, false);
        }
        PhotoVideoGroup group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(group.getDate());
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_video, parent, false);
        }
        final PhotoVideoGroup group = getGroup(groupPosition);
        // getTriggerTime is taken as seconds and multiplied by 1000 for Date: 90 gives 90000 ms,
        // shown as 00:01:30 when the device zone is UTC.
        final PhotoVideo child = getChild(groupPosition, childPosition);
        ImageView ivThumb = convertView.findViewById(R.id.iv_thumb);
        // Loads on every bind, recycled rows included; Glide replaces any pending load on the same
        // ImageView, so a fast scroll doesn't show an earlier row's picture.
        getGlide().load(child.getPath()).centerCrop()
                .placeholder(R.mipmap.ic_thumb_default).error(R.mipmap.ic_thumb_default)
                .into(ivThumb);
        // Set both ways because a recycled row may come from either state.
        convertView.findViewById(R.id.iv_video_flag).setVisibility(mType == Constants.PhotoVideoType.VIDEO ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_dev_name)).setText(child.getDevName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(mTimeFormat.format(new Date(child.getTriggerTime() * 1000)));
        ImageView ivCheck = convertView.findViewById(R.id.iv_check);
        ivCheck.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // The selected state mirrors the base adapter's selection for this child.
        ivCheck.setSelected(isSelected(child));
        // A new listener on each bind captures the current group, child and positions, replacing
        // the one from the row's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is checked first, so selecting never opens a file.
                if (mEditMode) {
                    toggleSelected(child);
                } else if (mType == Constants.PhotoVideoType.PICTURE && mPhotoListener != null) {
                    mPhotoListener.OnPhotoClick(group, groupPosition, child, childPosition);
                } else if (mType == Constants.PhotoVideoType.VIDEO && mVideoListener != null) {
                    mVideoListener.OnVideoClick(group, groupPosition, child, childPosition);
                }
            }
        });
        return convertView;
    }
}
