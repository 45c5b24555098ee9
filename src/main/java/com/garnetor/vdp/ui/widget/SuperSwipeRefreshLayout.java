/*
 * Holds one scrollable child plus two views of its own: a round progress that slides down from
 * above the top edge, and a footer container that rises from the bottom edge. Touch handling
 * decides from the first vertical move beyond touch slop whether a pull or a push starts. That
 * happens only if the child cannot scroll further that way and the matching listener is set.
 * Finger travel then becomes mPullDistance or mPushDistance, which take effect through
 * requestLayout, and onLayout places all three views from them.
 */
package com.garnetor.vdp.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新、上拉加载更多的容器，包住一个列表（布局里的子View）。
 * 列表已到顶时继续下拉：顶部出现圆形进度，拉过触发距离松手即刷新；
 * 列表已到底时继续上拉：底部View（setFooterView）露出，完全露出后松手即加载更多。
 * setRefreshing/setLoadMore只改变显示状态，不回调监听。
 */
public class SuperSwipeRefreshLayout extends ViewGroup {
    /**
     * With 0.5 a view moves half as far as the finger, so a 200 px drag gives a distance of 100
     * px.
     */
    private static final float DRAG_RATE = 0.5f;   // 手指移动距离与View移动距离之比
    private static final int HEADER_SIZE_DP = 40;   // 圆形进度的大小
    private static final int TRIGGER_DP = 64;       // 下拉触发刷新的距离

    private View mTarget;                           // 列表
    private final ProgressBar mHeaderView;          // 下拉时的圆形进度
    private final FrameLayout mFooterLayout;        // 上拉时露出的底部View的容器
    private OnPullRefreshListener mPullListener;
    private OnPushLoadMoreListener mPushListener;

    private final int mTouchSlop;
    /**
     * These sizes are pixel values derived from the dp constants in the constructor. On a
     * density-2 screen the header is 80 px and the trigger is 128 px, so the finger must travel
     * 256 px before a release starts a refresh.
     */
    private final int mHeaderSize;
    private final int mTriggerDistance;
    private boolean mRefreshing;
    private boolean mLoadMore;
    private boolean mTargetScrollWithLayout = true; // 下拉时列表是否跟着下移

    private float mDownY;
    private boolean mBeingPulled;
    private boolean mBeingPushed;
    private int mPullDistance;   // 顶部进度下移的距离
    private int mPushDistance;   // 底部View露出的高度
    /**
     * Each new computed state is compared with these, so onPullEnable and onPushEnable fire only
     * when the state flips, not on every move. Both are reset to false after every release.
     */
    private boolean mPullEnable; // 上次回调给onPullEnable的值
    private boolean mPushEnable; // 上次回调给onPushEnable的值

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderSize = (int) (HEADER_SIZE_DP * density);
        mTriggerDistance = (int) (TRIGGER_DP * density);

        mHeaderView = new ProgressBar(context);
        mHeaderView.setIndeterminate(true);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFFAFAFA);
        mHeaderView.setBackground(circle);
        int padding = (int) (6 * density);
        mHeaderView.setPadding(padding, padding, padding, padding);
        mFooterLayout = new FrameLayout(context);
        // Header and footer are added before any inflated children, so they come first among the
        // children, and ensureTarget has to skip them to find the list.
        addView(mHeaderView);
        addView(mFooterLayout);
    }

    //####################### 对外接口 #####################

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullEnable(boolean enable);  // true: 松手即刷新

        void onPullDistance(int distance);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);  // true: 松手即加载更多
    }

    public void setDefaultCircleProgressColor(int color) {
        Drawable drawable = mHeaderView.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        mTargetScrollWithLayout = targetScrollWithLayout;
        requestLayout();
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mPullListener = listener;
    }

    /**
     * null表示不能上拉加载
     */
    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        mPushListener = listener;
    }

    public void setFooterView(View footer) {
        mFooterLayout.removeAllViews();
        if (footer != null) {
            mFooterLayout.addView(footer, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Shows or hides the progress at the trigger position without calling onRefresh. The
        // caller uses setRefreshing(false) when its refresh finishes, which also allows dragging
        // again.
        setPullDistance(refreshing ? mTriggerDistance : 0);
    }

    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
        // Uses the footer height from the last measure pass, so before the first measure the
        // footer is 0 high and nothing is revealed.
        setPushDistance(loadMore ? mFooterLayout.getMeasuredHeight() : 0);
    }

    //####################### 布局 #####################

    private void ensureTarget() {
        // Caches the first child that is neither the progress nor the footer. Later children are
        // ignored, and once mTarget is found it is never looked up again.
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterLayout) {
                    mTarget = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureTarget();
        // 进度画在列表上面
        mHeaderView.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        ensureTarget();
        if (mTarget != null) {
            // The child exactly fills the area inside the padding. The pull and push offsets move
            // it but never resize it.
            mTarget.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeaderSize, MeasureSpec.EXACTLY));
        // An UNSPECIFIED height lets the footer take its natural height, and that height is the
        // furthest a push can reveal.
        mFooterLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        ensureTarget();
        if (mTarget != null) {
            // The child moves down by the pull distance only when mTargetScrollWithLayout is set,
            // and it always moves up by the push distance. For example, pull 100 puts its top at
            // paddingTop + 100, and push 60 puts it at paddingTop - 60.
            int offset = (mTargetScrollWithLayout ? mPullDistance : 0) - mPushDistance;
            int top = getPaddingTop() + offset;
            mTarget.layout(getPaddingLeft(), top,
                    getPaddingLeft() + mTarget.getMeasuredWidth(), top + mTarget.getMeasuredHeight());
        }
        int headerLeft = (width - mHeaderSize) / 2;
        // The progress starts fully above the top edge and stops moving at the trigger distance.
        // With an 80 px header and a 128 px trigger, pull 0 gives top -80, pull 50 gives -30, and
        // any pull of 128 or more gives 48.
        int headerTop = Math.min(mPullDistance, mTriggerDistance) - mHeaderSize;
        mHeaderView.layout(headerLeft, headerTop, headerLeft + mHeaderSize, headerTop + mHeaderSize);
        // At push 0 the footer sits just below the bottom edge. With a 1000 px tall layout and
        // push 60 its top is 940, so 60 px of it shows.
        int footerTop = height - mPushDistance;
        mFooterLayout.layout(0, footerTop, width, footerTop + mFooterLayout.getMeasuredHeight());
    }

    private void setPullDistance(int distance) {
        mPullDistance = distance;
        requestLayout();
    }

    private void setPushDistance(int distance) {
        mPushDistance = distance;
        requestLayout();
    }

    //####################### 触摸 #####################

    private boolean canChildScrollUp() {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        return mTarget != null && mTarget.canScrollVertically(1);
    }

    /**
     * 按移动方向判断是否开始下拉或上拉
     */
    private void checkDragStart(float dy) {
        // dy is the current y minus the down y, so a positive value means the finger moved down. A
        // pull needs the child already at its top and a pull listener; a push needs it at its
        // bottom and a push listener. Moves within touch slop decide nothing, and the next move is
        // checked again.
        if (dy > mTouchSlop && mPullListener != null && !canChildScrollUp()) {
            mBeingPulled = true;
        } else if (-dy > mTouchSlop && mPushListener != null && !canChildScrollDown()) {
            mBeingPushed = true;
        }
    }

    private boolean canDrag() {
        ensureTarget();
        // While a refresh or load-more is shown, both touch methods return false at once. The
        // gesture then goes to the child, and neither distance can change until the caller clears
        // the state.
        return isEnabled() && mTarget != null && !mRefreshing && !mLoadMore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingPulled = false;
                mBeingPushed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided once per gesture; after that, later moves do not
                // re-check it.
                if (!mBeingPulled && !mBeingPushed) {
                    checkDragStart(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingPulled = false;
                mBeingPushed = false;
                break;
        }
        // Returning true once a drag is decided takes the rest of the gesture away from the child
        // and sends it to onTouchEvent.
        return mBeingPulled || mBeingPushed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingPulled = false;
                mBeingPushed = false;
                // Claiming the down event keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (!mBeingPulled && !mBeingPushed) {
                    checkDragStart(dy);
                }
                if (mBeingPulled) {
                    // Moving back above the down point clamps to 0 instead of going negative; a
                    // 300 px downward drag gives 150.
                    int distance = (int) Math.max(0, dy * DRAG_RATE);
                    setPullDistance(distance);
                    mPullListener.onPullDistance(distance);
                    boolean enable = distance >= mTriggerDistance;
                    // onPullDistance is reported on every move, but onPullEnable only when the
                    // trigger is crossed. With a 128 px trigger that is once on reaching 128 and
                    // once on dropping back below it.
                    if (enable != mPullEnable) {
                        mPullEnable = enable;
                        mPullListener.onPullEnable(enable);
                    }
                } else if (mBeingPushed && mPushListener != null) {
                    int footerHeight = mFooterLayout.getMeasuredHeight();
                    // The reveal is clamped between 0 and the footer height. With a 60 px footer,
                    // a 100 px upward drag gives 50, and a 200 px drag gives 60, which enables
                    // load-more.
                    int distance = (int) Math.min(footerHeight, Math.max(0, -dy * DRAG_RATE));
                    setPushDistance(distance);
                    mPushListener.onPushDistance(distance);
                    boolean enable = distance >= footerHeight;
                    if (enable != mPushEnable) {
                        mPushEnable = enable;
                        mPushListener.onPushEnable(enable);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Only an UP past the threshold commits. A CANCEL, or an UP short of the
                // threshold, jumps the distance straight back to 0.
                if (mBeingPulled) {
                    if (up && mPullEnable) {
                        // The progress stays at the trigger position, and mRefreshing blocks
                        // dragging until setRefreshing(false) is called.
                        mRefreshing = true;
                        setPullDistance(mTriggerDistance);
                        mPullListener.onRefresh();
                    } else {
                        setPullDistance(0);
                        if (mPullEnable) {
                            // A drag that had reached the trigger but did not commit reports false
                            // here, undoing the earlier true.
                            mPullListener.onPullEnable(false);
                        }
                    }
                } else if (mBeingPushed) {
                    if (up && mPushEnable && mPushListener != null) {
                        // The push distance is left at the full footer height, so the footer stays
                        // shown until setLoadMore(false) sets it to 0.
                        mLoadMore = true;
                        mPushListener.onLoadMore();
                    } else {
                        setPushDistance(0);
                        if (mPushEnable && mPushListener != null) {
                            mPushListener.onPushEnable(false);
                        }
                    }
                }
                mBeingPulled = false;
                mBeingPushed = false;
                // Clearing these flags lets the next gesture report its first crossing again.
                mPullEnable = false;
                mPushEnable = false;
                return true;
            }
        }
        return true;
    }
}
