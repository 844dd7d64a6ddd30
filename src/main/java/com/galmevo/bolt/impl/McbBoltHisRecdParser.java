/*
 * Turns smart-lock history records into list rows, description text and background colours. It
 * handles door (type 0), battery (type 3) and lock (type 4) records itself and passes type 1
 * records and unmatched cases to CommMcbHisRecdParser. checkHisItem keeps only types 0, 1, 3 and 4
 * by sending them to the superclass, and returns null for every other type. In each record mValue
 * gives the open or close state, while mExType and mExValue add detail: for type 3 a number
 * formatted into the battery message, and for type 4 the source of the action. A remote-controller
 * source is turned into a name through the device found by mHandle.
 */
package com.galmevo.bolt.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @描述: Mico 智能锁的历史记录解析器
 */
public class McbBoltHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Extended-type codes are read per record type, so the battery codes and the lock-source codes
     * can reuse the values 1 and 2: 1 is low battery in a type 3 record but an app action in a
     * type 4 record.
     */
    private final static byte EX_TYPE_POWER_LOW = 1; // 电量低
    private final static byte EX_TYPE_POWER_EMPTY = 2; // 电量不足
    private final static byte EX_TYPE_LOCK_APP = 1; // app 开关锁
    private final static byte EX_TYPE_LOCK_REMOTER = 2; // 遥控器开关锁
    private final static byte EX_TYPE_LOCK_MANUAL = 3; // 人工开关锁
    private final static byte EX_TYPE_LOCK_WIFI = 4; // wifi 开关锁
    private final static byte EX_TYPE_LOCK_SYSTEM = 5; // 系统开关锁

    /**
     * Cases 0, 1, 3 and 4 fall through to one branch that defers to the superclass; any other type
     * yields null.
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            // 门开关
            case 0:
            case 1:
                // 电量
            case 3:
                // 开关锁
            case 4:
                return super.checkHisItem(item);
        }
        return null;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem hisItem) {
        // Yellow is the fallback, so a door record whose mValue is neither 0 nor 1 keeps it,
        // because the inner break skips the colour lookup.
        int bgColor = ThemeManager.getColor(R.color.bolt_his_yellow);
        int resId;
        switch (hisItem.mType) {
            case 0:
                if(hisItem.mValue == 1) {
                    resId = R.color.bolt_his_light_red;
                } else if (hisItem.mValue == 0){
                    resId = R.color.bolt_his_light_blue;
                } else {
                    break;
                }
                bgColor = ThemeManager.getColor(resId);
                break;
            // For lock records mValue 1 gives deep red and any other value gives yellow.
            case 4:
                // 开锁
                if (hisItem.mValue == 1) {
                    resId = R.color.bolt_his_deep_red;
                } else {
                    resId = R.color.bolt_his_yellow;
                }
                bgColor = ThemeManager.getColor(resId);
                break;
            // Battery records are rose red whatever their value.
            case 3:
                resId = R.color.bolt_his_rose_red;
                bgColor = ThemeManager.getColor(resId);
                break;
            default:
                bgColor = super.getBgColor(hisItem);
                break;
        }
        return bgColor;
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Starts empty, so a door or lock record whose mValue is neither 0 nor 1 returns an empty
        // string.
        String desc = "";
        int resId;
        switch (item.mType) {
            case 0:
                if(item.mValue == 1) {
                    resId = R.string.bolt_door_open;
                } else if (item.mValue == 0) {
                    resId = R.string.bolt_door_close;
                } else {
                    break;
                }
                desc = ThemeManager.getString(resId);
                break;
            case 4:
                StringBuilder builder = new StringBuilder();

                // 开锁
                if(item.mValue == 1) {
                    resId = R.string.bolt_lock_on;
                    builder.append(ThemeManager.getString(resId));

                // 关锁
                } else if (item.mValue == 0) {
                    resId = R.string.bolt_lock_off;
                    builder.append(ThemeManager.getString(resId));
                }
                desc = builder.toString();
                break;
            default:
                desc = super.parseHisItemDesc(item);
                break;
        }
        return desc;

    }

    /**
     * Each handled case sets the type label and icon on itemData and builds desc, which is
     * attached once after the switch; unhandled types return null.
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData itemData;
        SpannableString desc;
        switch (item.mType) {
            // 门开关
            case 0:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                if (item.mValue == 1) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId
                            (HisRecordLvItemData.DrawableColor.LIGHT_RED);
                    desc = new SpannableString(ThemeManager.getString(R.string.bolt_open_door));
                } else if (item.mValue == 0) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId
                            (HisRecordLvItemData.DrawableColor.BLUE);
                    desc = new SpannableString(ThemeManager.getString(R.string.bolt_close_door));
                } else {
                    // An unknown door value returns a row that has only its timestamp set, with no
                    // label, icon or description.
                    return itemData;
                }
                break;
            case 1:
                return super.parseHisItemLv(item);
            // 电量类型
            case 3:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                // Only ex types 1 and 2 are formatted here with mExValue; any other battery ex
                // type goes to the superclass.
                if (item.mExType == EX_TYPE_POWER_LOW) {
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId
                            (HisRecordLvItemData.DrawableColor.ORANGE);
                    desc = new SpannableString(SysUtils.Text.format(ThemeManager.getString(
                            R.string.bolt_low_battery), item.mExValue));
                } else if (item.mExType == EX_TYPE_POWER_EMPTY) {
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId
                            (HisRecordLvItemData.DrawableColor.BROWN);
                    desc = new SpannableString(SysUtils.Text.format(ThemeManager.getString(
                            R.string.bolt_lower_battery), item.mExValue));
                } else {
                    return super.parseHisItemLv(item);
                }
                break;
            // 开关锁事件
            case 4:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                StringBuilder builder = new StringBuilder();
                String str;
                // The source text comes first and the action text is appended. For example,
                // mExType 2, mExValue 3 and mValue 1 give the name of controller 3 followed by the
                // open-lock string. An unknown ex type leaves no source text, and an mValue other
                // than 0 or 1 leaves the label and icon unset but still attaches the source text.
                if (item.mExType == EX_TYPE_LOCK_APP) {
                    str = ThemeManager.getString(R.string.bolt_hisrecd_app);
                    builder.append(str);

                } else if (item.mExType == EX_TYPE_LOCK_REMOTER) {
                    str = getControllerName(item.mExValue);
                    builder.append(str);

                } else if (item.mExType == EX_TYPE_LOCK_MANUAL) {
                    str = ThemeManager.getString(R.string.bolt_hisrecd_manual);
                    builder.append(str);

                } else if (item.mExType == EX_TYPE_LOCK_SYSTEM) {
                    str = ThemeManager.getString(R.string.bolt_hisrecd_system);
                    builder.append(str);
                } else if (item.mExType == EX_TYPE_LOCK_WIFI) {
                    str = ThemeManager.getString(R.string.bolt_hisrecd_wifi);
                    builder.append(str);
                }

                // 开锁
                if (item.mValue == 1) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId
                            (HisRecordLvItemData.DrawableColor.RED);
                    builder.append(ThemeManager.getString(R.string.bolt_open_lock));

                // 关锁
                } else if (item.mValue == 0) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId
                            (HisRecordLvItemData.DrawableColor.VIOLET);
                    builder.append(ThemeManager.getString(R.string.bolt_close_lock));
                }
                desc = new SpannableString(builder);
                break;
            default:
                return null;
        }

        itemData.itemDesc = desc;
        return itemData;
    }

    /**
     * 根据遥控器的 id, 获取遥控器的名称
     *
     * @param id 遥控器的 id
     * @return 遥控器的名称
     */
    private String getControllerName(int id) {
        // Scans the current device's controllers for a matching id; if several share the id, the
        // last one wins, because the loop does not stop at a match. With mHandle 0, a device of
        // another type, no controllers, no match or an empty name, the fallback is the
        // remote-controller string followed by the id, e.g. id 3 gives that string plus "3".
        String remoterName = null;

        if (mHandle != 0) {
            BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
            if (dev instanceof McbBoltSlave) {
                McbBoltSlave boltSlave = (McbBoltSlave) dev;

                ClibBoltController[] controllers = boltSlave.getControllers();
                if (!SysUtils.Arrays.isEmpty(controllers)) {
                    for (ClibBoltController controller : controllers) {
                        if (controller == null) {
                            continue;
                        }

                        if (controller.getId() == id) {
                            remoterName = controller.getShowName();
                        }
                    }
                }
            }
        }

        // 未获取到名称, 使用默认名称
        if (SysUtils.Text.isEmpty(remoterName)) {
            remoterName = ThemeManager.getString(R.string.bolt_remote_controller) + id;
        }

        return remoterName;
    }
}
