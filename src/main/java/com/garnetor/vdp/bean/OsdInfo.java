/*
 * Holds one text field whose name matches the JSON key channel_name_text exactly, with a plain
 * getter and setter and no other logic.
 */
package com.garnetor.vdp.bean;

/**
 * The on-screen text of channel 0, the device reply 2137, for example
 * {"channel_name_text":"Front door"}. The channel name is the device's name.
 */
public class OsdInfo {
    private String channel_name_text;

    public OsdInfo() {
    }

    public String getChannel_name_text() {
        return channel_name_text;
    }

    public void setChannel_name_text(String channel_name_text) {
        this.channel_name_text = channel_name_text;
    }
}
