package com.galmevo.alarm.impl;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.notification.NotificationMessage;

/**
 * 告警消息提示接口
 */
public interface AlarmNotifyInterface extends AlarmDev{
    /**
     * 获取告警消息载体。
     * @return 返回 {@link NotificationMessage} 对象，null 表示无告警消息。
     */
    NotificationMessage getAlarmNotifyMessage();
}
