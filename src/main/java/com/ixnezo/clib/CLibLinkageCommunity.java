/*
 * Holds one community's linkage data as delivered by the native library and turns it into cached
 * rule, module and export objects. updateData works in a fixed order: module templates are
 * refreshed or queried first, then each rule_array entry is resolved through LinkageCache under
 * home_id and last_rule_time, and last a rule-log history helper is set up for the current
 * community. The two timestamps act as cache versions, so lookups and removals must pass the same
 * timestamp that was used when storing. The generate methods wrap the raw arrays into export
 * objects, and shortcut exports are filled from matching cached rules.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgDicExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgModule;
import com.galmevo.linkage.datas.LnkgRule;
import com.galmevo.linkage.datas.LnkgRuleBase;
import com.galmevo.linkage.datas.LnkgRuleExec;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.datas.LnkgShortcutRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;

import java.util.ArrayList;
import java.util.List;

/*
	for linkage community information
 */

public class CLibLinkageCommunity {
    /**
     * Raw rules from the native library; each entry's rule_id is the key used for cache lookups
     * and removals.
     */
    public CLibLinkageRule []rule_array; ///< for rule array
    public CLibLinkageCommunityMember[] share_desc_array; ///< for share_desc array
    public ClibLnkgLabel[] lables;  ///<for lables
    public ClibLnkgHomeHis[]home_his;
    public ClibLnkgDict[] dict;
    public ClibLnkgShortcut[] la_sc_key;

    public int[] wifi_dev_handles; ///< for wifi_devs's handles array
    public long[] wifi_dev_sns; ///< for wifi_devs's sns array
    public int[] wifi_dev_sub_types; ///< for wifi_devs's sub type array
    public int[] wifi_dev_ext_types; ///< for wifi_devs's exttype array
    public String[] url_array; ///< for module url array

    public byte home_passwd[];
    public String share;
    public String home_name;

    /**
     * Gates every server query in updateLnkgModules and updateLnkgRules; when false only cached
     * data is used.
     */
    public boolean online;
    public boolean is_def_home; ///for default home

    public int handle; ///< for main handle
    public int home_id; ///< for community id
    /**
     * Passed with every cached rule lookup and removal, and compared with a previous snapshot's
     * value to decide whether stale cache entries are dropped.
     */
    public int last_rule_time; ///<for linkage rule's timestamp
    /**
     * Passed with each url to LinkageCache.getModule; a change from the previous snapshot's value
     * triggers a server query instead of cache reads.
     */
    public int last_template_time; ///< for module's timestamp
    public boolean need_appproval; ///< for join community need approval from admin

    /**
     *  update linkage modules, rules and rule records
     *
     */
    public void updateData(CLibLinkageCommunity oldCommunity) {
        updateLnkgModules(oldCommunity); ///< 更新联动模板数据，需要在更新规则之前
        updateLnkgRules(oldCommunity);
        // Runs last and only does anything for the community that LinkageManager reports as
        // current.
        updateLnkgRecords();
    }

    /**
     * 更新联动rules数据
     */
    public void updateLnkgRules(CLibLinkageCommunity oldCommunity) {
        if (rule_array != null) {
            // 直接缓存中刷新一遍规则
            for (CLibLinkageRule cLibLinkageRule : rule_array) {
                // Each rule is fetched through the cache under the current timestamp so
                // updateBaseInfo can copy the fresh native fields onto it; a null result leaves
                // nothing to update.
                LnkgRuleBase rule = LinkageCache.getInstance(CLibApplication.getAppContext())
                        .getRule(home_id, cLibLinkageRule, last_rule_time);
                if (rule != null) {
                    rule.updateBaseInfo(cLibLinkageRule);
                }
            }

            // 如果之前更新规则时间戳不一样，删除所有之前时间戳的缓存规则
            if (oldCommunity != null && last_rule_time != oldCommunity.last_rule_time
                    && oldCommunity.rule_array != null) {
                // The entries were stored under the old timestamp, so they are removed with
                // oldCommunity.last_rule_time, while home_id comes from this community.
                for (CLibLinkageRule cLibLinkageRule : oldCommunity.rule_array) {
                    LinkageCache.getInstance(CLibApplication.getAppContext())
                            .removeRule(home_id, cLibLinkageRule.rule_id, oldCommunity.last_rule_time);
                }
            }
        }

        // 在线且规则时间戳有效时，向服务器查询规则
        if (online && last_rule_time > 0) {
            // A timestamp of 0 or less means no rules are queried, even when online.
            LinkageManager.getInstance().queryLnkgRule(handle, home_id);
        }
    }

    /*
     更新数据
        */
    private void updateLnkgModules(CLibLinkageCommunity oldCommunity) {
        // When offline nothing is fetched, and cached modules stay as they are.
        if (!online) {
            return;
        }
        // With old time 100 and new 120 the whole module list is requested from the server; with
        // equal times, or no previous snapshot, each url is read from the cache instead.
        if (oldCommunity != null && last_template_time != oldCommunity.last_template_time) {
            CLib.ClLkCommunityModulesQuery(handle, home_id); ///<去服务器查询数据
        }else if (url_array != null){
            for (String url : url_array) {
                if(!TextUtils.isEmpty(url)) {
                    // The returned module is discarded here, so the call is made only for the
                    // loading that LinkageCache does on lookup.
                    LinkageCache.getInstance(CLibApplication.getAppContext()).getModule(url, last_template_time);
                }
            }
        }
    }

    private void updateLnkgRecords() {
        // The helper is created once per home, only while this is the current community and no
        // helper is registered for home_id, so repeated updates do not replace an existing
        // history.
        if(LinkageManager.getInstance().getCurrentCommunityId() == home_id
                && LinkageManager.getInstance().getRuleLogHelper(home_id) == null){
            // 初始化联动scene历史记录辅助类
            // 在初始化时同步去同步历史记录摘要
            CommLocHisHelper<LnkgRuleLogItem> ruleLogHelper = new CommLocHisHelper<>(
                    CLibApplication.getAppContext(), home_id, LnkgRuleLogItem.class);
            ruleLogHelper.setSaveLeftItem(true);
            // The maximum term comes from the app-wide Config, not from this community.
            ruleLogHelper.setMaxTerm(Config.getInstance().getHisStoreTerm());
            ruleLogHelper.setSaveCheckByTerm(true);
            ruleLogHelper.setCheckHistoryAll(true);
            // The helper is registered before the digest query is sent, so LinkageManager already
            // holds it for home_id when the query runs.
            LinkageManager.getInstance().putRuleLogHelper(home_id, ruleLogHelper);
            LinkageManager.getInstance().queryRuleLogDigest();
        }
    }

    public int[] getWifiDevExtType() {
        return wifi_dev_ext_types;
    }

    public int[] getWifiDevHandles() {
        return wifi_dev_handles;
    }

    public long[] getWifiDevSns() {
        return wifi_dev_sns;
    }

    public int[] getWifiDevSubTypes(){
        return wifi_dev_sub_types;
    }

    /**
     * A linear scan of wifi_dev_handles; a null array gives false.
     */
    public boolean hasWifiDev(int handle) {
        if (wifi_dev_handles != null) {
            for (int i : wifi_dev_handles) {
                if (i == handle) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the first member whose user_id matches, or null when nothing matches or
     * share_desc_array is null.
     */
    public CLibLinkageCommunityMember getMember(int usrid){
        if(share_desc_array!=null){
            for (CLibLinkageCommunityMember m : share_desc_array) {
                if(m.user_id==usrid) return m;
            }
        }
        return null;
    }

    /**
     * True as soon as any label lists the serial; null lables gives false.
     */
    public boolean isLabelContainSn(long SN) {
        if (lables != null) {
            for (ClibLnkgLabel label : lables) {
                if (label.containSn(SN)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private CLibLinkageRule findRule(int rule_id) {
        if (rule_array != null) {
            for (CLibLinkageRule rule : rule_array) {
                if (rule.rule_id == rule_id) {
                    return rule;
                }
            }
            return null;
        }
        return null;
    }

    public int getModuleTimestamp() {
        return last_template_time;
    }

    public int getRuleTimestamp() {
        return last_rule_time;
    }

    /** 从缓存获取联动模板 */
    public ArrayList<LnkgModule> getModules() {
        // The list is empty, never null, when there are no urls or the manifest is not ready.
        // Modules missing from the cache are skipped, so the list can be shorter than url_array.
        ArrayList<LnkgModule> moduleList = new ArrayList<>();
        if (url_array != null && LinkageManager.getInstance().isManifestReady()) {
            for (String url : url_array) {
                LnkgModule module = LinkageCache.getInstance(CLibApplication.getAppContext())
                        .getModule(url, last_template_time);
                if (module != null) {
                    moduleList.add(module);
                }
            }
        }

        return moduleList;
    }

    /** 获取规则列表 */
    public ArrayList<LnkgRuleBase> getRules() {
        // Rules the cache cannot produce are left out, so the result can be shorter than
        // rule_array; a null rule_array gives an empty list.
        ArrayList<LnkgRuleBase> ruleList = new ArrayList<>();
        if (rule_array != null) {
            for (CLibLinkageRule cLibLinkageRule : rule_array) {
                LnkgRuleBase rule = LinkageCache.getInstance(CLibApplication.getAppContext())
                        .getRule(home_id, cLibLinkageRule, last_rule_time);
                if (rule != null) {
                    ruleList.add(rule);
                }
            }
        }

        return ruleList;
    }

    /**
     * 获取指定的联动规则（根据id）
     */
    public LnkgRuleBase getRule(int ruleId) {
        // Only the first raw rule with the id is resolved; null when no id matches or the cache
        // has no entry for it.
        if (rule_array != null) {
            for (CLibLinkageRule cLibLinkageRule : rule_array) {
                if (cLibLinkageRule.rule_id == ruleId) {
                    return LinkageCache.getInstance(CLibApplication.getAppContext())
                            .getRule(home_id, cLibLinkageRule, last_rule_time);
                }
            }
        }

        return null;
    }

    // 查询场景面板按键对应的联动
    public LnkgRuleExec getScenePanelRule(long devSn, long moduleSn, int keyIndex) {
        // Every raw rule is resolved from the cache, but only LnkgRuleExec instances are tested;
        // the first whose panel key matches devSn, moduleSn and keyIndex is returned.
        if (rule_array != null) {
            for (CLibLinkageRule cLibLinkageRule : rule_array) {
                LnkgRuleBase rule = LinkageCache.getInstance(CLibApplication.getAppContext())
                        .getRule(home_id, cLibLinkageRule, last_rule_time);
                if (rule instanceof LnkgRuleExec) {
                    LnkgRuleExec ruleExec = (LnkgRuleExec) rule;
                    if (ruleExec.isHmPanelKeyRule(devSn, moduleSn, keyIndex)) {
                        return ruleExec;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 移除此前社区所有的联动规则
     */
    public void removeLnkgRules() {
        // Removal uses this community's own last_rule_time, so it must be called on the snapshot
        // whose timestamp matches the cached entries.
        if (rule_array != null) {
            for (CLibLinkageRule cLibLinkageRule : rule_array) {
                LinkageCache.getInstance(CLibApplication.getAppContext())
                        .removeRule(home_id, cLibLinkageRule.rule_id, last_rule_time);
            }
        }
    }

    /**
     * 将 clib 中的联动规则转换为 export 数据
     */
    public LnkgRuleExport generateRuleExport(int ruleId) {
        LnkgRuleExport ruleExport = null;
        if (rule_array != null) {
            for (CLibLinkageRule rule : rule_array) {
                if (rule.rule_id == ruleId) {
                    // Parses the raw rule JSON directly and does not use LinkageCache. Any failure
                    // in parsing or construction is logged and yields null, and the loop stops at
                    // the first matching id either way.
                    try {
                        final JSONObject json = JSONObject.parseObject(rule.rule);
                        LnkgRule lnkgRule = new LnkgRule(json);
                        lnkgRule.setClibRuleInfo(rule);
                        ruleExport = new LnkgRuleExport(lnkgRule);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.CLibService.e("generateRuleExport error, rule id = " +
                                ruleId + "  exception = " + e);
                    }
                    break;
                }
            }
        }

        return ruleExport;
    }

    /**
     * 将 clib 中的联动面板信息转换为 export 数据
     */
    public LnkgShortcutExport generateShortcutExport(int shortcutId) {
        // shortcutId is used as a position in la_sc_key, not matched against an id; a value equal
        // to or past the length gives null.
        if (la_sc_key != null && la_sc_key.length > shortcutId) {
            return new LnkgShortcutExport(la_sc_key[shortcutId]);
        }

        return null;
    }

    /**
     * 面板数做export，并填充面板对应规则执行的时间，标记最近执行的面板
     */
    public List<LnkgShortcutExport> generateShortcutExport() {
        List<LnkgShortcutExport> shortcutExportLis = new ArrayList<>();
        if (la_sc_key != null) {
            for (int i = 0; i < la_sc_key.length; i++) {
                ClibLnkgShortcut shortcut = la_sc_key[i];
                // One export per la_sc_key entry in array order, so list index i matches
                // la_sc_key[i].
                shortcutExportLis.add(new LnkgShortcutExport(shortcut));
            }

            try {
                LnkgCustomManifest manifest = LinkageManager.getInstance().getCustomManifest();
                // Each cached LnkgShortcutRuleExport fills every export whose bindRuleId equals
                // its ruleId with exec time, device serials and device configs. Any exception is
                // logged, and exports not yet filled keep their plain values.
                for (LnkgRuleBase rule : getRules()) {
                    if (rule instanceof LnkgShortcutRuleExport) {
                        LnkgShortcutRuleExport shortcutRuleExport = (LnkgShortcutRuleExport) rule;
                        for (LnkgShortcutExport shortcutExport : shortcutExportLis) {
                            if (shortcutExport.bindRuleId == shortcutRuleExport.ruleId) {
                                shortcutExport.setLastExecTime(shortcutRuleExport.last_exec_time);
                                shortcutExport.setRuleSn(shortcutRuleExport.includeDevSns);
                                shortcutExport.setDevConfigs(shortcutRuleExport.includeDevConfigs, manifest);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.CLib.e("xxxddd inner rule to export exception, e = " + e.getMessage());
            }

            // 针对执行时间做查询
            int maxTime = 0;
            int maxTimePlugIndex =-1;
            for (int i = 0; i < shortcutExportLis.size(); i++) {

                LnkgShortcutExport shortcut = shortcutExportLis.get(i);
                if(shortcut !=null ) {
                    // Strict greater-than keeps the earliest index on ties, and because maxTime
                    // starts at 0 an export with time 0 is never picked. Example: times 0, 50, 50
                    // mark index 1.
                    if (shortcut.getLastExecTime() > maxTime) {
                        maxTime = shortcut.getLastExecTime();
                        maxTimePlugIndex = i;
                    }
                }
            }

            // -1 means no export had a positive exec time, so none is marked as last executed.
            if(maxTimePlugIndex >= 0 && maxTimePlugIndex < shortcutExportLis.size()) {
                LnkgShortcutExport shortcut = shortcutExportLis.get(maxTimePlugIndex);
                shortcut.isLastExecute = true;
            }
        }

        return shortcutExportLis;
    }

    /**
     * 将 clib 中的联动字典信息转换为 export 数据
     */
    public ArrayList<LnkgDicExport> generateDictsExport() {
        ArrayList<LnkgDicExport> dicExports = new ArrayList<>();
        // A null dict gives an empty list, with one export per entry otherwise.
        if (dict != null) {
            for (ClibLnkgDict clibLnkgDict : dict) {
                LnkgDicExport lnkgDicExport = new LnkgDicExport(clibLnkgDict);
                dicExports.add(lnkgDicExport);
            }
        }

        return dicExports;
    }

    /**
     * 将 clib 中的联动标签信息转换为 export 数据
     */
    public ArrayList<LnkgLabelExport> generateLabelExport() {
        ArrayList<LnkgLabelExport> labelExports = new ArrayList<>();
        // A null lables gives an empty list; labels keep array order.
        if (lables != null) {
            for (ClibLnkgLabel lnkgLabel : lables) {
                LnkgLabelExport lnkgLabelExport = new LnkgLabelExport(lnkgLabel);
                labelExports.add(lnkgLabelExport);
            }
        }

        return labelExports;
    }
}
