/*
 * Describes one media item by id, file name, type, owning device, file path and trigger time in
 * seconds. It moves between screens as a Parcelable with seven fields written and read in one
 * fixed order. getTriggerDate derives the day string used to group items. It defines no equals or
 * hashCode, so two instances with the same id are still distinct objects in lists.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A snapshot or a recording saved on the phone (tb_picvideo), or a device background picture
 * (tb_bg_photo).
 */
public class PhotoVideo implements Parcelable {
    private String id;
    /**
     * The file name, for example "1494555630123.jpg".
     */
    private String name;
    /**
     * Constants.PhotoVideoType: 0 picture, 1 video.
     */
    private int type;
    private String devId;
    /**
     * A copy of the device name; PhotoVideoGroup.updateDevName rewrites it when the device is
     * renamed.
     */
    private String devName;
    /**
     * The absolute file path.
     */
    private String path;
    /**
     * Seconds since the epoch.
     */
    private long triggerTime;

    public PhotoVideo() {
    }

    /**
     * Must mirror writeToParcel's order: id, name, type, devId, devName, path, triggerTime.
     */
    protected PhotoVideo(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        devId = in.readString();
        devName = in.readString();
        path = in.readString();
        // readLong matches writeLong, so values beyond int range are not cut.
        triggerTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(devId);
        dest.writeString(devName);
        dest.writeString(path);
        dest.writeLong(triggerTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoVideo> CREATOR = new Creator<PhotoVideo>() {
        @Override
        public PhotoVideo createFromParcel(Parcel in) {
            return new PhotoVideo(in);
        }

        @Override
        public PhotoVideo[] newArray(int size) {
            return new PhotoVideo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * The day of the trigger time as "yyyy-MM-dd" in the local time zone; the group key that
     * TbPicVideo stores and compares as text.
     */
    public String getTriggerDate() {
        // The seconds are scaled by 1000 to milliseconds; for example 3600 becomes 3600000, one
        // hour after the epoch. Locale.US keeps ASCII digits in the key whatever the phone's
        // language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(triggerTime * 1000));
    }
}
