/*
 * Base for every device type: one instance describes a family of devices through main types,
 * optional per-main-type extension types and serial-number prefixes, and answers what lists,
 * pages, shortcuts and scenes ask about that family. Static helpers reach the registered instances
 * through ShareData's DevTypeHelper to resolve names and dt/extension conversions, and the first
 * answering type wins. Icon, name and description getters fall back along chains of defaults
 * (device-aware overload to plain overload to a more basic getter), so a subclass can override at
 * whatever level it needs. localUsers is filled by addDev and emptied by clearDev. Slide actions
 * are BitSet positions that getSlipItemByAction turns into list items.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrInfo;
import com.galmevo.history.HistoryType;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.deviceslist.data.SlipItemData;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * 设备类型的基类: 一个实例代表一类设备(主类型subTypes[i]与其扩展类型extTypes[i]),
 * 提供该类设备的图标、描述、控制页面和列表侧滑动作。子类按需覆盖。
 * <p>电源状态约定: 0 开, 1 关, 2 未知。
 */
public abstract class WuDev {

    /** 侧滑动作: 升级 */
    public static final int SLIDE_UPGRADE = 0;
    /** 侧滑动作: 布防 */
    public static final int SLIDE_DEFENCE = 1;
    /** 侧滑动作: 撤防 */
    public static final int SLIDE_OFFENCE = 2;
    /** 侧滑动作: 开关(按当前电源状态取反) */
    public static final int SLIDE_POWER = 5;
    /** 侧滑动作: 打开 */
    public static final int SLIDE_OPEN = 6;
    /** 侧滑动作: 关闭 */
    public static final int SLIDE_CLOSE = 7;
    /** 侧滑动作: 全开 */
    public static final int SLIDE_ALL_OPEN = 8;
    /** 侧滑动作: 全关 */
    public static final int SLIDE_ALL_CLOSE = 9;
    /** 侧滑动作: 编辑 */
    public static final int SLIDE_EDIT = 10;
    /** 侧滑动作: 一键绑定 */
    public static final int SLIDE_BIND = 11;
    /** 侧滑动作: 挂失/取消挂失 */
    public static final int SLIDE_LOSS = 14;
    /** 侧滑动作: 删除 */
    public static final int SLIDE_DELETE = 15;
    /** 侧滑动作: 群组开关 */
    public static final int SLIDE_GROUP_POWER = 16;

    /** 以动作号为下标的侧滑图标, 共18项(0~17) */
    private static final int[] SLIDE_DRAWABLES = {
            R.drawable.label_slide_edit, R.drawable.label_defence, R.drawable.label_offence, 0, 0,
            R.drawable.label_open, R.drawable.label_open, R.drawable.label_close,
            R.drawable.label_open, R.drawable.label_close, R.drawable.label_slide_edit,
            R.drawable.label_all_bind, 0, 0, R.drawable.label_defence, R.drawable.label_slide_delete,
            R.drawable.label_open, 0};

    /** 主类型 */
    public int[] subTypes;
    /** 每个主类型对应的扩展类型, 为空或某行为空时该主类型的所有扩展类型都属于本类 */
    public int[][] extTypes;
    /** 序列号前缀, 用于按序列号判断设备类型 */
    protected ArrayList<String> snHeaders;

    /** 本类设备当前的用户列表, 由DevTypeHelper分组时填充 */
    protected ArrayList<UserInfo> localUsers = new ArrayList<>();

    /**
     * Without extension types, any ext type of a listed main type belongs to this class (see
     * isMyDev).
     */
    public WuDev(int[] types, ArrayList<String> headers) {
        this(types, null, headers);
    }

    public WuDev(int[] types, int[][] ext_types, ArrayList<String> headers) {
        // The arrays and list are stored as given, not copied, so later changes by the caller show
        // through here.
        subTypes = types;
        extTypes = ext_types;
        snHeaders = headers;
    }

    /*************************** 类型判断 ***************************/

    public boolean isMyDev(int r_type, int dt, String name) {
        // A serial-prefix match is accepted before any type check; empty prefixes are skipped
        // because every name starts with the empty string.
        if (!TextUtils.isEmpty(name) && snHeaders != null) {
            for (String header : snHeaders) {
                if (!TextUtils.isEmpty(header) && name.startsWith(header)) {
                    return true;
                }
            }
        }
        // With no main types, only the prefix check above can match.
        if (subTypes == null) {
            return false;
        }
        for (int i = 0; i < subTypes.length; i++) {
            if (subTypes[i] != r_type) {
                continue;
            }
            // Without an extension row for this index (array null, too short, or row null), any dt
            // is accepted; e.g. subTypes {30, 31} with extTypes {{1, 2}} accepts 31 with any dt,
            // while 30 needs dt 1 or 2.
            if (extTypes == null || extTypes.length <= i || extTypes[i] == null) {
                return true;
            }
            // A row that lacks dt does not end the search; a later index with the same main type
            // can still match.
            for (int et : extTypes[i]) {
                if (et == dt) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMyDev(int r_type, int dt) {
        // The empty name skips the prefix check, so only the types decide.
        return isMyDev(r_type, dt, "");
    }

    /**
     * 主类型与扩展类型在已注册的设备类型中是否归属于cls(按注册顺序取第一个匹配者)
     */
    public static boolean isMyType(Class<?> cls, int sub_type, int ext_type) {
        DevTypeHelper helper = ShareData.getDevTypeCallback();
        if (helper == null || cls == null) {
            return false;
        }
        // Exact class comparison: an RFGWS3Dev does not count when cls is RFGWDev, unlike
        // RFGWS3Dev.isRFGWS3Dev, which uses instanceof.
        WuDev dev = helper.getDevTypeClass(sub_type, ext_type);
        return dev != null && dev.getClass() == cls;
    }

    public int getMainType() {
        // 0 stands for no main type when subTypes is null or empty.
        return subTypes != null && subTypes.length > 0 ? subTypes[0] : 0;
    }

    /** RF子设备的dt类型转扩展类型, 0xff表示本类不能转换 */
    public int dttype2Exttype(int dt_type) {
        // Subclasses that own a dt type override this and the reverse method below as a pair.
        return 0xff;
    }

    /** 扩展类型转RF子设备的dt类型, 0表示本类不能转换 */
    public int exttype2DtType(int ext_type) {
        return 0;
    }

    public static int sDttype2Exttype(int dt_type) {
        DevTypeHelper helper = ShareData.getDevTypeCallback();
        if (helper != null) {
            for (WuDev dev : helper.getAllWuDev()) {
                int et = dev.dttype2Exttype(dt_type);
                // Both 0xff and 0 count as no answer here; the first type that gives any other
                // value decides, and 0xff is returned when none does or no helper is registered.
                if (et != 0xff && et != 0) {
                    return et;
                }
            }
        }
        return 0xff;
    }

    public static int sExttype2Dttype(int ext_type) {
        DevTypeHelper helper = ShareData.getDevTypeCallback();
        if (helper != null) {
            for (WuDev dev : helper.getAllWuDev()) {
                int dt = dev.exttype2DtType(ext_type);
                // On this side only 0 means no answer; the first non-zero result wins, otherwise
                // 0.
                if (dt != 0) {
                    return dt;
                }
            }
        }
        return 0;
    }

    /*************************** 分组数据 ***************************/

    public void addDev(UserInfo userInfo) {
        // Null and duplicates (by equals) are ignored, so a repeated grouping pass does not add a
        // user twice.
        if (userInfo != null && !localUsers.contains(userInfo)) {
            localUsers.add(userInfo);
        }
    }

    public void clearDev() {
        localUsers.clear();
    }

    public ArrayList<UserInfo> getLocalUsers() {
        // The live list is returned, not a copy; changing it changes this type's grouping.
        return localUsers;
    }

    public ArrayList<DevInfo> getLocalDevinfo() {
        ArrayList<DevInfo> list = new ArrayList<>();
        for (UserInfo ui : localUsers) {
            // Users without a master device are left out, so the result can be shorter than
            // getLocalUsers.
            DevInfo dev = ui.getMasterDeviceInfo();
            if (dev != null) {
                list.add(dev);
            }
        }
        return list;
    }

    /*************************** 名称 ***************************/

    /**
     * The device of a handle: looked up directly when isCurDev, otherwise the master device of
     * the user owning the handle. Null when nothing matches.
     */
    public static DevInfo getDevInfo(boolean isCurDev, int handle) {
        if (isCurDev) {
            return CLib.DevLookup(handle);
        }
        UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
        return userInfo != null ? userInfo.getMasterDeviceInfo() : null;
    }

    /**
     * 设备显示名: 昵称, 没有昵称(或昵称就是序列号)时为类型名加序列号后4位
     */
    public static String getWuDevName(DevInfo dev) {
        if (dev == null) {
            return "";
        }
        // A nickname equal to the decimal serial counts as unset; e.g. sn 12345678 with nickname
        // "12345678" falls back to the type-based name.
        if (!TextUtils.isEmpty(dev.nickname) && !dev.nickname.equals(String.valueOf(dev.sn))) {
            return dev.nickname;
        }
        return buildDefaultName(dev.sub_type, dev.ext_type, dev.sn);
    }

    public static String getWuDevName(Slave slave) {
        if (slave == null) {
            return "";
        }
        // Same rule for slaves: a name equal to the decimal serial is replaced by the type-based
        // name.
        if (!TextUtils.isEmpty(slave.name) && !slave.name.equals(String.valueOf(slave.sn))) {
            return slave.name;
        }
        return buildDefaultName(slave.dev_type, slave.ext_type, slave.sn);
    }

    /**
     * @param handle 设备或子设备句柄
     * @param isPhoneUser 是否为本地(手机)用户的设备
     */
    public static String getWuDevName(int handle, boolean isPhoneUser) {
        // When MyUtils.isObjHandle accepts the handle it is resolved through UserManager; a
        // non-Slave object shows its own name, or "" when it or its name is missing. Other handles
        // are treated as device handles.
        if (MyUtils.isObjHandle(handle)) {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj instanceof Slave) {
                return getWuDevName((Slave) obj);
            }
            return obj != null && obj.name != null ? obj.name : "";
        }
        // A failed device lookup ends as "", since the DevInfo overload returns that for null.
        return getWuDevName(MyUtils.getDevByHandle(handle, isPhoneUser));
    }

    public static String getDeviceName(int handle, boolean isPhoneUser) {
        // Same result as getWuDevName with these arguments.
        return getWuDevName(handle, isPhoneUser);
    }

    /**
     * 类型名, 类型不支持时为空串
     */
    public static String getDeviceName(int sub_type, int ext_type) {
        DevTypeHelper helper = ShareData.getDevTypeCallback();
        // A missing helper, an unregistered type or a zero name id all give "".
        WuDev dev = helper != null ? helper.getDevTypeClass(sub_type, ext_type) : null;
        if (dev == null) {
            return "";
        }
        // The scan description id is used, which by default is the group name id.
        int rid = dev.getScanDevDescRid();
        return rid != 0 ? CLibApplication.getAppContext().getString(rid) : "";
    }

    private static String buildDefaultName(int sub_type, int ext_type, long sn) {
        String type = getDeviceName(sub_type, ext_type);
        // With no type name the bare serial is shown; otherwise the type name is joined directly
        // to the formatted serial, with no separator added here.
        if (TextUtils.isEmpty(type)) {
            return String.valueOf(sn);
        }
        return type + MyUtils.formatSnLast4Show(sn);
    }

    public SpannableStringBuilder getDevListItemTitle(Context context, DevInfo dev) {
        // The user is looked up only for a non-null device; the three-argument form in this class
        // does not read it.
        return getDevListItemTitle(context, dev,
                dev != null ? UserManager.sharedUserManager().findUserInfoByObjectHandle(dev.handle) : null);
    }

    /**
     * 列表中的设备名: 默认昵称时为类型名加灰色的序列号后4位
     */
    public SpannableStringBuilder getDevListItemTitle(Context context, DevInfo dev, UserInfo other) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (dev == null) {
            return sb;
        }
        if (!TextUtils.isEmpty(dev.nickname) && !dev.nickname.equals(String.valueOf(dev.sn))) {
            sb.append(dev.nickname);
            return sb;
        }
        // The device-aware id lets subclasses name variants differently; a zero id leaves only the
        // bracketed serial.
        int rid = getScanDevDescRid(dev);
        sb.append(rid != 0 ? context.getString(rid) : "");
        // begin marks where the grey span starts, so only the bracketed serial is greyed and the
        // type name keeps its default colour.
        int begin = sb.length();
        sb.append(" [").append(MyUtils.formatSnLast4Show(dev.sn)).append("]");
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), begin, sb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public String getDevName(Context context, DevInfo dev, UserInfo other) {
        // Same text as the list title, without the grey span.
        return getDevListItemTitle(context, dev, other).toString();
    }

    /*************************** 图标与分组 ***************************/

    public WuGroup getDevGroup() {
        return WuGroup.GROUP_NONE;
    }

    public int getGroupNameRid() {
        return 0;
    }

    public int getGroupTitleRid() {
        // The title defaults to the group name, so a subclass that sets only getGroupNameRid gets
        // both.
        return getGroupNameRid();
    }

    public int getGroupIconRid() {
        return 0;
    }

    public int getGroupType() {
        return 0;
    }

    public int getCategory() {
        return 0;
    }

    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    public int getCategoryColor(Context context, DevInfo devInfo) {
        // The device is ignored by default; every device of the type shares one colour.
        return getCategoryColor(context);
    }

    public int getDevIconRid() {
        return 0;
    }

    public int getDevIconRid(DevInfo dev) {
        return getDevIconRid();
    }

    public int getDevIconNewRid() {
        // Default chain: the big icon falls back to the new icon, which falls back to the old
        // icon, which is 0 here; the DevInfo overloads call the plain ones, so overriding a plain
        // getter changes every caller.
        return getDevIconRid();
    }

    public int getDevIconNewRid(DevInfo dev) {
        return getDevIconNewRid();
    }

    public int getDevBigIconNewRid() {
        return getDevIconNewRid();
    }

    public int getDevBigIconNewRid(DevInfo dev) {
        return getDevBigIconNewRid();
    }

    public int getDevInRFPageIconRid() {
        // The RF page icon defaults to the old-style icon, not the new one.
        return getDevIconRid();
    }

    public int getDevListTabColorRid() {
        return R.color.tab_color_def;
    }

    /** 桌面快捷方式的图标 */
    public int getLauncherDrawableRes(int handle) {
        // The handle is unused by default; shortcuts get the big icon.
        return getDevBigIconNewRid();
    }

    /** 扫描/添加设备时显示的类型名 */
    public int getScanDevDescRid() {
        // Defaults to the group name, which buildDefaultName and the list title both show.
        return getGroupNameRid();
    }

    public int getScanDevDescRid(DevInfo dev) {
        return getScanDevDescRid();
    }

    public int getScanDevDescRid(Slave slave) {
        return getScanDevDescRid();
    }

    public int getUpgradeTipRid() {
        return 0;
    }

    /*************************** 属性 ***************************/

    /** 侧滑属性 0:无 1/4:开关 2:布防撤防 3:全部布防撤防 */
    public int getDevAttribute() {
        return 0;
    }

    public int getAppliType() {
        return 0;
    }

    public int getLnkgType() {
        return 0;
    }

    public int getLnkgModuleType() {
        return 0;
    }

    public int getRealDeviceType() {
        return 0;
    }

    public boolean isSupportGroup() {
        return false;
    }

    public boolean isSupportSetPower() {
        return false;
    }

    public boolean hasPushAlarm() {
        return false;
    }

    public boolean isWunengDev() {
        // Uses instanceof, so subclasses of these three types count too.
        return this instanceof WunengDev || this instanceof RfWunengDev || this instanceof WunengSaudiDev;
    }

    public boolean isSupportReportLoss() {
        return false;
    }

    /*************************** 状态 ***************************/

    public boolean checkData(DevInfo dev) {
        return dev != null;
    }

    /** 新旧数据是否相同 */
    public boolean compareTo(Object newData, Object oldData) {
        // False when newData is null, even when oldData is null too; otherwise equals decides.
        return newData != null && newData.equals(oldData);
    }

    /** 状态数据是否有效(如低电量告警后是否已恢复) */
    public boolean statValid(DevInfo dev) {
        return dev != null && dev.isDevOnline();
    }

    public Object getSubDevInfo(DevInfo dev) {
        // A null device or missing com_udp_info yields null rather than throwing.
        return dev != null && dev.com_udp_info != null ? dev.com_udp_info.device_info : null;
    }

    public boolean isSubDevInfoValid(DevInfo dev) {
        return getSubDevInfo(dev) != null;
    }

    protected boolean slaveDataIsValid(int handle) {
        // Looked up with false as the phone-user flag; valid means the slave, its rfdev and its
        // private data all exist.
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, false);
        return slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null;
    }

    /**
     * 桌面快捷方式等场景下补全设备数据, 子类在此基础上补全自己的私有数据
     */
    public void buildDeviceData(DevInfo udpData, Slave slaveData) {
        // Only an existing slave with no rfdev gets a fresh RFDevStatu; an rfdev already present
        // is kept, and udpData is not touched here.
        if (slaveData != null && slaveData.rfdev == null) {
            slaveData.rfdev = new RFDevStatu();
        }
    }

    /** 0 开, 1 关, 2 未知 */
    public int getPowerStat(DevInfo dev) {
        // Unknown by default, so isDevOpen is false and the power slide item shows the neutral
        // label.
        return 2;
    }

    public boolean setPower(DevInfo dev, boolean on) {
        return false;
    }

    public boolean isDevOpen(DevInfo dev) {
        // Only state 0 counts as open; off (1) and unknown (2) both read as closed.
        return getPowerStat(dev) == 0;
    }

    public boolean setDevOpen(DevInfo dev, boolean open) {
        // setPower returns false in this class, so open requests fail unless a subclass overrides
        // one of the two.
        return setPower(dev, open);
    }

    public boolean isDevRunning(DevInfo dev) {
        // Running is the same as open unless a subclass says otherwise.
        return isDevOpen(dev);
    }

    public boolean isPowerFull(DevInfo dev) {
        return false;
    }

    /** 侧滑属性2(布防撤防)的设备以开关表示布防 */
    public boolean isDevDefence(DevInfo dev) {
        return getDevAttribute() == 2 && isDevOpen(dev);
    }

    public boolean setDevDefence(DevInfo dev, boolean defence) {
        // Attribute 2 maps arming to opening; any other attribute returns false without calling
        // setDevOpen, unless a subclass overrides this as RFGWDev does.
        return getDevAttribute() == 2 && setDevOpen(dev, defence);
    }

    public int hasAlarm(DevInfo dev) {
        return 0;
    }

    public boolean setLossFlag(DevInfo dev, boolean isLoss) {
        return false;
    }

    public int getLossFlag(DevInfo dev) {
        return 0;
    }

    /** 开关时的音效 */
    public void setPowerEffect(SoundUtls sound, boolean onoff) {
        // Both parameters are ignored; the same sound plays for on and off.
        CommSoundHelper.getInstance().playSound(7);
    }

    public TimerApi getTimerApi(DevInfo dev) {
        // com_udp_info itself serves as the timer API; null only when dev is null.
        return dev != null ? dev.com_udp_info : null;
    }

    public ElecApi getElecApi(DevInfo dev) {
        // Electricity statistics are offered only when com_udp_info flags support for them;
        // otherwise null.
        return dev != null && dev.com_udp_info != null && dev.com_udp_info.is_suppport_elec_stat
                ? dev.com_udp_info : null;
    }

    public DevErrInfo getErrApi(DevInfo dev) {
        return dev != null && dev.com_udp_info != null ? dev.com_udp_info.dev_err_info : null;
    }

    public boolean supportHisFromServer(int handle) {
        return false;
    }

    public List<Integer> getHisFromServerValidPipeType(int handle) {
        // A fresh empty list on each call, so callers may add to it.
        return new ArrayList<>();
    }

    /** Whether a history record is shown; by default every non-null record is. */
    public boolean isValidHisInfo(int handle, RfCommHistoryItem item) {
        return item != null;
    }

    /** The history kinds of a device with several history pages; null when it has a single one. */
    public List<HistoryType> supportMultiHistory(int handle) {
        return null;
    }

    /*************************** 描述 ***************************/

    protected String getString(int rid) {
        // Uses the application context, so it works where no Activity is at hand.
        return CLibApplication.getAppContext().getString(rid);
    }

    public String getDevDescText(Context context, DevInfo dev) {
        // Anything other than a non-null online device reads as offline.
        if (dev != null && dev.isDevOnline()) {
            return context.getString(R.string.sys_dev_state_online);
        }
        return context.getString(R.string.sys_dev_state_offline);
    }

    public int getDevDescColor(Context context, DevInfo dev) {
        // Matches getDevDescText: green while online, read_gray otherwise.
        if (dev != null && dev.isDevOnline()) {
            return context.getResources().getColor(R.color.green);
        }
        return context.getResources().getColor(R.color.read_gray);
    }

    /**
     * Colour resource id for a device whose own state gives no colour: green while it is
     * logged in and online, grey otherwise. Subclasses resolve it with getColor.
     */
    public int getDevCommStatusColor(DevInfo dev) {
        // Reads is_login and is_online directly instead of isDevOnline, and returns a resource id
        // rather than a resolved colour.
        if (dev != null && dev.is_login && dev.is_online) {
            return R.color.green;
        }
        return R.color.read_gray;
    }

    /**
     * Text of the notification for a common alarm record. Types without alarms return null, which
     * the service takes as "nothing to show".
     */
    public String getDevCommAlarmMsg(Context context, DevErrItem err) {
        return null;
    }

    /**
     * A virtual device stands for no hardware of its own (e.g. a panel learnt through another
     * device); lists skip it when counting what is online.
     */
    public boolean isVirtualDev() {
        return false;
    }

    /**
     * 离线设备的描述(灰色), 在线时返回null由子类组织自己的描述
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
        if (dev != null && dev.isDevOnline()) {
            return null;
        }
        String text = context.getString(R.string.sys_dev_state_offline);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // The whole text is greyed.
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.read_gray)), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private CharSequence descOf(Context context, DevInfo dev) {
        // Offline text from getDevDescTextAndColor takes priority; online devices fall through to
        // getDevDescText, and a null there becomes "".
        SpannableStringBuilder sb = getDevDescTextAndColor(context, dev);
        if (sb != null) {
            return sb;
        }
        String text = getDevDescText(context, dev);
        return text != null ? text : "";
    }

    public SpannableString getLabelDevDesc(Context context, DevInfo dev) {
        // Label, shortcut and main descriptions share descOf; only getDevMainDesc uses the
        // application context instead of the caller's.
        return new SpannableString(descOf(context, dev));
    }

    public SpannableString getShortcutDevDesc(Context context, DevInfo dev) {
        return new SpannableString(descOf(context, dev));
    }

    public SpannableString getDevMainDesc(DevInfo dev) {
        return new SpannableString(descOf(CLibApplication.getAppContext(), dev));
    }

    public SpannableString getDevMoreDesc(DevInfo dev) {
        // No extra description by default.
        return new SpannableString("");
    }

    /** 列表项中自定义的状态视图, 没有时返回null */
    public View getDevDescView(DevInfo dev) {
        return null;
    }

    /** 设备信息页的内容 */
    public void setShowInfoContent(List<InfoGroupItem> itemList) {
    }

    public String getWudevFaqUrl(DevInfo dev) {
        if (dev == null) {
            return null;
        }
        // Query values are plain decimal numbers; e.g. sub_type 30 and ext_type 2 append
        // ?subtype=30&exttype=2 to the root URL string.
        return getString(R.string.more_menu_faq_url_root) + "?subtype=" + dev.sub_type + "&exttype=" + dev.ext_type;
    }

    /*************************** 页面 ***************************/

    public Class<?> getControlPageClass(Bundle bundle) {
        // Null means no page, so the default gotoControlPage opens nothing.
        return null;
    }

    public void gotoControlPage(BaseActivity context, Bundle bundle) {
        Class<?> cls = getControlPageClass(bundle);
        if (cls != null) {
            gotoSpecificPage(context, bundle, cls);
        }
    }

    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle bundle) {
        // False tells the caller no group page was opened.
        return false;
    }

    /** 配网成功后进入的页面 */
    public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle) {
        // By default the same page as a list tap; subclasses can send new devices elsewhere.
        gotoControlPage(context, bundle);
    }

    /** Without a page to start from (a list asking whether a group page exists), nothing opens. */
    protected void gotoSpecificPage(Activity context, Bundle bundle, Class<?> cls) {
        if (context != null) {
            UIHelper.showPage(context, cls, bundle);
        }
    }

    /** 点击列表项时的特殊处理, 返回true表示已处理 */
    public boolean itemClickAction(Activity activity, DevInfo dev) {
        // False lets the list run its default handling.
        return false;
    }

    public Class<?> getHistoryActivity() {
        return null;
    }

    /** 本地历史记录的数据表类, 没有时为null */
    public Class<?> getHistoryClass() {
        return null;
    }

    /**
     * A new timer of the given type for the timer edit page, with the defaults of CommTimer.
     * Devices whose timers carry their own settings (mode, temperature) start from their state.
     */
    public CommTimer getCommTimer(Object obj, int type) {
        return new CommTimer(type);
    }

    public Class<?> getTimerEditPageClass() {
        // Every type uses the period timer editor unless it overrides this.
        return PeriodTimerEditActivity.class;
    }

    /*************************** 侧滑 ***************************/

    /** 列表项侧滑动作, 位号见SLIDE_* */
    public BitSet getSlideActions(DevInfo dev) {
        // A fresh BitSet with only SLIDE_EDIT set, so callers can add or clear bits without
        // affecting other devices.
        BitSet actions = new BitSet();
        actions.set(SLIDE_EDIT);
        return actions;
    }

    public static int[] getSlideActionsDrawbles() {
        // A copy is returned so callers cannot change the shared table.
        return SLIDE_DRAWABLES.clone();
    }

    public SlipItemData getSlipItemByAction(Context context, DevInfo dev, int action) {
        switch (action) {
            case SLIDE_POWER:
            case SLIDE_GROUP_POWER: {
                // Follows getPowerStat: on (0) offers power off, off (1) offers power on, and any
                // other value offers the neutral power label; group power uses the same logic.
                int stat = getPowerStat(dev);
                if (stat == 0) {
                    return buildSlipItem(context, R.drawable.selector_label_slide_close_bg, R.drawable.label_close,
                            R.string.timer_poweroff);
                } else if (stat == 1) {
                    return buildSlipItem(context, R.drawable.selector_label_slide_open_bg, R.drawable.label_open,
                            R.string.timer_poweron);
                }
                return buildSlipItem(context, R.drawable.selector_label_slide_open_bg, R.drawable.label_open,
                        R.string.timer_power);
            }
            case SLIDE_DEFENCE:
                return buildSlipItem(context, R.drawable.selector_label_slide_defence_bg, R.drawable.label_defence,
                        R.string.label_defence);
            case SLIDE_OFFENCE:
                return buildSlipItem(context, R.drawable.selector_label_slide_offence_bg, R.drawable.label_offence,
                        R.string.label_offence);
            case SLIDE_OPEN:
                return buildSlipItem(context, R.drawable.selector_label_slide_open_bg, R.drawable.label_open,
                        R.string.label_open);
            case SLIDE_CLOSE:
                return buildSlipItem(context, R.drawable.selector_label_slide_close_bg, R.drawable.label_close,
                        R.string.label_close);
            case SLIDE_ALL_OPEN:
                return buildSlipItem(context, R.drawable.selector_label_slide_open_bg, R.drawable.label_open,
                        R.string.label_all_open);
            case SLIDE_ALL_CLOSE:
                return buildSlipItem(context, R.drawable.selector_label_slide_close_bg, R.drawable.label_close,
                        R.string.label_all_close);
            case SLIDE_EDIT:
                return buildSlipItem(context, R.drawable.selector_label_slide_edit_bg, R.drawable.label_slide_edit,
                        R.string.common_edit);
            case SLIDE_BIND:
                return buildSlipItem(context, R.drawable.selector_label_slide_bind_bg, R.drawable.label_all_bind,
                        R.string.label_slide_bind);
            case SLIDE_LOSS:
                // Loss flag 0 offers report-loss; any other value offers cancelling it.
                return buildSlipItem(context, R.drawable.selector_label_slide_defence_bg, R.drawable.label_defence,
                        getLossFlag(dev) == 0 ? R.string.common_report_loss : R.string.common_report_unloss);
            case SLIDE_DELETE:
                return buildSlipItem(context, R.drawable.selector_label_slide_delete_bg, R.drawable.label_slide_delete,
                        R.string.common_del_dev);
            default:
                // Any other action, SLIDE_UPGRADE among them, yields null, so callers must handle
                // a missing item.
                return null;
        }
    }

    /** 群组行的侧滑项: 1/2 布防撤防, 8/9 全开全关 */
    public SlipItemData getGroupSlipItemByAction(Context context, int action) {
        // dev is null here, so power items show the neutral label unless a subclass's getPowerStat
        // handles null.
        return getSlipItemByAction(context, null, action);
    }

    private static SlipItemData buildSlipItem(Context context, int bg, int img, int desc) {
        // Resolves the text now with the given context; the two drawables are passed as resource
        // ids.
        return new SlipItemData(bg, img, context.getString(desc));
    }

    /*************************** 场景快照 ***************************/

    /** 设备当前状态的场景快照, 不支持时为null */
    public JSONObject toJsonObject(DevInfo dev) {
        // Null tells scene code that this type offers no snapshot.
        return null;
    }

    public JSONObject toJsonObject(Slave slave) {
        return null;
    }

    protected JSONObject buildConfig(String name, int... values) {
        // No values leaves out set_value, one value is stored as a number, several as an array;
        // e.g. buildConfig("x", 1, 2) gives {"config_name":"x","set_value":[1,2]}.
        JSONObject config = new JSONObject();
        config.put("config_name", name);
        if (values != null && values.length > 0) {
            if (values.length == 1) {
                config.put("set_value", values[0]);
            } else {
                JSONArray array = new JSONArray();
                for (int v : values) {
                    array.add(v);
                }
                config.put("set_value", array);
            }
        }
        return config;
    }

    protected JSONArray buildJsonArray(JSONObject... objects) {
        JSONArray array = new JSONArray();
        // A null varargs array gives an empty JSON array instead of failing.
        if (objects != null) {
            for (JSONObject o : objects) {
                array.add(o);
            }
        }
        return array;
    }

    protected JSONArray buildJsonArray(long[] values) {
        JSONArray array = new JSONArray();
        // A null array gives an empty JSON array.
        if (values != null) {
            for (long v : values) {
                array.add(v);
            }
        }
        return array;
    }

    /** [{"master_sn":网关sn,"slave_sn":[子设备sn]}] */
    protected JSONArray buildSlaveSnJson(long masterSn, long slaveSn) {
        return buildJsonArray(buildSlaveSnObject(masterSn, slaveSn));
    }

    /** 同上, 单火线开关另带路数: [{"master_sn":网关sn,"slave_sn":[子设备sn],"slf_line_count":路数}] */
    protected JSONArray buildSlaveSnJson(long masterSn, long slaveSn, int lineCount) {
        JSONObject object = buildSlaveSnObject(masterSn, slaveSn);
        // The line count is added to the same single object, so the result is still a one-element
        // array.
        object.put("slf_line_count", lineCount);
        return buildJsonArray(object);
    }

    private JSONObject buildSlaveSnObject(long masterSn, long slaveSn) {
        JSONObject object = new JSONObject();
        object.put("master_sn", masterSn);
        // slave_sn is always an array, holding one serial here.
        object.put("slave_sn", buildJsonArray(new long[]{slaveSn}));
        return object;
    }
}
