/*
 * Fixes the brand at compile time; the check compares two equal constants, so it returns true in
 * this build.
 */
package com.garnetor.vdp.version;

/**
 * 版本(品牌)管理：同一套代码编出不同品牌的应用，界面上的少量差别由此判断
 */
public class VersionMgr {

    private static final String VERSION_KONKA = "KONKA";

    /**
     * 本次编译的品牌，与包名 com.garnetor.konka 及 P2P 服务器 SERVER_FOR_KONKA 一致
     */
    private static final String CUR_VERSION = VERSION_KONKA;

    public static boolean isKONKA() {
        return VERSION_KONKA.equals(CUR_VERSION);
    }
}
