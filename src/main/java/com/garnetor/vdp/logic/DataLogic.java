/*
 * Static access to the user's settings, all kept in one private SharedPreferences file fetched
 * from the application context on each call. Booleans read as true until something is saved. Rings
 * are stored per ring type under keys built from a prefix, the type number and a suffix, and read
 * back into a RingBean, with the default tone filling a missing name. Writes use apply, so they
 * reach memory at once and the disk in the background.
 */
package com.garnetor.vdp.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.RingBean;

/**
 * The user's app settings, kept in the SharedPreferences file "vdp_settings": vibration, the call
 * and alarm rings, and whether the live-view guide is still to be shown.
 */
public class DataLogic {
    /**
     * The ring types, as sent to the ring screen in key_ring_type.
     */
    public static final int RING_TYPE_BELL = 0;
    /**
     * These values also form the number inside the ring keys, so changing them would stop earlier
     * saved rings from being found.
     */
    public static final int RING_TYPE_ALARM = 1;

    private static final String PREFS_NAME = "vdp_settings";
    private static final String KEY_VIBRATE_ENABLE = "vibrate_enable";
    private static final String KEY_SHOW_GUIDE = "show_guide";
    // Each ring type keeps three values, for example ring_1_remind_type, ring_1_name, ring_1_url.
    private static final String KEY_RING_PREFIX = "ring_";
    private static final String KEY_RING_REMIND_TYPE = "_remind_type";
    private static final String KEY_RING_NAME = "_name";
    private static final String KEY_RING_URL = "_url";

    private static SharedPreferences getPrefs() {
        // Fetched on every call rather than cached; the framework hands back the same instance for
        // the same file name.
        return BaseApp.context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * On until the user switches it off.
     */
    public static boolean isVibrateEnable() {
        return getPrefs().getBoolean(KEY_VIBRATE_ENABLE, true);
    }

    public static void saveVibrateEnable(boolean enable) {
        getPrefs().edit().putBoolean(KEY_VIBRATE_ENABLE, enable).apply();
    }

    /**
     * The guide over the live view shows until the user dismisses it once.
     */
    public static boolean isShowGuide() {
        return getPrefs().getBoolean(KEY_SHOW_GUIDE, true);
    }

    public static void saveShowGuide(boolean show) {
        getPrefs().edit().putBoolean(KEY_SHOW_GUIDE, show).apply();
    }

    /**
     * The ring for doorbell calls.
     */
    public static RingBean getRingBell() {
        return getRing(RING_TYPE_BELL);
    }

    /**
     * The ring for motion and other alarms.
     */
    public static RingBean getRingAlarm() {
        return getRing(RING_TYPE_ALARM);
    }

    /**
     * The saved ring of RING_TYPE_BELL or RING_TYPE_ALARM, or the default tone when none was
     * saved. A ring saved without a name gets the default tone's name.
     */
    public static RingBean getRing(int ringType) {
        SharedPreferences prefs = getPrefs();
        // Example for ringType 1: this reads ring_1_remind_type, ring_1_name and ring_1_url. With
        // nothing saved, the result is REMIND_DEFAULT, the default tone's name and an empty url.
        int remindType = prefs.getInt(KEY_RING_PREFIX + ringType + KEY_RING_REMIND_TYPE, RingBean.REMIND_DEFAULT);
        String name = prefs.getString(KEY_RING_PREFIX + ringType + KEY_RING_NAME, null);
        String url = prefs.getString(KEY_RING_PREFIX + ringType + KEY_RING_URL, "");
        if (name == null || name.isEmpty()) {
            name = BaseApp.context().getString(R.string.ring_default);
        }
        return new RingBean(remindType, name, url);
    }

    /**
     * Saves the ring chosen for RING_TYPE_BELL or RING_TYPE_ALARM; getRingBell/getRingAlarm return
     * it from then on.
     */
    public static void saveRing(int ringType, RingBean ring) {
        // A null ring leaves the saved values untouched.
        if (ring == null) {
            return;
        }
        // All three keys go in one editor and one apply, so a read never sees a new name paired
        // with an old url.
        getPrefs().edit()
                .putInt(KEY_RING_PREFIX + ringType + KEY_RING_REMIND_TYPE, ring.getRemindType())
                .putString(KEY_RING_PREFIX + ringType + KEY_RING_NAME, ring.getName())
                .putString(KEY_RING_PREFIX + ringType + KEY_RING_URL, ring.getRingUrl() == null ? "" : ring.getRingUrl())
                .apply();
    }
}
