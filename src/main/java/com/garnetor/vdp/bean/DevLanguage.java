/*
 * Wraps the device's single language code, turns it into a localized display name through the app
 * context, and compares instances by that code alone.
 */
package com.garnetor.vdp.bean;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.konka.R;
import com.garnetor.vdp.constants.Constants;

/**
 * The device's voice language, the device reply 2131, for example {"language":1}.
 * Constants.LanguageType: 0 English, 1 Chinese. Equal when the language value is equal, so the
 * language dialog can mark the current one.
 */
public class DevLanguage {
    private int language;

    public DevLanguage() {
    }

    public DevLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * The name shown in the settings and in the language dialog.
     */
    public String getName() {
        // Any value other than the Chinese code falls through to English, including unknown ones.
        if (language == Constants.LanguageType.TYPE_CN) {
            return BaseApp.context().getString(R.string.language_chinese);
        }
        return BaseApp.context().getString(R.string.language_english);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DevLanguage)) return false;
        return language == ((DevLanguage) o).language;
    }

    /**
     * The code itself is the hash, which stays consistent with equals, so instances work in
     * contains and as map keys.
     */
    @Override
    public int hashCode() {
        return language;
    }

    /**
     * Returns the display name, so adapters that call toString show the localized label.
     */
    @Override
    public String toString() {
        return getName();
    }
}
