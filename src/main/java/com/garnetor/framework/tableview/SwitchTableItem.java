/*
 * Table row with an icon, a name and a Switch. It reports user taps and state changes to one
 * listener, tagged with an index the caller chooses. setChecked raises a flag around the Switch
 * update, and because the change callback runs inside that update, the callback is suppressed for
 * changes made from code.
 */
package com.garnetor.framework.tableview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garnetor.framework.R;

/**
 * UITableView中带开关的一行：图标、名称、开关。
 * 用户拨动开关时回调OnSwitchListener，setChecked()不回调。
 */
public class SwitchTableItem extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvName;
    private Switch swItem;
    /**
     * Index passed back in every callback; it is 0 until setOnSwitchListener is called.
     */
    private int mSwitchId;
    private OnSwitchListener mListener;
    private boolean mSetting; // setChecked()中，不回调

    public interface OnSwitchListener {
        void onSwitchClick(int index);

        void onSwitchChanged(int index, boolean isChecked);
    }

    public SwitchTableItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_table_item);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.table_item_min_height));
        LayoutInflater.from(context).inflate(R.layout.table_item_switch, this, true);
        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
        swItem = findViewById(R.id.sw_item);
        swItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag filters out only changes made from code. A user toggle reaches
                // onSwitchChanged, and the tap itself also reaches onSwitchClick.
                if (!mSetting && mListener != null) {
                    mListener.onSwitchChanged(mSwitchId, isChecked);
                }
            }
        });
        swItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSwitchClick(mSwitchId);
                }
            }
        });
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setIconImageResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    /**
     * id：回调时传回的开关序号
     */
    public void setOnSwitchListener(int id, OnSwitchListener listener) {
        // Each row has one listener; a later call replaces both the index and the listener.
        this.mSwitchId = id;
        this.mListener = listener;
    }

    public void setChecked(boolean checked) {
        // Setting the same state again fires no change callback at all, so the flag only matters
        // when the state really changes.
        mSetting = true;
        swItem.setChecked(checked);
        mSetting = false;
    }
}
