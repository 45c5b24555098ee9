/*
 * Gathers the app's fixed values: relative storage paths and a file name, string keys, and many
 * groups of int codes, each group in its own nested class. Only the event group has behaviour
 * attached: the static initializer fills EventDescs with a description key for each EdwinEventType
 * code, and getEventDesc reads that map, so a new event code needs a matching put there. The int
 * and String constants are compile-time constants, so callers compiled against them carry copies
 * of the values and must be recompiled if a value changes.
 */
package com.garnetor.vdp.constants;

import android.util.SparseArray;

public class Constants {

    public static final String Edwin_Str = "#_acme_#";

    public static final String P2P_SERVER = "SERVER_FOR_GLOBEX";

    /**
     * The three media paths are relative and end with a slash, so a file name can be appended
     * directly, but a base directory must be put in front of them.
     */
    public static final String PHOTO_PATH = "AcmeCorp/VDP/Photos/";

    public static final String VIDEO_PATH = "AcmeCorp/VDP/Videos/";

    public static final String CROPPED_PHOTO_PATH = "AcmeCorp/VDP/CroppedPhotos/";

    public static final String DEVICE_BG_NAME = "device_bg_kj.jpg";

    /**
     * The same -1 is used by AuthType.UNAUTH, PPPPMsgType.INVALID_MSG and
     * DeviceStatus.PPPP_STATUS_UNKNOWN, so these compare equal to UNKNOWN.
     */
    public static final int UNKNOWN = -1;

    public static final String UNKNOWN_STR = "Unknown";

    /**
     * Maps EdwinEventType values to description keys. The field is public and non-final, so other
     * code can replace or edit it.
     */
    public static SparseArray<String> EventDescs;

    static {
        // Runs once, when the class is first initialized, so EventDescs is filled before
        // getEventDesc can be called.
        EventDescs = new SparseArray<>();
        EventDescs.clear();
        // EVENT_DEV_ADD is 100 + 10 = 110, so key 110 maps to "event_dev_add". SparseArray keeps
        // keys sorted, so the order of these puts does not matter, and putting a key twice keeps
        // only the later value.
        EventDescs.put(EdwinEventType.EVENT_DEV_ADD, "event_dev_add");
        EventDescs.put(EdwinEventType.EVENT_DEV_ADD_COMPLETE, "event_dev_add_complete");
        EventDescs.put(EdwinEventType.EVENT_DEV_ADD_CANCEL, "event_dev_add_cancel");
        EventDescs.put(EdwinEventType.EVENT_DEV_DELETE, "event_dev_delete");
        EventDescs.put(EdwinEventType.EVENT_DEV_UPDATE_NAME, "event_dev_update_name");
        EventDescs.put(EdwinEventType.EVENT_DEV_UPDATE_PWD, "event_dev_update_pwd");
        EventDescs.put(EdwinEventType.EVENT_DEV_UPDATE_USER_PWD, "event_dev_update_user_pwd");
        EventDescs.put(EdwinEventType.EVENT_DEV_UPDATE_BG, "event_dev_update_bg");
        EventDescs.put(EdwinEventType.EVENT_TAKE_PHOTO, "event_take_photo");
        EventDescs.put(EdwinEventType.EVENT_TAKE_VIDEO, "event_take_video");
        EventDescs.put(EdwinEventType.EVENT_RECORD_ADD, "event_record_add");
        EventDescs.put(EdwinEventType.EVENT_RECORD_UPDATE, "event_record_update");
        EventDescs.put(EdwinEventType.EVENT_PHOTO_VIDEO_DEL_REFRESH, "event_photo_video_del_refresh");
        EventDescs.put(EdwinEventType.EVENT_GOTO_BACKGROUND, "event_goto_background");
        EventDescs.put(EdwinEventType.EVENT_GOTO_FOREGROUND, "event_goto_foreground");
    }

    /**
     * Returns the description for an EdwinEventType value, or UNKNOWN_STR when indexOfKey reports
     * a negative index (no such key).
     */
    public static String getEventDesc(int key) {
        // SparseArray.get returns null for a key it does not hold, so the lookup is checked first
        // to return UNKNOWN_STR instead. For example, getEventDesc(400) returns
        // "event_goto_background", while getEventDesc(115), which falls between two codes, returns
        // "Unknown".
        if (Constants.EventDescs.indexOfKey(key) >= 0) {
            return Constants.EventDescs.get(key);
        } else {
            return Constants.UNKNOWN_STR;
        }
    }

    /**
     * Codes are EVENT_BEGIN plus a multiple of ten, from 110 up to 230, then 400 and 410. This
     * leaves room to insert new codes without renumbering.
     */
    public class EdwinEventType {
        private static final int EVENT_BEGIN = 100;

        public static final int EVENT_DEV_ADD = EVENT_BEGIN + 10;
        public static final int EVENT_DEV_ADD_COMPLETE = EVENT_BEGIN + 20;
        public static final int EVENT_DEV_ADD_CANCEL = EVENT_BEGIN + 30;
        public static final int EVENT_DEV_DELETE = EVENT_BEGIN + 40;
        public static final int EVENT_DEV_UPDATE_NAME = EVENT_BEGIN + 50;
        public static final int EVENT_DEV_UPDATE_PWD = EVENT_BEGIN + 60;
        public static final int EVENT_DEV_UPDATE_USER_PWD = EVENT_BEGIN + 70;
        public static final int EVENT_DEV_UPDATE_BG = EVENT_BEGIN + 80;
        public static final int EVENT_TAKE_PHOTO = EVENT_BEGIN + 90;
        public static final int EVENT_TAKE_VIDEO = EVENT_BEGIN + 100;

        public static final int EVENT_RECORD_ADD = EVENT_BEGIN + 110;
        public static final int EVENT_RECORD_UPDATE = EVENT_BEGIN + 120;

        public static final int EVENT_PHOTO_VIDEO_DEL_REFRESH = EVENT_BEGIN + 130;

        /**
         * These two jump to 400 and 410, leaving 240 to 390 unused.
         */
        public static final int EVENT_GOTO_BACKGROUND = EVENT_BEGIN + 300;
        public static final int EVENT_GOTO_FOREGROUND = EVENT_BEGIN + 310;
    }

    public class LanguageType {
        public static final int TYPE_EN = 0;
        public static final int TYPE_CN = 1;
    }

    /**
     * PICTURE and VIDEO are 0 and 1, so a value of this kind fits a boolean-like test against
     * VIDEO.
     */
    public class PhotoVideoType {
        public static final int PICTURE = 0;
        public static final int VIDEO = 1;
    }

    /**
     * Values 5 and 6 have no name here, so a switch over these constants reaches its default for
     * them.
     */
    public class PushType {
        public static final int CALL = 1;
        public static final int DETECTION = 2;
        public static final int OTHER_USER_ANSWERED = 3;
        public static final int TIME_OUT = 4;
        public static final int ALARM_DISMANTLE = 7;
    }

    /**
     * Each kind comes as a pair: the _NO code is even and the _OK code is the next odd number. For
     * example, CALL_NO is 0 and CALL_OK is 1, and ALARM_433_NO is 6 and ALARM_433_OK is 7, so the
     * lowest bit tells the two apart.
     */
    public class RecordType {
        public static final int CALL_NO = 0;
        public static final int CALL_OK = 1;
        public static final int DETECTION_NO = 2;
        public static final int DETECTION_OK = 3;
        public static final int ALARM_DISMANTLE_NO = 4;     //拆卸报警
        public static final int ALARM_DISMANTLE_OK = 5;
        public static final int ALARM_433_NO = 6;      //433非拆卸报警
        public static final int ALARM_433_OK = 7;
    }

    /**
     * The six states run from 0 to 5 without gaps.
     */
    public class SDStatus {
        public static final int SD_STATUS_NOTINIT = 0;
        public static final int SD_STATUS_OK = 1;
        public static final int SD_STATUS_NOTFORMAT = 2;
        public static final int SD_STATUS_FORMAT_OK = 3;
        public static final int SD_STATUS_READONLY = 4;
        public static final int SD_STATUS_FORMATING = 5;
    }

    /**
     * RES_OK is 0, the two named error codes are negative (-2 and -14), and the four RES_CFG_433
     * results run from 1 to 4. A test for exactly RES_OK is therefore not the same as a test for a
     * non-negative value.
     */
    public class SetResVal {
        public static final int RES_OK = 0;
        public static final int RES_ERR_PWD = -2;
        public static final int RES_ERR_USER = -14;
        public static final int RES_CFG_433_TIMEOUT = 1;
        public static final int RES_CFG_433_MAX = 2;
        public static final int RES_CFG_433_WAITING = 3;
        public static final int RES_CFG_433_EXISTS = 4;
    }

    /**
     * Codes run from 0 to 7 without gaps. They are separate from DeviceTypeGroup, whose codes
     * start at 1, so a type and a group with the same number are unrelated.
     */
    public class DeviceType {
        public static final int IP02 = 0;//老蜂鸣器
        public static final int YTJ_GK = 1;//影目界-管控
        public static final int IP04 = 2;//蜂鸣器
        public static final int B17WIFI = 3;//17寸室内机
        public static final int IP03 = 4;
        public static final int IP_BOX = 5;
        public static final int IP03A = 6;//新蜂鸣器
        public static final int IP04A = 7;
    }

    public class DeviceTypeGroup {
        public static final int GROUP_1 = 1;//门铃
        public static final int GROUP_2 = 2;//IP03
        public static final int GROUP_3 = 3;//IP03A
        public static final int GROUP_4 = 4;//IP04A
        public static final int GROUP_5 = 5;//电视
    }

    /**
     * These codes (10 to 12) do not overlap DeviceType (0 to 7), so a sub-device code cannot be
     * mistaken for a device type.
     */
    public class SubDevType {
        public static final int REMOTE_CONTROL = 10;
        public static final int ALARM = 11;
        public static final int OTHER = 12;
    }

    /**
     * HIGH is 0 here but 2 in QualityLevel, so StreamType values must not be passed where
     * QualityLevel values are expected.
     */
    public class StreamType {
        public static final int HIGH = 0;
        public static final int MIDDLE = 1;
        public static final int LOW = 2;
    }

    /**
     * The values are not declared in numeric order: 136 to 143 form one contiguous block, and OPUS
     * stands apart at 225.
     */
    public class AudioCodec {
        public static final int G711U = 137; // 0x89
        public static final int ADPCM = 139; // 0x8b
        public static final int PCM = 140; // 0x8c
        public static final int SPEEX = 141; // 0x8d
        public static final int MP3 = 142; // 0x8e
        public static final int G711A = 138; // 0x8a
        public static final int G726 = 143; // 0x8f
        public static final int AAC = 136; // 0x88
        public static final int OPUS = 225; // 0xE1
    }

    /**
     * The three states are ordered -1, 0 and 1, so only AUTH_OK is positive.
     */
    public class AuthType {
        public static final int UNAUTH = -1;
        public static final int AUTH_FAIL = 0;
        public static final int AUTH_OK = 1;
    }

    public class PPPPMsgType {
        public static final int INVALID_MSG = -1;
        public static final int PPPP_STATUS = 0;
        public static final int PPPP_MODE = 1;
        public static final int STREAM = 2;
    }

    /**
     * Codes 10 and 12 have no name here, so a switch over these constants reaches its default for
     * them.
     */
    public class DeviceStatus {
        public static final int PPPP_STATUS_UNKNOWN = -1;
        public static final int PPPP_STATUS_CONNECTING = 0;
        public static final int PPPP_STATUS_INITIALING = 1;
        public static final int PPPP_STATUS_ON_LINE = 2;
        public static final int PPPP_STATUS_CONNECT_FAILED = 3;
        public static final int PPPP_STATUS_DISCONNECT = 4;
        public static final int PPPP_STATUS_INVALID_ID = 5;
        public static final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 6;
        public static final int PPPP_STATUS_CONNECT_TIMEOUT = 7;
        public static final int PPPP_STATUS_ERR_USER_PWD = 8;
        public static final int PPPP_STATUS_USER_LOGIN = 9;
        public static final int PPPP_STATUS_NOT_LOGIN = 11;
        public static final int PPPP_STATUS_EXCEED_SESSION = 13;
    }

    /**
     * Zero is reserved for UNKNOWN. The named levels run from MAX at 1 to MIN at 5, so a larger
     * number pairs with the name closer to MIN.
     */
    public class QualityLevel {
        public static final int AVIOCTRL_QUALITY_UNKNOWN = 0x00;
        public static final int AVIOCTRL_QUALITY_MAX = 0x01;
        public static final int AVIOCTRL_QUALITY_HIGH = 0x02;
        public static final int AVIOCTRL_QUALITY_MIDDLE = 0x03;
        public static final int AVIOCTRL_QUALITY_LOW = 0x04;
        public static final int AVIOCTRL_QUALITY_MIN = 0x05;
    }

    /**
     * Commands are numbered from 0 to 37 without gaps, with STOP at 0.
     */
    public class PtzCmd {
        public static final int AVIOCTRL_PTZ_STOP = 0;
        public static final int AVIOCTRL_PTZ_UP = 1;
        public static final int AVIOCTRL_PTZ_DOWN = 2;
        public static final int AVIOCTRL_PTZ_LEFT = 3;
        public static final int AVIOCTRL_PTZ_LEFT_UP = 4;
        public static final int AVIOCTRL_PTZ_LEFT_DOWN = 5;
        public static final int AVIOCTRL_PTZ_RIGHT = 6;
        public static final int AVIOCTRL_PTZ_RIGHT_UP = 7;
        public static final int AVIOCTRL_PTZ_RIGHT_DOWN = 8;
        public static final int AVIOCTRL_PTZ_AUTO = 9;

        public static final int AVIOCTRL_PTZ_SET_POINT = 10;
        public static final int AVIOCTRL_PTZ_CLEAR_POINT = 11;
        public static final int AVIOCTRL_PTZ_GOTO_POINT = 12;
        public static final int AVIOCTRL_PTZ_SET_MODE_START = 13;
        public static final int AVIOCTRL_PTZ_SET_MODE_STOP = 14;
        public static final int AVIOCTRL_PTZ_MODE_RUN = 15;
        public static final int AVIOCTRL_PTZ_MENU_OPEN = 16;
        public static final int AVIOCTRL_PTZ_MENU_EXIT = 17;
        public static final int AVIOCTRL_PTZ_MENU_ENTER = 18;
        public static final int AVIOCTRL_PTZ_FLIP = 19;
        public static final int AVIOCTRL_PTZ_START = 20;

        public static final int AVIOCTRL_LENS_APERTURE_OPEN = 21;
        public static final int AVIOCTRL_LENS_APERTURE_CLOSE = 22;
        public static final int AVIOCTRL_LENS_ZOOM_IN = 23;
        public static final int AVIOCTRL_LENS_ZOOM_OUT = 24;
        public static final int AVIOCTRL_LENS_FOCAL_NEAR = 25;
        public static final int AVIOCTRL_LENS_FOCAL_FAR = 26;

        public static final int AVIOCTRL_AUTO_PAN_SPEED = 27;
        public static final int AVIOCTRL_AUTO_PAN_LIMIT = 28;
        public static final int AVIOCTRL_AUTO_PAN_START = 29;

        public static final int AVIOCTRL_PATTERN_START = 30;
        public static final int AVIOCTRL_PATTERN_STOP = 31;
        public static final int AVIOCTRL_PATTERN_RUN = 32;

        public static final int AVIOCTRL_SET_AUX = 33;
        public static final int AVIOCTRL_CLEAR_AUX = 34;

        public static final int AVIOCTRL_MOTOR_RESET_POSITION = 35;

        public static final int AVIOCTRL_PTZ_HORIZONTAL_CRUISE = 36; //水平巡航开关
        public static final int AVIOCTRL_PTZ_VERTICAL_CRUISE = 37;   //垂直巡航开关
    }


    /**
     * All values are distinct. Two of them are upper case, while the rest are lower case, and
     * string keys match case-sensitively, so the exact literal must be used.
     */
    public class BundleKey {
        public static final String KEY_DEV_ID = "key_dev_id";
        public static final String KEY_DEV_NAME = "key_dev_name";
        public static final String KEY_DEV_INFO = "key_dev_info";
        public static final String KEY_SUB_DEV_INFO = "key_sub_dev_info";
        public static final String KEY_DETECT_INFO = "key_detect_info";
        public static final String KEY_DEV_TYPE = "key_dev_type";
        public static final String KEY_DEV_PWD = "key_dev_pwd";
        public static final String KEY_DEV_MAC = "key_dev_mac";
        public static final String KEY_DEV_USER = "key_dev_user";
        public static final String KEY_IS_DETECT = "key_is_detect";
        public static final String KEY_DEV_ONLINE = "key_dev_online";
        public static final String KEY_DEV_TYPE_GROUP = "key_dev_type_group";
        public static final String KEY_CALL_TYPE = "key_call_type";
        public static final String KEY_PHOTO_GROUP = "key_photo_group";
        public static final String KEY_PHOTO_GROUP_POS = "key_photo_group_pos";
        public static final String KEY_PHOTO_POS = "key_photo_pos";
        public static final String KEY_PHOTO_PATH = "key_photo_path";
        public static final String KEY_RECORD_ID = "key_record_id";
        public static final String KEY_DEV_SD_VIDEO = "key_dev_sd_video";
        public static final String KEY_DELETE_TYPE = "KEY_DELETE_TYPE";
        public static final String KEY_DELETE_LIST = "KEY_DELETE_LIST";
        public static final String KEY_IS_MONITOR = "key_is_monitor";
        public static final String KEY_RING_TYPE = "key_ring_type";
        public static final String KEY_VIDEO_DATA = "key_video_data";
        public static final String KEY_TIME_ZONE = "key_time_zone";
        public static final String KEY_TRIGGER_TIME = "key_trigger_time";
    }
}
