/*
 * Holds one serializable scene mode: whether a rule is bound, its name, rule id, position in the
 * source list, last-execute flag, timestamp and rule serial numbers. It is built either from a
 * LnkgShortcutExport or directly as an already bound scene; the other members are plain accessors.
 */
package com.galmevo.deviceslist.shortcut.data;

import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <pre>
 *     数据模块，表示一个场景模式
 * </pre>
 *
 */

public class LnkgSceneMode implements Serializable {
    // 是否绑定规则
    public boolean isBound;
    // 名称
    public String name;
    // 绑定的规则id
    public int bindRuleId;
    // 在原始列表中的对应索引
    public int rawIndex;
    // 是否最后一次执行
    public boolean isLastExecute;
    // 时间戳
    public int timestamp;
    // 对应的规则sn
    public ArrayList<Long> ruleSns = new ArrayList<>();

    /**
     * Copies each field from the shortcut; ruleSns becomes a new list, so later changes to this
     * mode's list do not alter the shortcut's list, and it gets elements only when the source list
     * is not empty.
     */
    public LnkgSceneMode(int rawIndex, LnkgShortcutExport shortcut) {
        this.rawIndex = rawIndex;
        this.isBound = shortcut.isBound;
        this.name = shortcut.name;
        this.bindRuleId = shortcut.bindRuleId;
        this.isLastExecute = shortcut.isLastExecute;
        this.timestamp = shortcut.timestamp;
        this.ruleSns = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(shortcut.ruleSns)) {
            this.ruleSns.addAll(shortcut.ruleSns);
        }
    }

    /**
     * Always marks the scene as bound; isLastExecute stays false and ruleSns keeps its empty
     * initial list.
     */
    public LnkgSceneMode(String name, int ruleId, int index, int timestamp) {
        this.name = name;
        this.bindRuleId = ruleId;
        this.rawIndex = index;
        this.timestamp = timestamp;

        isBound = true;
    }

    public int getBindRuleId() {
        return bindRuleId;
    }

    public String getName() {
        return name;
    }

    public int getRawIndex() {
        return rawIndex;
    }

    public ArrayList<Long> getRuleSns() {
        return ruleSns;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public boolean isBound() {
        return isBound;
    }

    public boolean isLastExecute() {
        return isLastExecute;
    }

    public void setBindRuleId(int bindRuleId) {
        this.bindRuleId = bindRuleId;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public void setLastExecute(boolean lastExecute) {
        isLastExecute = lastExecute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRawIndex(int rawIndex) {
        this.rawIndex = rawIndex;
    }

    /**
     * Stores the given list itself, so the caller's later edits show up here, and a null argument
     * replaces the list.
     */
    public void setRuleSns(ArrayList<Long> ruleSns) {
        this.ruleSns = ruleSns;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
