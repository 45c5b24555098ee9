/*
 * Keeps two int flags for picture flip and mirroring. They are read and set as plain values and
 * switched by the toggle methods.
 */
package com.garnetor.vdp.bean;

/**
 * The camera picture mode, the device's reply to the get/set picture mode commands (882/883), for
 * example {"flip":0,"mirrow":1}. 0 is off, 1 is on.
 */
public class PicMode {
    private int flip;
    private int mirrow;

    public PicMode() {
    }

    public int getFlip() {
        return flip;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public int getMirrow() {
        return mirrow;
    }

    public void setMirrow(int mirrow) {
        this.mirrow = mirrow;
    }

    /**
     * Switches left-right mirroring on or off.
     */
    public void toggleMirror() {
        // Any non-zero value counts as on, so a reported 2 toggles to 0, and 0 toggles to 1.
        mirrow = (mirrow == 0) ? 1 : 0;
    }

    /**
     * Switches the upside-down flip on or off; the flip button sends getFlip() afterwards.
     */
    public void toggleFlip() {
        // Same rule as toggleMirror: 0 becomes 1, and anything else becomes 0.
        flip = (flip == 0) ? 1 : 0;
    }
}
