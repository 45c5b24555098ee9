/*
 * Holds a device time zone as an integer index and resolves its city and description from string
 * arrays on demand, unless explicit strings were set. Equality and hash use only the index, so the
 * resolved or overridden texts never affect list lookups. The parcel writes index, city and desc
 * in that order. The Parcel constructor must read them back in that same order.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;

/**
 * The device's time zone, the device reply 929, for example {"timezone":8}. The value is an index
 * into the time_zone_city_names and time_zone_descs arrays. Equal when the value is equal, so the
 * zone list can find the current zone.
 */
public class DevTimeZone implements Parcelable {
    private int timezone;
    /**
     * Null means not overridden; getCity then falls back to the resource array.
     */
    private String city;
    private String desc;

    public DevTimeZone() {
    }

    public DevTimeZone(int timezone) {
        this.timezone = timezone;
    }

    protected DevTimeZone(Parcel in) {
        timezone = in.readInt();
        // A null city or desc survives the round trip, so the receiver still falls back to the
        // arrays.
        city = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timezone);
        dest.writeString(city);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevTimeZone> CREATOR = new Creator<DevTimeZone>() {
        @Override
        public DevTimeZone createFromParcel(Parcel in) {
            return new DevTimeZone(in);
        }

        @Override
        public DevTimeZone[] newArray(int size) {
            return new DevTimeZone[size];
        }
    };

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    /**
     * The city set with setCity, otherwise the entry of time_zone_city_names for this zone, or ""
     * for a value outside the array.
     */
    public String getCity() {
        if (city != null) {
            return city;
        }
        // The array is loaded on each call through the application context. For example, timezone
        // 8 returns cities[8] when the array has at least nine entries.
        String[] cities = BaseApp.context().getResources().getStringArray(R.array.time_zone_city_names);
        // Negative or too-large values from the device return "" here instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (timezone >= 0 && timezone < cities.length) {
            return cities[timezone];
        }
        return "";
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The description set with setDesc, otherwise the entry of time_zone_descs for this zone, or
     * "" for a value outside the array.
     */
    public String getDesc() {
        if (desc != null) {
            return desc;
        }
        String[] descs = BaseApp.context().getResources().getStringArray(R.array.time_zone_descs);
        if (timezone >= 0 && timezone < descs.length) {
            return descs[timezone];
        }
        return "";
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DevTimeZone)) return false;
        return timezone == ((DevTimeZone) o).timezone;
    }

    @Override
    public int hashCode() {
        return timezone;
    }
}
