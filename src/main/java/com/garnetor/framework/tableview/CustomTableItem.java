/*
 * Table row built by inflating a layout into this horizontal LinearLayout. It shows an icon and a
 * name on the left, a text or image value on the right, and an optional description line. The
 * constructor looks up all child views once and shows the description only for TYPE_DESC. The
 * setters then write straight into those views.
 */
package com.garnetor.framework.tableview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetor.framework.R;

/**
 * UITableView的一行：图标、名称，右边是值(文字或图片)。
 * type为TYPE_DESC时名称下面多一行说明文字。
 */
public class CustomTableItem extends LinearLayout {
    public static final int TYPE_DESC = 2;

    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvValue;
    private ImageView ivValue;

    public CustomTableItem(Context context, int type) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_table_item);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.table_item_min_height));
        // Inflated with this view as root and attached to it, so the layout's views become
        // children of the row.
        LayoutInflater.from(context).inflate(R.layout.table_item_custom, this, true);
        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
        tvDesc = findViewById(R.id.tv_desc);
        tvValue = findViewById(R.id.tv_value);
        ivValue = findViewById(R.id.iv_value);
        tvDesc.setVisibility(type == TYPE_DESC ? View.VISIBLE : View.GONE);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setDesc(String desc) {
        tvDesc.setText(desc);
    }

    public void setIconImageResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    public String getValue() {
        // Returns the text currently shown, so it reflects the last setValue call.
        return tvValue.getText().toString();
    }

    /**
     * 值的位置显示一张图片
     */
    public void setImgValue(int resId) {
        ivValue.setImageResource(resId);
        // The image is made visible but the text value is left as it is, and no method here hides
        // the image again.
        ivValue.setVisibility(View.VISIBLE);
    }

    /**
     * false时背景显示为不可用(灰色)
     */
    public void setBgEnabled(boolean enabled) {
        // Only this row's enabled state changes; child views keep their own enabled state.
        setEnabled(enabled);
    }

    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }
}
