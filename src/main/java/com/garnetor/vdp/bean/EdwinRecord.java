/*
 * Represents one stored message with its device, type and trigger time in seconds. For alarms
 * raised by a sub-device, it also holds that sub-device's id, name and type. Records are parcelled
 * field by field in a fixed order and compared by id only. getTriggerDate turns the seconds into
 * the day string used for grouping. setSubDev copies a SubDevice's fields in, so the record does
 * not keep the SubDevice object.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One message record in tb_record: a call, a motion alarm or an alarm, possibly from a 433
 * sub-device. Two records are equal when their ids are equal.
 */
public class EdwinRecord implements Parcelable {
    private String id;
    private String devId;
    private String devName;
    /**
     * Constants.RecordType
     */
    private int type;
    /**
     * Seconds since the epoch.
     */
    private long triggerTime;
    /**
     * These stay null or 0 unless setSubDev or the setters fill them.
     */
    private String subDevId;
    private String subDevName;
    private int subDevType;

    public EdwinRecord() {
    }

    protected EdwinRecord(Parcel in) {
        // The eight fields must be read in writeToParcel's order; a mismatch shifts every later
        // value.
        id = in.readString();
        devId = in.readString();
        devName = in.readString();
        type = in.readInt();
        triggerTime = in.readLong();
        subDevId = in.readString();
        subDevName = in.readString();
        subDevType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(devId);
        dest.writeString(devName);
        dest.writeInt(type);
        dest.writeLong(triggerTime);
        dest.writeString(subDevId);
        dest.writeString(subDevName);
        dest.writeInt(subDevType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EdwinRecord> CREATOR = new Creator<EdwinRecord>() {
        @Override
        public EdwinRecord createFromParcel(Parcel in) {
            return new EdwinRecord(in);
        }

        @Override
        public EdwinRecord[] newArray(int size) {
            return new EdwinRecord[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * The day of the trigger time as "yyyy-MM-dd" in the local time zone. TbRecord stores it as
     * the group key and selects pages by comparing these strings, which sort like the days.
     */
    public String getTriggerDate() {
        // Date takes milliseconds, so the seconds are multiplied by 1000; for example 90 becomes
        // 90000. Locale.US keeps ASCII digits in the key whatever the phone's language. A new
        // formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(triggerTime * 1000));
    }

    public String getSubDevId() {
        return subDevId;
    }

    public void setSubDevId(String subDevId) {
        this.subDevId = subDevId;
    }

    public String getSubDevName() {
        return subDevName;
    }

    public void setSubDevName(String subDevName) {
        this.subDevName = subDevName;
    }

    public int getSubDevType() {
        return subDevType;
    }

    public void setSubDevType(int subDevType) {
        this.subDevType = subDevType;
    }

    /**
     * Copies the 433 sub-device that raised the alarm into the record's sub-device fields.
     */
    public void setSubDev(SubDevice subDev) {
        // A null sub-device leaves the earlier sub-device fields as they were.
        if (subDev != null) {
            subDevId = subDev.getId();
            subDevName = subDev.getName();
            subDevType = subDev.getType();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EdwinRecord)) return false;
        EdwinRecord other = (EdwinRecord) o;
        // Two records without an id are equal to each other.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Mirrors equals, so a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
