/*
 * Intercepts touches at the activity level to detect a rightward swipe that starts near the left
 * screen edge. Once the gesture qualifies, the children get a cancel event and the rest of the
 * gesture is consumed. If it is released more than a third of the screen width to the right, the
 * activity finishes and slides out to the right.
 */
package com.garnetor.framework.base;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 支持从屏幕左边缘向右滑动关闭页面的Activity基类
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
    private static final int EDGE_SIZE_DP = 30; // 起始点必须在左边缘这个宽度内

    private float mDownX;
    private float mDownY;
    private boolean mFromEdge; // 按下点在左边缘
    private boolean mSwiping; // 已判定为右滑返回

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // Only a down inside the left edge band can start a swipe, and each new down
                // resets the swipe state.
                mFromEdge = mDownX < dp2px(EDGE_SIZE_DP);
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFromEdge && !mSwiping) {
                    float dx = ev.getRawX() - mDownX;
                    float dy = Math.abs(ev.getRawY() - mDownY);
                    // The move must pass the touch slop and be more than twice as horizontal as
                    // vertical. For example, with a slop below 40, dx 40 and dy 15 qualifies,
                    // while dx 40 and dy 25 does not.
                    if (dx > ViewConfiguration.get(this).getScaledTouchSlop() && dx > dy * 2) {
                        mSwiping = true;
                        // 子控件不再接收这次触摸
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSwiping) {
                    // While swiping, every move is consumed and none reaches the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // 滑动超过屏幕宽度的1/3才关闭
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getRawX() - mDownX > mScreenWidth / 3) {
                        finish();
                        overridePendingTransition(0, android.R.anim.slide_out_right);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
