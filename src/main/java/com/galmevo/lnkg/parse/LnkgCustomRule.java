/*
 * Models a user-defined linkage rule. Its "if" triggers, "then" actions and rule version are
 * mapped to json through fastjson-named accessors, and its enable periods are inherited from
 * LnkgRuleBase. registerRuleGenerator checks incoming json with CustomRuleJsonChecker against the
 * manifest's compatible keys, then builds either a mapped bean or a fallback that keeps the raw
 * json. makeComplete merges manifest data into triggers and device actions, and toJson strips
 * invalid serial numbers before serializing. Enable periods can be backed up, restored or cleared,
 * and getPeriodSchedule rebuilds a local-time week schedule from them on each call.
 */
package com.galmevo.lnkg.parse;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgRuleType;
import com.galmevo.lnkg.exception.LnkgRuleException;
import com.galmevo.lnkg.ui.helper.LnkgPeriodSchedule;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 自定义联动规则数据
 */
public class LnkgCustomRule extends LnkgRuleBase implements LnkgRuleType {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    /* IF 条件 */
    public static final String KEY_IF_CONDITION = "if";
    /* THEN 动作 */
    public static final String KEY_THEN_ACTION = "then";
    /* 规则版本 */
    public static final String KEY_RULE_VERSION = "rule_version";

    /**
     * 规则 json 格式检查
     */
    protected static CustomRuleJsonChecker sJsonChecker = new CustomRuleJsonChecker();

    /**
     * 规则版本
     */
    private int mRuleVersion;

    /**
     * 规则执行周期
     */
    @JSONField(serialize = false)
    private LnkgPeriodSchedule mPeriodSchedule;

    /**
     * 备份的规则执行周期
     */
    @JSONField(serialize = false)
    private ArrayList<LnkgEnablePeriod> mBakEnablePeriods;

    /**
     * IF 触发
     */
    private LnkgRuleIfCondition mIfConditions;
    /**
     * THEN 执行
     */
    @JSONField(serialize = false)
    protected ArrayList<LnkgRuleAction> mThenActions;

    /**
     * No-argument constructor used by buildDefaultRule and by JSONObject.toJavaObject when the
     * json passes the compatibility check.
     */
    public LnkgCustomRule() {
    }

    /**
     * Used when the compatibility check is not PERFECT: the raw json and the result go to the base
     * class instead of being mapped onto fields.
     */
    LnkgCustomRule(JSONObject json, JsonCompatibleChecker.Result checkResult) {
        super(json, checkResult);
    }

    /**
     * 构建一条默认的自定义联动规则
     *
     * @param isLiteRule 为 true 时不添加默认生效周期, 只创建空的执行周期
     */
    public static LnkgCustomRule buildDefaultRule(boolean isLiteRule) {
        LnkgCustomRule rule = new LnkgCustomRule();
        rule.mThenActions = new ArrayList<>();
        rule.setRuleVersion(2);
        rule.setIfConditions(new LnkgRuleIfCondition());
        // A full rule gets one default period covering every day from local minute 0 to 1439. A
        // lite rule gets only an empty schedule, so while it has no V2 period, isTimerRule treats
        // it as a timer rule.
        if (!isLiteRule) {
            rule.addEnablePeriodV2(LnkgEnablePeriod.buildDefaultPeriod());
        } else {
            rule.mPeriodSchedule = new LnkgPeriodSchedule();
        }
        // Same id that registerRuleGenerator registers this class under.
        rule.setModuleId(1879048192);
        return rule;
    }

    /**
     * 是否为定时规则
     *
     * @return 为定时规则返回 true<br/>为联动规则返回 false
     */
    private boolean isTimerRule() {
        List<LnkgRuleTrigDev> triggers = (mIfConditions == null) ? null : mIfConditions.getTriggers();
        // IF 触发全部为定时器时, 为定时规则
        if (!SysUtils.Arrays.isEmpty(triggers)) {
            // A rule is a timer rule only when every trigger is a timer device. With 3 triggers of
            // which 2 are timers, timerCount is 2, not 3, so the check falls through to the period
            // test.
            int timerCount = 0;
            for (LnkgRuleTrigDev dev : triggers) {
                if (LnkgManifestV2.isTimerDev(dev.getDevId())) {
                    timerCount++;
                }
            }
            if (timerCount == triggers.size()) {
                return true;
            }
        }
        /* 没有启用周期时也视为定时规则 */
        if (SysUtils.Arrays.isEmpty(getEnablePeriodV2())) {
            return true;
        }
        // Reached when some trigger is not a timer and V2 periods exist, so this is a linkage
        // rule.
        return false;
    }

    /**
     * 刷新生效周期时间计划
     */
    private void refreshEnablePeriodSchedule() {
        if (mPeriodSchedule == null) {
            mPeriodSchedule = new LnkgPeriodSchedule();
        }
        // Clearing before refilling keeps periods removed since the last call out of the schedule.
        mPeriodSchedule.clearSchedule();

        // V1 periods take priority, and V2 periods are used only when no V1 period exists, so the
        // two formats are not mixed in one schedule.
        List<LnkgEnablePeriod> periods = getEnablePeriodV1();
        // V1 周期为空时, 获取 V2 周期
        if (SysUtils.Arrays.isEmpty(periods)) {
            periods = getEnablePeriodV2();
        }

        for (LnkgEnablePeriod period : periods) {
            int[] timeMinute = period.getLocalPeriod();
            // An entry without both a start and an end minute is skipped rather than failing the
            // whole schedule.
            if (timeMinute == null || timeMinute.length < 2) {
                continue;
            }
            // Week and minutes are passed in local time, converted by LnkgEnablePeriod from the
            // stored UTC values.
            mPeriodSchedule.addWeekPeriod(
                    period.getLocalWeek(),
                    timeMinute[LnkgEnablePeriod.START_MINUTE_INDEX],
                    timeMinute[LnkgEnablePeriod.END_MINUTE_INDEX]);
        }
    }

    /**
     * 注册联动规则生成器
     */
    public static void registerRuleGenerator() {
        addRuleGenerator(1879048192, new RuleGenerator() {
            @Override
            public LnkgCustomRule generateRule(JSONObject originJson) {
                // With no manifest loaded there are no compatible keys to check against, so no
                // rule is built and null is returned.
                LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
                if (manifest == null) {
                    return null;
                }

                // The keys the manifest lists as compatible are passed to the checker as
                // ignoreKeys.
                JsonCompatibleChecker.Result checkResult = sJsonChecker.check(originJson, manifest.getCompatibleKeys());
                if (checkResult != JsonCompatibleChecker.Result.PERFECT) {
                    // Json that does not check PERFECT is kept whole in the base class rather than
                    // mapped onto fields.
                    return new LnkgCustomRule(originJson, checkResult);
                }

                // Fastjson maps the keys onto the JSONField-named setters, so "then" goes through
                // setThenActions(JSONArray).
                LnkgCustomRule rule = JSONObject.toJavaObject(originJson, LnkgCustomRule.class);
                rule.putCheckResult(checkResult);
                return rule;
            }
        });
    }

    /**
     * 添加 THEN 动作
     */
    @JSONField(serialize = false)
    public void addThenAction(@NonNull LnkgRuleAction action) {
        // Created lazily, since a rule parsed with no recognised action holds null here.
        if (mThenActions == null) {
            mThenActions = new ArrayList<>();
        }
        mThenActions.add(action);
    }

    /**
     * 添加 IF 触发设备
     */
    @JSONField(serialize = false)
    public void addTrigDev(@NonNull LnkgRuleTrigDev trigDev) {
        // Created lazily, since the conditions can be null (LnkgLiteAdvRule starts with none).
        if (mIfConditions == null) {
            mIfConditions = new LnkgRuleIfCondition();
        }
        mIfConditions.addTriggers(trigDev);
    }

    /**
     * 备份规则执行周期
     */
    @JSONField(serialize = false)
    public void backupEnablePeriods() {
        // With no periods nothing is copied, and any earlier backup stays as it was.
        if (mEnablePeriods != null) {
            // 备份时进行深度克隆, 保证与原数据独立
            mBakEnablePeriods = new ArrayList<>(mEnablePeriods.size());
            for (LnkgEnablePeriod period : mEnablePeriods) {
                // A serialization copy, so later edits to the live periods leave the backup
                // unchanged.
                mBakEnablePeriods.add(SysUtils.Clone.<LnkgEnablePeriod>serializeDeepCopy(period));
            }
        }
    }

    /**
     * 清除备份的规则执行周期
     */
    @JSONField(serialize = false)
    public void clearBakEnablePeriods() {
        mBakEnablePeriods = null;
    }

    /**
     * 清除规则生效周期
     */
    @JSONField(serialize = false)
    public void clearEnablePeriods() {
        // Clears the backup too, so a later restoreEnablePeriods cannot bring the periods back.
        mBakEnablePeriods = null;
        mEnablePeriods = null;
        mPeriodSchedule = null;
    }

    /**
     * 获取 IF 触发
     */
    @JSONField(name = KEY_IF_CONDITION)
    public LnkgRuleIfCondition getIfConditions() {
        return mIfConditions;
    }

    /**
     * 获取规则执行周期时间计划
     */
    @JSONField(serialize = false)
    @NonNull
    public LnkgPeriodSchedule getPeriodSchedule() {
        // Rebuilt on each call so the schedule reflects the current periods. The same instance is
        // refilled and returned each time.
        refreshEnablePeriodSchedule();
        return mPeriodSchedule;
    }

    @Override
    @JSONField(serialize = false)
    public int getRuleType() {
        // Decided on each call from the current triggers and periods, not stored.
        return (isTimerRule()) ? TYPE_TIMER : TYPE_CUSTOM;
    }

    /**
     * 获取规则版本
     */
    @JSONField(name = KEY_RULE_VERSION)
    public int getRuleVersion() {
        return mRuleVersion;
    }

    /**
     * 获取 THEN 动作
     */
    @JSONField(name = KEY_THEN_ACTION)
    public ArrayList<LnkgRuleAction> getThenActions() {
        return mThenActions;
    }

    @Override
    @JSONField(serialize = false)
    public boolean hasExecDevices() {
        // A null or empty action list means no execution target here, and the base class is not
        // consulted.
        if (SysUtils.Arrays.isEmpty(mThenActions)) {
            return false;
        }

        // 有执行设备 sn, 分组或执行场景时说明有执行设备
        for (LnkgRuleAction action : mThenActions) {
            // For a device action, selected serial numbers count as a target, as does a non-empty
            // group list on a LnkgRuleExecDev. Otherwise the loop moves on without reaching the
            // scene branch.
            if (action instanceof LnkgRuleDev) {
                List<Long> execDevSn = ((LnkgRuleDev) action).getSeltDevSn();
                if (!SysUtils.Arrays.isEmpty(execDevSn)) {
                    return true;
                }

                if (action instanceof LnkgRuleExecDev) {
                    ArrayList<LnkgRuleGroup> mcbGroup = ((LnkgRuleExecDev) action).getMcbGroup();
                    if (!SysUtils.Arrays.isEmpty(mcbGroup)) {
                        return true;
                    }
                }
                continue;
            }

            // A scene action counts only when it names at least one scene. Delay actions never
            // count.
            if (action instanceof LnkgScene) {
                ArrayList<Integer> execScene = ((LnkgScene) action).getExecScenes();
                if (!SysUtils.Arrays.isEmpty(execScene)) {
                    return true;
                }
            }
        }
        // No action had a target, so the base class decides.
        return super.hasExecDevices();
    }

    /**
     * 使规则完整
     */
    public void makeComplete() {
        // 规则完整的前提是具备 manifest 信息
        LnkgManifestV2 manifest = LnkgShareData.sLnkgMemCache.getManifestV2();
        if (manifest == null) {
            throw new LnkgRuleException("rule make complete, no custom manifest yet!");
        }

        // Only triggers and LnkgRuleExecDev actions are merged; delay and scene actions are left
        // unchanged.
        if (mIfConditions != null) {
            List<LnkgRuleTrigDev> triggers = mIfConditions.getTriggers();
            if (!SysUtils.Arrays.isEmpty(triggers)) {
                for (LnkgRuleTrigDev trigDev : triggers) {
                    trigDev.mergManifestInfo(manifest);
                }
            }
        }

        if (!SysUtils.Arrays.isEmpty(mThenActions)) {
            for (LnkgRuleAction action : mThenActions) {
                if (!(action instanceof LnkgRuleExecDev)) {
                    continue;
                }
                ((LnkgRuleExecDev) action).mergManifestInfo(manifest);
            }
        }
    }

    /**
     * 恢复规则执行周期
     */
    @JSONField(serialize = false)
    public void restoreEnablePeriods() {
        if (mBakEnablePeriods != null) {
            mEnablePeriods = mBakEnablePeriods;
            mBakEnablePeriods = null;
        }
    }

    /**
     * 设置 IF 触发
     */
    @JSONField(name = KEY_IF_CONDITION)
    public void setIfConditions(LnkgRuleIfCondition ifConditions) {
        mIfConditions = ifConditions;
    }

    /**
     * 设置规则版本
     */
    @JSONField(name = KEY_RULE_VERSION)
    public void setRuleVersion(int ruleVersion) {
        mRuleVersion = ruleVersion;
    }

    /**
     * 设置 THEN 动作
     */
    @JSONField(name = KEY_THEN_ACTION)
    public void setThenActions(JSONArray actions) {
        // Each element maps to the first matching type in the order "delay", "exec_scenes",
        // "device". An object with both "delay" and "device" becomes a LnkgDelay, and one with
        // none of these keys is dropped.
        mThenActions = new ArrayList<>();
        for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            // 延时
            if (action.containsKey(LnkgDelay.KEY_DELAY)) {
                mThenActions.add(JSONObject.toJavaObject(action, LnkgDelay.class));
                continue;
            }
            // 执行场景
            if (action.containsKey("exec_scenes")) {
                mThenActions.add(JSONObject.toJavaObject(action, LnkgScene.class));
                continue;
            }
            // 执行设备
            if (action.containsKey("device")) {
                mThenActions.add(JSONObject.toJavaObject(action, LnkgRuleExecDev.class));
            }
        }

        // json 存在字段有误时进行容错
        if (mThenActions.size() == 0) {
            mThenActions = null;
        }
    }

    /**
     * 设置 THEN 动作
     */
    @JSONField(serialize = false)
    public void setThenActions(@NonNull List<? extends LnkgRuleAction> actions) {
        // Reuses the existing list instance and replaces its contents with those of actions, in
        // their order.
        if (mThenActions == null) {
            mThenActions = new ArrayList<>();
        }
        mThenActions.clear();
        mThenActions.addAll(actions);
    }

    /*
     * (non-Javadoc)
     * @see com.galmevo.lnkg.parse.LnkgRuleBase#toJson()
     */
    @Override
    @JSONField(serialize = false)
    public String toJson() {
        // 转 json 前删除无效的 sn
        if (mIfConditions != null) {
            // Invalid serial numbers are removed in place, so toJson changes the rule object
            // itself.
            mIfConditions.removeInvalidSn();
        }
        if (!SysUtils.Arrays.isEmpty(mThenActions)) {
            for (LnkgRuleAction action : mThenActions) {
                if (!(action instanceof LnkgRuleExecDev)) {
                    continue;
                }

                ((LnkgRuleExecDev) action).removeInvalidSn();
            }
        }
        return super.toJson();
    }

    protected static class CustomRuleJsonChecker extends JsonCompatibleChecker {
        CustomRuleJsonChecker() {
            // The top-level keys this checker accepts: the module and enable period keys plus the
            // three keys defined in this class.
            Collections.addAll(mKeys,
                    "module_id",
                    "module_name",
                    "enable_period",
                    "enable_period_v2",
                    KEY_RULE_VERSION,
                    KEY_IF_CONDITION,
                    KEY_THEN_ACTION
            );
        }

        @Override
        protected Result check(JSONObject json, Set<String> ignoreKeys) {
            // 检查基本字段完整性
            if (super.check(json, ignoreKeys) != Result.PERFECT) {
                return Result.FAILED;
            }

            // 检查 IF 完整性
            JSONObject jsonIf = json.getJSONObject(KEY_IF_CONDITION);
            // A missing "if" object is allowed; one that is present must pass
            // LnkgRuleIfCondition.checkJson.
            if (jsonIf != null &&
                    LnkgRuleIfCondition.checkJson(jsonIf, ignoreKeys) != Result.PERFECT) {
                return Result.FAILED;
            }

            // 检查 THEN 完整性
            JSONArray jsonThen = json.getJSONArray(KEY_THEN_ACTION);
            if (jsonThen != null) {
                for (int i = 0; i < jsonThen.size(); i++) {
                    JSONObject then = jsonThen.getJSONObject(i);

                    // then 须为延时, 执行场景或执行设备之一
                    if (LnkgDelay.checkJson(then, ignoreKeys) != Result.PERFECT &&
                            LnkgScene.checkJson(then, ignoreKeys) != Result.PERFECT &&
                            LnkgRuleExecDev.checkJson(then, ignoreKeys) != Result.PERFECT) {
                        return Result.FAILED;
                    }
                }
            }
            return Result.PERFECT;
        }
    }
}
