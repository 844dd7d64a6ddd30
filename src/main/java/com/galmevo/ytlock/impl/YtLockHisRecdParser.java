/*
 * Filters lock history records and turns them into display text, on top of the common record
 * parser. checkHisItem decides which raw items are kept: the seven known types go to the parent
 * check, intrusion records only for three listed error values, and anything else becomes null.
 * parseHisItemDesc then turns a kept item into localized text chosen by mType and mValue.
 * parseHisItemLv leaves list-item building to the parent.
 */
package com.galmevo.ytlock.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.ytlock.R;

import java.util.Locale;

public class YtLockHisRecdParser extends CommMcbHisRecdParser {

    /**
     * Record types matched against item.mType; checkHisItem rejects any type outside these seven
     * values.
     */
    public static final byte TYPE_DOOR_ONOFF = 0;
    public static final byte TYPE_FORCE_DOOR = 1;
    public static final byte TYPE_FORCE_LOCK = 2;
    public static final byte TYPE_LOW_POWER = 3;
    public static final byte TYPE_LOCK_ONOFF = 4;
    public static final byte TYPE_INVASION = 5;
    public static final byte TYPE_DOORBELL = 6;

    /**
     * mValue flags for the on/off types: VALUE_TRUE means open for TYPE_DOOR_ONOFF and unlock for
     * TYPE_LOCK_ONOFF, and any other value takes the closed or locked branch.
     */
    public static final byte VALUE_FALSE = 0;
    public static final byte VALUE_TRUE = 1;

    // 入侵记录细分
    public static final byte VALUE_PWD_ERROR = 14;
    public static final byte VALUE_FINGER_ERROR = 17;
    public static final byte VALUE_CARD_ERROR = 10;

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // The switch has only a default branch, so every type is built by the parent parser.
        HisRecordLvItemData data = null;
        switch (item.mType) {
            default:
                data = super.parseHisItemLv(item);
                break;
        }
        return data;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Stays null for unknown types and for rejected intrusion records, so callers must treat
        // null as "drop this record".
        ClibMcbHisRecdItem hisItem = null;
        switch (item.mType) {
            case TYPE_DOOR_ONOFF:
            case TYPE_FORCE_DOOR:
            case TYPE_FORCE_LOCK:
            case TYPE_LOW_POWER:
            case TYPE_LOCK_ONOFF:
                hisItem = super.checkHisItem(item);
                break;
            case TYPE_INVASION:
                // Only the password, fingerprint and card error codes are kept; any other
                // intrusion value returns null.
                if (item.mValue == VALUE_PWD_ERROR || item.mValue == VALUE_FINGER_ERROR
                        || item.mValue == VALUE_CARD_ERROR) {
                    hisItem = super.checkHisItem(item);
                }
                break;
            case TYPE_DOORBELL:
                hisItem = super.checkHisItem(item);
                break;
            default:
                break;
        }
        return hisItem;
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Starts empty, so a TYPE_INVASION item with an unlisted mValue yields "" rather than
        // null.
        String result = "";
        int resId;
        switch (item.mType) {
            case TYPE_DOOR_ONOFF:
                resId = (item.mValue == VALUE_TRUE
                        ? R.string.ylck_his_door_open : R.string.ylck_his_door_close);
                result = ThemeManager.getString(resId);
                break;
            case TYPE_FORCE_DOOR:
                result = ThemeManager.getString(R.string.ylck_his_door_warm);
                break;
            case TYPE_FORCE_LOCK:
                result = ThemeManager.getString(R.string.ylck_his_lock_warm);
                break;
            case TYPE_LOW_POWER:
                result = ThemeManager.getString(R.string.ylck_his_battery_low);
                break;
            case TYPE_LOCK_ONOFF:
                if (item.mValue == VALUE_TRUE) {
                    // The user label is the string form of mExType followed by mExValue padded to
                    // two digits (mExValue 5 gives "05"); it replaces the "[@]" placeholder in the
                    // unlock text.
                    String user = item.mExType + String.format(Locale.getDefault(),
                            "%02d", item.mExValue);
                    result = ThemeManager.getString(R.string.ylck_his_user_unlock)
                            .replace("[@]", user);
                } else {
                    result = ThemeManager.getString(R.string.ylck_his_locked);
                }
                break;
            case TYPE_INVASION:
                if (item.mValue == VALUE_PWD_ERROR) {
                    resId = R.string.ylck_his_invasion_password;
                    result = ThemeManager.getString(resId);
                } else if (item.mValue == VALUE_FINGER_ERROR) {
                    resId = R.string.ylck_his_invasion_finger;
                    result = ThemeManager.getString(resId);
                } else if (item.mValue == VALUE_CARD_ERROR) {
                    resId = R.string.ylck_his_invasion_card;
                    result = ThemeManager.getString(resId);
                }
                break;
            case TYPE_DOORBELL:
                result = ThemeManager.getString(R.string.ylck_his_doorbell);
                break;
            default:
                // Types not handled above fall back to the parent's description.
                result = super.parseHisItemDesc(item);
        }
        return result;
    }
}
