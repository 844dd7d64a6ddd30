/*
 * Turns scene-panel history records into text and list rows. Only three record types pass
 * checkHisItem: execute (0), edit (4) and rename (5), and each has its own colour, title and
 * description string. Plain descriptions use the static default key name, while list rows pass the
 * slave found in setHandle to the key-name lookup, so setHandle should run before parseHisItemLv.
 * In every text a space separates the action from the key name unless the current language is
 * Chinese.
 */
package com.galmevo.scpn.impl;

import android.text.SpannableString;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class ScpnCpHisRecdParser extends CommMcbHisRecdParser {
    /**
     * 执行联动的类型
     */
    private final static int TYPE_EXE = 0;
    /**
     * 编辑联动的类型
     */
    private final static int TYPE_EDIT = 4;
    /**
     * 重命名类型
     */
    private final static int TYPE_RENAME = 5;

    /**
     * Set in setHandle from the device found for the given handle; null until then.
     */
    private ScpnCpSlave mSlave;

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Records of any other type return null here and never reach the base check.
        if (item.mType == TYPE_EXE
                || item.mType == TYPE_EDIT
                || item.mType == TYPE_RENAME) {
            return super.checkHisItem(item);
        }
        return null;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        // 填充颜色
        int colorId = R.color.scpn_cp_his_exe_color;
        switch (item.mType) {
            case TYPE_EXE :
                colorId = R.color.scpn_cp_his_exe_color;
                break;

            case TYPE_EDIT :
                colorId = R.color.scpn_cp_his_edit_color;
                break;

            case TYPE_RENAME :
                colorId = R.color.scpn_cp_his_rename_color;
                break;

            default:
                break;
        }
        
        return ThemeManager.getColor(colorId);
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Chinese joins the words directly; other languages put one space between them.
        String space = "";
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            space = " ";
        }
        StringBuilder descBld = new StringBuilder();
        switch (item.mType) {
            case TYPE_EXE :
                descBld.append(ThemeManager.getString(R.string.scpn_cp_his_exe_desc));
                descBld.append(space);
                // The value is cast to byte, so only its low 8 bits pick the key; for example a
                // value of 258 becomes key 2.
                descBld.append(ScpnCpSlave.getDefaultKeyName((byte) item.mValue));
                break;

            case TYPE_EDIT:
                descBld.append(ThemeManager.getString(R.string.scpn_cp_his_edit_desc));
                descBld.append(space);
                descBld.append(ScpnCpSlave.getDefaultKeyName((byte) item.mValue));
                break;

            case TYPE_RENAME:
                descBld.append(ThemeManager.getString(R.string.scpn_cp_his_rename_desc));
                descBld.append(space);
                descBld.append(ScpnCpSlave.getDefaultKeyName((byte) item.mValue));
                break;

            // Unknown types leave the builder empty, so the result is an empty string.
            default:
                break;
        }
        
        return descBld.toString();
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        String space = "";
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            space = " ";
        }
        HisRecordLvItemData itemData;
        StringBuilder descBld = new StringBuilder();
        int colorId = R.color.scpn_cp_his_exe_color;
        // Each handled type builds a row stamped with the record's time and gets its colour after
        // the switch; other types go to the base parser and skip that colouring.
        switch (item.mType) {
            case TYPE_EXE :
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.scpn_cp_his_exe_title);
                descBld.append(ThemeManager.getString(R.string.scpn_cp_his_exe_desc));
                descBld.append(space);
                // Unlike parseHisItemDesc, this passes mSlave to the key-name lookup.
                descBld.append(ScpnCpSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                itemData.itemDesc = new SpannableString(descBld.toString());
                colorId = R.color.scpn_cp_his_exe_color;
                break;
            case TYPE_EDIT :
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.scpn_cp_his_edit_title);
                descBld.append(ThemeManager.getString(R.string.scpn_cp_his_edit_desc));
                descBld.append(space);
                descBld.append(ScpnCpSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                itemData.itemDesc = new SpannableString(descBld.toString());
                colorId = R.color.scpn_cp_his_edit_color;
                break;
            case TYPE_RENAME :
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.scpn_cp_his_rename_title);
                descBld.append(ThemeManager.getString(R.string.scpn_cp_his_rename_desc));
                descBld.append(space);
                descBld.append(ScpnCpSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                itemData.itemDesc = new SpannableString(descBld.toString());
                colorId = R.color.scpn_cp_his_rename_color;
                break;

            default:
                return super.parseHisItemLv(item);
        }
        // 填充颜色
        itemData.itemTypeColor = ThemeManager.getColor(colorId);
        return itemData;
    }

    @Override
    public void setHandle(int handle) {
        // Runs after the base call and casts the device found for mHandle to ScpnCpSlave.
        super.setHandle(handle);
        mSlave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
    }
}
