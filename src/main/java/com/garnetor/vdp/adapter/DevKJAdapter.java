/*
 * List adapter that shows one row per EdwinDevice, with a background image, a connection status
 * label, a play icon and five menu buttons. BaseXAdapter asks newItemView for a DevMyViewHolder,
 * which binds its views through ButterKnife in initBind and fills them for each device in
 * bindingData. Each menu tap reaches the single OnMenuClickListener set on the adapter, keyed by
 * the tapped view's id and carrying that row's device.
 */
package com.garnetor.vdp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garnetor.framework.base.BaseXAdapter;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.framework.utils.FileUtil;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.utils.PhotoVideoUtil;

import java.util.List;

public class DevKJAdapter extends BaseXAdapter<EdwinDevice> {

    /**
     * Stays null until setOnMenuClickListener is called; while it is null, menu taps do nothing.
     */
    private OnMenuClickListener mListener;

    public DevKJAdapter(Context context) {
        super(context);
    }

    public DevKJAdapter(Context context, List<EdwinDevice> datas) {
        super(context, datas);
    }

    /**
     * Each callback receives the device whose row holds the tapped menu item.
     */
    public interface OnMenuClickListener {
        void onShareClick(EdwinDevice data);

        void onEditClick(EdwinDevice data);

        void onDeleteClick(EdwinDevice data);

        void onFileClick(EdwinDevice data);

        void onSetClick(EdwinDevice data);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected ViewHolder<EdwinDevice> newItemView() {
        // Each call returns a new, not yet bound holder.
        return new DevMyViewHolder();
    }

    class DevMyViewHolder extends ViewHolder<EdwinDevice> {

        @BindView(R.id.ly_item)
        RelativeLayout lyItem;
        @BindView(R.id.iv_bg)
        ImageView bgItem;
        @BindView(R.id.bg_item)
        FrameLayout bgItem2;
        @BindView(R.id.iv_play)
        ImageView ivPlay;
        @BindView(R.id.tv_status)
        TextView tvStatus;

        @BindView(R.id.iv_share)
        ImageView ivShare;
        @BindView(R.id.ly_share)
        View lyShare;

        @BindView(R.id.iv_edit)
        ImageView ivEdit;
        @BindView(R.id.ly_edit)
        View lyEdit;

        @BindView(R.id.iv_del)
        ImageView ivDelete;
        @BindView(R.id.ly_del)
        View lyDelete;

        @BindView(R.id.iv_file)
        ImageView ivFile;
        @BindView(R.id.ly_file)
        View lyFile;

        @BindView(R.id.iv_config)
        ImageView ivConfig;
        @BindView(R.id.ly_config)
        View lyConfig;

        @Override
        public int inflateViewId() {
            // The layout must contain every id named in the BindView annotations below, or binding
            // throws.
            return R.layout.item_home_dev_kj;
        }

        @Override
        public void initBind(View rootView) {
            // Must run before bindingData, since every view field is null until this call fills
            // it.
            ButterKnife.bind(this, rootView);
        }

        @Override
        public void bindingData(View rootView, EdwinDevice data) {

            // 判断图片是否存在
            String sBgPath = data.getBgPath();
            // First choice is the device's own background path, if a file exists there.
            if (FileUtil.isFileExist(sBgPath)) {
                Glide.with(mContext).load(sBgPath)
                        .centerCrop().error(R.mipmap.bg_dev_kj)
                        .crossFade().into(bgItem);
                // bgItem2 is shown only when a background file was found at either location.
                bgItem2.setVisibility(View.VISIBLE);
            } else {
                // 备用路径
                sBgPath = PhotoVideoUtil.getPhotoDirPath(false) + data.getDevId() + "/" + Constants.DEVICE_BG_NAME;
                // Fallback location: the photo directory plus the device id, a slash and the fixed
                // background file name, for example device id A1 gives the photo directory path
                // followed by A1/ and that name.
                if (FileUtil.isFileExist(sBgPath)) {
                    Glide.with(mContext).load(sBgPath)
                            .centerCrop().error(R.mipmap.bg_dev_kj)
                            .crossFade().into(bgItem);
                    bgItem2.setVisibility(View.VISIBLE);
                } else {
                    // With no file at either path, the device's own path is still handed to Glide,
                    // so the bg_dev_kj error image appears when that load fails.
                    Glide.with(mContext).load(data.getBgPath())
                            .centerCrop().error(R.mipmap.bg_dev_kj)
                            .crossFade().into(bgItem);
                    bgItem2.setVisibility(View.GONE);
                }
            }

            // 更新状态及图片
            tvStatus.getCompoundDrawables()[0].setLevel(1);
            // Each bind first resets the status icon level to 1 and hides the play icon; without
            // this, a holder bound again would keep an earlier online look.
            ivPlay.setVisibility(View.GONE);

            int statusTextId;
            XLog.e("NickyTag", "dev status------------------->" + data.getStatus());
            // Picks the status text; only ON_LINE and NOT_LOGIN raise the icon level to 2 and show
            // the play icon, e.g. status PPPP_STATUS_ON_LINE gives the online text with level 2
            // and a visible play icon.
            switch (data.getStatus()) {
                case Constants.DeviceStatus.PPPP_STATUS_CONNECTING:
                    statusTextId = R.string.pppp_status_connecting;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_INITIALING:
                    statusTextId = R.string.pppp_status_initialing;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_ON_LINE:
                    statusTextId = R.string.pppp_status_online;
                    tvStatus.getCompoundDrawables()[0].setLevel(2);
                    ivPlay.setVisibility(View.VISIBLE);
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_CONNECT_FAILED:
                    statusTextId = R.string.pppp_status_connect_failed;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_DISCONNECT:
                    statusTextId = R.string.pppp_status_disconnect;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_INVALID_ID:
                    statusTextId = R.string.pppp_status_invalid_id;
                    break;
                // A device that is not online shows the same text as a plain disconnect.
                case Constants.DeviceStatus.PPPP_STATUS_DEVICE_NOT_ON_LINE:
                    statusTextId = R.string.pppp_status_disconnect;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_CONNECT_TIMEOUT:
                    statusTextId = R.string.pppp_status_connect_timeout;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_ERR_USER_PWD:
                    statusTextId = R.string.pppp_status_err_user_pwd;
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_USER_LOGIN:
                    statusTextId = R.string.pppp_status_connect_user_login;
                    break;
                // Not logged in still counts as reachable here, so it gets the online icon level
                // and play button.
                case Constants.DeviceStatus.PPPP_STATUS_NOT_LOGIN:
                    statusTextId = R.string.pppp_status_user_not_login;
                    tvStatus.getCompoundDrawables()[0].setLevel(2);
                    ivPlay.setVisibility(View.VISIBLE);
                    break;
                case Constants.DeviceStatus.PPPP_STATUS_EXCEED_SESSION:
                    statusTextId = R.string.pppp_status_connect_not_allow;
                    break;
                default:
                    // Any status value outside the cases above shows the unknown-status text.
                    statusTextId = R.string.pppp_status_unknown;
                    break;
            }
            tvStatus.setText(statusTextId);

            // 设置菜单点击事件
            lyShare.setOnClickListener(new MenuClickListener(data));
            // Each menu container gets its own listener holding this row's device, so a tap
            // reports the device of the row it belongs to.
            lyEdit.setOnClickListener(new MenuClickListener(data));
            lyDelete.setOnClickListener(new MenuClickListener(data));
            lyFile.setOnClickListener(new MenuClickListener(data));
            lyConfig.setOnClickListener(new MenuClickListener(data));
        }

        /**
         * Holds one device and forwards a tap to the adapter's listener according to the tapped
         * view's id.
         */
        public class MenuClickListener implements View.OnClickListener {
            private EdwinDevice data;

            public MenuClickListener(EdwinDevice data) {
                this.data = data;
            }

            @Override
            public void onClick(View v) {
                // Taps are dropped when no listener is set or when ClickUtil.isFastClick flags the
                // tap.
                if (mListener != null && !ClickUtil.isFastClick(mContext, v)) {
                    // A view id other than the five menu containers matches no case and is
                    // ignored.
                    switch (v.getId()) {
                        case R.id.ly_share:
                            mListener.onShareClick(data);
                            break;
                        case R.id.ly_edit:
                            mListener.onEditClick(data);
                            break;
                        case R.id.ly_del:
                            mListener.onDeleteClick(data);
                            break;
                        case R.id.ly_file:
                            mListener.onFileClick(data);
                            break;
                        case R.id.ly_config:
                            mListener.onSetClick(data);
                            break;
                    }
                }
            }
        }
    }
}
