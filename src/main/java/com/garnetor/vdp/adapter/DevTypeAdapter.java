/*
 * Shows device-type groups as grid cells. BaseXAdapter asks newItemView for a DevTypeViewHolder,
 * which supplies the cell layout id, fills its fields with ButterKnife and sets the icon from each
 * DevTypeGroupBean's group number. Group 4 shows a different icon when VersionMgr.isKONKA() is
 * true, and any group outside 1 to 4 falls back to group 1's icon.
 */
package com.garnetor.vdp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnetor.framework.base.BaseXAdapter;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.version.VersionMgr;

import java.util.List;

public class DevTypeAdapter extends BaseXAdapter<DevTypeGroupBean> {
    @Override
    protected ViewHolder<DevTypeGroupBean> newItemView() {
        return new DevTypeViewHolder();
    }

    public DevTypeAdapter(Context context) {
        super(context);
    }

    public DevTypeAdapter(Context context, List<DevTypeGroupBean> datas) {
        super(context, datas);
    }

    /**
     * Holds one cell's views; its fields are filled by the generated
     * DevTypeAdapter$DevTypeViewHolder_ViewBinding.
     */
    class DevTypeViewHolder extends ViewHolder<DevTypeGroupBean> {

        @BindView(R.id.iv_dev_type)
        ImageView ivDevType;

        @BindView(R.id.bottom_divider)
        View bottomDivider;
        @BindView(R.id.right_divider)
        View rightDivider;

        @Override
        public int inflateViewId() {
            return R.layout.item_dev_type;
        }

        @Override
        public void initBind(View rootView) {
            // Must run before bindingData, since ivDevType stays null until this binds it.
            ButterKnife.bind(this, rootView);
        }

        @Override
        public void bindingData(View rootView, DevTypeGroupBean data) {
            // For example, ChooseDevTypeAty's group 2, which covers IP03, IP04, IP03A and IP04A,
            // gets ic_add_type_02_selector, and a group number of 7 would get group 1's icon.
            switch (data.getTypeGroup()){
                case 1:
                    ivDevType.setImageResource(R.drawable.ic_add_type_01_selector);
                    break;
                case 2:
                    ivDevType.setImageResource(R.drawable.ic_add_type_02_selector);
                    break;
                case 3:
                    ivDevType.setImageResource(R.drawable.ic_add_type_03_selector);
                    break;
                case 4:
                    if(VersionMgr.isKONKA()){
                        ivDevType.setImageResource(R.drawable.ic_add_type_04_konka_selector);
                    }
                    else{
                        ivDevType.setImageResource(R.drawable.ic_add_type_04_selector);
                    }
                    break;
                default:
                    ivDevType.setImageResource(R.drawable.ic_add_type_01_selector);
                    break;
            }
        }
    }
}
