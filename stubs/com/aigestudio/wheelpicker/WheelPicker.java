/*
 * Stand-in for com.aigestudio.wheelpicker.WheelPicker (the AigeStudio WheelPicker library, not
 * served): a small vertical wheel that shows its items around the selected one. Dragging it up or
 * down by whole rows selects another item and tells the OnItemSelectedListener, as the library
 * does when the wheel stops. Only the members ChooseTimeV2Dialog uses.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    private static final int VISIBLE_ROWS = 5;

    private final List<Object> mData = new ArrayList<>();
    private int mSelectedPosition;
    private OnItemSelectedListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private float mDownY;
    private float mDragY;

    public WheelPicker(Context context, AttributeSet attrs) {
        // Unlike the library, no XML attributes of the wheel are read; the row height and text
        // size are fixed, and a fixed five rows are visible.
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRowHeight = 32 * density;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mSelectedPosition = clamp(mSelectedPosition);
        invalidate();
    }

    /**
     * Selects without telling the listener, like the library's programmatic selection.
     */
    public void setSelectedItemPosition(int position) {
        mSelectedPosition = clamp(position);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int clamp(int position) {
        if (mData.isEmpty() || position < 0) {
            return 0;
        }
        return Math.min(position, mData.size() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (mPaint.getTextSize() * 3), widthMeasureSpec);
        int h = resolveSize((int) (mRowHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int half = VISIBLE_ROWS / 2;
        for (int i = -half - 1; i <= half + 1; i++) {
            int pos = mSelectedPosition + i;
            if (pos < 0 || pos >= mData.size()) {
                continue;
            }
            float y = centerY + i * mRowHeight + mDragY;
            mPaint.setColor(i == 0 && mDragY == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(mData.get(pos)), x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragY = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragY = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // dragging up by n rows brings the n-th next item to the middle
                int rows = Math.round((mDownY - event.getY()) / mRowHeight);
                mDragY = 0;
                int position = clamp(mSelectedPosition + rows);
                invalidate();
                if (rows != 0 && position != mSelectedPosition) {
                    mSelectedPosition = position;
                    if (mListener != null) {
                        mListener.onItemSelected(this, mData.get(position), position);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragY = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
