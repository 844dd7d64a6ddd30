/*
 * Adapts the shared history parser to a lock slave. checkHisItem keeps types 4, 2 and 3 and
 * returns null for every other type. getBgColor, parseHisItemDesc and parseHisItemLv switch on the
 * same type codes and defer to the parent for anything they don't handle. parseHisItemLv builds
 * items for types 4 and 2 from the color and description overrides in this class. The lock object
 * is looked up by handle in setHandle and again before each type-4 description, so user names come
 * from the device currently registered under the handle.
 */
package com.galmevo.hmlock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;

/**
 * @Description: 门锁历史记录解析器
 */
public class HmLockHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Stays null until a lookup finds a McbHmLockSlave; a failed lookup keeps whatever reference
     * was there before.
     */
    private McbHmLockSlave mMcbHmLockSlave;

    private void refreshLockSlave() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) baseDev;
        }
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem originItem) {
        // Cases 4 and 2 fall through without returning, so all three types share the parent's
        // check; every other type yields null.
        switch (originItem.mType) {
            case 4:
                // 开锁
            case 2:
                // 强行开锁
            case 3:
                // 低电
                return super.checkHisItem(originItem);
            default:
                return null;
        }
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case 4:
                // 开锁
                return ThemeManager.getColor(R.color.hmck_his_lock_onoff);
            case 2:
                // 强行开锁
                return ThemeManager.getColor(R.color.hmck_his_lock_force);
            // Type 3 (low power) has no color of its own here and uses the parent's.
            default:
                return super.getBgColor(item);
        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case 4:
                // The lookup is repeated on each call so the name reflects the device now under
                // mHandle; if it fails, the older or null reference is passed on.
                refreshLockSlave();
                // The byte cast keeps only the low 8 bits of mValue as the user key.
                return McbHmLockSlave.parseUserName(mMcbHmLockSlave, (byte) item.mValue);
            case 2:
                // 强行开锁
                return ThemeManager.getString(R.string.hmck_his_force_lock);
            case 3:
                // 低电
                return ThemeManager.getString(R.string.hsry_comm_low_power);
            default:
                return super.parseHisItemDesc(item);
        }
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData itemData;
        switch (item.mType) {
            case 4:
                // 开锁
            case 2:
                // 强行开锁
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                // Color and description go through the overrides above. An unlock item shows the
                // user name with the hsry_desc_on label, and a forced open shows its fixed text
                // with hsry_desc_pry.
                itemData.itemTypeColor = getBgColor(item);
                itemData.itemDesc = new SpannableString(parseHisItemDesc(item));
                itemData.itemTypeDesc = ThemeManager.getString(
                        item.mType == 2
                                ? R.string.hsry_desc_pry : R.string.hsry_desc_on);
                break;
            default:
                // Type 3 and any other type get the parent's list item.
                itemData = super.parseHisItemLv(item);
        }
        return itemData;
    }

    @Override
    public void setHandle(int handle) {
        // The lookup runs after the parent call and reads mHandle.
        super.setHandle(handle);
        refreshLockSlave();
    }
}
