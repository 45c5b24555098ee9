/*
 * Groups media items under one day string through BaseGroup. The group is made Parcelable by
 * writing the date and then the member list as a typed list. The Parcel constructor rebuilds the
 * members with PhotoVideo.CREATOR, so the read order must stay date first, members second.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnetor.framework.bean.BaseGroup;

import java.util.List;

/**
 * The photos or videos of one day ("yyyy-MM-dd"), newest first. Parcelable so a group can go to
 * the photo viewer and the list to the delete screen, and come back.
 */
public class PhotoVideoGroup extends BaseGroup<PhotoVideo> implements Parcelable {

    public PhotoVideoGroup(String date, List<PhotoVideo> members) {
        super(date, members);
    }

    protected PhotoVideoGroup(Parcel in) {
        // The receiver gets new PhotoVideo objects, not the sender's instances.
        super(in.readString(), in.createTypedArrayList(PhotoVideo.CREATOR));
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

    public static final Creator<PhotoVideoGroup> CREATOR = new Creator<PhotoVideoGroup>() {
        @Override
        public PhotoVideoGroup createFromParcel(Parcel in) {
            return new PhotoVideoGroup(in);
        }

        @Override
        public PhotoVideoGroup[] newArray(int size) {
            return new PhotoVideoGroup[size];
        }
    };

    /**
     * Renames the device on every photo or video of this day that belongs to devId.
     */
    public void updateDevName(String devId, String devName) {
        // Returns without change for a null id, or when the group has no list.
        if (devId == null || getMemberList() == null) {
            return;
        }
        for (PhotoVideo photoVideo : getMemberList()) {
            // equals is called on devId, which is non-null here, so items whose own device id is
            // null are skipped.
            if (devId.equals(photoVideo.getDevId())) {
                photoVideo.setDevName(devName);
            }
        }
    }
}
