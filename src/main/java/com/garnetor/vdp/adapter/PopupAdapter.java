/*
 * Lists stream choices in a popup and marks the row whose index equals chosenPos. chooseItem
 * stores the index and redraws the whole list, so the old row and the new row both update.
 */
package com.garnetor.vdp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.framework.base.BaseXAdapter;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.StreamItem;

import java.util.List;

/**
 * 弹出菜单的列表（如清晰度：高清、标清、流畅），选中的一行图标为选中状态
 */
public class PopupAdapter extends BaseXAdapter<StreamItem> {

    /**
     * -1 means nothing is chosen, and any index outside the list likewise marks no row.
     */
    private int chosenPos = -1;

    public PopupAdapter(Context context, List<StreamItem> datas) {
        super(context, datas);
    }

    /**
     * 标记当前选中的一行并刷新
     */
    public void chooseItem(int position) {
        chosenPos = position;
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder<StreamItem> newItemView() {
        return new PopupViewHolder();
    }

    class PopupViewHolder extends ViewHolder<StreamItem> {
        TextView tvName;
        ImageView ivChoose;

        @Override
        public int inflateViewId() {
            return R.layout.item_popup;
        }

        @Override
        public void initBind(View rootView) {
            tvName = rootView.findViewById(R.id.tv_name);
            ivChoose = rootView.findViewById(R.id.iv_choose);
        }

        @Override
        public void bindingData(View rootView, StreamItem data) {
            tvName.setText(data.getName());
            if (data.isShowIcon()) {
                ivChoose.setVisibility(View.VISIBLE);
                ivChoose.setImageResource(data.getIconRes());
            } else {
                // INVISIBLE keeps the icon's space, so the names line up whether or not a row has
                // an icon.
                ivChoose.setVisibility(View.INVISIBLE);
            }
            // The row index comes from mDatas.indexOf, which compares with StreamItem.equals;
            // after chooseItem(1) the second item's text and icon are both selected.
            boolean chosen = mDatas.indexOf(data) == chosenPos;
            ivChoose.setSelected(chosen);
            tvName.setSelected(chosen);
        }
    }
}
