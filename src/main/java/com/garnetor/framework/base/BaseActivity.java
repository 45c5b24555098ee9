/*
 * A base screen that sets up shared behaviour for every activity that extends it. During onCreate
 * it registers the activity with AppManager, optionally subscribes to EventBus, and reads the
 * screen metrics. It then calls the subclass hooks in a fixed order: layout, binding, data
 * preparation, toolbar, then views. It also provides loading, empty and error views through a
 * VaryViewHelperController, and a modal loading dialog. While that dialog is showing, a pooled
 * watcher thread can fire a timeout callback; hideLoadDialog and clearTimeoutThread stop that
 * watcher. Events carry their sender class, so an activity can ignore the events it posted itself.
 */
package com.garnetor.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.garnetor.framework.R;
import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.interf.DlgCancelCallback;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.AppManager;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.framework.utils.FileUtil;
import com.garnetor.framework.varyview.VaryViewHelperController;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Activity基类，请继承此类来创建Activity
 *
 * @Class:BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName(); //默认使用类名作为Log日志的tag描述
    protected int mScreenWidth = 0; // 屏幕宽度
    protected int mScreenHeight = 0; // 屏幕高度
    protected float mScreenDensity = 0; // 屏幕密度
    protected Intent fromIntent;
    protected boolean prepareOk = true; // 数据是否准备完毕
    protected boolean isPaused = false;
    protected Bundle mSavedInstanceState; // 保存系统参数

    /**
     * Counted in 100 ms sleeps of the watcher loop, so the default of 50 means roughly five
     * seconds. startTimeoutThread overwrites it whenever a callback is supplied.
     */
    private static final int REQUEST_TIMEOUT = 50; // 100ms 为单位的请求超时时间
    private VaryViewHelperController mVaryViewHelperController = null;
    private LoadingDialog dialog;
    /**
     * Volatile because the pool thread reads it in its loop while clearTimeoutThread, usually on
     * the main thread, sets it to false to make the loop exit.
     */
    private volatile boolean mCheckTimeout; // 超时线程状态标识
    private int mTimeout = REQUEST_TIMEOUT; // 默认超时时间
    private EdwinTimeoutCallback timeoutCallBack;
    private Future<?> mTimeoutTask; // 超时线程
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            XLog.i(TAG, "timeout thread start");
            int elapsed = 0;
            // Each pass sleeps 100 ms and counts one tick. The callback fires only once elapsed
            // exceeds mTimeout, so 50 ticks fire after the 51st sleep, about 5.1 s.
            while (mCheckTimeout) {
                sleep(100);
                elapsed++;
                // The flag is checked again after the sleep, so a clear that arrived during the
                // sleep stops the loop without firing the callback.
                if (mCheckTimeout && elapsed > mTimeout) {
                    // 发生超时情况
                    XLog.e(TAG, "-------------->[timeout]");
                    mCheckTimeout = false;
                    // The task is cleared before the callback runs. A callback that calls
                    // hideLoadDialog then reaches clearTimeoutThread with no task, so it does not
                    // wait on or cancel its own thread.
                    mTimeoutTask = null;
                    // The callback is copied to a local first because clearTimeoutThread can set
                    // the field to null from another thread at any moment.
                    EdwinTimeoutCallback callback = timeoutCallBack;
                    if (callback != null) callback.onTimeOut();
                    break;
                }
            }
            XLog.i(TAG, "timeout thread stop");
        }
    };

    // 消费长按事件
    protected View.OnLongClickListener mMenuItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning true marks the long press as handled, so no click or context menu follows
            // it.
            return true;
        }
    };

    //#######################子类必须注意的方法#####################
    //默认是不注册事件监听的
    protected boolean isBindEventBusHere() {
        return false;
    }

    //默认发送此类的事件不处理
    protected boolean ignoreEventSelf() {
        return true;
    }
    //#################################################

    private static BaseActivity runningActivity; // 运行中的Activity

    /**
     * 返回最近一次进入resume状态的Activity
     */
    public static BaseActivity getRunningActivity() {
        return runningActivity;
    }

    public static void setRunningActivity(BaseActivity currentAct) {
        runningActivity = currentAct;
    }

    /**
     * This class both tags outgoing events and filters incoming ones, so overriding it changes
     * which events count as the activity's own.
     */
    protected Class<?> getXClass() {
        return getClass();
    }

    protected BaseActivity getActivity() {
        return BaseActivity.this;
    }



    protected abstract void initToolBar();

    protected abstract int getLayoutId(); // 获取布局文件

    /**
     * 获取loading target view
     */
    protected abstract View getVaryTargetView();

    protected abstract void initViewsAndEvents(); // 初始化控件

    protected abstract void initBind();

    protected boolean initPrepareData() {
        return true;
    } // 数据类初始化

    protected abstract void onClickView(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that subclass hooks called later in onCreate can read the restored state.
        mSavedInstanceState = savedInstanceState;

        AppManager.getInstance().addActivity(this);
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }

        // 获取屏幕参数
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics are read before any hook runs, so subclasses can use mScreenWidth,
        // mScreenHeight and mScreenDensity in initViewsAndEvents.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenDensity = dm.density;
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;

        // 设置跟布局layout
        int id = getLayoutId();
        // A layout id of 0 skips every hook and only logs an error, leaving the activity without
        // content.
        if (id != 0) {
            setContentView(id);
            // Binding runs right after setContentView because it needs the inflated views to
            // exist.
            initBind(); // 注入view和事件

            fromIntent = getIntent();
            prepareOk = initPrepareData(); // 初始化数据，如果需要上个界面传递数据，这里可以拿到值
            // The controller is built before the prepareOk branch because showError needs it. If
            // initPrepareData returns false and no target view is given, showError throws
            // IllegalArgumentException out of onCreate.
            if (getVaryTargetView() != null) {
                mVaryViewHelperController = new VaryViewHelperController(getVaryTargetView());
            }

            if (prepareOk) {
                initToolBar();
                initViewsAndEvents(); // 初始化相关view和数据
            } else {
                showError(getString(R.string.err_data), null);
            }
        } else {
            XLog.e(this, getClass().getSimpleName() + " 页面 layout id 未设置");
        }
    }

    @Override
    //如果此activity在stack中启动模式为SingleTask/SingleInstance,
    //并且己经存在一个实例，那么Intent就会route到此Activity中
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the old intent. Note that
        // initPrepareData is not run again here.
        setIntent(intent);
        fromIntent = getIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same check as in onCreate decides whether to unregister, so isBindEventBusHere must
        // return the same value throughout the activity's life.
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        // Dismissing the dialog also stops any timeout watcher, so no timeout callback can reach a
        // destroyed activity.
        hideLoadDialog(); // 销毁loading
        AppManager.getInstance().removeActivity(this); // 退出管理栈
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRunningActivity(this);
        ClickUtil.init(this);
        BaseApp myApp = (BaseApp) this.getApplication();
        if (myApp.wasInBackground) {
            //程序从后台恢复到前台的处理
        }
        // Paired with startActivityTransitionTimer in onPause, so moving from one screen to
        // another stops the timer the previous screen started.
        myApp.stopActivityTransitionTimer();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApp) this.getApplication()).startActivityTransitionTimer();
        isPaused = true;
    }

    protected boolean isPaused() {
        return this.isPaused;
    }

    /**
     * 显示提示信息
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 显示提示信息
     */
    public void showToast(String msg) {
        BaseApp.showToast(msg);
    }

    @Override
    public void onClick(View v) {
        // Subclasses handle clicks in onClickView. A click reaches it only when
        // ClickUtil.isFastClick reports false for this view.
        if (!ClickUtil.isFastClick(getActivity(), v))
            onClickView(v);
    }

    /**
     * 显示具有提示语的加载框
     */
    protected void showLoading() {
        showLoading(R.string.common_loading_message);
    }

    /**
     * 显示具有提示语的加载框
     */
    protected void showLoading(int resid) {
        showLoading(getString(resid));
    }

    /**
     * 显示具有提示语的加载框
     */
    protected void showLoading(String msg) {
        // Every vary-view method requires getVaryTargetView to have returned a view during
        // onCreate, otherwise it throws.
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        try {
            // Any exception thrown by the controller while showing the loading view is swallowed.
            mVaryViewHelperController.showLoading(msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示空数据页
     */
    protected void showEmpty(String msg, VaryViewHelperController.OnMsgViewClickListerer onClickListener) {
        // An icon id of -1 is passed through to the controller whenever the caller gives no icon.
        showEmpty(msg, -1, onClickListener);
    }

    /**
     * 显示空数据页
     */
    protected void showEmpty(String msg, int iconId, VaryViewHelperController.OnMsgViewClickListerer onClickListener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        mVaryViewHelperController.showMsgView(VaryViewHelperController.MsgType.MSG_EMPTY, msg, iconId, onClickListener);
    }

    /**
     * 显示错误页，适用普通错误
     */
    protected void showError(String msg, VaryViewHelperController.OnMsgViewClickListerer onClickListener) {
        showError(msg, -1, onClickListener);
    }

    /**
     * 显示错误页,适用普通错误
     */
    protected void showError(String msg, int iconId, VaryViewHelperController.OnMsgViewClickListerer onClickListener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        mVaryViewHelperController.showMsgView(VaryViewHelperController.MsgType.ERROR_NORMAL, msg, iconId, onClickListener);
    }

    /**
     * 显示网络错误页.
     */
    protected void showNetworkError(VaryViewHelperController.OnMsgViewClickListerer onClickListener) {
        showNetworkError(-1, onClickListener);
    }

    /**
     * 显示网络错误页.
     */
    protected void showNetworkError(int iconId, VaryViewHelperController.OnMsgViewClickListerer onClickListener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        // Network errors pass an empty message, so the controller supplies the text for that type.
        mVaryViewHelperController.showMsgView(VaryViewHelperController.MsgType.ERROR_NET, "", iconId, onClickListener);
    }

    protected void hideMsgView() {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        mVaryViewHelperController.restore();
    }

    /**
     * 页面跳转
     */
    protected void gotoActivity(Class<? extends Activity> clz) {
        gotoActivity(clz, null);
    }

    /**
     * 携带数据的页面跳转
     */
    protected void gotoActivity(Class<? extends Activity> clz, Bundle data) {
        Intent intent = new Intent(getActivity(), clz);
        // A null bundle simply starts the target activity with no extras.
        if (data != null) intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * 页面跳转
     */
    protected void gotoActivityForResult(Class<? extends Activity> clz, int requestCode) {
        gotoActivityForResult(clz, requestCode, null);
    }

    /**
     * 携带数据的页面跳转
     */
    protected void gotoActivityForResult(Class<? extends Activity> clz, int requestCode, Bundle data) {
        Intent intent = new Intent(getActivity(), clz);
        if (data != null) intent.putExtras(data);
        startActivityForResult(intent, requestCode);
    }

    //=============================================================================

    /**
     * 显示等待加载框
     *
     * @param timeoutCallback 超时回调，如果不需要则传null
     */
    protected LoadingDialog showLoadDialog(EdwinTimeoutCallback timeoutCallback, final DlgCancelCallback cancelCallback) {
        return showLoadDialog(R.string.common_loading_message, timeoutCallback, cancelCallback);
    }

    /**
     * 显示等待加载框
     *
     * @param textId          提示文字
     * @param timeoutCallback 超时回调，如果不需要则传null
     */
    protected LoadingDialog showLoadDialog(int textId, EdwinTimeoutCallback timeoutCallback, final DlgCancelCallback cancelCallback) {
        return showLoadDialog(getString(textId), timeoutCallback, cancelCallback);
    }

    /**
     * 显示等待加载框
     *
     * @param text            提示文字
     * @param timeoutCallback 超时回调，如果不需要则传null
     */
    protected synchronized LoadingDialog showLoadDialog(String text, EdwinTimeoutCallback timeoutCallback, final DlgCancelCallback cancelCallback) {
        // The dialog is reused while it exists and is rebuilt after hideLoadDialog sets it to
        // null. The method is synchronized together with hideLoadDialog so that show and hide
        // cannot interleave.
        if (dialog == null) dialog = new LoadingDialog(this);
        dialog.setLoadMsg(text);
        // The dialog is non-cancelable by default, and becomes cancelable by the back key only
        // when cancelCallback is given.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (timeoutCallback != null)
            startTimeoutThread(timeoutCallback); // activity 内部整体超时的检查机制
        if (cancelCallback != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dlg) {
                    // Hiding first stops the timeout watcher before the caller's cancel logic
                    // runs, so a cancelled request cannot also report a timeout.
                    hideLoadDialog();
                    cancelCallback.onCancel();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    protected synchronized void hideLoadDialog() {
        // The watcher is cleared before dismissing, so a timeout cannot fire for a dialog that is
        // already gone.
        clearTimeoutThread(); // 中断超时线程
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void setLoadingTips(String text) {
        if (dialog != null)
            dialog.setLoadMsg(text);
    }

    //获取一个具备超时处理的回调，默认超时时间为5s，超时后会隐藏提示
    protected EdwinTimeoutCallback getCommonTimeoutCallback() {
        return getCommonTimeoutCallback(5000);
    }

    //获取一个具备超时处理的回调，超时后会隐藏提示
    protected EdwinTimeoutCallback getCommonTimeoutCallback(long tm) {
        // The value given here is divided by 100 in startTimeoutThread, so 5000 becomes 50 ticks
        // of 100 ms.
        return new EdwinTimeoutCallback(tm) {
            @Override
            public void onTimeOut() {
                // This runs on the pool thread that detected the timeout, not on the main thread.
                hideLoadDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
    }

    //=============================================================================

    protected void sleep(int mills) {
        try {
            // An interrupt from task.cancel(true) ends the sleep early and is only logged. The
            // watcher loop then sees the cleared flag and exits.
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void sleepFuture(Future<?> task, int mills) {
        if (task == null) return;
        try {
            // This waits up to mills for the task to finish. A null task returns at once, and
            // timeout, interrupt and execution failures are all only logged.
            task.get(mills, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    //整体超时处理
    public void startTimeoutThread(EdwinTimeoutCallback timeoutCallback) {
        if (timeoutCallback == null) return;
        // Any earlier watcher is stopped first, so at most one watcher is tracked at a time.
        clearTimeoutThread();
        mCheckTimeout = true;
        mTimeout = REQUEST_TIMEOUT;
        timeoutCallBack = timeoutCallback;
        // The cast truncates. For example, 3000 ms becomes 30 ticks and fires after about 3.1 s,
        // while anything under 100 ms becomes 0 ticks and fires after the first 100 ms sleep.
        if (timeoutCallBack != null) mTimeout = (int) (timeoutCallBack.timeout / 100);
        mTimeoutTask = ThreadPoolMgr.getCustomThreadPool().submit(mTimeoutRunnable); // 超时检测线程
    }

    //整体超时处理, 如果提前完成可以调用clear中断线程， 就不会触发到onTimeOut了
    public void clearTimeoutThread() {
        Future<?> task = mTimeoutTask;
        if (task != null) {
            // Clearing the flag lets the loop exit on its own. The 150 ms wait covers one 100 ms
            // sleep, and only a task still running after that is cancelled with an interrupt.
            mCheckTimeout = false;
            sleepFuture(task, 150);
            if (!task.isCancelled() && !task.isDone()) task.cancel(true);
            mTimeoutTask = null;
            // The callback is dropped together with the task, so a later watcher never inherits
            // it.
            timeoutCallBack = null;
        }
    }

    //=============================================================================

    //接收事件，子类按需重写
    protected void onXEventRecv(EdwinEvent<?> event) {
    }

    //事件回调在主线程回调
    public void onEventMainThread(EdwinEvent<?> event) {
        // Under the de.greenrobot EventBus naming convention, this method receives posted
        // EdwinEvent objects on the main thread.
        if (event != null) {
            // Events whose sender class equals this class's getXClass (the class that tags what
            // it posts) are dropped while ignoreEventSelf returns true.
            if (ignoreEventSelf() && event.getFromCls() != null && event.getFromCls().equals(getXClass())) {
                ;
            } else onXEventRecv(event);
        }
    }

    //发送standard type的event, post在当前线程
    protected void postEdwinEvent(EdwinEvent<?> event) {
        // Posting delivers synchronously to subscribers registered for main-thread delivery when
        // called from the main thread. A null event is ignored.
        if (event != null) EventBus.getDefault().post(event);
    }

    //发送standard type的event, post在当前线程
    protected void postEdwinEvent(int type) {
        // The sender class is set to getXClass, so by default this activity's own
        // onEventMainThread drops the event it just posted.
        postEdwinEvent(new EdwinEvent<Object>(type, getXClass()));
    }

    //发送standard type的event, post在当前线程
    protected void postEdwinEvent(int type, Object obj) {
        postEdwinEvent(new EdwinEvent<>(type, obj, getXClass()));
    }

    //=============================================================================
    /**
     * 检测当前网络是否可用
     */
    public boolean isNetAvailable() {
        boolean isconnect = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Both isConnected and the CONNECTED state must hold. A missing
                // ConnectivityManager or no active network gives false.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    isconnect = true;
            }
        }

        return isconnect;
    }

    //=============================================================================

    /**
     * 删除指定目录下的文件
     */
    protected void deleteDirFiles(String dirPath) {
        File dirFile = new File(dirPath);
        // A path that does not exist returns quietly without calling FileUtil.
        if (!dirFile.exists()) {
            return;
        }

        FileUtil.deleteFilesByDirectory(dirFile);
    }

    /**
     * 删除指定文件
     */
    protected boolean deleteNorFile(String filePath) {
        File delFile = new File(filePath);
        if (!delFile.exists()) {
            // A file that is already absent counts as deleted, so the method returns true.
            // Otherwise it returns the result of File.delete.
            return true;
        }

        return delFile.delete();
    }

    //=============================================================================

    /**
     * dp转换为px
     */
    protected int dp2px(int dipValue) {
        // applyDimension multiplies by the display density and the cast drops the fraction. For
        // example, 16 dp at density 2.0 gives 32 px, and 15 dp at 1.5 gives 22.5, which becomes
        // 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }
}
