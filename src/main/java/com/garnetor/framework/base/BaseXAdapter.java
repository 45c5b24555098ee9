/*
 * ListView adapter over a list the caller owns. Each row's layout, view lookup and data binding
 * come from a ViewHolder that the subclass creates. getView inflates a row and makes a new holder
 * only when no recycled view is given, and stores the holder in the view's tag. It rebinds data on
 * every call.
 */
package com.garnetor.framework.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。子类通过newItemView提供ViewHolder：布局id、控件绑定和数据绑定。
 * 构造时传入的列表直接作为数据源，外部修改后调用notifyDataSetChanged即可刷新。
 */
public abstract class BaseXAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;

    public BaseXAdapter(Context context) {
        this(context, null);
    }

    public BaseXAdapter(Context context, List<T> datas) {
        mContext = context;
        // A null list is replaced by an empty one, so getCount and getItem work on an empty
        // adapter.
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    /**
     * 创建一个新的item视图管理对象
     */
    protected abstract ViewHolder<T> newItemView();

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<T> holder;
        if (convertView == null) {
            holder = newItemView();
            convertView = LayoutInflater.from(mContext).inflate(holder.inflateViewId(), parent, false);
            holder.initBind(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled views come back with the holder stored when they were inflated, so the view
            // lookup in initBind is not repeated.
            holder = (ViewHolder<T>) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so bindingData must set every part of the row, or
        // values from a previous item stay visible.
        holder.bindingData(convertView, getItem(position));
        return convertView;
    }

    /**
     * item视图管理
     */
    public static abstract class ViewHolder<D> {
        /**
         * item布局id
         */
        public abstract int inflateViewId();

        /**
         * 绑定控件
         */
        public abstract void initBind(View rootView);

        /**
         * 显示数据
         */
        public abstract void bindingData(View rootView, D data);
    }
}
