/*
 * Models one sub-device by its device-side id, name and type, plus the parent id that the app
 * adds. It is Parcelable, writing id, name, type and pid in that order. getFullID joins the parent
 * id and its own id into a key that is unique across parents. No equals is defined, so instances
 * compare by identity.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A 433 sub-device (remote control, alarm probe, ...) paired to a parent device. The device reports
 * its list as JSON (id, name, type); pid is set by the app from the reporting device.
 */
public class SubDevice implements Parcelable {
    /**
     * The device-side id, for example "3", unique only under one parent.
     */
    private String id;
    private String name;
    /**
     * Constants.SubDevType
     */
    private int type;
    /**
     * The parent device id.
     */
    private String pid;

    public SubDevice() {
    }

    /**
     * Reads must follow writeToParcel's order; pid travels too, so getFullID still works after the
     * transfer.
     */
    protected SubDevice(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        pid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubDevice> CREATOR = new Creator<SubDevice>() {
        @Override
        public SubDevice createFromParcel(Parcel in) {
            return new SubDevice(in);
        }

        @Override
        public SubDevice[] newArray(int size) {
            return new SubDevice[size];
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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * The primary key in tb_sub_device: the same id may repeat under another parent, so the parent
     * id is part of it, for example "ABCD-123456-EFGHI_3".
     */
    public String getFullID() {
        // A null pid or id becomes the text "null", for example "null_3", so pid should be set
        // before this key is used.
        return pid + "_" + id;
    }

    @Override
    public String toString() {
        return "SubDevice{id=" + id + ", name=" + name + ", type=" + type + ", pid=" + pid + "}";
    }
}
