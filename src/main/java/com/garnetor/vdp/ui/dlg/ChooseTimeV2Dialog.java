/*
 * Shows a centred dialog with four wheel pickers for a start and an end time, each with an hour
 * and a minute, and reports the range through OnTimeChooseListener when OK is pressed. Callers
 * configure it with chained setters (title, button texts, initial range, listener) before
 * initDialog runs, because initDialog reads those fields once to build the view. The four cur*
 * fields are the shared state. setCurRangeTime seeds them, and initCurTime replaces all four with
 * the clock time if any is out of range. The wheels' common listener then updates them as items
 * are selected, and the OK click hands them on.
 */
package com.garnetor.vdp.ui.dlg;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.garnetor.framework.base.BaseDialog;
import com.garnetor.konka.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择时间弹窗
 */
public class ChooseTimeV2Dialog extends BaseDialog {
    private String title;
    private String okStr;
    private String cancelStr;

    /**
     * -1 lies outside both the hour and minute ranges, so an unset field makes initCurTime fall
     * back to the current time.
     */
    private static final int INVALID_VAL = -1;
    private int curStartHour = INVALID_VAL;
    private int curStartMinute = INVALID_VAL;
    private int curEndHour = INVALID_VAL;
    private int curEndMinute = INVALID_VAL;
    /**
     * Holds "00".."23" and MinuteList holds "00".."59". They are filled only while empty, so a
     * second initDialog reuses them. Both hour wheels share one list instance.
     */
    private List<String> HourList = new ArrayList<>();
    private List<String> MinuteList = new ArrayList<>();
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.time_start_h)
    WheelPicker wheelStartH;
    @BindView(R.id.time_start_m)
    WheelPicker wheelStartM;
    @BindView(R.id.time_end_h)
    WheelPicker wheelEndH;
    @BindView(R.id.time_end_m)
    WheelPicker wheelEndM;

    /**
     * A single listener serves all four wheels and dispatches on the picker's view id. It parses
     * the zero-padded item back to an int, e.g. "07" becomes 7. A picker with any other id changes
     * nothing.
     */
    private WheelPicker.OnItemSelectedListener mItemSelectedListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            switch (picker.getId()) {
                case R.id.time_start_h:
                    curStartHour = getIntVal((String) data);
                    break;
                case R.id.time_start_m:
                    curStartMinute = getIntVal((String) data);
                    break;
                case R.id.time_end_h:
                    curEndHour = getIntVal((String) data);
                    break;
                case R.id.time_end_m:
                    curEndMinute = getIntVal((String) data);
                    break;
            }
        }
    };

    private OnTimeChooseListener mOnTimeChooseListener;

    /**
     * Returns this for chaining. With a null listener, OK only closes the dialog.
     */
    public ChooseTimeV2Dialog setOnTimeChooseListener(OnTimeChooseListener listener) {
        mOnTimeChooseListener = listener;
        return this;
    }

    @Override
    protected void initDialog(Dialog dialog) {
        setDialogGravity(Gravity.CENTER);

        //关联布局文件
        View view = inflateContentView(R.layout.dialog_choose_time_v2);
        ButterKnife.bind(this, view);

        // A null text keeps whatever the layout defines. The title view is made visible only when
        // a title was set.
        if (okStr != null) {
            btnOk.setText(okStr);
        }
        if (cancelStr != null) {
            btnCancel.setText(cancelStr);
        }
        if (title != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        // Must run before the wheels are positioned, so that the indexOf lookups below find an
        // entry rather than returning -1.
        initCurTime();
        if (HourList.isEmpty()) {
            for (int i = 0; i < 24; i++) {
                HourList.add(String.format("%02d", i));
            }
        }

        if (MinuteList.isEmpty()) {
            for (int i = 0; i < 60; i++) {
                MinuteList.add(String.format("%02d", i));
            }
        }

        wheelStartH.setData(HourList);
        wheelStartM.setData(MinuteList);
        wheelEndH.setData(HourList);
        wheelEndM.setData(MinuteList);

        // Because each list holds its own indices as two-digit strings, the index equals the
        // value: curStartHour 9 formats to "09", which sits at index 9.
        wheelStartH.setSelectedItemPosition(HourList.indexOf(String.format("%02d", curStartHour)));
        wheelStartM.setSelectedItemPosition(MinuteList.indexOf(String.format("%02d", curStartMinute)));
        wheelEndH.setSelectedItemPosition(HourList.indexOf(String.format("%02d", curEndHour)));
        wheelEndM.setSelectedItemPosition(MinuteList.indexOf(String.format("%02d", curEndMinute)));

        // Listeners are attached after the wheels are positioned; the cur* fields already hold the
        // initial values without any selection event.
        wheelStartH.setOnItemSelectedListener(mItemSelectedListener);
        wheelStartM.setOnItemSelectedListener(mItemSelectedListener);
        wheelEndH.setOnItemSelectedListener(mItemSelectedListener);
        wheelEndM.setOnItemSelectedListener(mItemSelectedListener);

        dialog.setContentView(view);
    }

    /**
     * If any of the four values is outside its range, the default -1 included, all four are reset
     * together to the current hour and minute, so start and end become equal. Example:
     * setCurRangeTime(8, 30, 25, 0) has end hour 25, so at 14:05 the range becomes 14:05-14:05 and
     * the valid start is discarded too.
     */
    private void initCurTime() {
        if (curStartHour < 0 || curStartHour > 23
                || curEndHour < 0 || curEndHour > 23
                || curStartMinute < 0 || curStartMinute > 59
                || curEndMinute < 0 || curEndMinute > 59) {
            Calendar cal = Calendar.getInstance();
            curStartHour = curEndHour = cal.get(Calendar.HOUR_OF_DAY);
            curStartMinute = curEndMinute = cal.get(Calendar.MINUTE);
        }
    }

    public ChooseTimeV2Dialog setOkStr(String okStr) {
        this.okStr = okStr;
        return this;
    }

    public ChooseTimeV2Dialog setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public ChooseTimeV2Dialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Values are not checked here. initCurTime validates them when the dialog is built, so they
     * must be set before it is shown.
     */
    public ChooseTimeV2Dialog setCurRangeTime(int startHour, int startMinute, int endHour, int endMinute) {
        curStartHour = startHour;
        curStartMinute = startMinute;
        curEndHour = endHour;
        curEndMinute = endMinute;
        return this;
    }

    /**
     * Cancel closes without notifying anyone. OK passes the four current values to the listener
     * and then closes.
     */
    @OnClick({R.id.btn_cancel, R.id.btn_ok})
    void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                if (mOnTimeChooseListener != null) {
                    mOnTimeChooseListener.onTimeChoose(curStartHour, curStartMinute, curEndHour, curEndMinute);
                }
                dismiss();
                break;
        }
    }

    /**
     * Returns 0 for null or non-numeric text because the parse exception is swallowed. Wheel items
     * are always two-digit strings from the lists, so they parse.
     */
    private int getIntVal(String str) {
        int val = 0;
        try {
            val = Integer.parseInt(str);
        } catch (Exception e) {

        }
        return val;
    }

    /**
     * When initDialog has run, hours arrive in 0..23 and minutes in 0..59, exactly as held when OK
     * is pressed.
     */
    public interface OnTimeChooseListener {
        void onTimeChoose(int startHour, int startMinute, int endHour, int endMinute);
    }
}
