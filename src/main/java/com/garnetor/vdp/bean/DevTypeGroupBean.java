/*
 * Pairs one device-type group code with the list of device type codes it accepts. The list is
 * built by chaining addType and passed between screens as a Parcelable. It is parcelled as a count
 * followed by each int, and the Parcel constructor reads exactly that count back into the already
 * created list.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of device types added the same way (Constants.DeviceTypeGroup), with the device types
 * (Constants.DeviceType) the add wizard accepts for it, for example
 * new DevTypeGroupBean(4).addType(1).
 */
public class DevTypeGroupBean implements Parcelable {
    private int typeGroup;
    /**
     * Initialised here so both constructors start from an empty list; duplicates are kept as
     * added.
     */
    private List<Integer> typeList = new ArrayList<>();

    public DevTypeGroupBean(int typeGroup) {
        this.typeGroup = typeGroup;
    }

    protected DevTypeGroupBean(Parcel in) {
        typeGroup = in.readInt();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            typeList.add(in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeGroup);
        dest.writeInt(typeList.size());
        // Each entry is unboxed here, so the list must hold no null entries.
        for (Integer type : typeList) {
            dest.writeInt(type);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevTypeGroupBean> CREATOR = new Creator<DevTypeGroupBean>() {
        @Override
        public DevTypeGroupBean createFromParcel(Parcel in) {
            return new DevTypeGroupBean(in);
        }

        @Override
        public DevTypeGroupBean[] newArray(int size) {
            return new DevTypeGroupBean[size];
        }
    };

    /**
     * Adds one accepted device type and returns this group, so calls can be chained.
     */
    public DevTypeGroupBean addType(int devType) {
        typeList.add(devType);
        return this;
    }

    public int getTypeGroup() {
        return typeGroup;
    }

    /**
     * Returns the field itself, so changes made by callers alter this group.
     */
    public List<Integer> getTypeList() {
        return typeList;
    }
}
