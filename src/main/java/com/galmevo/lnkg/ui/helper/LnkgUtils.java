/*
 * Static helpers for linkage rules. They regroup switch-panel serial numbers in a rule's actions
 * by line count, decide whether a rule device still has usable devices, and drop scene actions
 * whose scenes are all gone. They also show the edit-tip dialog and the delay wheel dialog.
 * Regrouping goes from doSlfCompatTrans(rule) to each execution device: every slave is looked up
 * through getSwitchPanleCount, bucketed by divideSlfDevSn, and the result is written back to the
 * device. The create and edit delay dialogs both delegate to showLnkgDelayDialog, which hands the
 * chosen delay back in seconds as the clicked view's tag. No state is kept between calls.
 */
package com.galmevo.lnkg.ui.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.parse.LnkgSlfMcbSn;
import com.galmevo.lnkg.ui.data.CmtyLnkgItemChildData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LnkgUtils {

    /** 默认分行数. */
    private static final int SLF_LINE_DEFAULT = 4;
    /** 分行数为2. */
    private static final int SLF_LINE_2 = 2;
    /** 分行数为1. */
    private static final int SLF_LINE_1 = 1;

    /**
     * 对执行结果里面的空开设备做分行兼容处理.
     *
     * @param rule 待处理确认的规则.
     */
    public static void doSlfCompatTrans(@NonNull LnkgCustomRule rule) {
        // The list is raw and its elements are cast to LnkgRuleAction, so it must hold only
        // actions. Only LnkgRuleExecDev entries are rewritten; all other actions are left
        // untouched.
        List acList = rule.getThenActions();
        if (SysUtils.Arrays.isEmpty(acList)) {
            return;
        }

        for (LnkgRuleAction ac : (List<LnkgRuleAction>) acList) {
            if (ac instanceof LnkgRuleExecDev) {
                LnkgRuleExecDev ruleExecDev = (LnkgRuleExecDev) ac;
                doSlfCompatTrans(ruleExecDev);
            }
        }
    }

    /**
     * 将执行设备里面的局号按分行数重新分组.
     * @param dev 待处理确认的设备.
     */
    private static void doSlfCompatTrans(@NonNull LnkgRuleExecDev dev) {
        // 非空开设备, 不作处理.
        if (!dev.isSlfDevice()) {
            // A non-switch device keeps its serial list and max line count unchanged.
            return;
        }

        // 空开下有局号, 进一步分类处理.
        ArrayList<Object> devSn = dev.getSn();
        if (SysUtils.Arrays.isEmpty(devSn)) {
            return;
        }

        // Entries that are not LnkgMcbSn are copied first, in their original order. The LnkgMcbSn
        // entries are not copied; they are rebuilt from their qualifying slaves, so a master with
        // no qualifying slave disappears.
        ArrayList<Object> newDevSn = new ArrayList<>();
        // key: 分行数; value: 该分行数下的所有局号.
        SparseArray<List<LnkgMcbSn>> arrays = new SparseArray<>();

        // 最大分行数.
        int maxLineCount = 0;

        for (Object sn : devSn) {
            if (!(sn instanceof LnkgMcbSn)) {
                newDevSn.add(sn);
                continue;
            }

            LnkgMcbSn lnkgMcbSn = (LnkgMcbSn)sn;

            // Each slave is queried on its own; a slave with no circuit data or a zero switch
            // count is dropped.
            for (long slaveSn : lnkgMcbSn.getSlaves()) {
                // 取出开关面板的开关数, 以开关数判断是否有效.
                CircuitCount circuitCount = getSwitchPanleCount(slaveSn);
                if (circuitCount != null && circuitCount.getSwitchCount() > 0) {
                    int lineCount = circuitCount.getMaxLine();
                    // A missing or non-positive max line falls back to 4, and this fallback also
                    // counts toward maxLineCount.
                    if (lineCount <= 0) {
                        lineCount = SLF_LINE_DEFAULT;
                    }

                    // 更新最大的一个分行数.
                    maxLineCount = lineCount > maxLineCount ? lineCount : maxLineCount;

                    // 分行数为1或2且有LHX时按分行数区分, 否则按默认分行数处理.
                    int divideLine = lineCount;
                    if (lineCount != SLF_LINE_1 && lineCount != SLF_LINE_2 || circuitCount.getLHXCount() <= 0) {
                        divideLine = SLF_LINE_DEFAULT;
                    }

                    divideSlfDevSn(arrays, lnkgMcbSn.getMasterSn(), slaveSn, divideLine);
                }
            }
        }

        // The value stays 0 when no slave qualified.
        dev.setSlfLineCountMax(maxLineCount);

        // 最后附加到真实选择的局号数组中.
        for (int i = 0; i < arrays.size(); ++i) {
            // SparseArray iterates keys in ascending order, so the buckets are appended as 1, then
            // 2, then 4.
            List<LnkgMcbSn> slfDevSn = arrays.valueAt(i);
            if (slfDevSn == null || slfDevSn.isEmpty()) {
                continue;
            }

            newDevSn.addAll(slfDevSn);
        }

        // The selection is replaced even when it ends up holding only the non-switch entries or
        // nothing at all.
        dev.setSeltDevSns(newDevSn);
    }

    /**
     * 分行数作为 key, 相同分行数的局号放一块.
     * @see #doSlfCompatTrans(LnkgRuleExecDev)
     */
    private static void divideSlfDevSn(SparseArray<List<LnkgMcbSn>> arrays, long devSn, long switchSn, int lineCount) {
        // Each line count gets its own bucket, created on first use.
        List<LnkgMcbSn> slfDevSn = arrays.get(lineCount);
        if (slfDevSn == null) {
            slfDevSn = new ArrayList<>();
            arrays.put(lineCount, slfDevSn);
        }

        LnkgMcbSn lnkgMcbSn = null;
        // Within one bucket a master appears at most once. The same master can still appear again
        // in a bucket for another line count.
        for (LnkgMcbSn item : slfDevSn) {
            if (item.getMasterSn() == devSn) {
                lnkgMcbSn = item;
                break;
            }
        }

        // 当前开关对应的局号不存在时, 添加新的局号.
        if (lnkgMcbSn == null) {
            lnkgMcbSn = (lineCount == SLF_LINE_DEFAULT) ?
                    new LnkgMcbSn(devSn) :
                    new LnkgSlfMcbSn(devSn).configSlfLineCount(lineCount);
            slfDevSn.add(lnkgMcbSn);
        }

        // 添加从设备到 master 上去.
        lnkgMcbSn.addSlaveSn(switchSn);
    }

    @Nullable
    private static CircuitCount getSwitchPanleCount(long devSn) {
        // The request uses a single target with the DHX UI type. Any result that is not a
        // CircuitCount, including null, yields null.
        List<Long> targets = new ArrayList<>(1);
        targets.add(devSn);

        LnkgUiDataBase lnkgUiDataBase = LnkgUiMediator.getInstance().uiDataRequest(targets, new LnkgUiBunder() {
            @Override
            public int getUiType() {
                return LnkgManifestCfgItemV2.UiType.DHX.ordinal();
            }
        });

        return lnkgUiDataBase instanceof CircuitCount ?
                (CircuitCount)lnkgUiDataBase : null;
    }

    /**
     * 判断选择设备是否存在, 存在返回true, 不存在返回false.<br/>
     *
     * 执行设备包含空开分组时, 直接返回 true.
     * @param dev 待检测的规则设备.
     * @return true 表示存在可用设备, false 反之.
     */
    public static boolean hasExistDevices(@NonNull LnkgRuleDev dev) {
        // An execution device with a non-empty mcb group counts as existing without its serials
        // being checked.
        if (dev instanceof LnkgRuleExecDev) {
            ArrayList<LnkgRuleGroup> ruleGroups = ((LnkgRuleExecDev)dev).getMcbGroup();
            if(!SysUtils.Arrays.isEmpty(ruleGroups)) {
                // 包含空开分组的执行设备, 则表示存在.
                return true;
            }
        }

        // 其他情况, 若全部都不存在, 则表示不存在.
        List<Long> devSnList = dev.getSeltDevSn();
        if (SysUtils.Arrays.isEmpty(devSnList)) {
            // 未选择设备, 表示为不存在.
            return false;
        }

        // A trigger device must be online and support linkage. For other rule devices, a Slave
        // must not be unbound, and any other non-null device is enough. The method returns on the
        // first match, and serials with no device are skipped.
        boolean isTrigDev = dev instanceof LnkgRuleTrigDev;
        for (long deviceSn : devSnList) {
            BaseDev baseDev = UiShareData.sApiFactory.getDev(deviceSn);
            if (baseDev != null) {
                if(isTrigDev) {
                    if (baseDev.isOnline() && baseDev.isSupportLnkg()) {
                        return true;
                    }
                } else if (baseDev instanceof Slave) {
                    // 已解绑的从设备不算存在.
                    if (!((Slave) baseDev).isUnBound()) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Edits the rule's action list in place; a null rule or a null lci makes the call do nothing.
     */
    public static void removeDeletedSceneAction(LnkgCustomRule rule, LnkgCmntyInterface lci) {
        if (rule == null || lci == null) {
            return;
        }

        List actions = rule.getThenActions();
        if (SysUtils.Arrays.isEmpty(actions)) {
            return;
        }

        // 删除已经被删除的场景.
        Iterator iter = actions.iterator();
        // Removal goes through the iterator so the list can shrink while it is being walked.
        while(iter.hasNext()) {
            LnkgRuleAction action = (LnkgRuleAction) iter.next();
            if(!(action instanceof LnkgScene)) {
                continue;
            }

            LnkgScene scene = (LnkgScene) action;
            List sceneRuleList = scene.getExecScenes();
            if (SysUtils.Arrays.isEmpty(sceneRuleList)) {
                // 无场景, 则删除.
                iter.remove();
                continue;
            }

            // 场景列表中任一场景存在, 则不能删除.
            ClibLnkgScene savedScene = null;
            // Scene ids are unboxed from Integer. The first scene still found keeps the action;
            // the action is removed only when every id misses.
            for (int sceneRule : (List<Integer>) sceneRuleList) {
                savedScene = LnkgShareData.sSceneManager.getSceneByRuleId(lci, sceneRule);
                if (savedScene != null) {
                    break;
                }
            }

            if (savedScene == null) {
                // 场景全部不存在, 则删除.
                iter.remove();
            }
        }
    }

    /**
     * 显示编辑极简版规则的提示框.
     *
     * @param fragment 依赖的Fragment
     * @param ruleType 规则类型
     * @param listener 确定按钮监听器
     */
    public static void showEditLiteRuleTipDialog(@NonNull BaseFragment fragment, int ruleType, @NonNull View.OnClickListener listener) {
        // Without lite support the listener fires at once with a null view, so listeners passed
        // here must accept null.
        if (!ShareData.sAppConfigHelper.isSupportLnkgLite()) {
            // 不支持极简版, 则直接后续处理.
            listener.onClick(null);
            return;
        }

        // 1879048193 selects the advanced label, and any other rule type gets the simple label.
        String typeDesc = ThemeManager.getString(ruleType == 1879048193 ?
                R.string.lnkg_rule_type_advance : R.string.lnkg_rule_type_simple);
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.lnkg_edit_lite_rule_tips, typeDesc), 0);
        dialog.setTouchCancelEnable(false);
        dialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialog.setNegativeMsg(R.string.common_cancel);
        // Only the positive button runs the listener; cancel is given no listener here.
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        dialog.show(fragment);
    }

    /**
     * 显示创建执行中延时的对话框.
     *
     * @param fragment 依赖的 Fragment
     * @param v 延时高级配置
     * @param listener 点击监听器, 用于延时对话框后执行
     */
    public static void showCreateLnkgDelayDialog(BaseFragment fragment, @NonNull LnkgManifestCfgItemV2 v, View.OnClickListener listener) {
        // The wheel opens at the config's int value, read as seconds.
        showLnkgDelayDialog(fragment, v, v.getIntValue(), listener);
    }

    /**
     * 显示修改执行中延时的对话框.
     *
     * @param fragment 依赖的 Fragment
     * @param v 延时高级配置
     * @param childData 修改的对象
     * @param lnkgDelay 待修改延时内容
     */
    public static void showEditLnkgDelayDialog(BaseFragment fragment, @NonNull LnkgManifestCfgItemV2 v, final CmtyLnkgItemChildData childData, final LnkgDelay lnkgDelay) {
        showLnkgDelayDialog(fragment, v, lnkgDelay.getDelay(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the total delay in seconds, set by showLnkgDelayDialog before it
                // calls this listener.
                Object tag = view.getTag();
                if(tag instanceof Integer) {
                    int delay = (int) tag;
                    // A zero delay is ignored, so the old delay and title stay.
                    if(delay > 0) {
                        lnkgDelay.setDelay(delay);
                        childData.title = SysUtils.Text.format(
                                ThemeManager.getString(R.string.lnkg_delay_desc),
                                UiUtils.TimeEnh.durationFormatSecond(delay));
                        childData.notifyDataChanged();
                    }
                }
            }
        });
    }

    /**
     * 显示修改执行动作延时的对话框.
     *
     * @param fragment 依赖的 Fragment
     * @param v 延时高级配置
     * @param delaySeconds 待处理的延时信息
     * @param listener 点击监听, 确认对话框后执行
     */
    public static void showLnkgDelayDialog(BaseFragment fragment,
                                           @NonNull LnkgManifestCfgItemV2 v,
                                           int delaySeconds, final View.OnClickListener listener) {
        List<Integer> range = v.getRange();

        // These defaults (1 to 600 seconds, step 1) apply unless the config range has exactly two
        // entries; then the range and the config step are used.
        int min = 1;  // 单位：秒
        int max = 10 * 60;  // 单位：秒
        int step = 1;
        if (!SysUtils.Arrays.isEmpty(range) && range.size() == 2) {
            min = range.get(0);
            max = range.get(1);
            step = v.getStep();
        }
        // 创建Wheel对话框
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.lnkg_then_delay_title), null);

        // 时间范围项
        // 时
        WheelDialogFragment.Item timeItemHour = WheelDialogFragment.buildItem(1);
        // The item ids 1, 2 and 3 are the keys that getSelectedIndex reads when OK is pressed.
        timeItemHour.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .setDataSource(UiUtils.TimeEnh.getHours(min, max, step, true));
        // Indexes come from splitting the seconds: 3725 gives hour 1, minute 2, second 5. Reading
        // the result back uses the same arithmetic, so the round trip holds only if each index
        // equals its unit value.
        timeItemHour.currentIndex(delaySeconds / 3600);
        // A wheel with a single entry is not added to the dialog.
        if (timeItemHour.dataSize() > 1) {
            dialog.addItems(timeItemHour);
        }
        // 分
        WheelDialogFragment.Item timeItemMin = WheelDialogFragment.buildItem(2);
        timeItemMin.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .setDataSource(UiUtils.TimeEnh.getMinutes(min, max, step, true));
        timeItemMin.currentIndex(delaySeconds % 3600 / 60);
        if (timeItemMin.dataSize() > 1) {
            dialog.addItems(timeItemMin);
        }
        // 秒
        WheelDialogFragment.Item timeItemSecond = WheelDialogFragment.buildItem(3);
        timeItemSecond.label(ThemeManager.getString(R.string.fmwk_timeformat_second))
                .setDataSource(UiUtils.TimeEnh.getSeconds(min, max, step, true));
        timeItemSecond.currentIndex(delaySeconds % 60);
        if (timeItemSecond.dataSize() > 1) {
            // A zero delay starts the second wheel at index 1, so the preset is never 0:0:0.
            if(delaySeconds == 0) {
                // 确保最少为1秒, 避免 0-0-0 => 时间无效的情况.
                timeItemSecond.currentIndex(1);
            }
            dialog.addItems(timeItemSecond);
        }
        // 设置确认按钮点击监听事件
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With indexes 0, 1 and 30 the tag becomes 0×3600 + 1×60 + 30 = 90 seconds.
                view.setTag(dialog.getSelectedIndex(1) * 3600 +
                        dialog.getSelectedIndex(2) * 60 +
                        dialog.getSelectedIndex(3));
                listener.onClick(view);
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialog.show(fragment);
    }
}
