/*
 * Draws a 270-degree rounded arc and turns it by working out the start angle from the uptime clock
 * on each draw, then asking for another frame while the view is visible. The constructor sets up a
 * stroke paint coloured from the theme accent. onMeasure asks for a 48dp square, and onDraw fits
 * the arc into the area inside the padding.
 */
package com.garnetor.framework.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 不确定进度的圆形转圈控件：一段圆弧匀速旋转，颜色取主题的colorAccent
 */
public class CircularProgressBar extends View {
    private static final int DEFAULT_SIZE_DP = 48;
    private static final int STROKE_WIDTH_DP = 4;
    private static final int DEFAULT_COLOR = 0xFF3F51B5;
    private static final long ROUND_DURATION = 1000; // 转一圈的毫秒数
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(dp2px(STROKE_WIDTH_DP));
        TypedValue value = new TypedValue();
        // The accent is used only when it resolves to a colour integer; a missing attribute or a
        // value of any other type falls back to the default colour.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            mPaint.setColor(value.data);
        } else {
            mPaint.setColor(DEFAULT_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = dp2px(DEFAULT_SIZE_DP);
        // resolveSize keeps 48dp under wrap_content, but gives way to an exact size from the
        // parent or to a smaller maximum.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mPaint.getStrokeWidth();
        // Side of the largest square inside the padding, reduced by the stroke width so that half
        // a stroke on each side stays inside the view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        // Centres the square: for a 100px content width and an 88px square, the left edge sits 6px
        // past the left padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mArcRect.set(left, top, left + size, top + size);
        // The start angle follows the clock, so the arc turns while the view keeps redrawing.
        float startAngle = (SystemClock.uptimeMillis() % ROUND_DURATION) * 360f / ROUND_DURATION;
        // At 250 ms into the current second the arc starts at 90 degrees and sweeps round to 360.
        canvas.drawArc(mArcRect, startAngle, SWEEP_ANGLE, false, mPaint);
        // Redraw requests stop while the view or its window is hidden, which halts the animation
        // until something invalidates the view again.
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    private int dp2px(int dp) {
        // Truncates toward zero; at density 1.5 the 4dp stroke becomes 6 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
