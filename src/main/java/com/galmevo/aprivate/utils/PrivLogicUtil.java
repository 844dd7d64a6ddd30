/*
 * Helpers for this module's settings lists and setting dialogs. It builds check rows and next rows
 * with fixed styling. It turns the devices listed by the API factory into a comma-separated string
 * of hex type codes. It also shows a single-choice dialog that changes the LA server domain held
 * by the shared data manager. Instances carry no state, and newInstance only wraps the private
 * constructor.
 */
package com.galmevo.aprivate.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class PrivLogicUtil {

    public static PrivLogicUtil newInstance() {
        return new PrivLogicUtil();
    }

    private PrivLogicUtil() {
    }

    /**
     * 构建一个checkData项
     * @param title         标题
     * @param isChecked     是否选中
     * @param checkListener 选中回调
     * @return 配置的checkData
     */
    public SimpleCheckData buildCheckItem(String title, boolean isChecked, View.OnClickListener checkListener) {
        // Check rows always get a white background, and the listener is stored on the row as
        // given.
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = title;
        checkData.checked = isChecked;
        checkData.checkListener = checkListener;
        checkData.bgColor = Color.WHITE;
        return checkData;
    }

    /**
     * 构建一个next数据项
     * @param title 标题
     * @return 配置的nextData
     */
    public SimpleNextData buildNextItem(String title, IItemClickListener<SimpleNextData> mItemClickListener) {
        SimpleNextData nextData = new SimpleNextData();
        nextData.title = title;
        // The arrow tint is fixed, and the click listener is attached to the row itself.
        nextData.arrowColorRid = R.color.comm_gray;
        nextData.mItemClickListener = mItemClickListener;
        return nextData;
    }

    /**
     * 获取所有devType
     * @return 12_5,13_2,13_3
     */
    public String getAllDevTypes() {
        // Each device becomes subType_extType in hex, plus _extraType when that is non-zero, and
        // entries are joined by commas. For example, subType 0x12, extType 5 and extraType 0 give
        // "12_5".
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();

        StringBuilder sBuilder = new StringBuilder();
        String tmpStr;
        for (BaseDev dev : devs) {
            tmpStr = "";
            tmpStr += Integer.toHexString(dev.getSubType());
            tmpStr += "_";
            tmpStr += Integer.toHexString(dev.getExtType());
            int extraType = dev.getExtraType();
            if (extraType != 0) {
                tmpStr += "_";
                tmpStr += Integer.toHexString(extraType);
            }
            tmpStr += ",";
            sBuilder.append(tmpStr);
        }

        // 不为空，去掉最后一个逗号
        if (sBuilder.length() > 0) {
            // Drops the trailing comma. With no devices the result is an empty string.
            sBuilder.setLength(sBuilder.length() - 1);
        }

        return sBuilder.toString();
    }

    /**
     * 弹出la-dns设置列表
     *
     * @param context 使用的Context
     */
    public void showLaServerDonameSetting(Context context) {
        // 配置值数组
        final String[] donames = ThemeManager.getStringArray(R.array.priv_server_doname);
        // 列表显示名字
        String[] names = ThemeManager.getStringArray(R.array.priv_server_name);

        // donames and names are parallel arrays: the dialog shows names, and the chosen index
        // selects the value to apply from donames.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
        dialog.setTitle(R.string.priv_setting_la_dns);
        // 获取当前值并设置默认选中
        String cur = PrivShareData.sDataManager.getLaServerDoName();
        // -1 leaves no item checked when the stored value is empty or not found in donames.
        int curIndex = -1;
        if (SysUtils.Text.isNotEmpty(cur)) {
            for (int i = 0; i < donames.length; i++) {
                if (donames[i].equals(cur)) {
                    curIndex = i;
                    break;
                }
            }
        }
        dialog.setSingleChoiceItems(names, curIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A return of 0 counts as success, and any other code shows the generic
                    // failure text.
                    int err = PrivShareData.sDataManager.resetLaServerDoname(donames[which]);
                    String text;
                    if (err == 0) {
                        text = ThemeManager.getString(R.string.bsvw_comm_apply_success_tips);
                    } else {
                        text = ThemeManager.getString(R.string.bsvw_comm_fail);
                    }
                    AlertToast.showAlert(text);
                } catch (Exception e) {
                    // Any exception is only logged, and the dialog is dismissed either way.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
}
