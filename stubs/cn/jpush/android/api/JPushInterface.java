/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush client SDK, which is not served
 * (and its push server cannot be reached). It keeps what the app sets (tags, alias, the default
 * notification builder, whether the push service was started) in memory and answers the
 * callbacks from it. The action and extra names are the SDK's, so the app's receiver filters on
 * the same broadcasts. Only the members the app calls are here.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean debugMode;
    private static volatile boolean started;
    private static String alias;
    private static Set<String> tags = new LinkedHashSet<>();
    private static BasicPushNotificationBuilder defaultBuilder;

    /**
     * The look of the notifications the SDK shows for pushes.
     */
    public static class BasicPushNotificationBuilder {
        public int statusBarDrawable;

        public BasicPushNotificationBuilder(Context context) {
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        // Only marks the service started; unlike the SDK, which registers with its server and then
        // broadcasts ACTION_REGISTRATION_ID, no registration or broadcast happens here.
        started = true;
        if (debugMode) {
            Log.d(TAG, "init");
        }
    }

    public static void initCrashHandler(Context context) {
        if (debugMode) {
            Log.d(TAG, "initCrashHandler");
        }
    }

    /**
     * Activity statistics; nothing is sent without the push server.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * True while the push service has not been started with init.
     */
    public static boolean isPushStopped(Context context) {
        return !started;
    }

    public static synchronized void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /**
     * Replaces the tags; the callback gets code 0, the current alias and the tags, on another
     * thread as the SDK answers.
     */
    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            tags = (newTags == null) ? new LinkedHashSet<String>() : new LinkedHashSet<>(newTags);
        }
        answer(callback);
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias;
        }
        answer(callback);
    }

    private static void answer(final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        final String currentAlias;
        final Set<String> currentTags;
        synchronized (JPushInterface.class) {
            currentAlias = alias;
            currentTags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The code is always 0 here, whereas the SDK answers with a nonzero code when
                // setting tags or an alias fails.
                callback.gotResult(0, currentAlias, currentTags);
            }
        }, "JPush-callback");
        thread.setDaemon(true);
        thread.start();
    }
}
