/*
 * Read-only holder for the update server's reply. With no setters, the two fields are filled only
 * by reflection, and toString prints both of them, with a missing one shown as "null".
 */
package com.garnetor.vdp.bean;

/**
 * The update server's answer (read by Gson from its fields): the newest firmware version and the
 * url to fetch it from, for example {"ver":"1.0.4","url":"http://.../fw.bin"}. An empty url means
 * there is nothing to offer.
 */
public class SysVersion {
    private String ver;
    private String url;

    public SysVersion() {
    }

    public String getVer() {
        return ver;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SysVersion{ver=" + ver + ", url=" + url + "}";
    }
}
