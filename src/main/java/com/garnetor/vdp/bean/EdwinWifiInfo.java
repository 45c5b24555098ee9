/*
 * Carries the chosen Wi-Fi name, the typed password, the scan capabilities and an auth mode byte
 * between wizard screens. The constructor sets all values once; there are no setters, so they are
 * only read afterwards. The Parcelable layout writes the three strings and then the byte, and the
 * Parcel constructor reads them back in that order.
 */
package com.garnetor.vdp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Wi-Fi network the phone is on and the password the user typed, handed from the Wi-Fi step to
 * the configure step of the add wizard. capabilities and authMode are passed on to the smart-config
 * library.
 */
public class EdwinWifiInfo implements Parcelable {
    private String wifiName;
    private String wifiPwd;
    /**
     * The scan result's capabilities, for example "[WPA2-PSK-CCMP][ESS]".
     */
    private String capabilities;
    /**
     * Kept as a raw byte and passed through unchanged; this class gives its values no meaning.
     */
    private byte authMode;

    public EdwinWifiInfo(String wifiName, String wifiPwd, String capabilities, byte authMode) {
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.capabilities = capabilities;
        this.authMode = authMode;
    }

    protected EdwinWifiInfo(Parcel in) {
        wifiName = in.readString();
        wifiPwd = in.readString();
        capabilities = in.readString();
        // readByte pairs with writeByte, so the exact byte value comes back.
        authMode = in.readByte();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wifiName);
        dest.writeString(wifiPwd);
        dest.writeString(capabilities);
        dest.writeByte(authMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EdwinWifiInfo> CREATOR = new Creator<EdwinWifiInfo>() {
        @Override
        public EdwinWifiInfo createFromParcel(Parcel in) {
            return new EdwinWifiInfo(in);
        }

        @Override
        public EdwinWifiInfo[] newArray(int size) {
            return new EdwinWifiInfo[size];
        }
    };

    public String getWifiName() {
        return wifiName;
    }

    /**
     * Returns the plain password, which writeToParcel also carries; only toString leaves it out.
     */
    public String getWifiPwd() {
        return wifiPwd;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public byte getAuthMode() {
        return authMode;
    }

    /**
     * For logs; the password is left out.
     */
    @Override
    public String toString() {
        return "EdwinWifiInfo{wifiName=" + wifiName + ", capabilities=" + capabilities
                + ", authMode=" + authMode + "}";
    }
}
