/*
 * Gives fragments lazy first loading, a loading/empty/error overlay over a subclass-chosen view, a
 * loading dialog with an optional timeout watcher, and EventBus messaging filtered by sender
 * class. onViewCreated runs the subclass hooks, marks the fragment prepared and tries onVisible,
 * which calls lazyLoad only when the view is prepared, the fragment is visible and a refresh is
 * pending. The dialog methods and a pool-thread Runnable share the dialog, the timeout Future, its
 * callback and a volatile flag. startTimeoutThread and clearTimeoutThread start and stop that
 * Runnable, and showLoadDialog and hideLoadDialog call them.
 */
package com.garnetor.framework.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.garnetor.framework.R;
import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.interf.DlgCancelCallback;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.varyview.VaryViewHelperController;
import com.garnetor.framework.varyview.VaryViewHelperController.MsgType;
import com.garnetor.framework.varyview.VaryViewHelperController.OnMsgViewClickListerer;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BaseFragment extends Fragment {
    /**
     * Default timeout in 100 ms ticks, so 50 means about five seconds; used when
     * startTimeoutThread gets a null callback.
     */
    private static final int REQUEST_TIMEOUT = 50;
    /**
     * True only between the end of onViewCreated and onDestroyView; onVisible will not call
     * lazyLoad while it is false.
     */
    private boolean isPrepared;

    protected String TAG = this.getClass().getSimpleName();
    protected View mView = null;

    private LoadingDialog dialog;
    /**
     * Starts true so a fragment that never gets setUserVisibleHint still loads from onViewCreated.
     */
    private boolean isVisible = true;
    /**
     * Cleared just before lazyLoad runs and set again by refresh and onDestroyView, so each load
     * needs a new request.
     */
    private boolean needRefresh = true;
    /**
     * Cleared after the first onViewCreated, so a recreated view loads only after a later
     * setUserVisibleHint(true), not from onViewCreated.
     */
    private boolean isFirstLoad = true;
    private VaryViewHelperController mVaryViewHelperController = null;

    private Future<?> mTimeoutTask;
    /**
     * Limit for the timeout Runnable, counted in 100 ms ticks rather than milliseconds.
     */
    private int mTimeout = REQUEST_TIMEOUT;
    private EdwinTimeoutCallback timeoutCallBack;

    protected boolean initPrepareData() {
        return true;
    }

    protected abstract void initToolBar();
    protected abstract void lazyLoad();

    protected abstract View getVaryTargetView();
    protected abstract void initBind();
    protected abstract void initViewsAndEvents();
    protected abstract int getLayoutId();

    protected boolean isBindEventBusHere() { return false; }

    //is ignore self event
    protected boolean ignoreEventSelf() { return true; }

    //event callback
    protected void onXEventRecv(EdwinEvent<?> event) {}
    //class reported as the event source
    protected Class<?> getXClass() { return getClass(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        XLog.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        XLog.i(TAG, "onCreateView");
        return getLayoutId() != 0 ?
                inflater.inflate(getLayoutId(), null) :
                super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        XLog.i(TAG, "onViewCreated");

        // mView and the vary controller must exist before the subclass hooks run, because
        // initViewsAndEvents may show the overlay.
        mView = view;
        initBind();
        // If the subclass returns null here, the controller stays null and every overlay method
        // below throws IllegalArgumentException.
        if (getVaryTargetView() != null) {
            mVaryViewHelperController = new VaryViewHelperController(getVaryTargetView());
        }

        initPrepareData();
        initToolBar();
        initViewsAndEvents();

        // Set only after all init hooks finish, so lazyLoad never runs against a half-built view.
        isPrepared = true;
        if (isFirstLoad) {
            onVisible();
            isFirstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XLog.e(TAG, "onDestroyView");

        isPrepared = false;
        // Marks the data stale so the next visible, prepared view reloads it.
        needRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XLog.e(TAG, "onDestroy");

        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        // Also stops any running timeout watcher, because hideLoadDialog clears it first.
        hideLoadDialog();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreate, while the view is not prepared; onVisible then does
        // nothing and the load happens in onViewCreated.
        if (isVisibleToUser) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Synchronized so two callers cannot both see needRefresh true and run lazyLoad twice.
     */
    protected synchronized void onVisible() {
        if (isPrepared && isVisible && needRefresh) {
            needRefresh = false;
            lazyLoad();
        }
    }

    protected void onInvisible() {
    }

    protected boolean isFragVisible() {
        return isVisible;
    }

    /**
     * Only marks the data stale; nothing reloads until the next onVisible call that finds the
     * fragment prepared and visible.
     */
    public void refresh() {
        needRefresh = true;
    }

    protected FragmentManager getSupportFragmentManager() {
        // Returns null when the host is not a BaseActivity, including when the fragment is
        // detached and getActivity is null.
        return getActivity() instanceof BaseActivity ? ((BaseActivity)getActivity()).getSupportFragmentManager() : null;
    }

    /**
     * Fragment.getString fails when the fragment is not attached, so the app context is tried
     * next; the result is null only when both lookups fail.
     */
    protected String getStringForFrag(int resId) {
        String str = null;
        try {
            str = super.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (str == null) {
                str = BaseApp.context().getString(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void showToast(int resId) {
        BaseApp.showToast(getStringForFrag(resId));
    }

    public void showToast(String msg) {
        BaseApp.showToast(msg);
    }

    protected void showLoading() {
        showLoading(R.string.common_loading_message);
    }

    protected void showLoading(final int resid) {
        showLoading(getStringForFrag(resid));
    }

    protected void showLoading(final String msg) {
        if (mVaryViewHelperController != null) {
            // Exceptions thrown by the controller while showing the loading view are ignored; only
            // a missing controller is reported.
            try {
                mVaryViewHelperController.showLoading(msg);
            } catch(Exception ignored) {
            }
        } else {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
    }

    protected void showEmpty(String msg, OnMsgViewClickListerer onClickListener) {
        showEmpty(msg, -1, onClickListener);
    }
    /**
     * An iconId of -1 is what the shorter overload passes, meaning no icon was chosen by the
     * caller.
     */
    protected void showEmpty(String msg, int iconId, OnMsgViewClickListerer onClickListener) {
        if (mVaryViewHelperController != null) {
            mVaryViewHelperController.showMsgView(MsgType.MSG_EMPTY, msg, iconId, onClickListener);
        } else {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
    }

    protected void showError(String msg, OnMsgViewClickListerer onClickListener) {
        showError(msg, -1, onClickListener);
    }
    protected void showError(String msg, int iconId, OnMsgViewClickListerer onClickListener) {
        if (mVaryViewHelperController != null) {
            mVaryViewHelperController.showMsgView(MsgType.ERROR_NORMAL, msg, iconId, onClickListener);
        } else {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
    }

    protected void showNetworkError(OnMsgViewClickListerer onClickListener) {
        showNetworkError(-1, onClickListener);
    }
    protected void showNetworkError(int iconId, OnMsgViewClickListerer onClickListener) {
        if (mVaryViewHelperController != null) {
            // The network error view gets an empty message, so any text comes from the controller.
            mVaryViewHelperController.showMsgView(MsgType.ERROR_NET, "", iconId, onClickListener);
        } else {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
    }

    protected void hideMsgView() {
        if (mVaryViewHelperController != null) {
            mVaryViewHelperController.restore();
        } else {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
    }

    protected void gotoActivity(Class<? extends Activity> clz) {
        gotoActivity(clz, null);
    }
    /**
     * With null data the Intent carries no extras.
     */
    protected void gotoActivity(Class<? extends Activity> clz, Bundle data) {
        Intent intent = new Intent(getActivity(), clz);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
    }

    protected void gotoActivityForResult(Class<? extends Activity> clz, int requestCode) {
        gotoActivityForResult(clz, requestCode, null);
    }
    protected void gotoActivityForResult(Class<? extends Activity> clz, int requestCode, Bundle data) {
        Intent intent = new Intent(getActivity(), clz);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * show loading
     * 
     * @param timeoutCallback
     *            timeout callback
     * @param cancelCallback
     *            cancel callback
     */
    protected LoadingDialog showLoadDialog(EdwinTimeoutCallback timeoutCallback, final DlgCancelCallback cancelCallback) {
        return showLoadDialog(R.string.common_loading_message, timeoutCallback, cancelCallback);
    }
    protected LoadingDialog showLoadDialog(int resid, EdwinTimeoutCallback timeoutCallback, final DlgCancelCallback cancelCallback) {
        return showLoadDialog(getStringForFrag(resid), timeoutCallback, cancelCallback);
    }

    /**
     * Synchronized with hideLoadDialog because the timeout callback can hide the dialog from a
     * pool thread. One dialog instance is reused until hidden, and each call resets its text and
     * makes it non-cancelable.
     */
    protected synchronized LoadingDialog showLoadDialog(String text, EdwinTimeoutCallback timeoutCallback, final DlgCancelCallback cancelCallback) {
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity());
        }

        dialog.setLoadMsg(text);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Starting a watcher first clears any older one, so only the latest callback can fire.
        if (timeoutCallback != null) {
            // check timeout
            startTimeoutThread(timeoutCallback);
        }

        if (cancelCallback != null) {
            // cancel dialog
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // The dialog is hidden and the watcher stopped before the caller's callback
                    // runs, so the callback sees no dialog.
                    hideLoadDialog();
                    cancelCallback.onCancel();
                }
            });
        }

        dialog.show();
        return dialog;
    }

    /**
     * hide loading
     */
    protected synchronized void hideLoadDialog() {
        // Stops the watcher first so its callback cannot fire after the dialog is gone.
        clearTimeoutThread();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * get common timeout callback
     */
    protected EdwinTimeoutCallback getCommonTimeoutCallback() {
        // Five seconds, which startTimeoutThread turns into 50 ticks.
        return getCommonTimeoutCallback(5 * 1000);
    }

    /**
     * get common timeout callback
     *
     * @param mills
     *            timeout
     */
    protected EdwinTimeoutCallback getCommonTimeoutCallback(long mills) {
        return new EdwinTimeoutCallback(mills) {

            @Override
            public void onTimeOut() {
                // Runs on the pool thread that detected the timeout, not on the UI thread.
                hideLoadDialog();
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        };
    }

    protected void sleep(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits at most mills for the task and logs any interrupt, failure or timeout instead of
     * throwing.
     */
    protected void sleepFuture(Future<?> task, int mills) {
        if (task != null) {
            try {
                task.get(mills, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    public void startTimeoutThread(EdwinTimeoutCallback callback) {
        clearTimeoutThread();
        mCheckTimeout = true;
        mTimeout = REQUEST_TIMEOUT;
        timeoutCallBack = callback;
        if (timeoutCallBack != null) {
            // The callback's timeout is in milliseconds and each tick is 100 ms; 5000 ms gives 50
            // ticks, and the callback fires after the 51st tick, about 5.1 s.
            mTimeout = (int) (timeoutCallBack.timeout / 100);
        }
        // The Future is kept so clearTimeoutThread can wait for or cancel this run.
        mTimeoutTask = ThreadPoolMgr.getCustomThreadPool().submit(mTimeoutRunnable);
    }

    public void clearTimeoutThread() {
        Future<?> task = mTimeoutTask;
        if (task != null) {
            // Clearing the flag lets the loop exit after its current 100 ms sleep; waiting up to
            // 150 ms usually covers that sleep.
            mCheckTimeout = false;
            sleepFuture(task, 150);
            if (!task.isCancelled() && !task.isDone()) {
                // Interrupting ends the sleep early; the loop then sees the cleared flag and
                // exits.
                task.cancel(true);
            }
            mTimeoutTask = null;
            timeoutCallBack = null;
        }
    }

    /**
     * Volatile because the UI thread writes it and the pool thread polls it each tick.
     */
    private volatile boolean mCheckTimeout;

    private Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            XLog.i(TAG, "timeout thread start");
            int elapsed = 0;
            // Polls once per 100 ms tick, so a stop request takes effect within one tick.
            while (mCheckTimeout) {
                sleep(100);
                elapsed++;
                // The flag is checked again after the sleep so a watcher cleared during the sleep
                // never fires.
                if (mCheckTimeout && elapsed > mTimeout) {
                    // already timed out
                    XLog.e(TAG, "-------------->[timeout]");
                    mCheckTimeout = false;
                    // The task is dropped before the callback runs, so a callback that calls
                    // hideLoadDialog finds no task and does not wait on its own Future.
                    mTimeoutTask = null;
                    // Copied to a local so a concurrent clearTimeoutThread nulling the field
                    // cannot cause a null call.
                    EdwinTimeoutCallback callback = timeoutCallBack;
                    if (callback != null) {
                        callback.onTimeOut();
                    }
                    break;
                }
            }
            XLog.i(TAG, "timeout thread stop");
        }
    };


    public void onEventMainThread(EdwinEvent<?> event) {
        if (event != null) {
            XLog.e(TAG, "ignoreEventSelf: " + this.ignoreEventSelf() + " , event.getFromCls: "+ event.getFromCls() + " , getClass: "+ this.getClass());
            // EventBus delivers this on the main thread, but only if isBindEventBusHere registered
            // the fragment. Events posted from this same class (its getXClass, which tags what it
            // posts) are dropped unless ignoreEventSelf returns false.
            if (this.ignoreEventSelf() && event.getFromCls() != null && event.getFromCls().equals(this.getXClass())) {
                //ignore
            } else {
                onXEventRecv(event);
            }
        }
    }

    protected void postEdwinEvent(EdwinEvent<?> event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    protected void postEdwinEvent(int eventCode) {
        // The event carries getXClass as its source, so receivers of the same class drop it while
        // ignoreEventSelf returns true.
        postEdwinEvent(new EdwinEvent(eventCode, this.getXClass()));
    }

    protected void postEdwinEvent(int eventCode, Object data) {
        postEdwinEvent(new EdwinEvent(eventCode, data, this.getXClass()));
    }

    protected OnLongClickListener mMenuItemLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long click as handled, so no further long-click handling
            // runs on the view.
            return true;
        }
    };


    /**
     * dip to pixels
     */
    protected int dp2px(int dp) {
        // Scales by screen density and truncates; at density 2.0, 10 dp gives 20 px, and at 1.5, 3
        // dp gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
