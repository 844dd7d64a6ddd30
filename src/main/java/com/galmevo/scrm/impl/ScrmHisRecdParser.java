/*
 * Turns the history records of a ScrmSlave device into the description text, background colors and
 * list rows that the history screens show. Only four record types are handled here: checkHisItem
 * drops every other type, and getBgColor and parseHisItemLv pass other types to the base class.
 * setHandle must run before parseHisItemLv, because that method names keys through the device
 * cached in mSlave. Battery records branch on mValue, where 1 and 0 each get their own color and
 * wording.
 */
package com.galmevo.scrm.impl;

import android.text.SpannableString;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class ScrmHisRecdParser extends CommMcbHisRecdParser {

    /* 执行 */
    private static final int TYPE_EXE = 0;
    /* 编辑按键 */
    private static final int TYPE_EDIT = 4;
    /* 重命名自己 */
    private static final int TYPE_RENAME = 5;
    /* 电池容量 */
    private static final int TYPE_BATTERY = 3;

    /**
     * Device for mHandle, looked up in setHandle and null until then; parseHisItemLv passes it to
     * getRealOrDefaultKeyName when naming keys.
     */
    private ScrmSlave mSlave;

    @Override
    public void setHandle(int handle) {
        super.setHandle(handle);
        // The lookup runs after the base call and uses mHandle; the cast throws ClassCastException
        // if the device under that handle is not a ScrmSlave.
        mSlave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Only the four type codes declared above go on to the base check; any other type,
        // including a new code not yet listed in these switches, yields null.
        switch (item.mType) {
            case TYPE_EXE:
            case TYPE_BATTERY:
            case TYPE_EDIT:
            case TYPE_RENAME:
                return super.checkHisItem(item);
            default:
                return null;
        }
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        int colorId = 0;
        // Each known type maps to its own color resource, and unknown types fall back to the base
        // class.
        switch (item.mType) {
            case TYPE_EXE:
                colorId = R.color.scrm_his_exe_color;
                return ThemeManager.getColor(colorId);
            case TYPE_EDIT:
                colorId = R.color.scrm_his_edit_color;
                return ThemeManager.getColor(colorId);
            case TYPE_RENAME:
                colorId = R.color.scrm_his_rename_color;
                return ThemeManager.getColor(colorId);
            case TYPE_BATTERY:
                // 低电量
                if (1 == item.mValue) {
                    colorId = R.color.scrm_his_low_battery_color;
                    return ThemeManager.getColor(colorId);
                }
                // 正常电量
                else if (0 == item.mValue) {
                    colorId = R.color.scrm_his_normal_battery_color;
                    return ThemeManager.getColor(colorId);
                }
                // 其他状态
                else {
                    // Battery values other than 0 and 1 use the edit color.
                    return ThemeManager.getColor(R.color.scrm_his_edit_color);
                }
            default:
                return super.getBgColor(item);
        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Chinese text joins the description to the key name with no separator, while other
        // languages put one space between them, giving for example "<desc> <name>".
        String prefix = "";

        // 汉语
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            prefix = "";
        }
        // 其他非汉语
        else {
            prefix = " ";
        }

        StringBuilder builder = new StringBuilder();
        switch (item.mType) {
            case TYPE_EXE:
                // mValue is narrowed to a byte before naming, which keeps only its low 8 bits, so
                // 257 names key 1; this method uses only the default key name and never reads
                // mSlave.
                builder.append(ThemeManager.getString(R.string.scrm_his_exe_desc))
                        .append(prefix)
                        .append(ScrmSlave.getDefaultKeyName((byte) item.mValue));
                break;
            case TYPE_EDIT:
                builder.append(ThemeManager.getString(R.string.scrm_his_edit_desc))
                        .append(prefix)
                        .append(ScrmSlave.getDefaultKeyName((byte) item.mValue));
                break;
            case TYPE_RENAME:
                builder.append(ThemeManager.getString(R.string.scrm_his_rename_desc))
                        .append(prefix)
                        .append(ScrmSlave.getDefaultKeyName((byte) item.mValue));
                break;
            case TYPE_BATTERY:
                // 低电量
                if (1 == item.mValue) {
                    builder.append(ThemeManager.getString(R.string.scrm_his_low_battery_desc));
                }
                // 正常电量
                else if (0 == item.mValue) {
                    builder.append(ThemeManager.getString(R.string.scrm_his_normal_battery_desc));
                }
                break;
            // Unknown types also return an empty string here rather than going to the base class.
            default:
                break;
        }
        return builder.toString();
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // Uses the same language-dependent separator as parseHisItemDesc.
        String prefix = "";

        // 汉语
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            prefix = "";
        }
        // 其他非汉语
        else {
            prefix = " ";
        }

        StringBuilder builder;
        HisRecordLvItemData recordLvItemData = null;
        int colorId = 0;
        // Each case builds a row stamped with the record's time and sets its title and
        // description. It also picks a color resource, which is resolved once after the switch.
        switch (item.mType) {
            case TYPE_EXE:
                recordLvItemData = new HisRecordLvItemData(item.mTimeStamp);
                recordLvItemData.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_exe_title);
                builder = new StringBuilder();
                builder.append(ThemeManager.getString(R.string.scrm_his_exe_desc))
                        .append(prefix)
                        .append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                recordLvItemData.itemDesc = new SpannableString(builder.toString());

                colorId = R.color.scrm_his_exe_color;
                break;
            case TYPE_EDIT:
                recordLvItemData = new HisRecordLvItemData(item.mTimeStamp);
                recordLvItemData.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_edit_title);
                builder = new StringBuilder();
                builder.append(ThemeManager.getString(R.string.scrm_his_edit_desc))
                        .append(prefix)
                        .append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                recordLvItemData.itemDesc = new SpannableString(builder.toString());

                colorId = R.color.scrm_his_edit_color;
                break;
            case TYPE_RENAME:
                recordLvItemData = new HisRecordLvItemData(item.mTimeStamp);
                recordLvItemData.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_rename_title);
                builder = new StringBuilder();
                builder.append(ThemeManager.getString(R.string.scrm_his_rename_desc))
                        .append(prefix)
                        .append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                recordLvItemData.itemDesc = new SpannableString(builder.toString());

                colorId = R.color.scrm_his_rename_color;
                break;
            case TYPE_BATTERY:
                // 低电量
                if (1 == item.mValue) {
                    recordLvItemData = new HisRecordLvItemData(item.mTimeStamp);
                    recordLvItemData.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_low_battery_title);
                    recordLvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.scrm_his_low_battery_desc));

                    colorId = R.color.scrm_his_low_battery_color;
                }
                // 正常电量
                else if (0 == item.mValue) {
                    recordLvItemData = new HisRecordLvItemData(item.mTimeStamp);
                    recordLvItemData.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_normal_battery_title);
                    recordLvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.scrm_his_normal_battery_desc));

                    colorId = R.color.scrm_his_normal_battery_color;
                }
                // 其他状态按编辑按键显示
                else {
                    recordLvItemData = new HisRecordLvItemData(item.mTimeStamp);
                    recordLvItemData.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_edit_title);
                    builder = new StringBuilder();
                    builder.append(ThemeManager.getString(R.string.scrm_his_edit_desc))
                            .append(prefix)
                            .append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                    recordLvItemData.itemDesc = new SpannableString(builder.toString());

                    colorId = R.color.scrm_his_edit_color;
                }
                break;
            default:
                // Unknown types return the base row directly and skip the color step below.
                return super.parseHisItemLv(item);
        }
        // Every case that reaches this line has created recordLvItemData and set colorId, so the
        // initial 0 is never resolved.
        recordLvItemData.itemTypeColor = ThemeManager.getColor(colorId);
        return recordLvItemData;
    }

}
