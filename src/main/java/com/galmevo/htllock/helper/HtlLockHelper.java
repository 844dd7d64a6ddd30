/*
 * Static helpers for hotel-lock screens. They decode the 16-bit createId (type in bits 12–15, key
 * number in the low 12 bits) into icons, labels and user names, and look users up in a slave's
 * user array. They also build localized text for temporary-password summaries, alarm notifications
 * and history timestamps. showInputPwdDialog drives the admin login: it reads and writes the saved
 * password through HtlLockConfigHelper, then hands off to a wait dialog.
 */
package com.galmevo.htllock.helper;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLock617Slave;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.impl.HtlLockLoginDialogImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDialogListener;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class HtlLockHelper {
    /**
     * These values are compared with ClibMcbCommAlarmInfo.mType in parseAlarmMsg; only OPEN_DOOR
     * and CLOSE_DOOR also carry a createId in mValue.
     */
    public static final int HTL_ALARM_OPEN_DOOR      = 20;
    public static final int HTL_ALARM_CLOSE_DOOR     = 21;
    public static final int HTL_ALARM_NOT_LOCK       = 22;
    public static final int HTL_ALARM_ERROR_PWD      = 23;
    public static final int HTL_ALARM_ROB            = 24;
    public static final int HTL_ALARM_MECH_LOCK      = 25;
    public static final int HTL_ALARM_ERROR_FINGER   = 26;
    public static final int HTL_ALARM_ERROR_CARD     = 27;

    /**
     * 3 days in milliseconds (259,200,000); a saved admin password is offered again only while it
     * is younger than this.
     */
    private static final long MAX_PWD_SAVE_TIME = 3 * 24 * 60 * 60 * 1000L;
    /**
     * The dialog accepts 8 digits: the "00" prefix plus 6 digits sent to the lock.
     */
    private static final int MAX_ADMIN_PWD_LENGTH = 8;

    /**
     * 获取数据合法性
     * @param createId id
     * @return 锁类型为：指纹，密码，卡，临时密码，遥控，时为true，其他为false
     */
    public static boolean checkCreateIdValid(short createId) {
        // Only key types 1 to 5 count as valid, so a createId such as 0x0007 (type 0) or 0x6001
        // (type 6) is rejected.
        byte lockType = getLockType(createId);
        return (lockType == 1
                || lockType == 2
                || lockType == 3
                || lockType == 4
                || lockType == 5);
    }

    /**
     * Find the user object in the user array based on index
     * @param slave       门锁
     * @param index       用户index值
     * @return 用户对象
     */
    @Nullable
    public static ClibUserManage findUserMange(HtlLockSlave slave, int index) {
        // A negative index returns null without reading the array.
        if (slave == null || index < 0) {
            return null;
        }
        ClibUserManage[] array = slave.getUserManages();
        if (array == null || array.length <= 0) {
            return null;
        }
        for (ClibUserManage user : array) {
            // The first user with a matching index wins; later duplicates are never seen.
            if (user.getIndex() == index) {
                return user;
            }
        }
        return null;
    }

    /**
     * Find the user object in the user array by CreateId
     * @param slave    门锁
     * @param createId createId
     * @return 用户对象
     */
    @Nullable
    public static ClibUserManage findUserMange(HtlLockSlave slave, short createId) {
        // A createId of 0 is treated as "none" and always gives null.
        if (slave == null || createId == 0) {
            return null;
        }
        ClibUserManage[] array = slave.getUserManages();
        if (array == null || array.length <= 0) {
            return null;
        }
        for (ClibUserManage user : array) {
            if (user.getCreateId() == createId) {
                return user;
            }
        }
        return null;
    }

    /**
     * 生成临时密码状态的动态显示文字
     * @param remainTime 密码剩余时间
     * @param remainCount 密码剩余次数
     * @param showPwd 密码字符串
     * @return 动态显示文字（格式如：这是临时密码，10次内有效，早上10:10前有效。开锁密码000000#，请在门锁键盘输入。）
     */
    public static String generateTempPwdDesc(int remainTime, int remainCount, String showPwd) {
        // The format takes three values in order: count text, time text, and the password with "#"
        // appended.
        String formatStr = ThemeManager.getString(R.string.hlck_temp_pwd_sms_format);
        String timeStr;
        // 临时密码剩余有效时间大于等于6060时，该密码有效时长无限
        if (remainTime >= 6060 ) {
            timeStr = ThemeManager.getString(R.string.hlck_pwd_time_no_limit);
            // With no time limit, the localized "before" wording is removed from the format (first
            // match only), so the time placeholder reads as the no-limit text alone.
            formatStr = formatStr.replaceFirst(ThemeManager.getString(R.string.hlck_sms_format_before), "");
        } else {
            // The pattern starts empty and is always replaced in one of the four branches below
            // before format() runs.
            SimpleDateFormat ft = new SimpleDateFormat("", Locale.getDefault());
            // 获取当前日期
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            // 根据剩余时间判断日期格式
            calendar.add(Calendar.MINUTE, remainTime);
            // After remainTime minutes are added, a year rollover picks the pattern with the year,
            // e.g. Dec 31 23:00 plus 120 minutes gives Jan 1 of the next year.
            if (currentYear == calendar.get(Calendar.YEAR) - 1) {
                ft.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_year_format));
            } else if (currentMonth < calendar.get(Calendar.MONTH)
                    || currentDay < calendar.get(Calendar.DAY_OF_MONTH) - 1) {
                // A later month, or a day at least two days ahead, uses the month/day pattern;
                // e.g. Jan 31 plus 60 minutes landing on Feb 1 takes this branch because the month
                // grew.
                ft.applyLocalizedPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_month_format));
            } else if (currentDay == calendar.get(Calendar.DAY_OF_MONTH) - 1) {
                ft.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_tomorrow));
            } else {
                ft.applyPattern(ThemeManager.getString(R.string.hlck_temp_pwd_sms_today));
            }
            timeStr = ft.format(calendar.getTime());
        }

        // Counts of 246 or more show the no-limit text; e.g. 10 shows "10" and 250 shows the
        // no-limit text.
        String cntStr = remainCount >= 246 ? ThemeManager.getString(R.string.hlck_pwd_count_no_limit)
                : String.valueOf(remainCount);
        return SysUtils.Text.format(formatStr, cntStr, timeStr, showPwd + "#");
    }

    /**
     * 生成临时密码状态的动态显示文字
     * @param pin 临时密码
     * @return 动态显示文字（格式如：这是临时密码，10次内有效，早上10:10前有效。开锁密码000000#，请在门锁键盘输入。）
     */
    public static String generateTempPwdDesc(@NonNull ClibHtlLockSetPin pin) {
        return generateTempPwdDesc(pin.getRemainTime(), pin.getRemainCount(), pin.getShowPwd());
    }

    /**
     * 过滤设备过来的ID小数据
     * @param dev 对象
     * @param smallID 小ID
     * @return 返回经过过滤的smallID
     */
    public static short getHtlLockCreateId(HtlLockSlave dev, int smallID) {
        // For HtlLock617Slave, bits 10–11 of the device value are cleared before use as a
        // createId; e.g. 0x2C05 & 0xF3FF gives 0x2005 (type 2, key 5). Other slaves keep the low
        // 16 bits unchanged.
        short createIdMask = dev instanceof HtlLock617Slave ? (short)0xF3FF : (short)0xFFFF;
        return (short) (createIdMask & smallID);
    }

    /**
     * Get the picture corresponding to the type of key
     * @param idType 钥匙类型
     */
    @DrawableRes
    public static int getIdTypeIcon(byte idType) {
        // Unknown types return 0, so callers get no drawable rather than a default icon.
        int resID = 0;
        switch (idType) {
            case 1:
                resID = R.drawable.hlck_id_type_admin;
                break;
            case 2:
                resID = R.drawable.hlck_id_type_user;
                break;
            case 3:
                resID = R.drawable.hlck_id_type_force;
                break;
            default:
                break;
        }
        return resID;
    }

    /**
     * 获取门锁的id
     * @param createId createId
     * @return id
     */
    public static short getLockID(short createId) {
        // The low 12 bits are the key number, so 0x3007 gives 7 and 0x3FFF gives 4095.
        return (short) (createId & 0x0FFF);
    }

    /**
     * Get the picture corresponding to the type of door lock
     * @param createId 相关的id
     * @return 对应的图片资源
     */
    @DrawableRes
    public static int getLockIcon(short createId) {
        byte lockType = getLockType(createId);
        // Card is the fallback, so type 3 and any unknown type, including 0 or values above 5,
        // show the card icon.
        int resID = R.drawable.hlck_door_type_card;
        switch (lockType) {
            case 2:
            case 4:
                resID = R.drawable.hlck_door_type_pwd;
                break;
            case 1:
                resID = R.drawable.hlck_door_type_finger;
                break;
            case 5:
                resID = R.drawable.hlck_door_type_remote;
                break;
            case 3:
            default:
                break;
        }
        return resID;
    }


    /**
     * 获取门锁类型
     * @param createId createId
     * @return LockType
     */
    public static byte getLockType(short createId) {
        // The short is sign-extended to int first, but the mask keeps only bits 12–15, so the
        // result is always 0 to 15; e.g. 0x2005 gives 2 and 0xA001 gives 10.
        return (byte) ((createId & 0x0F000) >> 12);
    }

    /**
     * 根据CreateId获取名称
     */
    @Nullable
    public static String getNameByCreateId(ClibUserManage[] pBeans, short createId) {
        // Invalid types give null; with no user list the generic "type + ID" label is used
        // instead.
        if(!checkCreateIdValid(createId)){
            return null;
        }else if(SysUtils.Arrays.isEmpty(pBeans)){
            return parseLockTypeID(createId);
        }

        ClibUserManage userM = null;
        for (ClibUserManage user : pBeans) {
            if (user.getCreateId() == createId) {
                userM = user;
                break;
            }
        }
        if(userM == null){
            return parseLockTypeID(createId);
        }
        // A user object has its own display name; other entries are keys that belong to the user
        // whose index equals their parent index.
        if(userM.isUserObj()) {
            return userM.getShowName();
        }

        ClibUserManage name = null;
        for(ClibUserManage user : pBeans){
            if(user.getIndex() == userM.getParentIndex()){
                name = user;
                break;
            }
        }
        // If no parent matches, or the parent has an empty raw name, the generic "type + ID" label
        // is returned instead of a blank name.
        if(name == null || SysUtils.Text.isEmpty(name.getName())){
            return parseLockTypeID(createId);
        }
        return name.getShowName();
    }

    /**
     * Is it a super administrator
     * @param index 相应的标识
     */
    private static boolean isAdminUser(HtlLockSlave slave, int index) {
        // For the 617 lock the admin flag is bits 10–11 of the raw value (the shift binds tighter
        // than &); e.g. 0x2405 gives (0x2405 >> 10) & 3 = 1, so it is admin.
        if (slave instanceof HtlLock617Slave) {
            return (byte) (index >> 10 & 0x03) == 1;
        } else {
            // For other locks only password key number 0 is admin; e.g. 0x2000 is admin and 0x2001
            // is not.
            short createId = (short) (index & 0xFFFF);
            return getLockType(createId) == 2 && getLockID(createId) == 0;
        }
    }

    /**
     * 解析消息通知
     * @param htlLockSlave 门锁
     * @param info 报警信息
     * @return 报警信息
     */
    public static String parseAlarmMsg(HtlLockSlave htlLockSlave, ClibMcbCommAlarmInfo info) {
        if (htlLockSlave == null || info == null) {
            return null;
        }

        // Both the lock name and its gateway name must be present; if either is empty the alarm is
        // logged and no message is made.
        String devName = UiUtils.Dev.getDevShowName(htlLockSlave);
        if (SysUtils.Text.isEmpty(devName)) {
            Log.Tools.e("the htl device name is null, handle = %d.", htlLockSlave.getHandle());
            return null;
        }
        String gwName = UiUtils.Dev.getDevShowName(htlLockSlave.getMasterHandle());
        if (SysUtils.Text.isEmpty(gwName)) {
            Log.Tools.e("the htl find gateway name is null, gw_handle = %d.", htlLockSlave.getMasterHandle());
            return null;
        }

        String nickName = null;
        // Only open and close events resolve a user name, and super-admin events keep a null name,
        // which becomes an empty string below.
        if (info.mType == HtlLockHelper.HTL_ALARM_OPEN_DOOR
                || info.mType == HtlLockHelper.HTL_ALARM_CLOSE_DOOR) {
            short createId = HtlLockHelper.getHtlLockCreateId(htlLockSlave, info.mValue);
            // isAdminUser gets the raw mValue, not the masked createId, because the 617 admin flag
            // lives in the bits that the mask clears.
            if (!isAdminUser(htlLockSlave, info.mValue)) {
                ClibUserManage[] userManages = htlLockSlave.getUserManages();
                nickName = HtlLockHelper.getNameByCreateId(userManages, createId);
            }
        }

        nickName = SysUtils.Text.stringNotNull(nickName);

        String msg = null;
        switch (info.mType) {
            case HtlLockHelper.HTL_ALARM_CLOSE_DOOR:
                msg = ThemeManager.getString(R.string.hlck_notify_close_door_alarm);
                break;
            case HtlLockHelper.HTL_ALARM_ERROR_CARD:
                msg = ThemeManager.getString(R.string.hlck_notify_error_card_alarm);
                break;
            case HtlLockHelper.HTL_ALARM_ERROR_FINGER:
                msg = ThemeManager.getString(R.string.hlck_notify_error_finger_alarm);
                break;
            case HtlLockHelper.HTL_ALARM_ERROR_PWD:
                msg = ThemeManager.getString(R.string.hlck_notify_error_pwd_alarm);
                break;
            case HtlLockHelper.HTL_ALARM_MECH_LOCK:
                msg = ThemeManager.getString(R.string.hlck_notify_mechanical_lock_alarm);
                break;
            case HtlLockHelper.HTL_ALARM_NOT_LOCK:
                msg = ThemeManager.getString(R.string.hlck_notify_not_lock_alarm);
                break;
            case HtlLockHelper.HTL_ALARM_OPEN_DOOR:
                msg = ThemeManager.getString(R.string.hlck_notify_open_door_alarm);
                // In Chinese, if the resolved name is exactly the remote-lock label, the literal
                // "开锁" is removed from it before it goes into the open-door text.
                if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)
                        && ThemeManager.getString(R.string.hlck_lock_type_remote_lock).equals(nickName)) {
                    nickName = nickName.replace("开锁", "");
                }
                break;
            case HtlLockHelper.HTL_ALARM_ROB:
                msg = ThemeManager.getString(R.string.hlck_notify_rob_alarm);
                break;
            // Types 9 and 10 are matched as literal numbers, not through the HTL_ALARM_ constants.
            case 9:
                msg = ThemeManager.getString(R.string.hlck_notify_pry_alarm);
                break;
            case 10:
                msg = ThemeManager.getString(R.string.hlck_notify_low_electric_alarm);
                break;
            default:
                break;
        }

        // An unmatched type leaves msg null; the method then logs the type and returns null.
        if (SysUtils.Text.isEmpty(msg)) {
            Log.Tools.e("the htl alarm type is invalid. type = %d.", info.mType);
            return null;
        }

        // The placeholders are filled in order: gateway name, lock name, user name.
        return SysUtils.Text.format(msg, gwName, devName, nickName);
    }

    /**
     * 转化历史记录的时间格式
     * @param ts 时间戳，单位秒
     * @return 时间字符串，如：今天 17:30:30、昨天 17:30:30、星期二 17:30:15，09-12 17:04:00
     */
    public static String parseHisTimestamp(int ts) {
        // A negative timestamp means the record has no synced time, so a fixed label is shown
        // instead.
        if (ts < 0) {
            return ThemeManager.getString(R.string.hlck_history_unsync_time);
        }
        // The value is in seconds; multiplying by a long literal avoids int overflow when
        // converting to milliseconds.
        long time = ts * 1000L;
        Calendar todayCal = Calendar.getInstance(Locale.getDefault());
        // The reference point is the last millisecond of today, so any moment earlier today is
        // less than one day behind and gives diffDay 0.
        todayCal.set(Calendar.HOUR_OF_DAY, 23);
        todayCal.set(Calendar.MINUTE, 59);
        todayCal.set(Calendar.SECOND, 59);
        todayCal.set(Calendar.MILLISECOND, 999);
        StringBuilder builder = new StringBuilder();
        // The day count is whole days back from the end of today; e.g. yesterday 08:00 is about 40
        // hours back, which gives 1 (yesterday).
        int diffDay = (int) ((todayCal.getTimeInMillis() - time) / (24 * 3600 * 1000));
        String dayStr, timeStr;
        switch (diffDay) {
            case 0:
                dayStr = ThemeManager.getString(R.string.fmwk_time_day_today);
                builder.append(dayStr).append(" ");
                timeStr = SysUtils.Time.getFormatTime("HH:mm:ss", time);
                break;
            case 1:
                dayStr = ThemeManager.getString(R.string.fmwk_time_day_yesterday);
                builder.append(dayStr).append(" ");
                timeStr = SysUtils.Time.getFormatTime("HH:mm:ss", time);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Moving the end-of-today calendar back diffDay days gives the weekday of the
                // record for 2 to 6 days ago.
                todayCal.add(Calendar.DAY_OF_MONTH, -diffDay);
                dayStr = UiUtils.TimeEnh.getWeekFullDay(todayCal.get(Calendar.DAY_OF_WEEK));
                builder.append(dayStr).append(" ");
                timeStr = SysUtils.Time.getFormatTime("HH:mm:ss", time);
                break;
            default:
                // Seven or more days back, or a negative count, uses the default full date and
                // time with no day prefix.
                timeStr = SysUtils.Time.getDefaultTime(time);
                break;
        }
        builder.append(timeStr);
        return builder.toString();
    }


    /**
     * Get key type
     * @param createId createId
     * @return 类型
     */
    public static String parseLockType(short createId) {
        byte type = getLockType(createId);
        String name = "";
        switch (type) {
            case 2:
                name = ThemeManager.getString(R.string.hlck_lock_type_pwd);
                break;
            case 3:
                name = ThemeManager.getString(R.string.hlck_lock_type_card);
                break;
            case 1:
                name = ThemeManager.getString(R.string.hlck_lock_type_finger);
                break;
            case 4:
                name = ThemeManager.getString(R.string.hlck_lock_type_temp_pwd);
                break;
            case 5:
                name = ThemeManager.getString(R.string.hlck_lock_type_remote_lock);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 解析友好的Id值.
     * @param createId createId
     * @return  解析之后的数据
     */
    public static String parseLockTypeID(short createId) {
        short lockID = HtlLockHelper.getLockID(createId);
        byte lockType = HtlLockHelper.getLockType(createId);
        StringBuilder builder = new StringBuilder();
        // In Chinese a space separates "ID" from the two-digit number; other languages join them
        // directly, e.g. 0x3007 gives the card label + "ID 07" in Chinese and "ID07" elsewhere.
        String format = " %02d";
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            format = "%02d";
        }
        switch (lockType) {
            case 2:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_pwd));
                builder.append("ID");
                builder.append(SysUtils.Text.format(format, (int) lockID));
                break;
            case 3:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_card));
                builder.append("ID");
                builder.append(SysUtils.Text.format(format, (int) lockID));
                break;
            case 1:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_finger));
                builder.append("ID");
                builder.append(SysUtils.Text.format(format, (int) lockID));
                break;
            case 4:
                builder.append(ThemeManager.getString(R.string.hlck_lock_type_temp_pwd));
                builder.append("ID");
                builder.append(SysUtils.Text.format(format, (int) lockID));
                break;
            // Remote keys show only their label, with no ID or number.
            case 5:
                String keyName = ThemeManager.getString(R.string.hlck_lock_type_remote_lock);
                builder.append(keyName);
                break;
            // Unknown types give an empty string.
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * 登录输入相应内容的部分.
     * @param fragment BaseFragment.
     * @param htlLockSlave htlLockSlave.
     */
    public static void showInputPwdDialog(@NonNull BaseFragment fragment, @NonNull HtlLockSlave htlLockSlave) {
        HtlLockConfigHelper instance = HtlLockConfigHelper.getInstance();
        // The saved password counts as fresh only if it was stored less than 3 days ago; with no
        // saved time the stored default of 0 makes it stale.
        boolean isCheckPwd = System.currentTimeMillis() - instance.takeAdminTime(htlLockSlave.getSn()) < MAX_PWD_SAVE_TIME;
        // A stale password is not prefilled, and the checkbox below starts unchecked, so a fresh
        // save is needed to remember it again.
        String currentValue = isCheckPwd ? instance.takeAdminPwd(htlLockSlave.getSn()) : "";
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(currentValue, "");
        dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        dialogFragment.setTextMaxLength(MAX_ADMIN_PWD_LENGTH);
        dialogFragment.setShowCheckBox(true);
        dialogFragment.setCheckBoxChecked(isCheckPwd);
        // Auto-dismiss is off so that invalid input leaves the dialog open for another try.
        dialogFragment.setAutoDismiss(false);
        dialogFragment.setTitle(ThemeManager.getString(R.string.hlck_input_admin_pwd));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = dialogFragment.getCurrentValue();
                // The input must be exactly 8 characters beginning with "00"; only the remaining 6
                // digits are sent to the lock, and a result of 0 means success.
                if (!SysUtils.Text.isEmpty(result) && result.length() == MAX_ADMIN_PWD_LENGTH
                        && result.startsWith("00")) {
                    if (htlLockSlave.ctrlLoginAdmin(result.substring(2)) != 0) {
                        AlertToast.showAlert(fragment, ThemeManager.getString(R.string.hlck_login_admin_fail));
                    } else {
                        HtlLockConfigHelper instance = HtlLockConfigHelper.getInstance();
                        if (dialogFragment.isChecked()) {
                            instance.saveAdminPwd(htlLockSlave.getSn(), result);
                            // The save time is written only when the old entry was stale, so
                            // re-entering a remembered password does not extend its 3-day window.
                            if (!isCheckPwd) {
                                instance.saveAdminTime(htlLockSlave.getSn(), System.currentTimeMillis());
                            }
                        } else {
                            // Unchecking the box removes both the password and its time, so the
                            // next dialog starts empty.
                            instance.removeAdminPwd(htlLockSlave.getSn());
                            instance.removeAdminTime(htlLockSlave.getSn());
                        }
                        // After a successful login call, a wait dialog whose events go to
                        // HtlLockLoginDialogImpl takes over.
                        showLoginWaitDialog(fragment, new HtlLockLoginDialogImpl(fragment, htlLockSlave.getHandle()));
                    }
                    // Reached after both success and failure of the login call, so the input
                    // dialog closes once a well-formed password has been sent.
                    dialogFragment.dismiss();
                } else {
                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.hlck_input_admin_pwd_tips));
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(fragment);
    }

    /**
     * Builds a loading dialog that neither touch nor back can cancel, so it stays until the
     * listener closes it.
     */
    private static void showLoginWaitDialog(@NonNull BaseFragment fragment,
                                            @NonNull OnDialogListener listener) {
        final MsgDialogFragment waitDialog = DialogFactory.buildLoadingDialog(
                ThemeManager.getString(R.string.bsvw_comm_logining_wait), null);
        waitDialog.setTouchCancelEnable(false);
        waitDialog.setOnDialogListener(listener);
        waitDialog.setCancelable(false);
        waitDialog.setStyle((byte) 2);
        waitDialog.setViewHzMode(false);
        waitDialog.show(fragment);
    }

}
