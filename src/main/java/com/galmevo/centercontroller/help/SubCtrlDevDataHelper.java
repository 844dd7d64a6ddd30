/*
 * Stores per-sub-device custom data for a center controller, namely a show-on-main-screen flag and
 * a nickname, in a dedicated custom database keyed by controller serial number and sub-device id.
 * A lazily created singleton opens the store once through StoreManager, and every query or write
 * goes through that one handle. Callers can read all rows for a serial, read one row for a serial
 * plus sub id, save or update a single row, or delete every row of a serial. Rows are the nested
 * table item class, whose column-name constants are shared by the field annotations and the query
 * builders.
 */
package com.galmevo.centercontroller.help;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Description: 中控子设备自定义数据存储类</p >
 */
public final class SubCtrlDevDataHelper {
    // 自定义数据库名
    public static final String DB_NAME = "db_subdev_data.db";
    // 单例对象
    private static volatile SubCtrlDevDataHelper sHelper;

    /**
     * Obtained once in the private constructor, so every call on the singleton shares the same
     * database handle.
     */
    private IDBStore mDbStore;

    private SubCtrlDevDataHelper() {
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
    }

    /**
     * Double-checked locking: the outer check skips the lock once created, the inner one stops two
     * racing threads from both constructing, and the volatile field makes the finished instance
     * visible to other threads.
     */
    public static SubCtrlDevDataHelper getHelper() {
        if (null == sHelper) {
            synchronized (SubCtrlDevDataHelper.class) {
                if (null == sHelper) {
                    sHelper = new SubCtrlDevDataHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * Removes every row for this serial whatever its sub id; any exception is printed and reported
     * as false.
     */
    public boolean deleteItem(long sn) {
        try {
            return mDbStore.deleteAll(SubCtrlDevDataItem.class, WhereBuilder.b(SubCtrlDevDataItem.ACCTRL_SN, "=", sn));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Filters on both serial and sub id, so if several rows share that pair only the first one
     * found is returned.
     */
    public SubCtrlDevDataItem queryItem(long sn, byte subId) {
        return mDbStore.findFirst(Selector.from(SubCtrlDevDataItem.class)
                .expr(SubCtrlDevDataItem.ACCTRL_SN, "=", sn)
                .and(SubCtrlDevDataItem.SUB_ID, "=", subId));
    }

    /**
     * Returns all rows for the serial; callers must handle null as well as an empty list, as the
     * settings page does when counting shown devices.
     */
    @Nullable
    public List<SubCtrlDevDataItem> queryItem(long sn) {
        return mDbStore.findAll(Selector.from(SubCtrlDevDataItem.class)
                .expr(SubCtrlDevDataItem.ACCTRL_SN, "=", sn));
    }

    public void saveOrUpdate(@NonNull SubCtrlDevDataItem item) {
        mDbStore.saveOrUpdate(item);
    }

    /**
     * 子设备自定义数据项
     */
    @Table(name = "t_sub_ctrl_data")
    public static class SubCtrlDevDataItem implements Serializable {
        /**
         * These strings are the real column names, used both in the annotations below and in the
         * helper's where clauses, so a column rename here keeps both in step.
         */
        public final static String ACCTRL_SN = "sn";
        public final static String SUB_ID = "sub_id";
        public final static String SHOW_MAIN = "is_show_main";
        public final static String NIKE_NAME = "nike_name";

        @Id
        public int  _id = 0;
        @Column(column = ACCTRL_SN)
        public long sn;
        @Column(column = SUB_ID)
        public byte subId;
        /** 是否显示在主界面 */
        @Column(column = SHOW_MAIN)
        public boolean isShowMain;
        /** 在中控界面的昵称 */
        @Column(column = NIKE_NAME)
        public String nikeName;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("LowAlarmItem{");
            sb.append("_id=").append(_id);
            sb.append(", sn=").append(sn);
            sb.append(", subId=").append(subId);
            sb.append(", isShowMain=").append(isShowMain);
            sb.append(", nikeName=").append(nikeName);
            sb.append('}');
            return sb.toString();
        }
    }
}
