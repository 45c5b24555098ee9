/*
 * Groups message records under one day string through BaseGroup. It parcels the date followed by
 * the member list. The Parcel constructor reads them back in that order and rebuilds each record
 * with EdwinRecord.CREATOR.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnetor.framework.bean.BaseGroup;

import java.util.List;

/**
 * The records of one day ("yyyy-MM-dd"), newest first. Parcelable so the message list can go to
 * the delete screen and come back.
 */
public class RecordGroup extends BaseGroup<EdwinRecord> implements Parcelable {

    public RecordGroup(String date, List<EdwinRecord> members) {
        super(date, members);
    }

    protected RecordGroup(Parcel in) {
        // The receiver gets new EdwinRecord objects; because records compare by id, they still
        // match the sender's records in lists.
        super(in.readString(), in.createTypedArrayList(EdwinRecord.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeTypedList(getMemberList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordGroup> CREATOR = new Creator<RecordGroup>() {
        @Override
        public RecordGroup createFromParcel(Parcel in) {
            return new RecordGroup(in);
        }

        @Override
        public RecordGroup[] newArray(int size) {
            return new RecordGroup[size];
        }
    };

    /**
     * Renames the device on every record of this day that belongs to devId.
     */
    public void updateDevName(String devId, String devName) {
        // Nothing happens for a null id, or for a group without a member list.
        if (devId == null || getMemberList() == null) {
            return;
        }
        for (EdwinRecord record : getMemberList()) {
            // devId is known to be non-null here, so records with a null device id are skipped.
            if (devId.equals(record.getDevId())) {
                record.setDevName(devName);
            }
        }
    }
}
