/*
 * Event value that carries an integer code, an optional payload of type T and the sender's class,
 * so receivers can tell events apart by code and by sender.
 */
package com.garnetor.framework.bean;

/**
 * 通过EventBus发送的标准事件：事件码、可选的数据以及发送者的类
 */
public class EdwinEvent<T> {
    private int eventCode;
    private T data;
    private Class<?> fromCls;

    /**
     * With this constructor, data stays null.
     */
    public EdwinEvent(int eventCode, Class<?> fromCls) {
        this.eventCode = eventCode;
        this.fromCls = fromCls;
    }

    public EdwinEvent(int eventCode, T data, Class<?> fromCls) {
        this.eventCode = eventCode;
        this.data = data;
        this.fromCls = fromCls;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }

    public Class<?> getFromCls() {
        return fromCls;
    }
}
