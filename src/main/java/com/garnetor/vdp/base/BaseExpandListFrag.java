/*
 * Paged expandable-list fragment base. initViewsAndEvents wires the swipe layout's pull-to-refresh
 * and push-to-load-more listeners to the abstract executeRefreshRequest and
 * executeLoadMoreRequest. lazyLoad triggers one automatic refresh once the root view has a real
 * height. Subclasses must report back with onRefreshComplete or onLoadMoreComplete, which
 * re-enable the swipe layout that onRefreshStart and the load-more listener disable. showNoMore
 * and resetLoadMore detach and reattach the load-more listener to end or restart paging.
 */
package com.garnetor.vdp.base;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.base.BaseXExpandAdapter;
import com.garnetor.framework.bean.BaseGroup;
import com.garnetor.konka.R;
import com.garnetor.vdp.ui.widget.FooterLoadmore;
import com.garnetor.vdp.ui.widget.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分页的列表基类
 */
public abstract class BaseExpandListFrag<CHILD, GROUP extends BaseGroup<CHILD>> extends BaseVdpFrag {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.ic_del)
    public ImageView ivDelete;
    @BindView(R.id.ly_toolbar)
    public AppBarLayout lyToolBar;

    @BindView(R.id.ly_all)
    public RelativeLayout lyAll;
    @BindView(R.id.root_view)
    public View rootView; //root View ，用于lazyload获取高度
    /**
     * Keeps the automatic first refresh to a single run, whether lazyLoad starts it directly or
     * through the layout listener.
     */
    private boolean firstShow = true;
    @BindView(R.id.swipelayout)
    public SuperSwipeRefreshLayout mSwipeRefreshLayout;
    private FooterLoadmore mLoadMoreFooter;//加载更多的提示View
    @BindView(R.id.listview)
    public ExpandableListView mListView;
    @BindView(R.id.empty_view)
    public LinearLayout emptyView;
    @BindView(R.id.iv_empty)
    public ImageView ivEmpty;
    @BindView(R.id.tv_empty)
    public TextView tvEmpty;

    /**
     * Page size that subclasses use for their requests.
     */
    public static final int PAGE_COUNT = 10;//每页大小

    @Override
    protected int getLayoutId() {
        return R.layout.frag_common_expand_list;
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected void initViewsAndEvents() {
        ivDelete.setImageResource(R.mipmap.ic_menu_del_kj);
        mSwipeRefreshLayout.setDefaultCircleProgressColor(getResources().getColor(R.color.gplus_color_1));
        mSwipeRefreshLayout.setTargetScrollWithLayout(false);//下拉刷新时，list是否跟随移动
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture locks the layout, then asks the subclass to clear the adapter
                // before reloading.
                onRefreshStart(true);
                executeRefreshRequest(true);
            }

            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onPullDistance(int distance) {

            }
        });
        //加载更多的View
        mLoadMoreFooter = new FooterLoadmore(getActivity());
        // The footer must exist before the listener is set, since onLoadMore and onPushEnable call
        // mLoadMoreFooter directly.
        mSwipeRefreshLayout.setFooterView(mLoadMoreFooter);
        mSwipeRefreshLayout.setOnPushLoadMoreListener(mLoadMoreListener);        //若有ListHead,则将Head加到List
        if (getListHeader() != null) {
            initListHeader();
            // The header is added as non-selectable and before setAdapter, which older Android
            // releases require for list headers.
            mListView.addHeaderView(getListHeader(), null, false);
        }
        // The data getters below call getListAdapter again, so subclasses should return the same
        // adapter instance every time.
        mListView.setAdapter(getListAdapter());
        // Null removes the default expand/collapse arrow.
        mListView.setGroupIndicator(null);

    }

    /**
     * Refreshes at once when rootView is already laid out taller than 100 px; otherwise it waits
     * for the next global layout pass. On later calls firstShow is false, so the listener added in
     * the else branch removes itself without refreshing.
     */
    @Override
    protected void lazyLoad() {
        //root view获得获得高度后，在执行下拉刷新操作
        if (rootView.getHeight() > 100 && firstShow) {
            //第一次打开，自动刷新一次==========
            firstShow = false;
            onRefreshStart(true);
            executeRefreshRequest(true);
        } else {//成功拿到高度，不用走这段代码
            //若需要监听view 加载完成的回调
            rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removed first so the listener fires only once.
                                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    if (firstShow) {
                                        firstShow = false;
                                        onRefreshStart(true);
                                        executeRefreshRequest(true);
                                    }
                                }
                            });
        }

        // Runs on every lazyLoad call, not only the first.
        initForList();
    }

    protected abstract BaseXExpandAdapter<CHILD, GROUP> getListAdapter();

    protected View getListHeader() {
        return null;
    }

    protected void initListHeader() {
    }

    protected abstract void initForList();

    protected List<GROUP> getListDatas() {
        // With no adapter a fresh empty list is returned, so changes made to it reach nothing.
        return getListAdapter() == null ? new ArrayList<GROUP>() : getListAdapter().getDatas();
    }

    protected int getListSize() {
        return getListAdapter() == null ? 0 : getListAdapter().getGroupCount();
    }

    /**
     * Returns null instead of throwing when getGroup, or a null adapter, raises any exception, so
     * callers must null-check.
     */
    protected GROUP getListItem(int groupPosition) {
        GROUP item = null;
        try {
            item = getListAdapter().getGroup(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /****
     *是否继续使用 加载更多
     *
     */
    protected boolean needLoadMore() {
        return false;
    }

    /**************
     * 下拉刷新回调==========
     */
    protected abstract void executeRefreshRequest(boolean clearAdapterBeforeLoad);

    /**
     * Shows the spinner only when shouldResetLoad is true and it isn't already spinning, as it is
     * after a pull gesture. It then disables the layout in every case, so no second pull or push
     * can start while the request runs.
     */
    protected void onRefreshStart(boolean shouldResetLoad) {
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing())
            if (shouldResetLoad) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        //防止多次重复刷新
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Also hides the empty view, so a subclass showing showListEmptyView for an empty result must
     * call it after this method.
     */
    protected void onRefreshComplete() {
        if (mSwipeRefreshLayout != null) {
            hideMsgView();
            hideListEmptyView();
            gotoTop();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mSwipeRefreshLayout.setEnabled(true);
        }
    }
    //==============加载更多=======================

    /**
     * 上拉加载更多回调
     */
    protected abstract void executeLoadMoreRequest();

    /**
     * Marks the footer done and ends the push state; re-enabling undoes the setEnabled(false) in
     * onLoadMore.
     */
    protected void onLoadMoreComplete() {
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.showLoadComplete();
        }
        if (mSwipeRefreshLayout != null) {
            //防止多次重复刷新
            mSwipeRefreshLayout.setLoadMore(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    //重置加载更多 状态
    protected void resetLoadMore() {
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.resetLoadMore();
        }
        // Reattaching the listener re-arms push-to-load after showNoMore removed it.
        mSwipeRefreshLayout.setOnPushLoadMoreListener(mLoadMoreListener);
    }

    //暂时没有更多了
    protected void showNoMore() {
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.showNoMore();
        }
        // Without a listener, pushing no longer reaches executeLoadMoreRequest until resetLoadMore
        // runs.
        mSwipeRefreshLayout.setOnPushLoadMoreListener(null);
    }

    /**
     * Uses mLoadMoreFooter from initViewsAndEvents; callbacks only arrive after that method has
     * set the footer and this listener.
     */
    private SuperSwipeRefreshLayout.OnPushLoadMoreListener mLoadMoreListener = new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {

        @Override
        public void onLoadMore() {
            mLoadMoreFooter.showLoading();
            // Disabled so a pull refresh cannot overlap the page load; onLoadMoreComplete
            // re-enables it.
            mSwipeRefreshLayout.setEnabled(false);
            executeLoadMoreRequest();
        }

        @Override
        public void onPushDistance(int distance) {
        }

        @Override
        public void onPushEnable(boolean enable) {
            mLoadMoreFooter.showPushing(enable);
        }
    };

    /**
     * Setting stack-from-bottom on and then back off makes the list lay itself out again from its
     * first item, bringing it to the top. This is skipped when the list is already there.
     */
    protected void gotoTop() {
        if (!isListViewReachTopEdge()) {
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
        }
    }

    /**
     * True for an empty list, or when item 0, header included, is the first visible item with its
     * top at 0. For example, first visible 0 with top -12 gives false, as does any first visible
     * position above 0.
     */
    protected boolean isListViewReachTopEdge() {
        boolean result = false;
        if (mListView.getChildCount() == 0) {
            result = true;
        } else {
            if (mListView.getFirstVisiblePosition() == 0) {
                View topChildView = mListView.getChildAt(0);
                if (topChildView != null) {
                    result = topChildView.getTop() == 0;
                }
            }
        }
        return result;
    }

    /**
     * onRefreshComplete hides this view again, so call this after it.
     */
    protected void showListEmptyView(String msg, int iconId) {
        emptyView.setVisibility(View.VISIBLE);
        ivEmpty.setImageResource(iconId);
        tvEmpty.setText(msg);
    }

    protected void hideListEmptyView() {
        emptyView.setVisibility(View.GONE);
    }
}
