/*
 * Builds a summary of the selected switch-panel devices and turns one packed integer into readable
 * on/off text for them. generatUiData clones each handle's device info and counts panels, fan
 * lamps, smart sockets and LHX devices, and keeps the highest line count. parseUiValue rebuilds
 * that summary, then getMutexDhxDesc picks one of three decoders based on the mix the summary
 * reports. In the packed value, bit i holds the on state of line i, and bit 16+i marks that line
 * as not controllable.
 */
package com.galmevo.switchpanel.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSocketInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 处理单双火线开关灯互斥
 */
public class CircuitCountGenerator implements LnkgUiDataGenerator {

    /**
     * 获取单双火线开关互斥多灯时描述
     */
    private String getDHXDecs(int line, int uiValue) {
        StringBuilder swStr = new StringBuilder(); // 记录关闭的开关
        StringBuilder swnStr = new StringBuilder(); // 记录打开的开关
        int unCtrlCount = 0;
        int swOpen = 0;
        int swClose = 0;
        String descStr;
        // 取出所有开关值
        for (int i = 0; i < line; i++) {
            // Shifting 1<<16 left by i gives bit 16+i. This stays within an int only while i is
            // below 16.
            int key = 0x1 << 16;
            key = key << i; // 判断某个开关是否被标记为不受控(第16+i位)
            if ((key & uiValue) == 0) { // 支持互斥
                int value = 0x1 << i;
                if ((value & uiValue) > 0) {
                    swnStr.append(swOpen > 0 ? "、" : "").append(String.valueOf(i + 1));
                    swOpen++;
                } else {
                    swStr.append(swClose > 0 ? "、" : "").append(String.valueOf(i + 1));
                    swClose++;
                }
            } else {
                unCtrlCount++;
            }
        }
        if (unCtrlCount >= line) { // 都不受控
            descStr = ThemeManager.getString(R.string.swpn_ys_fanlamp_un_ctrl);
        } else if (swOpen >= line) { // 多灯时 全开
            descStr = ThemeManager.getString(R.string.swpn_dhx_all_open);
        } else if (swClose >= line) { // 多灯时 全关闭
            descStr = ThemeManager.getString(R.string.swpn_dhx_all_close);
        } else { // 部分开
            // A trailing space separates the numbers from the open/close word in every language
            // except Chinese.
            if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) { // 中文去掉空格
                swnStr.append(" ");
                swStr.append(" ");
            }
            StringBuilder content = new StringBuilder();
            if (swOpen > 0) {
                content.append(swnStr).append(ThemeManager.getString(R.string.swpn_dhx_open));
            }
            if (swClose > 0) {
                // The space between the parts is added only when an open part came first.
                if (content.length() > 0) {
                    content.append(" ");
                }
                content.append(swStr).append(ThemeManager.getString(R.string.swpn_dhx_close));
            }
            descStr = content.toString();
        }
        return descStr;
    }

    /**
     * 获取风扇普通互斥，某一位开关信息
     */
    private String getFanLampDesc(int value, String constitute) {
        StringBuilder sb = new StringBuilder();
        // 处理灯开关
        if ((value & (1 << 16)) == 0) { // 支持遥控
            // 第0位 0/1 灯关/开
            int state = value & (1 << 0);
            String desc = 1 == state ? ThemeManager.getString(R.string.swpn_ys_fanlamp_lamp_on)
                    : ThemeManager.getString(R.string.swpn_ys_fanlamp_lamp_off);
            sb.append(desc);
        }

        // 处理风扇开关
        if ((value & (1 << 17)) == 0 || (value & (1 << 18)) == 0 || (value & (1 << 19)) == 0) {// 遥控、支持风速

            // The separator is inserted only when the lamp text came first, so it never leads the
            // string.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(constitute);
            }

            // 第1~3位 风扇开关
            int f1 = value & (1 << 1); // 1档
            int f2 = value & (1 << 2); // 2档
            int f3 = value & (1 << 3); // 3档
            String desc;
            // If several speed bits are set, low wins over mid and mid wins over high. Example:
            // bits 1 and 3 both set gives low.
            if (1 == (f1 >> 1)) {
                desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_low);
            } else if (1 == (f2 >> 2)) {
                desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_mid);
            } else if (1 == (f3 >> 3)) {
                desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_high);
            } else {
                desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_wind_off);
            }
            sb.append(desc);
        }

        return sb.toString();
    }

    /**
     * 获取智能插座普通互斥，某一位开关信息
     */
    private String getSwitchDesc(int value) {
        // Bit 16 set means uncontrolled, and then bit 0 is ignored.
        boolean support = (value & (1 << 16)) == 0; // 支持遥控
        String desc;
        if (!support) { // 不支持遥控
            desc = ThemeManager.getString(R.string.swpn_ys_fanlamp_un_ctrl);
        } else {
            // 第0位 0/1 开关关/开
            int state = value & (1 << 0);
            desc = 1 == state ? ThemeManager.getString(R.string.swpn_ys_smart_socket_state_on)
                    : ThemeManager.getString(R.string.swpn_ys_smart_socket_state_off);
        }
        return desc;
    }

    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... args) {
        int maxLine = 0;
        int swCount = 0;
        int fanlampCount = 0; // 风扇灯智能互斥个数
        int switchCount = 0; // 单灯开关智能互斥数量
        int LHXCount = 0; // 零火线设备数量
        for (Long handle : handles) {
            DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(handle);
            // 目前无论几路开关，需要取最大路数来判断
            if (devInfo instanceof SwitchPanelInfo) {
                SwitchPanelInfo info = (SwitchPanelInfo) devInfo;
                swCount++;
                // A panel with a null mSwitchPanel is still counted in swCount but adds nothing to
                // maxLine.
                if (info.mSwitchPanel != null && info.mSwitchPanel.getLineNum() > maxLine) {
                    maxLine = info.mSwitchPanel.getLineNum();
                }
                if (info.isLhxDevice()) {
                    LHXCount++;
                }

                // The else-if counts each device in at most one of the two groups.
                if (info instanceof SwpnYsFanLampInfo) {
                    fanlampCount++;
                } else if (info instanceof SwpnYsSmartSocketInfo) {
                    switchCount++;
                }
            }
        }
        CircuitCount count = new CircuitCount(maxLine, swCount);
        count.fanLampCount(fanlampCount).singleSwitchCount(switchCount).LHXCount(LHXCount);
        // 全是风扇灯时使用互斥样式1
        if (fanlampCount == swCount) {
            count.mutexStyle(1);
        }
        return count;
    }

    public String getMutexDhxDesc(CircuitCount circuitCount, int uiValue) {
        String desc;
        // A null summary or one with no panels yields the all-close text.
        if (circuitCount != null && circuitCount.getSwitchCount() != 0) {
            if (circuitCount.isAllFanLamp()) { // 全是 风扇灯智能互斥
                desc = getFanLampDesc(uiValue, "、");
            } else if (circuitCount.isAllSingleSwitch()) { // 全是单灯开关
                desc = getSwitchDesc(uiValue);
            } else {
                // A mixed set is decoded line by line up to the largest line count, so lines
                // missing on smaller panels still show in the text.
                desc = getDHXDecs(circuitCount.getMaxLine(), uiValue);
            }
        } else {
            desc = ThemeManager.getString(R.string.swpn_dhx_all_close);
        }
        return desc;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle data, int clickId) {
        // Returns false for every click id, whatever the fragment or bundle.
        return false;
    }

    @Override
    public String parseUiValue(List<Long> handles, Integer... uiValue) {
        // The summary is rebuilt from the handles on each call, so the text reflects the device
        // infos current at parse time.
        LnkgUiDataBase dataBase = generatUiData(handles);
        // Only the first value is read. An empty array gives the all-close text.
        if (dataBase instanceof CircuitCount && !SysUtils.Arrays.isEmpty(uiValue)) {
            int circuitValue = uiValue[0];
            return getMutexDhxDesc((CircuitCount) dataBase, circuitValue);
        }
        return ThemeManager.getString(R.string.swpn_dhx_all_close);
    }
}
