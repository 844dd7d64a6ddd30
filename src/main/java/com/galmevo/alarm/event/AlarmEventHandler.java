/*
 * Receives alarm events from the SDK event system and turns them into local notifications.
 * register() first removes any hook and mapper under this class's names. It then installs an
 * AlarmEventHook on the "wukit_ue_proc_thread" processor and an AlarmEventMapper on the shared
 * event pump. The hook calls the singleton's handleEvent, which looks up the device by handle and
 * casts it to the matching notify interface. The message that interface returns is pushed to
 * LocalNotificationManager. Failures along this path are logged rather than thrown.
 */
package com.galmevo.alarm.event;

import com.galmevo.alarm.impl.AlarmNotifyInterface;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.Log;

/**
 * 处理来自SDK的告警事件
 */
public final class AlarmEventHandler {
    /**
     * These names label the hook and mapper when they are built and identify them for removal in
     * unregister, so each must stay equal to what its constructor receives.
     */
    private static final String SF_NAME_ALARM_EVENT_HOOK = "alarm.event.hook";
    private static final String SF_NAME_ALARM_EVENT_MAPPER = "alarm.event.mapper";


    private static AlarmEventHandler sAlarmEventHandler;
    private AlarmEventHook mAlarmEventHook = new AlarmEventHook(SF_NAME_ALARM_EVENT_HOOK);
    private AlarmEventMapper mAlarmEventMapper = new AlarmEventMapper(SF_NAME_ALARM_EVENT_MAPPER);

    /**
     * 普通的告警事件的报警通知
     * @param devhandle 设备句柄，可以据此获取设备对象
     */
    private void alarmEvent(int devhandle) {
        // The handle may resolve to null or to a device lacking the notify interface; both cases
        // only log through printBaseDevLog and push nothing.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(devhandle);
        if (baseDev instanceof AlarmNotifyInterface) {
            pushAlarmEventNotify(((AlarmNotifyInterface)baseDev).getAlarmNotifyMessage());
        } else {
            printBaseDevLog(baseDev, "AlarmNotifyInterface");
        }
    }

    /**
     * 输入类告警事件的报警通知
     * @param devhandle 设备句柄，可以据此获取设备对象
     */
    private void commAlarmEvent(int devhandle) {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(devhandle);
        if (baseDev instanceof CommAlarmNotifyInterface) {
            pushAlarmEventNotify(((CommAlarmNotifyInterface)baseDev).getCommAlarmNotifyMessage());
        } else {
            printBaseDevLog(baseDev, "CommAlarmNotifyInterface");
        }
    }

    /**
     * 获取SDK事件处理线程对象
     */
    private BaseClibEventProc getEventProc () {
        // A missing processor is logged and null is returned, so register and unregister skip the
        // hook step but still add or remove the mapper.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (proc == null) {
            Log.Clib.e("Can not find BaseClibEventProc instance by name "
                    + "wukit_ue_proc_thread");
        }
        return proc;
    }

    public static AlarmEventHandler getInstance() {
        // The first call creates the instance and later calls return the same one, which is the
        // instance AlarmEventHook forwards to.
        if (sAlarmEventHandler == null) {
            sAlarmEventHandler = new AlarmEventHandler();
        }
        return sAlarmEventHandler;
    }

    /**
     * 打印不能正确转换为预期目标时的错误日志
     * @param baseDev 原始的设备对象
     * @param className 预期转换为哪个类失败
     */
    private void printBaseDevLog(BaseDev baseDev, String className) {
        if (baseDev == null) {
            Log.Clib.e("alarmEvent baseDev is null");
        } else {
            Log.Clib.e("alarmEvent baseDev not instanceOf " + className
                    + ", dev=" + baseDev.getClass().getName());
        }
    }

    /**
     * 推送消息到UI层
     * @param notificationMessage 消息载体对象
     */
    private void pushAlarmEventNotify(NotificationMessage notificationMessage) {
        // A null message means the device has no alarm to show, per the notify interfaces, so it
        // is logged instead of pushed.
        if (notificationMessage != null) {
            LocalNotificationManager.getInstance().pushNotify(notificationMessage);
        } else {
            Log.Clib.e("notify message is null");
        }
    }

    /**
     * 处理事件
     * @param event  事件类型
     * @param devhandle 事件源设备句柄
     */
    void handleEvent(int event, int devhandle) {
        // Receives the raw SDK event codes from the hook, not the mapped 100x codes: 1275 goes to
        // alarmEvent, 1284 and 2001 go to commAlarmEvent, and anything else is ignored.
        switch (event) {
            case 1275:
                // 通知UI层弹出告警提示
                alarmEvent(devhandle);
                break;
            case 1284:
            case 2001:
                commAlarmEvent(devhandle);
                break;
            default:
                break;
        }
    }

    /**
     * 注册事件监听/事件Mapper
     */
    public void register() {
        // 先确保已经取消注册
        unregister();
        BaseClibEventProc clibEventProc = getEventProc();
        if (clibEventProc != null) {
            clibEventProc.addEventHook(mAlarmEventHook);
        }
        ShareData.sClibEventPump.addEventMapper(mAlarmEventMapper);
    }

    /**
     * 取消事件注册
     */
    public void unregister() {
        BaseClibEventProc clibEventProc = getEventProc();
        if (clibEventProc != null) {
            clibEventProc.removeEventHook(SF_NAME_ALARM_EVENT_HOOK);
        }
        ShareData.sClibEventPump.removeEventMapper(SF_NAME_ALARM_EVENT_MAPPER);
    }
}
