/*
 * Stand-in for the native P2P library behind com.garnetor.vdp.jni.Avapi (JNI methods; no .so is
 * served). It simulates door-phone devices on this machine, read from a properties file
 * (stubs/devices.properties, or the file named by -Dvdp.devices=<path>): sessions with status
 * callbacks, get/set commands answered from each device's settings kept in memory, LAN search,
 * a computed YUV420 live stream, recording of that stream, audio status bits, and rings.
 * Callbacks go only to the object given to PPPPSetCallbackContext (an IP2PCallBack), from the
 * library's own daemon threads, as the native library does.
 */
package com.garnetor.vdp.jni;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnetor.vdp.p2p.IP2PCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public final class Avapi {

    private static final String TAG = "Avapi";
    private static final String DEFAULT_DEVICES_FILE = "stubs/devices.properties";

    private static final long CONNECT_MS = 300;
    private static final long DEVICE_BACK_WAIT_MS = 30000;
    private static final long REBOOT_MS = 3000;
    private static final long UPDATE_MS = 5000;
    private static final long DROP_DELAY_MS = 300;
    private static final long FORMAT_MS = 2000;
    private static final long PAIR_433_MS = 2000;
    private static final int MAX_SUB_DEVICES = 8;
    private static final long FRAME_MS = 100;

    private static volatile Object callbackContext;
    private static String loadedFile;
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Integer> audioStatus = new ConcurrentHashMap<>();
    private static final Object searchLock = new Object();
    private static Thread searchThread;

    private Avapi() {
    }

    // ------------------------------------------------------------------ library

    public static int PPPPInitialize(String initString) {
        Log.i(TAG, "PPPPInitialize " + initString);
        loadDevices();
        return 0;
    }

    public static int PPPPManagementInit() {
        return 0;
    }

    public static int PPPPSetCallbackContext(Object context) {
        callbackContext = context;
        return 0;
    }

    public static int PPPPManagementFree() {
        CloseSearch();
        for (String key : new ArrayList<>(sessions.keySet())) {
            Session s = sessions.remove(key);
            if (s != null) {
                s.close();
            }
        }
        callbackContext = null;
        return 0;
    }

    private static IP2PCallBack callback() {
        Object ctx = callbackContext;
        return (ctx instanceof IP2PCallBack) ? (IP2PCallBack) ctx : null;
    }

    // ------------------------------------------------------------------ sessions

    public static int StartPPPP(String did, String user, String pwd, String initString) {
        if (did == null) {
            return -1;
        }
        String key = norm(did);
        Session old = sessions.remove(key);
        if (old != null) {
            old.close();
        }
        final Session s = new Session(did, findDevice(key));
        sessions.put(key, s);
        final String loginUser = (user == null) ? "" : user;
        final String loginPwd = (pwd == null) ? "" : pwd;
        s.post(new Runnable() {
            @Override
            public void run() {
                connect(s, loginUser, loginPwd);
            }
        });
        return 0;
    }

    public static int ClosePPPP(String did) {
        if (did == null) {
            return -1;
        }
        Session s = sessions.remove(norm(did));
        if (s == null) {
            return -1;
        }
        s.close();
        return 0;
    }

    private static void connect(Session s, String user, String pwd) {
        s.notifyStatus(0);
        if (!pause(CONNECT_MS) || s.closed) {
            return;
        }
        Device d = s.dev;
        if (d == null) {
            s.notifyStatus(5);
            return;
        }
        // a rebooting or updating device answers once it is back
        long waited = 0;
        while (d.isDown()) {
            if (waited >= DEVICE_BACK_WAIT_MS) {
                s.notifyStatus(6);
                return;
            }
            if (!pause(200) || s.closed) {
                return;
            }
            waited += 200;
        }
        synchronized (d) {
            if (!user.equals(d.user) || !pwd.equals(d.pwd)) {
                s.notifyStatus(8);
                return;
            }
        }
        s.online = true;
        s.notifyStatus(2);
        // after login the device reports its 433 sub-devices
        s.reply(2149, subDevicesJson(d));
    }

    /**
     * The device itself goes down (reboot, reset, update): the session is dropped with the given
     * status and the device answers again after downMs.
     */
    private static void dropDevice(Session s, long downMs, int status) {
        s.dev.downUntil = System.currentTimeMillis() + downMs;
        s.notifyStatus(status);
        sessions.remove(norm(s.did), s);
        s.close();
    }

    // ------------------------------------------------------------------ commands

    public static int SendCtrlCommand(String did, final int cmd, String cgi, int len) {
        if (did == null) {
            return -1;
        }
        final Session s = sessions.get(norm(did));
        if (s == null || !s.online) {
            return -1;
        }
        String text = (cgi == null) ? "" : cgi.substring(0, Math.max(0, Math.min(len, cgi.length())));
        final Map<String, String> params = parseCgi(text);
        Log.i(TAG, "SendCtrlCommand " + did + " " + cmd + " " + text);
        s.post(new Runnable() {
            @Override
            public void run() {
                handleCommand(s, cmd, params);
            }
        });
        return 0;
    }

    private static void handleCommand(final Session s, int cmd, Map<String, String> p) {
        final Device d = s.dev;
        switch (cmd) {
            case 2136: // getosd.cgi?channel=0
                s.reply(2137, osdJson(d));
                break;
            case 2144: // setosd.cgi?channel=0&channel_name_text=<name>&
                if (p.containsKey("channel_name_text")) {
                    synchronized (d) {
                        d.name = p.get("channel_name_text");
                    }
                }
                break;
            case 786: // auto-record schedule
                s.reply(787, d.record.toJson());
                break;
            case 788: // setrecordsch.cgi?on=&start_hour=&start_mins=&close_hour=&close_mins=&
                d.record.set(p);
                s.reply(787, d.record.toJson());
                break;
            case 2056: // detect schedule, old form
                s.reply(2057, d.detect.toJson());
                break;
            case 2178: // detect schedule
                s.reply(2179, d.detect.toJson());
                break;
            case 2181: // setalarm.cgi?on=&start_hour=&start_mins=&close_hour=&close_mins=&
                d.detect.set(p);
                s.reply(2179, d.detect.toJson());
                break;
            case 928: // gettimezone.cgi
                s.reply(929, json("timezone", d.timezone));
                break;
            case 930: // settimezone.cgi?timezone=N&
                d.timezone = toInt(p.get("timezone"), d.timezone);
                break;
            case 2132: // language
                s.reply(2131, json("language", d.language));
                break;
            case 2130: // setsystem.cgi?power=P&language=N&
                int power = toInt(p.get("power"), 1);
                if (power == 3) {
                    d.restoreFactory();
                    pause(DROP_DELAY_MS);
                    dropDevice(s, REBOOT_MS, 4);
                } else {
                    d.language = toInt(p.get("language"), d.language);
                    if (power == 0) {
                        pause(DROP_DELAY_MS);
                        dropDevice(s, REBOOT_MS, 4);
                    }
                }
                break;
            case 2176: // getsysinfo.cgi
                s.reply(2177, sysInfoJson(d));
                break;
            case 2182: // upgrade.cgi?ver=V&url=<url-encoded>&
                String ver = p.get("ver");
                if (ver != null && !ver.isEmpty()) {
                    Log.i(TAG, "update " + d.id + " to " + ver + " from " + p.get("url"));
                    synchronized (d) {
                        d.version = ver;
                    }
                    pause(DROP_DELAY_MS);
                    dropDevice(s, UPDATE_MS, 6);
                }
                break;
            case 881: // get_picmode.cgi
                s.reply(882, picModeJson(d));
                break;
            case 880: // set_picmode.cgi?flip=F&mirror=M&
                d.flip = toInt(p.get("flip"), d.flip);
                d.mirror = toInt(p.get("mirror"), d.mirror);
                s.reply(883, picModeJson(d));
                break;
            case 2160: // set_stream.cgi?stream=S&quality=Q&
                d.stream = Math.max(0, Math.min(2, toInt(p.get("stream"), d.stream)));
                d.quality = toInt(p.get("quality"), d.quality);
                break;
            case 2162: // set_ptz.cgi?command=N&
                d.ptz(toInt(p.get("command"), 0));
                break;
            case 2164: // unlock.cgi?code=N&
                d.unlockCode = toInt(p.get("code"), 0);
                d.unlockCount++;
                Log.i(TAG, "unlock " + d.id + " code " + d.unlockCode + " (" + d.unlockCount + ")");
                break;
            case 2166: // setpush.cgi?enable=1|0&tag=T&
            case 2168:
                String tag = p.get("tag");
                if (tag != null) {
                    synchronized (d) {
                        if (toInt(p.get("enable"), 0) == 1) {
                            d.pushTags.add(tag);
                        } else {
                            d.pushTags.remove(tag);
                        }
                    }
                }
                break;
            case 2140: // setuser.cgi?olduser=&oldpwd=&user=&pwd=&
                int res;
                synchronized (d) {
                    if (!nz(p.get("olduser")).equals(d.user)) {
                        res = -14;
                    } else if (!nz(p.get("oldpwd")).equals(d.pwd)) {
                        res = -2;
                    } else {
                        d.user = p.containsKey("user") ? p.get("user") : d.user;
                        d.pwd = nz(p.get("pwd"));
                        res = 0;
                    }
                }
                s.reply(2141, json("result", res));
                break;
            case 2146: // set433.cgi?type=T&name=N&  (pair one 433 sensor)
                s.reply(2147, json("result", 3));
                if (!pause(PAIR_433_MS)) {
                    break;
                }
                int result;
                synchronized (d) {
                    if (d.subs.size() >= MAX_SUB_DEVICES) {
                        result = 2;
                    } else {
                        int id = 1;
                        for (SubDev sub : d.subs) {
                            id = Math.max(id, toInt(sub.id, 0) + 1);
                        }
                        String name = p.containsKey("name") ? p.get("name") : "Sensor " + id;
                        d.subs.add(new SubDev(String.valueOf(id), name, toInt(p.get("type"), 11)));
                        result = 0;
                    }
                }
                s.reply(2147, json("result", result));
                if (result == 0) {
                    s.reply(2149, subDevicesJson(d));
                }
                break;
            case 2148: // get433.cgi  (the 433 sub-devices)
                s.reply(2149, subDevicesJson(d));
                break;
            case 2156: // del433.cgi?id=N&  (remove one 433 sub-device)
                synchronized (d) {
                    for (int i = d.subs.size() - 1; i >= 0; i--) {
                        if (d.subs.get(i).id.equals(p.get("id"))) {
                            d.subs.remove(i);
                        }
                    }
                }
                s.reply(2149, subDevicesJson(d));
                break;
            case 2150: // get_record_file.cgi  (the recordings on the SD card)
                s.reply(2151, sdFilesJson(d));
                break;
            case 2152: // get_sdcard.cgi
                s.reply(2153, sdJson(d, d.sdStatus));
                break;
            case 2154: // format_sd.cgi
                if (d.sdStatus == 0) { // no card
                    s.reply(2153, sdJson(d, d.sdStatus));
                    break;
                }
                d.sdStatus = 5;
                s.reply(2153, sdJson(d, 5));
                if (!pause(FORMAT_MS)) {
                    break;
                }
                d.sdFree = d.sdTotal;
                synchronized (d) {
                    d.sdFiles.clear();
                }
                d.sdStatus = 1;
                s.reply(2153, sdJson(d, 3));
                break;
            default:
                Log.w(TAG, "unknown command " + cmd + " " + p);
                break;
        }
    }

    // ------------------------------------------------------------------ search

    public static int StartSearch(String ssid, String wifiPwd) {
        loadDevices();
        final List<Device> found;
        synchronized (devices) {
            found = new ArrayList<>(devices.values());
        }
        synchronized (searchLock) {
            stopSearchLocked();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!pause(500)) {
                        return;
                    }
                    for (Device d : found) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        IP2PCallBack cb = callback();
                        if (cb != null && !d.isDown()) {
                            String name;
                            synchronized (d) {
                                name = d.name;
                            }
                            cb.SearchResult(0, d.mac, name, d.id, d.ip, d.port, d.type);
                        }
                        if (!pause(100)) {
                            return;
                        }
                    }
                }
            }, "Avapi-search");
            t.setDaemon(true);
            searchThread = t;
            t.start();
        }
        return 0;
    }

    public static int CloseSearch() {
        synchronized (searchLock) {
            stopSearchLocked();
        }
        return 0;
    }

    private static void stopSearchLocked() {
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
    }

    // ------------------------------------------------------------------ ring

    /**
     * What the device does when its button is pressed or an alarm goes off: type 1 call, 2 motion,
     * 7 dismantle alarm, 10000+n alarm of 433 sub-device n, 3 answered by another user, 4 timeout.
     * It reaches the app only over an online session; returns whether it was sent.
     */
    public static boolean ring(String did, int type) {
        if (did == null) {
            return false;
        }
        final Session s = sessions.get(norm(did));
        if (s == null || !s.online) {
            return false;
        }
        final String dbType = String.valueOf(type);
        final String time = new SimpleDateFormat("yyyy-MM-dd EEE HH:mm:ss", Locale.US).format(new Date());
        return s.post(new Runnable() {
            @Override
            public void run() {
                IP2PCallBack cb = callback();
                if (cb != null && !s.closed) {
                    cb.CallBack_AlarmNotifyDoorBell(s.did, s.did, dbType, time);
                }
            }
        });
    }

    // ------------------------------------------------------------------ stream

    public static int StartPPPPLivestream(String did, String s, int sampleRate, int channels,
                                          int recvAudioCodec, int sendAudioCodec, int n) {
        if (did == null) {
            return -1;
        }
        final Session session = sessions.get(norm(did));
        if (session == null || !session.online) {
            return -1;
        }
        synchronized (session) {
            if (session.streamThread != null) {
                return 0;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    stream(session);
                }
            }, "Avapi-stream-" + did);
            t.setDaemon(true);
            session.streamThread = t;
            t.start();
        }
        return 0;
    }

    public static int ClosePPPPLivestream(String did) {
        if (did == null) {
            return -1;
        }
        Session s = sessions.get(norm(did));
        if (s == null) {
            return -1;
        }
        s.stopStream();
        return 0;
    }

    private static void stream(Session s) {
        long start = System.currentTimeMillis();
        int frame = 0;
        while (!s.closed && Thread.currentThread() == s.streamThread) {
            Device d = s.dev;
            int w = (d.stream == 0) ? 640 : (d.stream == 1) ? 480 : 320;
            int h = w * 3 / 4;
            byte[] buf = makeFrame(d, w, h, frame++);
            IP2PCallBack cb = callback();
            if (cb != null && !s.closed) {
                cb.VideoData(s.did, buf, 1, buf.length, w, h, (int) (System.currentTimeMillis() / 1000));
            }
            Recorder r = s.recorder;
            if (r != null) {
                r.write(buf, w, h);
            }
            long next = start + frame * FRAME_MS;
            if (!pause(Math.max(1, next - System.currentTimeMillis()))) {
                break;
            }
        }
    }

    // colour bars in Y, U, V (BT.601): white, yellow, cyan, green, magenta, red, blue, black
    private static final int[][] BARS = {
            {235, 128, 128}, {210, 16, 146}, {170, 166, 16}, {145, 54, 34},
            {106, 202, 222}, {81, 90, 240}, {41, 240, 110}, {16, 128, 128}};

    /**
     * One I420 frame: scrolling colour bars, a grid that follows pan/tilt and a bouncing square;
     * flip and mirror are applied as the camera would.
     */
    private static byte[] makeFrame(Device d, int w, int h, int frame) {
        byte[] buf = new byte[w * h * 3 / 2];
        int flip = d.flip;
        int mirror = d.mirror;
        int panX = d.panX;
        int panY = d.panY;
        int shift = frame * 4;
        int box = h / 6;
        int spanX = w - box;
        int spanY = h - box;
        int bx = bounce(frame * 7, spanX);
        int by = bounce(frame * 5, spanY);
        int uOff = w * h;
        int vOff = uOff + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            int sy = (flip != 0) ? h - 1 - y : y;
            for (int x = 0; x < w; x++) {
                int sx = (mirror != 0) ? w - 1 - x : x;
                int[] c = BARS[(((sx + shift + panX) % w + w) % w) * 8 / w];
                int yv = c[0];
                boolean inBox = sx >= bx && sx < bx + box && sy >= by && sy < by + box;
                if (inBox) {
                    yv = 235;
                } else if (((sy + panY) % 40 + 40) % 40 < 2 || ((sx + panX) % 40 + 40) % 40 < 2) {
                    yv = 16;
                }
                buf[y * w + x] = (byte) yv;
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int ci = (y / 2) * (w / 2) + (x / 2);
                    buf[uOff + ci] = (byte) (inBox ? 128 : c[1]);
                    buf[vOff + ci] = (byte) (inBox ? 128 : c[2]);
                }
            }
        }
        return buf;
    }

    private static int bounce(int v, int span) {
        if (span <= 0) {
            return 0;
        }
        int m = v % (2 * span);
        return (m < span) ? m : 2 * span - m;
    }

    /**
     * I420 (Y plane, then U, then V, each chroma plane w/2 x h/2) to RGB565, BT.601 limited range,
     * two bytes per pixel little-endian as Bitmap.copyPixelsFromBuffer reads them.
     */
    public static int YUV4202RGB565(byte[] yuv, byte[] out, int width, int height) {
        if (yuv == null || out == null || width <= 0 || height <= 0
                || yuv.length < width * height * 3 / 2 || out.length < width * height * 2) {
            return -1;
        }
        int uOff = width * height;
        int vOff = uOff + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int ci = (y / 2) * (width / 2) + (x / 2);
                int dU = (yuv[uOff + ci] & 0xff) - 128;
                int eV = (yuv[vOff + ci] & 0xff) - 128;
                int r = clamp((298 * c + 409 * eV + 128) >> 8);
                int g = clamp((298 * c - 100 * dU - 208 * eV + 128) >> 8);
                int b = clamp((298 * c + 516 * dU + 128) >> 8);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int o = (y * width + x) * 2;
                out[o] = (byte) (pixel & 0xff);
                out[o + 1] = (byte) (pixel >> 8);
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    // ------------------------------------------------------------------ recorder

    /**
     * Records the frames sent on the live stream to absPath (YUV4MPEG2: a text header, then
     * "FRAME\n" and the I420 bytes of each frame) until CloseRecorder or the end of the session.
     */
    public static int StartRecorder(String did, String absPath) {
        if (did == null || absPath == null) {
            return -1;
        }
        Session s = sessions.get(norm(did));
        if (s == null || !s.online) {
            return -1;
        }
        Recorder r;
        try {
            r = new Recorder(new FileOutputStream(absPath));
        } catch (IOException e) {
            Log.e(TAG, "StartRecorder " + absPath + ": " + e);
            return -1;
        }
        Recorder old = s.recorder;
        s.recorder = r;
        if (old != null) {
            old.close();
        }
        return 0;
    }

    public static int CloseRecorder(String did) {
        if (did == null) {
            return -1;
        }
        Session s = sessions.get(norm(did));
        if (s == null || s.recorder == null) {
            return -1;
        }
        Recorder r = s.recorder;
        s.recorder = null;
        r.close();
        return 0;
    }

    private static final class Recorder {
        private final OutputStream out;
        private int width = -1;
        private int height = -1;
        private boolean closed;

        Recorder(OutputStream out) {
            this.out = out;
        }

        synchronized void write(byte[] frame, int w, int h) {
            if (closed) {
                return;
            }
            try {
                if (width < 0) {
                    width = w;
                    height = h;
                    out.write(String.format(Locale.US, "YUV4MPEG2 W%d H%d F%d:1 Ip A1:1 C420jpeg\n",
                            w, h, 1000 / FRAME_MS).getBytes(StandardCharsets.US_ASCII));
                }
                // the container has one size; frames of another stream size are left out
                if (w == width && h == height) {
                    out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(frame, 0, w * h * 3 / 2);
                }
            } catch (IOException e) {
                Log.e(TAG, "recorder: " + e);
                close();
            }
        }

        synchronized void close() {
            if (!closed) {
                closed = true;
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "recorder close: " + e);
                }
            }
        }
    }

    // ------------------------------------------------------------------ audio

    /**
     * bit0 (1) speaker/listen, bit1 (2) microphone/talk
     */
    public static int SetAudioStatus(String did, int bits) {
        if (did == null) {
            return -1;
        }
        audioStatus.put(norm(did), bits);
        return 0;
    }

    public static int GetAudioStatus(String did) {
        if (did == null) {
            return 0;
        }
        Integer bits = audioStatus.get(norm(did));
        return (bits == null) ? 0 : bits;
    }

    // ------------------------------------------------------------------ replies (JSON)

    private static String json(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o.toJSONString();
    }

    private static String osdJson(Device d) {
        JSONObject o = new JSONObject(true);
        o.put("channel", 0);
        synchronized (d) {
            o.put("channel_name_text", d.name);
        }
        return o.toJSONString();
    }

    private static String sysInfoJson(Device d) {
        JSONObject o = new JSONObject(true);
        synchronized (d) {
            o.put("version", d.version);
            o.put("model", d.model);
            o.put("odm", d.odm);
        }
        o.put("language", String.valueOf(d.language));
        return o.toJSONString();
    }

    private static String picModeJson(Device d) {
        JSONObject o = new JSONObject(true);
        o.put("flip", d.flip);
        o.put("mirrow", d.mirror);
        return o.toJSONString();
    }

    private static String sdJson(Device d, int status) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("total", d.sdStatus == 0 ? 0 : d.sdTotal);
        o.put("free", d.sdStatus == 0 ? 0 : d.sdFree);
        return o.toJSONString();
    }

    private static String sdFilesJson(Device d) {
        JSONArray a = new JSONArray();
        synchronized (d) {
            if (d.sdStatus != 0) {
                for (String[] file : d.sdFiles) {
                    JSONObject o = new JSONObject(true);
                    o.put("name", file[0]);
                    o.put("size", toInt(file[1], 0));
                    a.add(o);
                }
            }
        }
        return a.toJSONString();
    }

    private static String subDevicesJson(Device d) {
        JSONArray a = new JSONArray();
        synchronized (d) {
            for (SubDev sub : d.subs) {
                JSONObject o = new JSONObject(true);
                o.put("id", sub.id);
                o.put("name", sub.name);
                o.put("type", sub.type);
                a.add(o);
            }
        }
        return a.toJSONString();
    }

    // ------------------------------------------------------------------ devices

    private static Device findDevice(String key) {
        loadDevices();
        synchronized (devices) {
            return devices.get(key);
        }
    }

    /**
     * Loads the device list once per file; settings changed by commands live on in memory.
     */
    private static void loadDevices() {
        String path = System.getProperty("vdp.devices", DEFAULT_DEVICES_FILE);
        synchronized (devices) {
            if (path.equals(loadedFile)) {
                return;
            }
            loadedFile = path;
            devices.clear();
            Properties props = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (IOException e) {
                Log.e(TAG, "no device list " + path + ": " + e);
                return;
            }
            for (String key : props.getProperty("devices", "").split(",")) {
                key = key.trim();
                String id = props.getProperty(key + ".id", "").trim();
                if (!key.isEmpty() && !id.isEmpty()) {
                    devices.put(norm(id), new Device(id, props, key + "."));
                }
            }
            Log.i(TAG, "devices from " + path + ": " + devices.keySet());
        }
    }

    private static final class SubDev {
        final String id;
        final String name;
        final int type;

        SubDev(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    private static final class Schedule {
        volatile int on, startHour, startMins, closeHour, closeMins;

        /**
         * "on|off HH:mm-HH:mm"
         */
        void parse(String text) {
            String[] parts = text.trim().split("[\\s:-]+");
            on = (parts.length > 0 && parts[0].equalsIgnoreCase("on")) ? 1 : 0;
            startHour = parts.length > 1 ? toInt(parts[1], 0) : 0;
            startMins = parts.length > 2 ? toInt(parts[2], 0) : 0;
            closeHour = parts.length > 3 ? toInt(parts[3], 23) : 23;
            closeMins = parts.length > 4 ? toInt(parts[4], 0) : 0;
        }

        void set(Map<String, String> p) {
            String v = p.get("on");
            if (v != null) {
                on = ("1".equals(v) || "true".equalsIgnoreCase(v)) ? 1 : 0;
            }
            startHour = toInt(p.get("start_hour"), startHour);
            startMins = toInt(p.get("start_mins"), startMins);
            closeHour = toInt(p.get("close_hour"), closeHour);
            closeMins = toInt(p.get("close_mins"), closeMins);
        }

        String toJson() {
            JSONObject o = new JSONObject(true);
            o.put("on", on != 0);
            o.put("start_hour", startHour);
            o.put("start_mins", startMins);
            o.put("close_hour", closeHour);
            o.put("close_mins", closeMins);
            return o.toJSONString();
        }
    }

    private static final class Device {
        final String id;
        final int type;
        final String mac;
        final String ip;
        final int port;
        final String model;
        final String odm;
        private final Properties props;
        private final String prefix;

        String user, pwd, name, version;
        final Schedule detect = new Schedule();
        final Schedule record = new Schedule();
        final List<SubDev> subs = new ArrayList<>();
        final List<String> pushTags = new ArrayList<>();
        final List<String[]> sdFiles = new ArrayList<>();
        volatile int timezone, language, flip, mirror, stream, quality, panX, panY;
        volatile int sdStatus;
        volatile long sdTotal, sdFree;
        volatile int unlockCode, unlockCount;
        volatile long downUntil;

        Device(String id, Properties props, String prefix) {
            this.id = id;
            this.props = props;
            this.prefix = prefix;
            type = toInt(get("type", "0"), 0);
            mac = get("mac", "");
            ip = get("ip", "");
            port = toInt(get("port", "0"), 0);
            model = get("model", "");
            odm = get("odm", "");
            version = get("version", "1.0.0");
            restoreFactory();
        }

        private String get(String key, String def) {
            return props.getProperty(prefix + key, def).trim();
        }

        /**
         * Settings as the device left the factory (the properties file); firmware stays.
         */
        synchronized void restoreFactory() {
            user = get("user", "admin");
            pwd = get("pwd", "admin");
            name = get("name", "");
            language = toInt(get("language", "0"), 0);
            timezone = toInt(get("timezone", "0"), 0);
            detect.parse(get("detect", "off 00:00-23:00"));
            record.parse(get("record", "off 00:00-23:00"));
            flip = 0;
            mirror = 0;
            stream = 2;
            quality = 3;
            panX = 0;
            panY = 0;
            sdStatus = toInt(get("sd", "0"), 0);
            sdTotal = toInt(get("sd_total", "0"), 0);
            sdFree = toInt(get("sd_free", get("sd_total", "0")), 0);
            pushTags.clear();
            sdFiles.clear();
            for (String item : get("sd_files", "").split(";")) {
                String[] f = item.split(":");
                if (f.length == 2) {
                    sdFiles.add(new String[]{f[0].trim(), f[1].trim()});
                }
            }
            subs.clear();
            for (String item : get("sub", "").split(";")) {
                String[] f = item.split(":");
                if (f.length == 3) {
                    subs.add(new SubDev(f[0].trim(), f[1].trim(), toInt(f[2].trim(), 12)));
                }
            }
        }

        /**
         * Constants.PtzCmd: 1 up, 2 down, 3 left, 6 right move the view; 9 auto and 0 stop.
         */
        void ptz(int command) {
            switch (command) {
                case 1:
                    panY -= 20;
                    break;
                case 2:
                    panY += 20;
                    break;
                case 3:
                    panX -= 40;
                    break;
                case 6:
                    panX += 40;
                    break;
                default:
                    break;
            }
        }

        boolean isDown() {
            return System.currentTimeMillis() < downUntil;
        }
    }

    // ------------------------------------------------------------------ session

    private static final class Session {
        final String did;
        final Device dev;
        final ExecutorService exec;
        volatile boolean closed;
        volatile boolean online;
        volatile Thread streamThread;
        volatile Recorder recorder;

        Session(String did, Device dev) {
            this.did = did;
            this.dev = dev;
            this.exec = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Avapi-session-" + Session.this.did);
                    t.setDaemon(true);
                    return t;
                }
            });
        }

        /**
         * Runs on this session's thread, in order.
         */
        boolean post(Runnable r) {
            try {
                exec.execute(r);
                return true;
            } catch (RejectedExecutionException e) {
                return false;
            }
        }

        void notifyStatus(int status) {
            IP2PCallBack cb = callback();
            if (cb != null && !closed) {
                cb.PPPPMsgNotify(did, 0, status);
            }
        }

        void reply(int msgType, String json) {
            IP2PCallBack cb = callback();
            if (cb != null && !closed) {
                cb.UILayerNotify(did, msgType, json);
            }
        }

        synchronized void stopStream() {
            Thread t = streamThread;
            streamThread = null;
            if (t != null) {
                t.interrupt();
            }
        }

        void close() {
            closed = true;
            online = false;
            stopStream();
            Recorder r = recorder;
            recorder = null;
            if (r != null) {
                r.close();
            }
            exec.shutdownNow();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String norm(String id) {
        return id.replace("-", "").trim().toUpperCase(Locale.US);
    }

    private static String nz(String s) {
        return (s == null) ? "" : s;
    }

    private static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * "name.cgi?k=v&k2=v2&" -> {k=v, k2=v2}; values are taken as sent, only url is URL-decoded.
     */
    private static Map<String, String> parseCgi(String cgi) {
        Map<String, String> params = new HashMap<>();
        int q = cgi.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String pair : cgi.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String url = params.get("url");
        if (url != null) {
            try {
                params.put("url", URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.w(TAG, "url " + url + ": " + e);
            }
        }
        return params;
    }

    /**
     * Sleeps; false when interrupted (the session or stream was closed).
     */
    private static boolean pause(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
