/*
 * A popup that shows a ListView over the given adapter. Its width comes from a dimension resource
 * and its height wraps the list content. Item clicks are passed on through setOnItemClickListener.
 */
package com.garnetor.vdp.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnetor.konka.R;

/**
 * 下拉列表弹出框：一个ListView，点外面或返回键关闭
 */
public class XPopupWindow extends PopupWindow {

    private ListView mListView;

    public XPopupWindow(Context context, ListAdapter adapter) {
        super(context);
        mListView = new ListView(context);
        mListView.setAdapter(adapter);
        setContentView(mListView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.bg_popup)));
        // Being focusable and outside-touchable, together with the background set above, lets a
        // tap outside or the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }
}
