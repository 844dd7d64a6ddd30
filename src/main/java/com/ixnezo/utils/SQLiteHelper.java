/*
 * Single app-wide access point to a local SQLite database. It holds four tables managed with raw
 * SQL (remembered logins, offline device users, a legacy uuid and alarm records) plus RingItem
 * rows handled through DbUtils. getDb creates the DbUtils instance lazily, and both styles share
 * it. Most writers call create_main_db first so the tables exist, and keyed rows are written with
 * replace-on-conflict, so repeating a save overwrites instead of duplicating. Read errors are
 * caught and give empty lists or null.
 */
package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galmevo.base.entity.RingItem;
import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.util.ArrayList;

/**
 * 本地数据库: 登录过的用户(user)、不联网时保存的本地设备用户(local_user)、
 * 旧版本的uuid(uuid)、设备告警记录(logs)和设备铃声(RingItem)。
 */
public class SQLiteHelper {
    private static final String DB_NAME = "airplug.db";
    /**
     * Version 1, with a null upgrade listener passed to DbUtils.create.
     */
    private static final int DB_VERSION = 1;

    /**
     * Created on first getInstance; the synchronized getter gives every thread the same object.
     */
    private static SQLiteHelper sInstance;
    private DbUtils mDbUtils;

    public static synchronized SQLiteHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SQLiteHelper();
        }
        return sInstance;
    }

    private synchronized SQLiteDatabase getDb(Context context) {
        if (mDbUtils == null) {
            // Keeps only the application context, so the open database does not hold an activity;
            // later calls ignore the context they pass in.
            mDbUtils = DbUtils.create(context.getApplicationContext(), DB_NAME, DB_VERSION, null);
        }
        return mDbUtils.getDatabase();
    }

    /** 创建所有表(已存在时不变) */
    public void create_main_db(Context context) {
        SQLiteDatabase db = getDb(context);
        // IF NOT EXISTS makes this cheap to repeat before each write; existing tables keep their
        // rows and columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (username TEXT PRIMARY KEY, password TEXT, "
                + "is_phone_user INTEGER, user_type INTEGER, last_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS local_user (username TEXT PRIMARY KEY, password TEXT, "
                + "nickname TEXT, devsn INTEGER, devtype INTEGER, devexttype INTEGER, vendorid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS uuid (uuid TEXT)");
        // The composite key lets the same alarm_uuid exist for different devices, while a repeat
        // for one device replaces that device's row.
        db.execSQL("CREATE TABLE IF NOT EXISTS logs (dev_sn INTEGER, alarm_uuid INTEGER, alarm_type INTEGER, "
                + "alarm_time INTEGER, alarm_duration INTEGER, alarm_name TEXT, alarm_msg TEXT, is_read INTEGER, "
                + "PRIMARY KEY (dev_sn, alarm_uuid))");
    }

    /** 删除一张表 */
    public void DelTable(Context context, String table) {
        // The name is concatenated into SQL, so only the four known table names are accepted;
        // anything else, including null, is ignored.
        if (!"user".equals(table) && !"local_user".equals(table) && !"uuid".equals(table) && !"logs".equals(table)) {
            return;
        }
        getDb(context).execSQL("DROP TABLE IF EXISTS " + table);
    }

    /*************************** user ***************************/

    /**
     * 保存登录过的用户, 已有时更新
     *
     * @param isPhoneUser 是否为手机账号
     * @param userType 用户类型(设备用户为设备类型)
     */
    public void update_or_insert_user(Context context, UserInfo ui, boolean isPhoneUser, int userType) {
        if (ui == null || ui.username == null) {
            return;
        }
        create_main_db(context);
        ContentValues values = new ContentValues();
        values.put("username", ui.username);
        values.put("password", ui.password);
        values.put("is_phone_user", isPhoneUser ? 1 : 0);
        values.put("user_type", userType);
        // last_time in milliseconds orders the user lists, newest first.
        values.put("last_time", System.currentTimeMillis());
        // username is the primary key, so saving the same name again replaces the whole row,
        // including a fresh last_time.
        getDb(context).insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 登录过的手机账号, 最近登录的在前 */
    public ArrayList<UserInfo> get_phone_user(Context context) {
        create_main_db(context);
        // The text argument "1" still matches the INTEGER column, because SQLite converts the text
        // for that comparison.
        return queryUsers(context, "is_phone_user = ?", new String[]{"1"});
    }

    /** 旧版本保存的所有用户 */
    public ArrayList<UserInfo> get_all_old_user(Context context) {
        // Without create_main_db first, a missing table makes the query throw; queryUsers catches
        // that and returns an empty list.
        return queryUsers(context, null, null);
    }

    private ArrayList<UserInfo> queryUsers(Context context, String where, String[] args) {
        ArrayList<UserInfo> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = getDb(context).query("user", new String[]{"username", "password", "is_phone_user"},
                    where, args, null, null, "last_time DESC");
            while (c.moveToNext()) {
                UserInfo ui = new UserInfo();
                ui.username = c.getString(0);
                ui.password = c.getString(1);
                ui.is_phone_user = c.getInt(2) != 0;
                list.add(ui);
            }
        } catch (Exception e) {
            // Failures are logged, and any rows read before the error are still returned.
            Log.File.e("query user failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public void remove_user(Context context, UserInfo ui) {
        if (ui != null && ui.username != null) {
            getDb(context).delete("user", "username = ?", new String[]{ui.username});
        }
    }

    /** 旧版本保存的uuid, 没有时为null */
    public String get_old_uuid(Context context) {
        Cursor c = null;
        try {
            c = getDb(context).query("uuid", new String[]{"uuid"}, null, null, null, null, null);
            // Only the first row is read; an empty or missing table, or any error, gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /*************************** local_user ***************************/

    private ContentValues localUserValues(UserInfo ui) {
        // Shared by insert and update so both write the same seven columns; the password is stored
        // exactly as held in UserInfo.
        ContentValues values = new ContentValues();
        values.put("username", ui.username);
        values.put("password", ui.password);
        values.put("nickname", ui.local_nickname);
        values.put("devsn", ui.local_devsn);
        values.put("devtype", ui.local_devtype);
        values.put("devexttype", ui.local_devExtType);
        values.put("vendorid", ui.local_vendorid);
        return values;
    }

    public void insert_localuser(Context context, ArrayList<UserInfo> users) {
        if (users == null) {
            return;
        }
        create_main_db(context);
        SQLiteDatabase db = getDb(context);
        for (UserInfo ui : users) {
            // Null entries, entries without a username, and phone accounts are skipped; other rows
            // replace existing ones with the same username.
            if (ui != null && ui.username != null && !ui.is_phone_user) {
                db.insertWithOnConflict("local_user", null, localUserValues(ui), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public void update_localuser(Context context, UserInfo ui) {
        if (ui == null || ui.username == null) {
            return;
        }
        create_main_db(context);
        // Replace semantics make this an insert when the username is new.
        getDb(context).insertWithOnConflict("local_user", null, localUserValues(ui), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void del_all_localuser(Context context) {
        create_main_db(context);
        // A null where clause deletes every row but keeps the table.
        getDb(context).delete("local_user", null, null);
    }

    /** 本地保存的设备用户, 带设备类型 */
    public ArrayList<UserInfo> getLocalDevType(Context context) {
        ArrayList<UserInfo> list = new ArrayList<>();
        Cursor c = null;
        try {
            create_main_db(context);
            c = getDb(context).query("local_user", new String[]{"username", "password", "nickname", "devsn",
                    "devtype", "devexttype", "vendorid"}, null, null, null, null, null);
            // Column indexes below follow the order of the projection above; changing one requires
            // changing the other.
            while (c.moveToNext()) {
                UserInfo ui = new UserInfo();
                ui.username = c.getString(0);
                ui.password = c.getString(1);
                ui.local_nickname = c.getString(2);
                ui.local_devsn = c.getLong(3);
                ui.local_devtype = c.getInt(4);
                ui.local_devExtType = c.getInt(5);
                ui.local_vendorid = c.getString(6);
                list.add(ui);
            }
        } catch (Exception e) {
            Log.File.e("query local user failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** 把本地保存的设备用户加入用户列表并登录 */
    public void add_all_local_users(Context context) {
        UserManager um = UserManager.sharedUserManager();
        for (UserInfo local : getLocalDevType(context)) {
            // addUser receives only the name, password and device type, so the user is looked up
            // again afterwards to copy the remaining local fields onto the managed object.
            um.addUser(local.username, local.password, local.local_devtype);
            UserInfo ui = um.findUserByName(local.username);
            // If the manager did not keep the user, the extra fields are dropped.
            if (ui != null) {
                ui.local_nickname = local.local_nickname;
                ui.local_devsn = local.local_devsn;
                ui.local_devExtType = local.local_devExtType;
                ui.local_vendorid = local.local_vendorid;
            }
        }
    }

    /*************************** logs ***************************/

    /** 保存设备的告警记录, 同一条(同uuid)覆盖 */
    public void insertLogs(Context context, long devSn, AlarmMsg[] msgs) {
        if (msgs == null) {
            return;
        }
        create_main_db(context);
        SQLiteDatabase db = getDb(context);
        for (AlarmMsg msg : msgs) {
            // Null entries are skipped; every stored row gets the devSn passed here.
            if (msg == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("dev_sn", devSn);
            values.put("alarm_uuid", msg.alarm_uuid);
            values.put("alarm_type", msg.alarm_type);
            values.put("alarm_time", msg.alarm_time);
            values.put("alarm_duration", msg.alarm_duration);
            values.put("alarm_name", msg.alarm_name);
            values.put("alarm_msg", msg.alarm_msg);
            values.put("is_read", msg.is_read ? 1 : 0);
            // Replacing on (dev_sn, alarm_uuid) overwrites the earlier copy of the same alarm,
            // including its is_read flag.
            db.insertWithOnConflict("logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /*************************** RingItem ***************************/

    public RingItem getRingItem(Context context, long sn) {
        try {
            // Called only so that mDbUtils exists before it is used directly below.
            getDb(context);
            RingItem item = mDbUtils.findFirst(Selector.from(RingItem.class).expr(RingItem.COL_NAME_SN, "=", sn));
            // none chosen: the default sound (an item without uri), as the alarm notices read it
            if (item == null) {
                item = new RingItem();
                item.sn = sn;
            }
            return item;
        } catch (Exception e) {
            // Returns null only on an error; a missing row yields a new item carrying just sn.
            return null;
        }
    }

    public boolean removeRingItem(Context context, long sn) {
        try {
            getDb(context);
            // Looking the row up first lets the method report false when nothing is stored.
            if (mDbUtils.findFirst(Selector.from(RingItem.class).expr(RingItem.COL_NAME_SN, "=", sn)) == null) {
                return false;
            }
            mDbUtils.delete(RingItem.class, WhereBuilder.b(RingItem.COL_NAME_SN, "=", sn));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 保存设备的铃声, 已有时替换 */
    public boolean saveRingItem(Context context, long sn, RingItem value) {
        if (value == null) {
            return false;
        }
        try {
            RingItem old = getRingItem(context, sn);
            // The value is bound to sn and given the stored row's id, so saveOrUpdate targets that
            // row instead of adding a second one for the same device.
            value.sn = sn;
            if (old != null) {
                value.id = old.id;
            }
            mDbUtils.saveOrUpdate(value);
            return true;
        } catch (Exception e) {
            // Any error, including a failed save, returns false.
            return false;
        }
    }
}
