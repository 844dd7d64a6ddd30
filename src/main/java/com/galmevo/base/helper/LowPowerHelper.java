/*
 * Records devices that report a low-battery alarm, or that go offline after being recorded, in a
 * local database table, and posts local notifications about them at a limited rate. The public
 * checkLowPowerAlarm expands a branch or master device into its children and passes each one to
 * the synchronized private check. That check is throttled by allowToCheck, then creates, updates
 * or deletes a LowAlarmItem. mCacheLowSn mirrors the sns in the table: it is loaded in the
 * constructor and changed only when a save or delete succeeds. mCacheNotifiedSn limits each device
 * to one notice per helper lifetime.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.base.R;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 低电压告警帮助类。<br>
 * 通过该类帮助我们查询低电压告警设备并生成消息提示。<br>
 * <p>使用方法:<p>
 *
 * <pre>
 * LowPowerHelper.getHelper().checkLowPowerAlarm(dev);
 * </pre><br>
 * 在指定的地方通知给类，由类自行处理这个低电压事件，如果有的话 !
 *
 */
public final class LowPowerHelper {

    /** 允许一次检查的间隔，单位毫秒 **/
    private static final int DEF_ALLOW_CHECK_TIME = 5 * 1000;
    /** 不允许一次检查的间隔，单位毫秒 **/
    private static final int DEF_NOT_ALLOW_CHECK_TIME = 35 * 1000;
    /** 最长检查间隔，超过这个间隔强制允许检查，目前是1分钟，单位毫秒 **/
    private static final int DEF_CHECK_TIME_MAX = 60 * 1000;
    /** 两次提醒之间的最小间隔，单位秒，目前8个小时 **/
    private static final int DEF_TIME_DEX_VALID = 8 * 60 * 60;
    /** 最大提醒次数，达到后删除记录并重新检查 **/
    private static final int DEF_COUNT_DEX_VALID = 3;

    /** 数据库名 **/
    private static final String DB_NAME = "low_alarm.db";

    /** 内部使用的单例 **/
    private static volatile LowPowerHelper sHelper;

    /** 数据库接口 **/
    private IDBStore mDbStore;

    /** 内存中当前已经控制的所有低电压的设备的SN **/
    private Set<Long> mCacheLowSn = new HashSet<>();
    /** 在内存中记录当前生命周期内已经通知过的设备的SN **/
    private Set<Long> mCacheNotifiedSn = new HashSet<>();
    /** 最近一次检查的时间 **/
    private long mLastCheckTime = 0;

    /**
     * 内部构造函数，一般由
     * {@link #getHelper()}进行调用。
     **/
    private LowPowerHelper() {
        // Opens the store by file name and loads the sn of every existing row, so devices recorded
        // in earlier runs count as reported.
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
        mCacheLowSn.clear();
        mCacheNotifiedSn.clear();
        // 初始化的时候从数据库中将低电量设备查出来
        List<LowAlarmItem> items = mDbStore.findAll(LowAlarmItem.class);
        if (!SysUtils.Arrays.isEmpty(items)) {
            for(LowAlarmItem item : items)
                mCacheLowSn.add(item.sn);
        }
    }

    /**
     * 在执行事件到达后，判断是否允许当前的事件进行一次检查<br>
     * 这里进行一次过滤，防止收到大量事件时频繁检查。首次调用时
     * 不检查，并把检查时间点推后35秒；与检查时间点相差5秒之内的
     * 允许检查；相差超过1分钟时强制进行一次检查。
     *
     * @param force 是否强制进行检查
     * @return true代表可以进行检查,false代表不能进行这一次检查。
     */
    private boolean allowToCheck(boolean force) {
        // A forced check skips throttling and leaves mLastCheckTime unchanged.
        if (force) // 强制进行检查
            return true;
        long curTime = System.currentTimeMillis();
        // One timestamp is shared by all devices, so a call for one device can open or close the
        // window for the rest. Example with a first call at time T: mLastCheckTime becomes T+35000
        // and the result is false; at T+10000 the gap is 25000, false; at T+31000 the gap is 4000,
        // true.
        if (mLastCheckTime == 0) {
            mLastCheckTime = curTime + DEF_NOT_ALLOW_CHECK_TIME;
            return false;
        }
        // 超过了一分钟强制允许检查
        if (Math.abs(curTime - mLastCheckTime) > DEF_CHECK_TIME_MAX) {
            // Continuing the example, a call at T+96000 has a gap of 61000, so the time resets to
            // T+96000 and calls within five seconds of it pass.
            mLastCheckTime = curTime;
            return true;
        }
        // This path does not move mLastCheckTime, so calls pass only within five seconds on either
        // side of it until the one-minute reset.
        return Math.abs(curTime - mLastCheckTime) < DEF_ALLOW_CHECK_TIME;
    }

    /**
     * 对某个设备进行低电压检查；<br>
     * <ul>
     *     <li>
     *         如果设备是低电压，或者已有记录且下线，则把设备sn进行记录，并进行提示(防止频繁检查);
     *     </li>
     *     <li>
     *         在判断设备数据正常后数据库中存在该设备的低电压记录，则在数据库中删除该设备的低电压记录
     *     </li>
     * </ul>
     * 如果数据库或者内存中没有该设备的低电压记录，并且该设备是正常上线也不进行处理。<br>
     *
     * @param check  要检查的设备
     */
    private synchronized void checkLowPowerAlarm(@NonNull BaseDev check, boolean force) {
        // Devices that are not AlarmDev are ignored.
        if (!(check instanceof AlarmDev) || !allowToCheck(force))
            return;
        AlarmDev dev = (AlarmDev)check;
        long curSn = check.getSn();
        Log.Tools.i("prepare to check low alarm dev sn = %d," +
                "cache notify items : %s.", curSn, mCacheNotifiedSn);

        // 防止短时间内多次提示
        if (mCacheNotifiedSn.contains(curSn)) {
            // The set is only added to after construction, so a notified device is skipped for the
            // rest of the helper's life, even after its record is deleted.
            return;
        }

        // The test below reads as (recorded and offline) or hasAlarm() == 2, so a device with that
        // alarm code is handled whether or not it is recorded or online.
        boolean isReportedSn = mCacheLowSn.contains(curSn);

        // 开始对该设备进行检测，看是否掉电或者低电 ，如果是一律存储到数据库并提示
        if (isReportedSn && !check.isOnline() || dev.hasAlarm() == 2) {
            Log.Tools.i("check the dev has low alarm or dev offline. sn = %d.", curSn);
            LowAlarmItem item = queryItem(curSn);
            int curSec = (int)(System.currentTimeMillis() / (1000));
            // A new record keeps recent_timestamp and alarm_count at 0. A notice then needs
            // checkSameDay to report different days and a gap over 28800 seconds since
            // recent_timestamp; from 0 that gap is already met, so a new record can be notified on
            // this same call.
            if (item == null) {
                item = new LowAlarmItem();
                item.sn = curSn;
                item.first_timestamp = curSec;
                item.show_timestamp = curSec;
                saveItem(item);
            }

            // 不在同一天并且超过了最小间隔，则进行下一次提醒
            if (!SysUtils.Time.checkSameDay(item.recent_timestamp, curSec)
                    && (curSec - item.recent_timestamp) > DEF_TIME_DEX_VALID) {
                // 超过最大计数返回并删除
                if (item.alarm_count >= DEF_COUNT_DEX_VALID) {
                    // After three notices the record is deleted and the device is re-checked with
                    // force. With its sn gone from mCacheLowSn only the alarm code can bring it
                    // back, which starts a fresh record with count 0; an offline device without
                    // that code stops being tracked.
                    deleteItem(curSn);
                    Log.Tools.i("check over times : sn = %d.", curSn);
                    // 重新检查
                    checkLowPowerAlarm(check, true);
                    return;
                }
                // 如果在线就把在线的时间留下防止后面其它问题
                if (check.isOnline())
                    item.show_timestamp = curSec;
                // show_timestamp, the date shown in the notice, moves only while the device is
                // online, so an offline device's notice keeps its last online date or its
                // first-record date.
                sendLowAlarmNotification(check, item);
                item.recent_timestamp = curSec;
                item.alarm_count++;
                // Saved again so the new count and times persist; the sn is then cached as
                // notified.
                saveItem(item);
                mCacheNotifiedSn.add(curSn);
                Log.Tools.i("check send broadcast : sn = %d,online = %s", curSn, check.isOnline());
            }

        // 设备数据有效说明已恢复正常
        } else if (isReportedSn && check.checkDataValid()) {
            // Reached only when the first test failed, so a recorded device here is online and has
            // no alarm code; valid data then drops its record.
            deleteItem(curSn);
            Log.Tools.w("check the dev restore low power, sn = %d.", curSn);
        }
    }

    /** 删除某个设备的低电压记录 **/
    private void deleteItem(long sn) {
        // The cache changes only when the delete reports success, so it stays in line with the
        // table.
        if (mDbStore.deleteAll(LowAlarmItem.class, WhereBuilder.b(LowAlarmItem.COLUMN_DEV_SN, "=", sn))) {
            mCacheLowSn.remove(sn);
        }
    }

    /**
     * 获取单例。
     *
     * @return LowPowerHelper 单例
     **/
    public static LowPowerHelper getHelper() {
        if (sHelper == null) {
            synchronized (LowPowerHelper.class) {
                if (sHelper == null)
                    sHelper = new LowPowerHelper();
            }
        }
        return sHelper;
    }

    /**
     * 查询数据库中对应设备的记录
     *
     * @param sn 查询的SN
     * @return 查询到的LowAlarmItem
     */
    private @Nullable LowAlarmItem queryItem(long sn) {
        // Returns the first row for this sn, or null when there is none.
        Selector selector = Selector.from(LowAlarmItem.class).expr(LowAlarmItem.COLUMN_DEV_SN, "=", sn);
        return (LowAlarmItem) mDbStore.findFirst(selector);
    }

    /**
     * 保存数据库并进行缓存
     *
     * @param item 保存的数据
     */
    private void saveItem(@NonNull LowAlarmItem item) {
        // As with deleteItem, the sn is cached only when the save succeeds.
        if (mDbStore.saveOrUpdate(item))
            mCacheLowSn.add(item.sn);
    }

    /**
     * 发送低电警告提示通知
     *
     * @param dev 触发通知的设备
     * @param item 当前设备的记录对象
     */
    private void sendLowAlarmNotification(BaseDev dev, LowAlarmItem item) {
        NotificationMessage.Builder builder = new NotificationMessage.Builder(dev);
        String name = UiUtils.Dev.getDevShowName(dev);
        // Formats show_timestamp, stored in seconds, as a year/month/day date for the message.
        String time = SysUtils.Time.getFormatTime("yyyy/MM/dd", item.show_timestamp);
        builder.setMsg(ThemeManager.getString(R.string.bsvw_low_alarm_tips, name, time));
        LocalNotificationManager.getInstance().pushNotify(builder.create());
    }

    /**
     * 对某个设备进行低电压检查。<br>
     * 低电压检查的规则请查看
     * {@link #checkLowPowerAlarm(BaseDev, boolean)}<br>
     *
     * @param all  要检查的设备，如果是子设备则走else分支
     */
    public void checkLowPowerAlarm(@NonNull BaseDev all) {
        // A branch device checks each device in its list; a master checks only slaves that are
        // BaseDev, bound and not binding; anything else is checked itself. Every path goes through
        // the throttle with force off.
        if (all instanceof BranchDev) {
            List<BaseDev> devs = ((BranchDev) all).getDevList();
            if (!SysUtils.Arrays.isEmpty(devs)) {
                // 检查每个设备
                for (BaseDev check : devs)
                    checkLowPowerAlarm(check, false);
            }
        } else if (all instanceof Master){
            // 检查所有已绑定的子设备
            final List<Slave> slaveLst = ((Master) all).getAllSlaves();
            if (!SysUtils.Arrays.isEmpty(slaveLst)) {
                for (Slave slave : slaveLst) {
                    if (!(slave instanceof BaseDev) || slave.isUnBound() || slave.isBinding()) {
                        continue;
                    }
                    checkLowPowerAlarm((BaseDev)slave, false);
                }
            }
        } else {
            // 单品设备和子设备给走这里
            checkLowPowerAlarm(all, false);
        }
    }

    /**
     * 表明低电压设备的消息的存储数据库的表。<br>
     * 该表会记录所有的低电压提示的设备SN。<br>
     *
     */
    @Table(name = "t_low_alarm")
    public static class LowAlarmItem implements Serializable {
        /**
         * Only sn gets an explicit column name, which queryItem and deleteItem use in their
         * filters.
         */
        private static final String COLUMN_DEV_SN = "c_sn";
        @Id
        public int _id = 0;
        /** 设备的SN **/
        @Column(column = COLUMN_DEV_SN)
        public long sn = 0;
        /** 设备的低电压警告首次时间,单位秒 **/
        public int first_timestamp;
        /** 设备的警告最后时间,单位秒 **/
        public int recent_timestamp;
        /** 设备展示时间 ,单位：秒 **/
        public int show_timestamp;
        /** 当前的警告次数 **/
        public int alarm_count;

        @Override
        public String toString() {
            return "LowAlarmItem{" +
                    "_id=" + _id +
                    ", sn=" + sn +
                    ", first_timestamp=" + first_timestamp +
                    ", recent_timestamp=" + recent_timestamp +
                    ", show_timestamp=" + show_timestamp +
                    ", alarm_count=" + alarm_count +
                    '}';
        }
    }
}
