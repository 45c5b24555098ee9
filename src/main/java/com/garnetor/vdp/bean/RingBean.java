/*
 * Holds a ring choice that the constructor fixes: a remind type from the three constants, a
 * display name and a sound file path.
 */
package com.garnetor.vdp.bean;

import com.garnetor.konka.R;

/**
 * A ring setting (call bell or alarm), kept by DataLogic.
 */
public class RingBean {
    /**
     * remindType: the default tone from the app's raw resources.
     */
    public static final int REMIND_DEFAULT = 0;
    /**
     * remindType: no tone (the phone only vibrates, if vibration is on).
     */
    public static final int REMIND_SILENT = 1;
    /**
     * remindType: the sound file at ringUrl.
     */
    public static final int REMIND_CUSTOM = 2;

    /**
     * Expected to be one of REMIND_DEFAULT, REMIND_SILENT or REMIND_CUSTOM; the constructor does
     * not check it.
     */
    private int remindType;
    private String name;
    private String ringUrl;

    public RingBean(int remindType, String name, String ringUrl) {
        this.remindType = remindType;
        this.name = name;
        this.ringUrl = ringUrl;
    }

    public int getRemindType() {
        return remindType;
    }

    /**
     * The name shown in the settings, for example the tone's title.
     */
    public String getName() {
        return name;
    }

    /**
     * The path of the custom sound file; empty for the other remind types.
     */
    public String getRingUrl() {
        return ringUrl;
    }

    /**
     * The default tone, played for REMIND_DEFAULT or when the custom file is gone.
     */
    public int getRingDefaultResId() {
        // Returns the same raw resource for every instance, whatever its remind type or ringUrl.
        return R.raw.ring_default;
    }
}
