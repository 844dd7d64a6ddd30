package com.galmevo.wukit.protocol.channel;

import android.os.Parcel;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * 事件回调接口, 绑定事件并在事件发生时获取通知
 */
public interface IEventCallBack extends Serializable {
    /**
     * 事件触发时的回调
     * @param eventId   事件ID
     * @param data      附加数据
     * @return 处理结果
     */
    boolean onCallBackEvent(int eventId, @Nullable Parcel data);
}
