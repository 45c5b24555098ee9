/*
 * Base for timeout handlers: the subclass supplies onTimeOut, and the public timeout field holds
 * the delay in milliseconds given at construction.
 */
package com.garnetor.framework.interf;

/**
 * 超时回调，timeout 以毫秒为单位。onTimeOut 在超时检测线程中执行，不在UI线程。
 */
public abstract class EdwinTimeoutCallback {
    public long timeout; // 超时时间，毫秒

    public EdwinTimeoutCallback(long timeout) {
        this.timeout = timeout;
    }

    public abstract void onTimeOut();
}
