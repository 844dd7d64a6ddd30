/*
 * Turns raw lock history items into text and list-row data. checkHisItem passes only the nine lock
 * event types on to the base check, parseHisItemDesc maps each one to a string, and parseHisItemLv
 * adds a colored icon and category label to that description. Lock-open rows name the user, so the
 * parser caches the lock device resolved from the handle; setHandle refreshes that cache. Unknown
 * types fall through to the base parser.
 */
package com.galmevo.htllock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.htllock.R;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;

/**
 * History record parser for the lock device.
 */
public class HtlLockHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Cached lock device for mHandle. It is null until setHandle runs, and also when the handle
     * resolves to some other device; in either case user names cannot be looked up.
     */
    private HtlLockSlave mHtlLockSlave;


    /**
     * Raw type codes of the device's own history items, separate from the cloud TYPE_* codes.
     * Every switch in this class branches on exactly these nine values.
     */
    public final static byte TYPE_FORCE_LOCK = 2;
    public final static byte TYPE_LOW_POWER = 3;
    public final static byte TYPE_LOCK_ONOFF = 5;
    public final static byte TYPE_DOOR_UNLOCK = 6;
    public final static byte TYPE_PWD_ERROR = 7;
    public final static byte TYPE_HIJACK = 8;
    public final static byte TYPE_MECHANICAL = 9;
    public final static byte TYPE_FINGER_ERROR = 10;
    public final static byte TYPE_CARD_ERROR = 11;

    /**
     * A non-lock result clears the cached slave, so this returns true only when the current handle
     * resolves to a lock.
     */
    private boolean refreshHtlLockSlave() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        mHtlLockSlave = dev instanceof HtlLockSlave ? (HtlLockSlave) dev : null;
        return mHtlLockSlave != null;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Any other type yields null, so the item is dropped before the base check sees it.
        switch (item.mType) {
            case TYPE_FORCE_LOCK:
            case TYPE_LOW_POWER:
            case TYPE_LOCK_ONOFF:
            case TYPE_DOOR_UNLOCK:
            case TYPE_PWD_ERROR:
            case TYPE_HIJACK:
            case TYPE_MECHANICAL:
            case TYPE_FINGER_ERROR:
            case TYPE_CARD_ERROR:
                return super.checkHisItem(item);
            default:
                return null;

        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_FORCE_LOCK:
                return ThemeManager.getString(R.string.hlck_pry_alarm);
            case TYPE_LOW_POWER:
                return ThemeManager.getString(R.string.hlck_low_electric_alarm);
            case TYPE_LOCK_ONOFF:
                // The lookup is retried here so that an item parsed while the cache is empty can
                // still use a resolved lock.
                if(mHtlLockSlave==null){
                    refreshHtlLockSlave();
                }

                // value is the high byte, exValue the low byte of the lock id
                int tmp = item.mValue << 8 & 0xFF00;
                // Worked example: mValue 0x12 shifts to 0x1200, which the 0xFF00 mask keeps whole;
                // mExValue 0x34 keeps its low byte, so lockId is 0x1234.
                short lockId = (short) (item.mExValue & 0x00FF | tmp);
                short createId=HtlLockHelper.getHtlLockCreateId(mHtlLockSlave,lockId);
                // With a lock, the creator id is matched against its user list to give a name;
                // without one, the text is derived from the id alone.
                return mHtlLockSlave==null? HtlLockHelper.parseLockTypeID(createId): HtlLockHelper.getNameByCreateId(mHtlLockSlave.getUserManages(),createId);
            case TYPE_DOOR_UNLOCK:
                return ThemeManager.getString(R.string.hlck_not_lock_alarm);
            case TYPE_PWD_ERROR:
                return ThemeManager.getString(R.string.hlck_error_pwd_alarm);
            case TYPE_HIJACK:
                return ThemeManager.getString(R.string.hlck_rob_alarm);
            case TYPE_MECHANICAL:
                return ThemeManager.getString(R.string.hlck_mechanical_lock_alarm);
            case TYPE_FINGER_ERROR:
                return ThemeManager.getString(R.string.hlck_error_finger_alarm);
            case TYPE_CARD_ERROR:
                return ThemeManager.getString(R.string.hlck_error_card_alarm);
            default:
                return super.parseHisItemDesc(item);
        }
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // The description is built first for every type, even for types that are later handed to
        // the base parser, which builds its own row.
        HisRecordLvItemData lvItemData = new HisRecordLvItemData(item.mTimeStamp);
        lvItemData.itemDesc = new SpannableString(parseHisItemDesc(item));

        // Lock-open events get a blue icon, low power gets light red, and the seven alarm types
        // get yellow with a danger label.
        switch (item.mType) {
            case TYPE_LOCK_ONOFF:
                lvItemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                        HisRecordLvItemData.DrawableColor.BLUE);
                lvItemData.itemTypeDesc =ThemeManager.getString(R.string.hsry_desc_on);
                break;
            case TYPE_LOW_POWER:
                lvItemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                        HisRecordLvItemData.DrawableColor.LIGHT_RED);
                lvItemData.itemTypeDesc =ThemeManager.getString(R.string.hsry_desc_power);
                break;
            case TYPE_PWD_ERROR:
            case TYPE_HIJACK:
            case TYPE_MECHANICAL:
            case TYPE_FINGER_ERROR:
            case TYPE_CARD_ERROR:
            case TYPE_FORCE_LOCK:
            case TYPE_DOOR_UNLOCK:
                lvItemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                        HisRecordLvItemData.DrawableColor.YELLOW);
                lvItemData.itemTypeDesc =ThemeManager.getString(R.string.hsry_desc_danger);
                break;
            default:
                return super.parseHisItemLv(item);
        }
        return lvItemData;
    }


    @Override
    public void setHandle(int handle) {
        // The base handle must be set first, because refreshHtlLockSlave reads mHandle to look up
        // the device.
        super.setHandle(handle);
        refreshHtlLockSlave();
    }
}
