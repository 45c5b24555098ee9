/*
 * Immutable pair of a height-to-width ratio and the side it is applied from, read by
 * XRelativeLayout.onMeasure.
 */
package com.garnetor.framework.widget;

/**
 * 宽高比例：ratio = 高 / 宽。
 * baseOnWidth为true时按宽度计算高度（高 = ratio × 宽），否则按高度计算宽度（宽 = 高 / ratio）。
 */
public class AspectRatio {
    private final double ratio;
    private final boolean baseOnWidth;

    private AspectRatio(double ratio, boolean baseOnWidth) {
        this.ratio = ratio;
        this.baseOnWidth = baseOnWidth;
    }

    /**
     * No validation happens here; XRelativeLayout ignores ratios of 0 or below, so such values act
     * as no ratio there.
     */
    public static AspectRatio makeAspectRatio(double ratio, boolean baseOnWidth) {
        return new AspectRatio(ratio, baseOnWidth);
    }

    public double getRatio() {
        return ratio;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }
}
