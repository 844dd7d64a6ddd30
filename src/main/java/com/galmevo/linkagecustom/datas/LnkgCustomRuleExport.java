/*
 * Converts a stored custom linkage rule into an editable export form, and back into JSON. The
 * converting constructor copies the base fields and builds enable_period_v2 from the stored
 * periods plus every global config item that carries periods. It then sorts that list and marks it
 * into an LnkgPeriodSchedule minute bitmap. A conversion failure does not abort construction; it
 * only lowers the ability that getAbility reports. While editing, callers test, mark and clear
 * periods through the bitmap, and can snapshot the period list to restore or release later.
 * ruleJsonString builds a fresh LnkgCustomRule from the current lists.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgManifest;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleBase;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LnkgCustomRuleExport extends LnkgRuleBase {
    private static final long serialVersionUID = 222222222222222222l;
    public Long ruleUid = 0l;
    /**
     * Default module id; setAsSceneRule lowers it by one.
     */
    public int module_id = 0x70000000;
    public int rule_version = 2;
    public String module_name = "";

    public ArrayList<LnkgCustomGlobalRuleConfigItemExport> global_config;
    public ArrayList<LnkgCustomEnablePeriodExport> enable_period_v2;

    public LnkgCustomIfConditionExport if_condition;
    public ArrayList<LnkgCustomRuleDeviceItemExport> then_condition;

    /**
     * Reported by getAbility. It starts as ALL, takes the stored rule's value on load, and is
     * replaced by a delete-only ability when conversion throws.
     */
    private LnkgModuleExport.ABILITY editable = LnkgModuleExport.ABILITY.ALL;
    /**
     * Minute bitmap built from enable_period_v2 by createEnablePeriodSchedule; later edits to the
     * list reach it only when that method runs again.
     */
    private LnkgPeriodSchedule enable_period_schedule;
    /**
     * Deep-cloned snapshot made by backUpEnablePeriodV2; null while no snapshot is held.
     */
    private ArrayList<LnkgCustomEnablePeriodExport> enable_period_back;


    public LnkgCustomRuleExport() {
        global_config = new ArrayList<>();
        if_condition = new LnkgCustomIfConditionExport();
        then_condition = new ArrayList<>();
        // A new rule starts with one default enable period and a bitmap already built from it, so
        // conflict checks work before anything is loaded.
        initDefaultGlobalConfig();
    }

    public LnkgCustomRuleExport(LnkgCustomRule inner, LnkgCustomManifest manifest) throws LnkgCustomInValidParamException {
        if (inner == null || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomRuleExport fail,"
                    +"inner = "+inner+",manifest = "+manifest);
        }

        // Runs outside the try block, so the base fields are set even when conversion fails later.
        setBaseRuleInfo(inner);

        try {
            module_id = inner.module_id;
            rule_version = inner.rule_version;
            module_name = inner.module_name;

            // Always created here, even when the source has no periods, so the addAll and the sort
            // below never see null.
            enable_period_v2 = new ArrayList<>();
            if (!LnkgCustomUtils.isEmpty(inner.enable_period_v2)) {
                for (LnkgCustomEnablePeriod period : inner.enable_period_v2) {
                    enable_period_v2.add(new LnkgCustomEnablePeriodExport(period));
                }
            }

            editable = inner.getEditable();
            if (!LnkgCustomUtils.isEmpty(inner.global_config)) {
                // Only created when the source has config items, so global_config stays null
                // otherwise.
                global_config = new ArrayList<>();
                for (LnkgCustomGlobalRuleConfigItem configItem : inner.global_config) {
                    LnkgCustomGlobalRuleConfigItemExport configItemExport = new LnkgCustomGlobalRuleConfigItemExport(
                            configItem,
                            manifest
                    );
                    // An item that yields periods is folded into enable_period_v2 and is not kept
                    // as global config; only period-free items stay in global_config.
                    List<LnkgCustomEnablePeriodExport> allPeriods = LnkgCustomUtils.transferEnablePeriod(configItemExport);
                    if (LnkgCustomUtils.isEmpty(allPeriods)) {
                        global_config.add(configItemExport);
                    } else {
                        enable_period_v2.addAll(allPeriods);
                    }
                }
            }
            // Uses the natural order of LnkgCustomEnablePeriodExport, so the first entry below is
            // the first in that order.
            Collections.sort(enable_period_v2);
            if (enable_period_v2.size() > 1) {
                // Flags each period whose week mask, shifted left one bit, equals the first
                // period's mask. For example, a first week of 0x04 flags a period with week 0x02,
                // because 0x02 << 1 == 0x04.
                int week = enable_period_v2.get(0).week;
                for (LnkgCustomEnablePeriodExport period : enable_period_v2) {
                    if (week == (period.week << 1)) {
                        period.nextDay = true;
                    }
                }
            }

            // Built after sorting, from the complete list, so the bitmap holds both the stored
            // periods and those taken from global config.
            createEnablePeriodSchedule();

            if (inner.if_condition != null) {
                if_condition = new LnkgCustomIfConditionExport(inner.if_condition, manifest);
            }

            if (inner.then_condition != null && !inner.then_condition.isEmpty()) {
                then_condition = new ArrayList<>();
                for (LnkgCustomRuleDeviceItem item : inner.then_condition) {
                    then_condition.add(new LnkgCustomRuleDeviceItemExport(item, manifest));
                }
            }
        } catch (LnkgUpdateExcption e) {
            e.printStackTrace();
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        } catch (LnkgEditException e) {
            e.printStackTrace();
            editable = LnkgModuleExport.ABILITY.DELETE_ONLY;
        } catch (Exception e) {
            e.printStackTrace();
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        }
    }

    private void initDefaultGlobalConfig() {
        enable_period_v2 = new ArrayList<>();
        LnkgCustomEnablePeriodExport defPeriod = new LnkgCustomEnablePeriodExport();
        defPeriod.initDefaultEnablePeriod();
        enable_period_v2.add(defPeriod);
        createEnablePeriodSchedule();
    }

    private void setBaseRuleInfo(LnkgRuleBase base) {
        this.ruleId = base.ruleId;
        this.enable = base.enable;
        this.state = base.state;
        this.last_exec_time = base.last_exec_time;
        this.json = base.json;
    }

    public LnkgModuleExport.ABILITY getAbility() {
        return editable;
    }

    /**
     * Returns 1 when the trigger list is non-empty and every trigger is a "link_server" device.
     * Otherwise it returns 1 with no enable periods and 2 with some. Example: with two triggers of
     * which one is link_server, the count is 1 of 2, so the period list decides.
     */
    public int getCustomType() {
        if (if_condition != null && !LnkgCustomUtils.isEmpty(if_condition.triggers)) {
            int linkTypeCount = 0;
            for (LnkgCustomRuleDeviceItemExport tem : if_condition.triggers) {
                if (tem != null && tem.device != null && "link_server".equals(tem.device.device)) {
                    linkTypeCount++;
                }
            }
            if (linkTypeCount == if_condition.triggers.size()) {
                return 1;
            }
        }

        return LnkgCustomUtils.isEmpty(enable_period_v2)
                ? 1
                : 2;
    }

    /**
     * Does nothing without a non-empty snapshot. Otherwise the list takes the snapshot's cloned
     * entries, the bitmap is rebuilt to match, and the snapshot is dropped, so a second call is a
     * no-op.
     */
    public void restoreEnablePeriodV2() {
        if (!LnkgCustomUtils.isEmpty(enable_period_back)) {
            enable_period_v2 = new ArrayList<>(enable_period_back.size());
            enable_period_v2.addAll(enable_period_back);
            createEnablePeriodSchedule();
            enable_period_back = null;
        }
    }

    /**
     * Empties the existing list in place, so a null global_config stays null.
     */
    public void clearDefaultGlobalConfig() {
        if (!LnkgCustomUtils.isEmpty(global_config)) {
            global_config.clear();
        }
    }

    /**
     * Needs a non-null enable_period_v2. Each entry is deep-cloned, so edits made after this call
     * do not change what restoreEnablePeriodV2 brings back.
     */
    public void backUpEnablePeriodV2() {
        enable_period_back = new ArrayList<>(enable_period_v2.size());
        for (LnkgCustomEnablePeriodExport period : enable_period_v2) {
            enable_period_back.add(period.deepCloneToNewObject());
        }
    }

    /**
     * Clears only the bitmap. enable_period_v2 is left as it is, so the two disagree until
     * createEnablePeriodSchedule runs again.
     */
    public void clearEnablePeriodSchedule() {
        if (enable_period_schedule != null) {
            enable_period_schedule.clearAll();
        }
    }

    /**
     * Counts the triggers for which containSn(sn) holds; null triggers are skipped, and an absent
     * or empty trigger list gives 0.
     */
    public int getIfConfigNum(long sn) {
        int ret = 0;
        if (if_condition != null && !LnkgCustomUtils.isEmpty(if_condition.triggers)) {
            for (LnkgCustomRuleDeviceItemExport item : if_condition.triggers) {
                if (item != null && item.containSn(sn)) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true at the first action with item type 2, or with type 3 and at least one scene id
     * that SceneUtils reports as existing. An empty action list gives false.
     */
    public boolean hasRealExecuteConfig() {
        if (!LnkgCustomUtils.isEmpty(then_condition)) {
            for (LnkgCustomRuleDeviceItemExport item : then_condition) {
                if (item.getItemType() == 2) {
                    return true;
                } else if (item.getItemType() == 3 &&
                        !LnkgCustomUtils.isEmpty(item.exec_scenes)) {
                    for(Integer ruleId : item.exec_scenes) {
                        if (SceneUtils.existSceneByRuleId(ruleId)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the bitmap first if it is absent. A null period, or one without a time range, counts
     * as no conflict. The test runs against every minute already marked, so a period already in
     * the bitmap reports a conflict with itself.
     */
    public boolean checkEnablePeriodConflict(LnkgCustomEnablePeriodExport period) {
        if (enable_period_schedule == null) {
            createEnablePeriodSchedule();
        }

        return (period != null && period.period != null) ?
                enable_period_schedule.checkPeriodConflict(
                        period.week,
                        period.period.getFirstValue(),
                        period.period.getSecondValue()) :
                false;
    }

    /**
     * Marks the bitmap only and leaves enable_period_v2 unchanged. Unlike
     * checkEnablePeriodConflict it does not create a missing bitmap. It returns true whenever it
     * calls addWeekPeriod, whatever that call returns.
     */
    public boolean addEnablePeriodSchedule(LnkgCustomEnablePeriodExport period) {
        if (enable_period_schedule == null
                || period == null || period.period == null) {
            return false;
        }

        enable_period_schedule.addWeekPeriod(
                period.week,
                period.period.getFirstValue(),
                period.period.getSecondValue());
        return true;
    }

    /**
     * Clears the period's minutes from the bitmap without touching enable_period_v2; minutes
     * shared with another marked period are cleared as well.
     */
    public boolean removeEnablePeriodSchedule(LnkgCustomEnablePeriodExport period) {
        if (enable_period_schedule == null
                || period == null || period.period == null) {
            return false;
        }

        enable_period_schedule.delWeekPeriod(
                period.week,
                period.period.getFirstValue(),
                period.period.getSecondValue());
        return true;
    }

    /**
     * Discards the snapshot, so a later restoreEnablePeriodV2 does nothing.
     */
    public void releaseEnablePeriodV2() {
        enable_period_back = null;
    }

    /**
     * Reuses the existing bitmap, clears it, and marks each period in list order. It needs a
     * non-null list whose entries all have a period. The result of addWeekPeriod is not checked,
     * so a period that overlaps an earlier one keeps only the rows it marked before the clash.
     */
    public boolean createEnablePeriodSchedule() {
        if (enable_period_schedule == null) {
            enable_period_schedule = new LnkgPeriodSchedule();
        }

        enable_period_schedule.clearAll();

        for (LnkgCustomEnablePeriodExport period : enable_period_v2) {
            enable_period_schedule.addWeekPeriod(
                    period.week,
                    period.period.getFirstValue(),
                    period.period.getSecondValue());
        }

        return true;
    }

    /**
     * Delegates serialisation to a freshly built LnkgCustomRule. rule_version is always written as
     * 2, base fields such as ruleId are not copied, and empty lists are not assigned.
     * Period-bearing config items were moved into enable_period_v2 on load, so they come out in
     * that form.
     */
    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {

        LnkgCustomRule exportRule = new LnkgCustomRule();
        exportRule.module_id = module_id;
        exportRule.module_name = module_name;
        exportRule.rule_version = 2;

        if (!LnkgCustomUtils.isEmpty(global_config)) {
            exportRule.global_config = new ArrayList<>(global_config.size());
            for (LnkgCustomGlobalRuleConfigItemExport export : global_config) {
                exportRule.global_config.add(new LnkgCustomGlobalRuleConfigItem(export));
            }
        }

        exportRule.if_condition = new LnkgCustomIfCondition(if_condition);

        if (!LnkgCustomUtils.isEmpty(enable_period_v2)) {
            exportRule.enable_period_v2 = new ArrayList<>(enable_period_v2.size());

            for (LnkgCustomEnablePeriodExport temp : enable_period_v2) {
                exportRule.enable_period_v2.add(new LnkgCustomEnablePeriod(temp));
            }
        }

        if (!LnkgCustomUtils.isEmpty(then_condition)) {
            exportRule.then_condition = new ArrayList<>(then_condition.size());

            for (LnkgCustomRuleDeviceItemExport temp : then_condition) {
                exportRule.then_condition.add(new LnkgCustomRuleDeviceItem(temp));
            }
        }

        return exportRule.ruleJsonString(manifest);
    }

    public void setAsSceneRule() {
        // 0x70000000 - 1 is 0x6FFFFFFF, one below the default module id.
        module_id = 0x70000000 - 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomRuleExport that = (LnkgCustomRuleExport) o;

        if (module_id != that.module_id) return false;
        if (rule_version != that.rule_version) return false;
        if (module_name != null ? !module_name.equals(that.module_name) : that.module_name != null)
            return false;
        if (global_config != null ? !global_config.equals(that.global_config) : that.global_config != null)
            return false;
        if (if_condition != null ? !if_condition.equals(that.if_condition) : that.if_condition != null)
            return false;
        return then_condition != null ? then_condition.equals(that.then_condition) : that.then_condition == null;

    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + module_id;
        result = 31 * result + rule_version;
        result = 31 * result + (module_name != null ? module_name.hashCode() : 0);
        result = 31 * result + (global_config != null ? global_config.hashCode() : 0);
        result = 31 * result + (if_condition != null ? if_condition.hashCode() : 0);
        result = 31 * result + (then_condition != null ? then_condition.hashCode() : 0);
        return result;
    }
}
