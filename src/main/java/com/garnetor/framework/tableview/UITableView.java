/*
 * Vertical table that collects rows as ViewItems and builds its children only on commit. It puts a
 * one-pixel divider between rows and wires each row's click to both listeners. A row's clickable
 * flag lives on its ViewItem and is checked on every click, so setClickable can change it after
 * commit. Listeners can be set at any time, because the click handler reads the fields when it
 * runs.
 */
package com.garnetor.framework.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garnetor.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格样式的列表：竖排的行，行间有分割线。用法：clear()，addViewItem()添加各行，commit()显示。
 * 点击某行时回调ClickListener(按添加顺序的序号)和TableClickListener(该行的ViewItem)。
 */
public class UITableView extends LinearLayout {
    private final List<ViewItem> mItems = new ArrayList<>();
    private ClickListener mClickListener;
    private TableClickListener mTableClickListener;

    public interface ClickListener {
        void onClick(int index);
    }

    public interface TableClickListener {
        void onTableClick(ViewItem view);
    }

    public UITableView(Context context) {
        this(context, null);
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 清除所有行
     */
    public void clear() {
        mItems.clear();
        removeAllViews();
    }

    /**
     * 添加一行，commit()后显示
     */
    public void addViewItem(ViewItem item) {
        // Nothing is shown until commit, which rebuilds all rows.
        mItems.add(item);
    }

    /**
     * 按添加顺序显示各行
     */
    public void commit() {
        // Rebuilds from scratch, so committing twice does not duplicate rows or dividers.
        removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            // Dividers go only between rows: three rows give two dividers and five children in
            // all.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.divider);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            final ViewItem item = mItems.get(i);
            // Copied to a final local so each click handler reports its own row's position.
            final int index = i;
            View view = item.getView();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time because setClickable may change the flag after commit.
                    if (!item.isClickable()) {
                        return;
                    }
                    if (mClickListener != null) {
                        mClickListener.onClick(index);
                    }
                    if (mTableClickListener != null) {
                        mTableClickListener.onTableClick(item);
                    }
                }
            });
            // setOnClickListener会把View设为可点击，这里恢复该行的设置
            view.setClickable(item.isClickable());
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 设置某行(addViewItem时给的View)是否可点击，不可点击的行不回调点击
     */
    public void setClickable(View itemView, boolean clickable) {
        // Matches by identity and only among rows already added; a view that was never added is
        // ignored.
        for (ViewItem item : mItems) {
            if (item.getView() == itemView) {
                item.setClickable(clickable);
                itemView.setClickable(clickable);
            }
        }
    }

    public void setClickListener(ClickListener listener) {
        this.mClickListener = listener;
    }

    public void setTableClickListener(TableClickListener listener) {
        this.mTableClickListener = listener;
    }
}
