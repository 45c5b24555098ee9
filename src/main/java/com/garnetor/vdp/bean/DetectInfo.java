/*
 * Reuses the whole recording-schedule model for the motion detection schedule. The fields, the
 * parcel layout and the time formatting all come from RecordTime. This subclass only adds its own
 * creator, so unparcelling gives back a DetectInfo.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;

/**
 * The motion detection ("deployment") schedule, the device reply 2179 (2057/807 on older devices),
 * for example {"on":true,"start_hour":22,"start_mins":0,"close_hour":6,"close_mins":0}: the same
 * fields as the recording schedule. Parcelable for the schedule screen, which gets and returns it
 * under key_detect_info.
 */
public class DetectInfo extends RecordTime {

    public DetectInfo() {
    }

    protected DetectInfo(Parcel in) {
        super(in);
    }

    /**
     * Without this creator, the inherited RecordTime.CREATOR would rebuild the base type. Reading
     * still goes through the inherited Parcel constructor.
     */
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
}
