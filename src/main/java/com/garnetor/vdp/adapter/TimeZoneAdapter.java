/*
 * Lists time zones with city and description, and shows a check on the row whose item equals
 * choosedZone. Both chooseItem overloads end by storing an item and redrawing the whole list.
 */
package com.garnetor.vdp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.framework.base.BaseXAdapter;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.DevTimeZone;

import java.util.List;

/**
 * 时区列表：城市、时差描述，选中项打勾
 */
public class TimeZoneAdapter extends BaseXAdapter<DevTimeZone> {
    /**
     * Compared with equals on each bind; null leaves every check hidden.
     */
    private DevTimeZone choosedZone;

    public TimeZoneAdapter(Context context, List<DevTimeZone> datas) {
        super(context, datas);
    }

    @Override
    protected ViewHolder<DevTimeZone> newItemView() {
        return new TimeZoneViewHolder();
    }

    /**
     * 选中某个时区（按时区值比较）
     */
    public void chooseItem(DevTimeZone zone) {
        choosedZone = zone;
        notifyDataSetChanged();
    }

    public void chooseItem(int position) {
        // Out-of-range positions are ignored and keep the current choice. A valid position is
        // resolved to its item, so reordering the list later keeps the check on the same zone.
        if (position >= 0 && position < getCount()) {
            chooseItem(getItem(position));
        }
    }

    class TimeZoneViewHolder extends ViewHolder<DevTimeZone> {
        TextView tvCity;
        TextView tvDesc;
        ImageView ivCheck;

        @Override
        public int inflateViewId() {
            return R.layout.item_time_zone;
        }

        @Override
        public void initBind(View rootView) {
            tvCity = rootView.findViewById(R.id.tv_city);
            tvDesc = rootView.findViewById(R.id.tv_desc);
            ivCheck = rootView.findViewById(R.id.iv_check);
        }

        @Override
        public void bindingData(View rootView, DevTimeZone data) {
            tvCity.setText(data.getCity());
            tvDesc.setText(data.getDesc());
            // INVISIBLE keeps the check's space reserved on every row.
            ivCheck.setVisibility(data.equals(choosedZone) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
