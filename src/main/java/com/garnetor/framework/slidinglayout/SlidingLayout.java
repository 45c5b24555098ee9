/*
 * FrameLayout subclass that adds no behaviour of its own. Its three constructors let it be created
 * from code or inflated from XML, with or without a default style attribute.
 */
package com.garnetor.framework.slidinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包裹内容区域的容器，布局中声明；子View按FrameLayout方式排放
 */
public class SlidingLayout extends FrameLayout {

    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
