/*
 * A mutable record of an SDK event number, object handle and error code that setValue overwrites,
 * so one instance can be reused.
 */
package com.galmevo.common;

/**
 * SDK上报的一个事件：事件号、对象句柄与错误码，合并事件时使用
 */
public class SdkEvent {
    public int event;
    public int handle;
    public int error;

    public SdkEvent(int event, int handle, int error) {
        setValue(event, handle, error);
    }

    public void setValue(int event, int handle, int error) {
        this.event = event;
        this.handle = handle;
        this.error = error;
    }
}
