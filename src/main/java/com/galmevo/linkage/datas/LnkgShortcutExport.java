/*
 * Carries one snapshot scene for export. The constructor copies the name, bound rule id, validity,
 * last-execute flag and timestamp from a ClibLnkgShortcut. Rule sns, device configs and the last
 * execution time are set afterwards through setters.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShortcut;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItem;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;

/**
 * 快照情景导出模块
 */
public class LnkgShortcutExport {
    /** 该模块绑定的规则id */
    public int bindRuleId;
    /** 情景名称 */
    public String name;
    /** 执行规则sn */
    public ArrayList<Long> ruleSns;
    /** 是否已绑定 */
    public boolean isBound;
    /** 是否为最后执行的情景 */
    public boolean isLastExecute;
    /** 时间戳 */
    public int timestamp;
    /** 设备配置信息 */
    public ArrayList<LnkgCustomRuleDeviceItemExport> devConfigs;
    /** 情景最后的执行时间 */
    private int lastExecTime;

    public LnkgShortcutExport(ClibLnkgShortcut shortcut) {
        ruleSns = new ArrayList<Long>();
        devConfigs = new ArrayList<LnkgCustomRuleDeviceItemExport>();
        // isBound takes the record's valid flag.
        isBound = shortcut.valid;
        name = shortcut.name;
        bindRuleId = shortcut.rule_id;
        isLastExecute = shortcut.isLastExecute;
        timestamp = shortcut.timestamp;
    }

    /**
     * Stays 0 until setLastExecTime is called.
     */
    public int getLastExecTime() {
        return lastExecTime;
    }

    public void setDevConfigs(ArrayList<LnkgCustomRuleDeviceItem> dev,
                              LnkgCustomManifest manifest) {
        // Null or empty input leaves any existing devConfigs untouched; otherwise the list is
        // cleared and refilled by LnkgCustomUtils.
        if (null == manifest || null == dev || dev.isEmpty())
            return;
        devConfigs.clear();
        LnkgCustomUtils.exportSceneDevConfigs(devConfigs, dev, manifest);
    }

    public void setLastExecTime(int lastExecTime) {
        this.lastExecTime = lastExecTime;
    }

    public void setRuleSn(ArrayList<Long> ruleSn) {
        // The given sns are copied into the existing list, so later changes to the argument do not
        // show here; null just clears it.
        ruleSns.clear();
        if (null != ruleSn) {
            ruleSns.addAll(ruleSn);
        }
    }
}
