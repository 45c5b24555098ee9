/*
 * Expandable-list adapter whose groups hold their children in a member list, plus an edit mode for
 * selecting several children. Selected children are kept in a separate list and compared by
 * equals. toggleSelected and toggleSelectAll change that list, and isSelectedAll compares its size
 * with the total child count. removeSelectedDatas deletes the selected children from the groups
 * and drops groups left empty. Every change calls notifyDataSetChanged so the views redraw, and
 * the group list is the caller's own list, changed in place.
 */
package com.garnetor.framework.base;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import com.garnetor.framework.bean.BaseGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器基类：每组是一个BaseGroup，组内成员是子项。
 * 构造时传入的列表直接作为数据源（getDatas返回同一个列表），子类实现组和子项的视图。
 */
public abstract class BaseXExpandAdapter<CHILD, GROUP extends BaseGroup<CHILD>> extends BaseExpandableListAdapter {
    protected Context mContext;
    protected List<GROUP> mDatas;

    public BaseXExpandAdapter(Context context, List<GROUP> datas) {
        mContext = context;
        mDatas = datas != null ? datas : new ArrayList<GROUP>();
    }

    public List<GROUP> getDatas() {
        return mDatas;
    }

    //==============编辑模式（多选删除）=======================
    protected boolean mEditMode = false;
    // 选中的子项，按equals比较
    protected final List<CHILD> mSelectedDatas = new ArrayList<>();
    private OnCheckListener mCheckListener;

    /**
     * 选中状态变化的回调
     */
    public interface OnCheckListener {
        void OnCheckChange(boolean isSelectedAll, int selectedCount);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * 编辑模式下点击子项切换选中，不回调点击监听
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // Leaving edit mode drops the selection; entering it keeps whatever was already selected.
        if (!editMode) {
            mSelectedDatas.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public boolean isSelected(CHILD child) {
        return mSelectedDatas.contains(child);
    }

    /**
     * 切换一个子项的选中状态并回调OnCheckListener
     */
    protected void toggleSelected(CHILD child) {
        // remove returns false when the child was not selected, so one call both deselects and
        // selects.
        if (!mSelectedDatas.remove(child)) {
            mSelectedDatas.add(child);
        }
        notifyDataSetChanged();
        if (mCheckListener != null) {
            // The listener hears about single toggles only; toggleSelectAll does not call it.
            mCheckListener.OnCheckChange(isSelectedAll(), mSelectedDatas.size());
        }
    }

    private int getAllChildCount() {
        int count = 0;
        for (GROUP group : mDatas) {
            count += group.getMemberList() == null ? 0 : group.getMemberList().size();
        }
        return count;
    }

    private boolean isSelectedAll() {
        // Compares counts only: with 3 children in all and 3 selected this is true. An adapter
        // with no children never counts as all selected.
        return !mSelectedDatas.isEmpty() && mSelectedDatas.size() == getAllChildCount();
    }

    /**
     * 已全选时全部取消，否则全部选中
     */
    public void toggleSelectAll() {
        // Decided before clearing, because clearing changes what isSelectedAll returns.
        boolean selectAll = !isSelectedAll();
        mSelectedDatas.clear();
        if (selectAll) {
            for (GROUP group : mDatas) {
                if (group.getMemberList() != null) {
                    mSelectedDatas.addAll(group.getMemberList());
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedDatas.size();
    }

    /**
     * 返回选中子项的副本，可在后台线程使用
     */
    public List<CHILD> getSelectedDatas() {
        return new ArrayList<>(mSelectedDatas);
    }

    /**
     * 从数据源（构造时传入的列表）中删除选中的子项，变空的组一起删除
     */
    public void removeSelectedDatas() {
        // Walking backwards lets groups be removed by index without skipping the group after a
        // removed one.
        for (int i = mDatas.size() - 1; i >= 0; i--) {
            List<CHILD> members = mDatas.get(i).getMemberList();
            if (members != null) {
                // removeAll uses equals, the same test as isSelected, so equal children in any
                // group are removed.
                members.removeAll(mSelectedDatas);
            }
            // A group with no members left, or with none to begin with, is removed from the
            // caller's list.
            if (members == null || members.isEmpty()) {
                mDatas.remove(i);
            }
        }
        mSelectedDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 替换指定位置的组并刷新
     */
    public void setGroup(int groupPosition, GROUP group) {
        // Out-of-range positions are ignored instead of throwing.
        if (groupPosition >= 0 && groupPosition < mDatas.size()) {
            mDatas.set(groupPosition, group);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除指定位置的组并刷新
     */
    public void removeGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < mDatas.size()) {
            mDatas.remove(groupPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public GROUP getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CHILD> members = mDatas.get(groupPosition).getMemberList();
        return members == null ? 0 : members.size();
    }

    @Override
    public CHILD getChild(int groupPosition, int childPosition) {
        return mDatas.get(groupPosition).getMemberList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same ids appear in every group;
        // hasStableIds returning false matches this.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
