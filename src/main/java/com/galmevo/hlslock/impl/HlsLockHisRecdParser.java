/*
 * Formats lock history records for the history list. setHandle binds the lock device so that
 * normal unlock records can show a user name. checkHisItem passes only normal and invalid unlock
 * records on to the base class check and drops every other type. parseHisItemDesc and
 * parseHisItemLv build the text, time, icon and colour of a list row, returning null for other
 * types.
 */
package com.galmevo.hlslock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 多智锁的历史记录消息格式化器。
 * <p>
 *
 * @see CommMcbHisRecdParser
 */
public class HlsLockHisRecdParser extends CommMcbHisRecdParser {

    /** 历史记录: 普通开锁 */
    public static final int TYPE_HIS_NORMAL_USER = 0xA1;
    /** 历史记录: 非正常开锁 */
    public static final int TYPE_HIS_INVALID_USER = 0xA2;

    /** 多智锁从设备 */
    private HlsLockSlave mHlsLockSlave;

    @Override
    public void setHandle(int handle) {
        // The device is looked up by mHandle after the base call; a device of another type leaves
        // mHlsLockSlave unchanged.
        super.setHandle(handle);
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof HlsLockSlave) {
            mHlsLockSlave = (HlsLockSlave) dev;
        }
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem hisItem) {
        // Every type other than 0xA1 and 0xA2 returns null, which removes the record; those two
        // reach the base class check.
        switch (hisItem.mType) {
            case TYPE_HIS_NORMAL_USER:
            case TYPE_HIS_INVALID_USER: {
                return super.checkHisItem(hisItem);
            }

            default: {
                break;
            }
        }

        return null;
    }

    /**
     * 解析开锁历史记录项的描述。
     * @return 返回开锁记录的描述。
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem hisItem) {
        String desc = null;
        switch (hisItem.mType) {
            case TYPE_HIS_NORMAL_USER: {
                if (mHlsLockSlave != null) {
                    // 先尝试解析指定 userid 对应的用户名称。
                    ClibHlsLockUser lockUser = mHlsLockSlave.findLockUser((short) hisItem.mValue);
                    if (lockUser != null) {
                        desc = lockUser.getIdName(mHlsLockSlave.getSn());
                    }
                }

                // With no bound device, no matching user or an empty name, the id itself is shown
                // through the hlsl_user_id_format text, formatted with the pattern "000".
                if (SysUtils.Text.isEmpty(desc)) {
                    // userid 对应的名字为空, 则直接显示 userid 作为描述。
                    desc = ThemeManager.getString(R.string.hlsl_user_id_format,
                            SysUtils.Format.formatFloat("000", hisItem.mValue));
                }
                break;
            }

            case TYPE_HIS_INVALID_USER: {
                desc = ThemeManager.getString(R.string.hlsl_invalid_user);
                break;
            }

            default: {
                break;
            }
        }

        return desc;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem hisItem) {
        // 数据构造器。
        HisRecordLvItemData itemData = new HisRecordLvItemData(hisItem.mTimeStamp);

        // The time column shows only the hour and minute of mTimeStamp.
        itemData.itemTimeStamp = new SpannableString(
                SysUtils.Time.getFormatTime("HH:mm", hisItem.mTimeStamp));
        itemData.itemDesc = new SpannableString(parseHisItemDesc(hisItem));

        // 操作类型: 开。
        String typeDesc = ThemeManager.getString(R.string.hsry_desc_on);
        // Every lock record carries the same "on" operation text.
        itemData.itemTypeDesc = typeDesc;

        // The icon follows mExType, the key type used; an unknown key type gives resource 0.
        itemData.iconRid = getHisTypeIcon(hisItem);

        // 格式化历史记录颜色。
        int typeColor;
        switch (hisItem.mType) {
            case TYPE_HIS_INVALID_USER: {
                typeColor = R.color.hlsl_his_invalid_user;
                break;
            }

            case TYPE_HIS_NORMAL_USER: {
                typeColor = R.color.hlsl_his_normal_user;
                break;
            }

            default: {
                // A type other than the two unlock kinds returns null, discarding the row built
                // above.
                return null;
            }
        }
        itemData.itemTypeColor = ThemeManager.getColor(typeColor);

        return itemData;
    }

    private int getHisTypeIcon(ClibMcbHisRecdItem hisItem) {
        switch (hisItem.mExType) {
            case ClibHlsLockKey.LOCK_TYPE_CARD: {
                return R.drawable.hlsl_type_card;
            }

            case ClibHlsLockKey.LOCK_TYPE_FINGERPRINT: {
                return R.drawable.hlsl_type_fingerprint;
            }

            case ClibHlsLockKey.LOCK_TYPE_PASSWORD: {
                return R.drawable.hlsl_type_password;
            }

            default: {
                return 0;
            }
        }
    }
}
