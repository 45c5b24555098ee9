/*
 * Application class that sets up push messaging, crash reporting and app-wide lifecycle events.
 * onCreate configures the push library and its default notification icon, while the class
 * annotation configures crash reports shown through a dialog built from string resources.
 * onCreateProcess stores this instance for the static getInstance. Moves to background or
 * foreground are logged and posted on the default EventBus as an EdwinEvent whose tag tells the
 * two apart.
 */
package com.garnetor.vdp;

import cn.jpush.android.api.JPushInterface;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.utils.JPushUtil;

import de.greenrobot.event.EventBus;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Dialog mode asks the user before a report is sent, using the title, text, icon, comment prompt,
 * theme and confirmation toast given here.
 */
@ReportsCrashes(
        formUri = "http://www.backendofyourchoice.com/reportpath",
        resToastText = R.string.crash_toast_text,
        mailTo = "crash-reports@example.com",
        mode = ReportingInteractionMode.DIALOG,

        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogTheme = R.style.AppTheme_Dialog,
        resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class VdpApp extends BaseApp {

    /**
     * Set only in onCreateProcess; until that callback runs, getInstance returns null.
     */
    private static VdpApp _context;
    private static final String TAG = "VdpApp";

    @Override
    public void onCreate() {
        super.onCreate();

        //JPush
        JPushInterface.setDebugMode(false);
        // Debug output is switched off before init, and the crash handler and default notification
        // icon are set only after init.
        JPushInterface.init(this);
        JPushInterface.initCrashHandler(this);
        JPushUtil.setDefaultNotification(this, R.mipmap.app_logo);
    }


    @Override
    protected void onCreateProcess() {
        _context = this;
    }

    @Override
    protected void onGotoBackground() {
        XLog.w(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++ ");
        XLog.w(TAG, "++++++++++++++++++++++++onGotoBackground++++++++++++++++++++++++++++++ ");
        XLog.w(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++ ");
        // Subscribers tell background from foreground by the event tag.
        postEdwinEvent(Constants.EdwinEventType.EVENT_GOTO_BACKGROUND);
    }

    @Override
    protected void onGotoForeground() {
        XLog.w(TAG, "****************************************************** ");
        XLog.w(TAG, "*************************onGotoForeground***************************** ");
        XLog.w(TAG, "****************************************************** ");
        postEdwinEvent(Constants.EdwinEventType.EVENT_GOTO_FOREGROUND);
    }


    public static VdpApp getInstance() {
        return _context;
    }

    /**
     * A null event is ignored rather than posted to the bus.
     */
    protected void postEdwinEvent(EdwinEvent<?> event) {
        if (event != null)
            EventBus.getDefault().post(event);
    }

    /**
     * Each event carries the tag together with VdpApp.class, so the foreground and background
     * posts differ only by their tag.
     */
    protected void postEdwinEvent(int tag) {
        postEdwinEvent(new EdwinEvent<>(tag, VdpApp.class));
    }

}
