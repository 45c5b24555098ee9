/*
 * Turns each device operation into one control command and hands it to Avapi without waiting. The
 * methods only pick the request code and build the cgi text; any result comes back later, as
 * listed in the code table. Setters fill their values in with String.format as name=value pairs,
 * each ending in "&". The class keeps no state of its own.
 */
package com.garnetor.vdp.jni;

import com.garnetor.vdp.bean.DetectInfo;
import com.garnetor.vdp.bean.DevLanguage;
import com.garnetor.vdp.bean.RecordTime;
import com.garnetor.vdp.bean.SysVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Typed device commands. Every call becomes one Avapi.SendCtrlCommand(did, cmd, cgi, cgi.length());
 * replies arrive later through UILayerNotify(did, msgType, json) and reach P2PMgr.GetSetCallback.
 *
 * Request -> reply codes (cgi text in the method):
 *   786  auto-record schedule          -> 787  RecordTime
 *   788  set auto-record schedule      -> 787  RecordTime
 *   928  time zone                     -> 929  DevTimeZone
 *   930  set time zone                 (no reply)
 *   2056 detect schedule (old form)    -> 2057 DetectInfo
 *   2178 detect schedule               -> 2179 DetectInfo
 *   2181 set detect schedule           -> 2179 DetectInfo
 *   2130 setsystem: language / reboot / factory reset (power=1/0/3), no reply
 *   2132 language                      -> 2131 DevLanguage
 *   2140 set user and password         -> 2141 {"result": 0 ok, -2 old password wrong, -14 user wrong}
 *   2136 osd (device name)             -> 2137 OsdInfo
 *   2144 set osd (device name)         (no reply)
 *   2146 pair a 433 sub-device         -> 2147 {"result": Constants.SetResVal, 3 while waiting}, then 2149
 *   2148 433 sub-devices               -> 2149 [SubDevice]
 *   2150 recordings on the SD card     -> 2151 [{"name", "size" (MB)}]
 *   2152 SD card                       -> 2153 {"status": Constants.SDStatus, "total", "free" (MB)}
 *   2154 format the SD card            -> 2153 (status 5 while formatting, then 3)
 *   2156 delete a 433 sub-device       -> 2149 [SubDevice]
 *   2176 system info                   -> 2177 SysInfo
 *   2182 firmware update               (no reply; the device drops the connection to install)
 *   880  set picture mode              -> 883  PicMode
 *   881  picture mode                  -> 882  PicMode
 *   2160 stream and quality            (no reply)
 *   2162 pan/tilt                      (no reply)
 *   2164 unlock                        (no reply)
 *   2166 push on for this phone        (no reply)
 *   2168 push off                      (no reply)
 * The device also sends 2149 (its sub-device list) by itself after each login.
 */
public final class ApiMgr {

    /**
     * Static methods only; the class is never instantiated.
     */
    private ApiMgr() {
    }

    private static void send(String did, int cmd, String cgi) {
        // The length passed is cgi.length(), the string's char count; an empty cgi sends a length
        // of 0.
        Avapi.SendCtrlCommand(did, cmd, cgi, cgi.length());
    }

    /**
     * 推送开启：设备按去掉'-'的ID作为标签推送
     */
    public static void setPush(String did) {
        // Example: did "AB-12" is sent as tag=AB12. setPush and delPush strip the ID the same way,
        // so both calls carry the same tag.
        send(did, 2166, String.format("setpush.cgi?enable=%d&tag=%s&", 1, did.replace("-", "")));
    }

    public static void delPush(String did) {
        // Same cgi as setPush, but with enable=0 and a tag derived the identical way.
        send(did, 2168, String.format("setpush.cgi?enable=%d&tag=%s&", 0, did.replace("-", "")));
    }

    /**
     * streamIdx: Constants.StreamType (0 high, 1 middle, 2 low); quality: Constants.QualityLevel
     */
    public static void setStream(String did, int streamIdx, int quality) {
        // For example, stream 2 with quality 3 sends "set_stream.cgi?stream=2&quality=3&".
        send(did, 2160, String.format("set_stream.cgi?stream=%d&quality=%d&", streamIdx, quality));
    }

    public static void getPicMode(String did) {
        send(did, 881, "get_picmode.cgi");
    }

    public static void setPicMode(String did, int flip, int mirror) {
        // flip and mirror are inserted as given, one number each; the 883 reply carries the
        // resulting PicMode.
        send(did, 880, String.format("set_picmode.cgi?flip=%d&mirror=%d&", flip, mirror));
    }

    /**
     * cmd: Constants.PtzCmd
     */
    public static void setPtzCtrl(String did, int cmd) {
        // Each call sends one command value; CameraMenuWin uses this for the cruise and reset
        // actions.
        send(did, 2162, String.format("set_ptz.cgi?command=%d&", cmd));
    }

    public static void setUnlock(String did, int unlockCode) {
        send(did, 2164, String.format("unlock.cgi?code=%d&", unlockCode));
    }

    public static void setTimeZone(String did, int tzIndex) {
        send(did, 930, String.format("settimezone.cgi?timezone=%d&", tzIndex));
    }

    /**
     * 获取设备名称
     */
    public static void getDevName(String did) {
        send(did, 2136, "getosd.cgi?channel=0");
    }

    /**
     * 设置设备名称
     */
    public static void setDevName(String did, String name) {
        // The name goes into the query text unchanged, and the channel is always 0, as in
        // getDevName.
        send(did, 2144, String.format("setosd.cgi?channel=%d&channel_name_text=%s&", 0, name));
    }

    /**
     * 修改设备的用户名和密码，需带上原来的用户名和密码
     */
    public static void setUserPwd(String did, String oldUser, String oldPwd, String user, String pwd) {
        // All four values are inserted in this order, and the result in the 2141 reply tells
        // whether the old user or the old password was rejected.
        send(did, 2140, String.format("setuser.cgi?olduser=%s&oldpwd=%s&user=%s&pwd=%s&", oldUser, oldPwd, user, pwd));
    }

    /**
     * 获取设备SD卡上的录像文件列表
     */
    public static void getRecordFiles(String did) {
        send(did, 2150, "get_record_file.cgi");
    }

    /**
     * 获取录像计划时间
     */
    public static void getAutoRecord(String did) {
        // The request carries an empty cgi, so the code 786 alone names the query, as with
        // getDetect and getDevLanguage.
        send(did, 786, "");
    }

    /**
     * 获取移动侦测时间; isNew true asks with 2178 (reply 2179), false with the old 2056 (reply 2057)
     */
    public static void getDetect(String did, boolean isNew) {
        send(did, isNew ? 2178 : 2056, "");
    }

    /**
     * 设置移动侦测时间
     */
    public static void setDetect(String did, DetectInfo info) {
        // on is 1 or 0 from isOn. Example: on, from 22:00 to 06:30, sends
        // on=1&start_hour=22&start_mins=0&close_hour=6&close_mins=30&.
        send(did, 2181, String.format("setalarm.cgi?on=%d&start_hour=%d&start_mins=%d&close_hour=%d&close_mins=%d&",
                info.isOn() ? 1 : 0, info.getStart_hour(), info.getStart_mins(), info.getClose_hour(), info.getClose_mins()));
    }

    /**
     * 设置录像计划时间
     */
    public static void setAutoRecord(String did, RecordTime time) {
        // Same field layout as setDetect, sent under the record-schedule cgi and code 788.
        send(did, 788, String.format("setrecordsch.cgi?on=%d&start_hour=%d&start_mins=%d&close_hour=%d&close_mins=%d&",
                time.isOn() ? 1 : 0, time.getStart_hour(), time.getStart_mins(), time.getClose_hour(), time.getClose_mins()));
    }

    /**
     * 获取SD卡状态和容量
     */
    public static void getSDCardInfo(String did) {
        send(did, 2152, "get_sdcard.cgi");
    }

    /**
     * 格式化SD卡
     */
    public static void formatSDCard(String did) {
        send(did, 2154, "format_sd.cgi");
    }

    /**
     * 获取433子设备列表
     */
    public static void get433List(String did) {
        send(did, 2148, "get433.cgi");
    }

    /**
     * 433对码：设备等待一个该类型(Constants.SubDevType)的子设备发出信号
     */
    public static void match433(String did, int subType) {
        send(did, 2146, String.format("set433.cgi?type=%d&", subType));
    }

    /**
     * 删除433子设备
     */
    public static void del433(String did, String subId) {
        // subId is one of the ids from the 2149 list and is sent unescaped.
        send(did, 2156, String.format("del433.cgi?id=%s&", subId));
    }

    public static void getDevTimeZone(String did) {
        send(did, 928, "gettimezone.cgi");
    }

    public static void getDevSys(String did) {
        send(did, 2176, "getsysinfo.cgi");
    }

    public static void getDevLanguage(String did) {
        send(did, 2132, "");
    }

    public static void setDevLanguage(String did, DevLanguage language) {
        // power=1 makes setsystem apply only the language; rebootReset uses the same cgi with
        // other power values.
        send(did, 2130, String.format("setsystem.cgi?power=%d&language=%d&", 1, language.getLanguage()));
    }

    /**
     * power=0 reboots, power=3 restores the factory settings; the device drops the connection.
     */
    public static void rebootReset(String did, boolean isReboot, DevLanguage language) {
        // The language value from the given DevLanguage is sent along with the reboot or reset as
        // well.
        send(did, 2130, String.format("setsystem.cgi?power=%d&language=%d&", isReboot ? 0 : 3, language.getLanguage()));
    }

    /**
     * The url is sent URL-encoded, being a URL itself.
     */
    public static void updateDevSys(String did, SysVersion version) {
        String url;
        try {
            url = URLEncoder.encode(version.getUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch that sends the
            // raw url is not taken.
            url = version.getUrl();
        }
        send(did, 2182, String.format("upgrade.cgi?ver=%s&url=%s&", version.getVer(), url));
    }
}
