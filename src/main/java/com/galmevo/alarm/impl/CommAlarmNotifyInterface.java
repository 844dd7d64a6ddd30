package com.galmevo.alarm.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.notification.NotificationMessage;

/**
 * 普通告警消息提示接口
 */
public interface CommAlarmNotifyInterface extends AlarmDev {

    /**
     * 获取普通告警消息载体
     *
     * @return 告警消息，null-无告警消息
     */
    @Nullable
    NotificationMessage getCommAlarmNotifyMessage();
}
