package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * The motion detection ("deployment") schedule, the device reply 2179 (2057/807 on older devices),
 * for example {"on":true,"start_hour":22,"start_mins":0,"close_hour":6,"close_mins":0}.
 * Parcelable for the schedule screen, which gets and returns it under key_detect_info.
 */
public class DetectInfo implements Parcelable {
    private boolean on;
    private int start_hour;
    private int start_mins;
    private int close_hour;
    private int close_mins;

    public DetectInfo() {
    }

    protected DetectInfo(Parcel in) {
        on = in.readByte() != 0;
        start_hour = in.readInt();
        start_mins = in.readInt();
        close_hour = in.readInt();
        close_mins = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (on ? 1 : 0));
        dest.writeInt(start_hour);
        dest.writeInt(start_mins);
        dest.writeInt(close_hour);
        dest.writeInt(close_mins);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetectInfo> CREATOR = new Creator<DetectInfo>() {
        @Override
        public DetectInfo createFromParcel(Parcel in) {
            return new DetectInfo(in);
        }

        @Override
        public DetectInfo[] newArray(int size) {
            return new DetectInfo[size];
        }
    };

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(int start_hour) {
        this.start_hour = start_hour;
    }

    public int getStart_mins() {
        return start_mins;
    }

    public void setStart_mins(int start_mins) {
        this.start_mins = start_mins;
    }

    public int getClose_hour() {
        return close_hour;
    }

    public void setClose_hour(int close_hour) {
        this.close_hour = close_hour;
    }

    public int getClose_mins() {
        return close_mins;
    }

    public void setClose_mins(int close_mins) {
        this.close_mins = close_mins;
    }

    /**
     * The schedule as "HH:mm-HH:mm", for example "08:30-18:00".
     */
    public String getFormatTimeStr() {
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", start_hour, start_mins, close_hour, close_mins);
    }
}
