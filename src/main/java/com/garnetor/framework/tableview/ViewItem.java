/*
 * Pairs a row view with an optional id given by the caller and a clickable flag. Only classes in
 * this package can read or change the flag, and UITableView checks it on each click.
 */
package com.garnetor.framework.tableview;

import android.view.View;

/**
 * UITableView中的一行：行的View及调用者给的行id
 */
public class ViewItem {
    private final View mView;
    private final int mViewId;
    /**
     * Rows start out clickable.
     */
    private boolean mClickable = true;

    public ViewItem(View view) {
        this(view, View.NO_ID);
    }

    public ViewItem(View view, int viewId) {
        this.mView = view;
        this.mViewId = viewId;
    }

    public View getView() {
        return mView;
    }

    /**
     * 构造时给的行id，未给时为View.NO_ID
     */
    public int getViewId() {
        return mViewId;
    }

    boolean isClickable() {
        return mClickable;
    }

    void setClickable(boolean clickable) {
        this.mClickable = clickable;
    }
}
