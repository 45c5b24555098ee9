/*
 * A RelativeLayout that can force its size from one measured side and an AspectRatio. setRatio
 * stores the ratio and requests a new layout. onMeasure then turns both measure specs into EXACTLY
 * before the normal RelativeLayout measuring, so the children are laid out inside the derived box.
 */
package com.garnetor.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可按比例确定尺寸的RelativeLayout，见setRatio
 */
public class XRelativeLayout extends RelativeLayout {
    private AspectRatio mRatio;

    public XRelativeLayout(Context context) {
        super(context);
    }

    public XRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置宽高比例，null表示不按比例
     */
    public void setRatio(AspectRatio ratio) {
        mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null ratio, a ratio of 0 or below, or an UNSPECIFIED base side (such as height inside
        // a vertical ScrollView) leaves measuring unchanged.
        if (mRatio != null && mRatio.getRatio() > 0) {
            if (mRatio.isBaseOnWidth() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                // An AT_MOST size is used as the exact width, so a wrap_content width fills all
                // the space offered.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Example: width 1080 with ratio 0.5625 gives 607.5, which the cast truncates to
                // 607.
                int height = (int) (width * mRatio.getRatio());
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (!mRatio.isBaseOnWidth() && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // Example: height 600 with ratio 0.75 gives width 800.
                int width = (int) (height / mRatio.getRatio());
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
