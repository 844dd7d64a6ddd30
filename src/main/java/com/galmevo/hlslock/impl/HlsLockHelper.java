/*
 * Holds a process-wide cache of lock history records and turns raw lock codes into display text.
 * The history set is static and shared by all callers: records are added in batches, counted,
 * copied out as a list and cleared. The parse methods map alarm types, language, volume and
 * key-type bytes to localized strings, with a fallback for codes they do not know.
 */
package com.galmevo.hlslock.impl;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 多智锁相关的辅助类, 提供数据处理等方法。
 * <p>
 *
 */
public final class HlsLockHelper {

    /** 门铃按下 */
    private static final int HLS_LOCK_DOORBELL = 0x96;
    /** 开锁 */
    private static final int HLS_LOCK_OPEN_LOCK = 0x97;

    /** 本地缓存的开锁历史记录 */
    private static Set<ClibHlsLockHistory> sHlsLockHisItems = new HashSet<>();

    /**
     * 添加多智锁设备最近一次返回的开锁历史消息。
     * @param items 开锁历史列表
     */
    public static void addHisRecdItems(ClibHlsLockHistory... items) {
        // 保存最新一次请求的开锁记录。
        if (!SysUtils.Arrays.isEmpty(items)) {
            // A null or empty batch leaves the cache untouched; the log shows the cache size
            // before this batch is merged.
            Log.Fragment.i("Recv history items, last items count : %d, newest count : %d.",
                    sHlsLockHisItems.size(), items.length);
            // Duplicates are dropped only as far as ClibHlsLockHistory's equals and hashCode treat
            // two records as equal; any other record received is kept until clearHisRecdItems.
            sHlsLockHisItems.addAll(Arrays.asList(items));
        }
    }

    /**
     * 清空本地缓存的所有开锁记录。
     */
    public static void clearHisRecdItems() {
        sHlsLockHisItems.clear();
    }

    /**
     * 获取本地缓存的开锁记录条数。
     * @return 返回本地缓存的开锁记录条数。
     */
    public static int getHisRecdItemNum() {
        return sHlsLockHisItems.size();
    }

    /**
     * 获取本地缓存的所有开锁记录。
     * @return 返回本地缓存的所有开锁记录。
     */
    public static List<ClibHlsLockHistory> getHisRecdItems() {
        // Returns a copy, so callers can change the list without touching the cache; its order
        // follows HashSet iteration, not time.
        return new ArrayList<>(sHlsLockHisItems);
    }

    /**
     * 格式化多智锁产生的报警信息
     * @param slave 设备对象
     * @param alarm 报警信息
     * @return 返回处理后的信息
     */
    public static String parseAlarmMsg(HlsLockSlave slave, ClibMcbCommAlarmInfo alarm) {
        String alarmMsg = null;
        // Only the doorbell and unlock alarm types produce text; any other type leaves alarmMsg
        // null, and stringNotNull converts that before it is returned.
        switch (alarm.mType) {
            case HLS_LOCK_DOORBELL: {
                alarmMsg = ThemeManager.getString(R.string.hlsl_alarm_doorbell_ring,
                        UiUtils.Dev.getDevShowName(slave));
                break;
            }

            case HLS_LOCK_OPEN_LOCK: {
                // The user id is the low 12 bits of mValue, so 0x3005 gives user 5; an unknown
                // user puts an empty name into the message.
                ClibHlsLockUser user = slave.findLockUser((short) (alarm.mValue & 0x0FFF));
                String name = user != null ? user.getIdName(slave.getSn()) : "";
                alarmMsg = ThemeManager.getString(R.string.hlsl_alarm_unlock,
                        UiUtils.Dev.getDevShowName(slave), name);
                break;
            }

            default: {
                break;
            }
        }

        return SysUtils.Text.stringNotNull(alarmMsg);
    }

    /**
     * 格式化语言。
     * @return 返回对应语言的文字描述。
     */
    public static String parseLanguage(byte language) {
        // Only the English code maps to English; every other byte, including unknown ones, is
        // shown as Chinese.
        int resid = language == ClibHlsLockStat.VALUE_LANG_ENGLISH
                ? R.string.hlsl_lang_english : R.string.hlsl_lang_chinese;
        return ThemeManager.getString(resid);
    }

    /**
     * 格式化音量。
     * @return 返回对应音量的文字描述。
     */
    public static String parseVolume(byte volume) {
        String res;
        switch (volume) {
            case ClibHlsLockStat.VALUE_VOLUME_MUTE:
                res = ThemeManager.getString(R.string.hlsl_vol_mute);
                break;
            case ClibHlsLockStat.VALUE_VOLUME_LOW:
                res = ThemeManager.getString(R.string.hlsl_vol_low);
                break;
            case ClibHlsLockStat.VALUE_VOLUME_MID:
                res = ThemeManager.getString(R.string.hlsl_vol_mid);
                break;
            case ClibHlsLockStat.VALUE_VOLUME_HIGH:
                res = ThemeManager.getString(R.string.hlsl_vol_high);
                break;
            case ClibHlsLockStat.VALUE_VOLUME_MAX:
                res = ThemeManager.getString(R.string.hlsl_vol_max);
                break;
            // An unknown volume code gives an empty string.
            default:
                res = "";
                break;
        }

        return res;
    }

    /**
     * 格式化锁类型。
     * @return 返回对应锁类型的文字描述。
     */
    public static String parseLocType(byte type) {
        // Key types other than password, fingerprint and card keep the empty default.
        String desc = "";
        switch (type) {
            case ClibHlsLockKey.LOCK_TYPE_PASSWORD: {
                desc = ThemeManager.getString(R.string.hlsl_lock_type_pwd);
                break;
            }
            case ClibHlsLockKey.LOCK_TYPE_FINGERPRINT: {
                desc = ThemeManager.getString(R.string.hlsl_lock_type_fp);
                break;
            }
            case ClibHlsLockKey.LOCK_TYPE_CARD: {
                desc = ThemeManager.getString(R.string.hlsl_lock_type_card);
                break;
            }
        }
        return desc;
    }
}
