/*
 * Models one paired device with its credentials, stream settings and background picture, plus a
 * runtime connection status that starts unknown. It crosses screens as a Parcelable whose nine
 * fields are written and read back in one fixed order, with the boolean packed into a byte. equals
 * and hashCode ignore name, status and every other field except the id, so a copy with a changed
 * status or name still matches.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnetor.vdp.constants.Constants;

/**
 * A paired device as stored in tb_device, plus its connection status. Only Parcelable (not also
 * Serializable), so Intent.putExtra(String, EdwinDevice) is not ambiguous. Two instances are equal
 * when their device ids are equal, so a parcelled copy finds the original in a list.
 */
public class EdwinDevice implements Parcelable {
    private String devId;
    private String name;
    private int devType;
    private String devUser;
    private String devPwd;
    private boolean shareable;
    private int streamType;
    private String bgPath;
    /**
     * Constants.DeviceStatus, -1 until the first report.
     */
    private int status = Constants.DeviceStatus.PPPP_STATUS_UNKNOWN;

    public EdwinDevice() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; adding a field means changing both methods
     * together.
     */
    protected EdwinDevice(Parcel in) {
        devId = in.readString();
        name = in.readString();
        devType = in.readInt();
        devUser = in.readString();
        devPwd = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        shareable = in.readByte() != 0;
        streamType = in.readInt();
        bgPath = in.readString();
        // The status travels with the device, so the receiving screen sees the last known state
        // rather than unknown.
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devId);
        dest.writeString(name);
        dest.writeInt(devType);
        dest.writeString(devUser);
        dest.writeString(devPwd);
        dest.writeByte((byte) (shareable ? 1 : 0));
        dest.writeInt(streamType);
        dest.writeString(bgPath);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EdwinDevice> CREATOR = new Creator<EdwinDevice>() {
        @Override
        public EdwinDevice createFromParcel(Parcel in) {
            return new EdwinDevice(in);
        }

        @Override
        public EdwinDevice[] newArray(int size) {
            return new EdwinDevice[size];
        }
    };

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public String getDevUser() {
        return devUser;
    }

    public void setDevUser(String devUser) {
        this.devUser = devUser;
    }

    public String getDevPwd() {
        return devPwd;
    }

    public void setDevPwd(String devPwd) {
        this.devPwd = devPwd;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 一体机(管控): these devices log in without user and password and are watched on the
     * monitor screen.
     */
    public boolean isYTJ() {
        // Compares only the device type; status and credentials play no part in the check.
        return devType == Constants.DeviceType.YTJ_GK;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EdwinDevice)) return false;
        EdwinDevice other = (EdwinDevice) o;
        // Null ids compare equal to each other, so two devices that have no id yet match.
        return devId == null ? other.devId == null : devId.equals(other.devId);
    }

    @Override
    public int hashCode() {
        // Uses the same null handling as equals: a null id hashes to 0, which keeps equal objects
        // in the same bucket.
        return devId == null ? 0 : devId.hashCode();
    }

    /**
     * For logs; the password is left out.
     */
    @Override
    public String toString() {
        // String concatenation prints null for unset fields instead of throwing.
        return "EdwinDevice{devId=" + devId + ", name=" + name + ", devType=" + devType
                + ", devUser=" + devUser + ", status=" + status + ", streamType=" + streamType
                + ", shareable=" + shareable + ", bgPath=" + bgPath + "}";
    }
}
