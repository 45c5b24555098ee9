/*
 * Feeds an expandable list of day groups of call and alarm records. Each group shows a date header
 * with its child count, and each row shows a type icon, a type text, the device name and the time
 * of day. The icon takes its drawable level straight from the record type, and getTypeDesc maps
 * the same type to a string. Clicks matter only in edit mode, where they toggle a selection held
 * by the base adapter; outside edit mode a tap does nothing.
 */
package com.garnetor.vdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetor.framework.base.BaseXExpandAdapter;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表：每组是一天，组内每行一条来电/告警记录（类型、设备名、时间）。
 * 编辑模式下点击切换选中。
 */
public class RecordAdapter extends BaseXExpandAdapter<EdwinRecord, RecordGroup> {

    /**
     * Time of day only, in the device's default time zone; the day comes from the group header.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public RecordAdapter(Context context, List<RecordGroup> datas) {
        super(context, datas);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new header is inflated only when no recycled one is offered.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_date, parent, false);
        }
        RecordGroup group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(group.getDate());
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, parent, false);
        }
        // Its trigger time is taken as seconds and multiplied by 1000 into the milliseconds Date
        // expects.
        final EdwinRecord child = getChild(groupPosition, childPosition);
        // 图标按类型取level：0-1来电，2-3移动侦测，4-7告警
        ((ImageView) convertView.findViewById(R.id.iv_type)).setImageLevel(child.getType());
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(getTypeDesc(child));
        ((TextView) convertView.findViewById(R.id.tv_dev_name)).setText(child.getDevName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(mTimeFormat.format(new Date(child.getTriggerTime() * 1000)));
        ImageView ivCheck = convertView.findViewById(R.id.iv_check);
        // Visibility and selection are both set on every bind, since rows are recycled.
        ivCheck.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        ivCheck.setSelected(isSelected(child));
        // Replaced on each bind, so it toggles the record that this row shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode) {
                    toggleSelected(child);
                }
            }
        });
        return convertView;
    }

    /**
     * Type values that aren't listed give Constants.UNKNOWN_STR rather than throwing.
     */
    private String getTypeDesc(EdwinRecord record) {
        switch (record.getType()) {
            case Constants.RecordType.CALL_NO:
                return mContext.getString(R.string.record_call_no);
            case Constants.RecordType.CALL_OK:
                return mContext.getString(R.string.record_call_ok);
            case Constants.RecordType.DETECTION_NO:
                return mContext.getString(R.string.record_detection_no);
            case Constants.RecordType.DETECTION_OK:
                return mContext.getString(R.string.record_detection_ok);
            case Constants.RecordType.ALARM_DISMANTLE_NO:
                return mContext.getString(R.string.record_alarm_dismantle_no);
            case Constants.RecordType.ALARM_DISMANTLE_OK:
                return mContext.getString(R.string.record_alarm_dismantle_ok);
            case Constants.RecordType.ALARM_433_NO:
            // Both 433 cases build a sub-device label, which is passed as the format argument: its
            // name if it isn't blank, else its id, else an empty string.
            case Constants.RecordType.ALARM_433_OK: {
                // Example: a name of "  " and an id of "A1" give "A1", since isEmpty treats text
                // made only of whitespace as blank.
                String name = StringUtils.isEmpty(record.getSubDevName()) ? record.getSubDevId() : record.getSubDevName();
                return mContext.getString(record.getType() == Constants.RecordType.ALARM_433_NO
                        ? R.string.record_alarm_433_no : R.string.record_alarm_433_ok, name == null ? "" : name);
            }
            default:
                return Constants.UNKNOWN_STR;
        }
    }
}
