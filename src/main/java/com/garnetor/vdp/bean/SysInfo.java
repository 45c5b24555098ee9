/*
 * Plain data holder for the device's system information. It is filled through the no-argument
 * constructor and the setters and read through the getters. Every field is a String and stays null
 * until it is set, so the language stays text such as "0" rather than a number.
 */
package com.garnetor.vdp.bean;

/**
 * The device's system information, the device reply 2177, for example
 * {"version":"1.0.3","model":"IP03","odm":"acme","language":"0"}. model, odm and language select
 * the firmware the update server offers.
 */
public class SysInfo {
    private String version;
    private String model;
    private String odm;
    private String language;

    public SysInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOdm() {
        return odm;
    }

    public void setOdm(String odm) {
        this.odm = odm;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
