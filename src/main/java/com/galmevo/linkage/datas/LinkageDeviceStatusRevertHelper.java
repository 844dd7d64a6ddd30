/*
 * Builds the JSON of linkage rules whose then part holds one entry per device or light group, as
 * each device type's toJsonObject or the light-group helper renders it, and can send a rule to the
 * native library. Static entry points look up the community, create a fresh helper bound to it,
 * build the rule text and either pass it to CLib.ClLkCommunityRuleAdd or return it to the caller.
 * The then part comes either from every online device, with RF gateways contributing their
 * status-2 slaves, or from a user's selection. In the selection path, RF lamps that fill a whole
 * gateway group with matching light states are folded into group entries, and the remaining
 * devices are merged by compareTo into shared entries. That path shares per-instance state in
 * mSnsInGroup, mRefMaxMin and mAllDevCnt, so getValidLightGroup has to run before
 * getDevsOutOfGroup.
 */
package com.galmevo.linkage.datas;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 还原设备状态的规则
 */
public class LinkageDeviceStatusRevertHelper {

    // 还原规则的模板id
    private static final int SF_REVERT_RULE_MOD_ID = 1879048191;
    // 还原规则的模板描述, 默认"还原设备状态", 他者可能会按需调用setModuleName() 方法设置
    private String defaultModuleName  = "还原设备状态";
    // 还原规则的模板描述的模板名
    private static final String SF_MOD_NAME_STUFF = "com.galmevo.linkage.revert.";
    private static final String TAG = "RuleRevertHelper";
    /**
     * Community that every lookup and build step reads: its dev list feeds buildThenJson and its
     * rules list feeds the module-name search; it is set once in the constructor.
     */
    private LinkageCommunityExport mCommunity;
    // 还原规则背景色
    public static final String RULE_BG_COLOR = "0xfff3b93d";

    private static final int POWER_OFF = 0;
    private static final int POWER_ON = 1;
    /**
     * Unit markers for temperature set values; buildTempConfig always sends the Fahrenheit marker
     * beside the converted value.
     */
    private static final int TEMP_UNIT_CENTI = 0;
    private static final int TEMP_UNIT_FAH = 1;
    /**
     * Filled by getValidLightGroup and read by getDevsOutOfGroup; cleared at the start of each
     * buildShortcutThenJson, so each call starts with no grouped devices.
     */
    private List<Long> mSnsInGroup; // 保存联动组中选中的设备sn
    /**
     * Created on the first compareLightState call and widened by the compare helpers; nothing in
     * this class resets it afterwards, so bounds gathered for one group remain when the next group
     * is checked.
     */
    private LnkgLightGroupShortcutHelper.CompareMaxMin mRefMaxMin = null; // 构建联动组时比较灯光状态需要基准最大/小值
    /**
     * Reset to 0 just before getDevsOutOfGroup, which adds the size of each selected list;
     * comparing it with mSnsInGroup.size() tells whether every selected device fell inside a light
     * group.
     */
    private int mAllDevCnt = 0; // 选中设备的总数

    /**
     * Field names of the rule JSON; public so other builders can emit the same keys this class
     * writes.
     */
    public static final String KEY_SLAVE_SN = "slave_sn";
    public static final String KEY_THEN_SN = "then_sn";
    public static final String KEY_SLF_LINE_COUNT = "slf_line_count";
    public static final String KEY_MASTER_SN = "master_sn";
    public static final String KEY_LINE_COUNT_MAX = "line_count_max";
    public static final String KEY_IF_SN = "if_sn";
    public static final String KEY_IF_RESULT = "if_result";
    public static final String KEY_GROUP = "group";
    public static final String KEY_GROUP_ID = "gid";
    public static final String KEY_GROUP_GATEWAY_SN = "gwsn";
    public static final String KEY_THEN_RESULT = "then_result";
    public static final String KEY_SNAPSHOT = "snapshot";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_CONFIG_NAME = "config_name";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_SET_VALUE= "set_value";
    private static final String CONFIG_NAME_FAN = "fan";
    private static final String CONFIG_NAME_TEMP = "temp";

    /**
     * Private, so helpers exist only inside the static entry points; each call makes a new one,
     * which gives mSnsInGroup, mRefMaxMin and mAllDevCnt fresh values for that build.
     */
    private LinkageDeviceStatusRevertHelper(@NonNull LinkageCommunityExport community){
        this.mCommunity = community;
    }

    /**
     * Same as the named overload with a null name; setModuleName ignores null, so the rule keeps
     * the default module name.
     */
    public static boolean buildAndSetRevertRule(int communityId){
        return buildAndSetRevertRule(communityId, null);
    }

    /**
     * Builds the rule triggered by a body sensor. The rule id passed to the library is the id of
     * an existing rule whose module name matches the generated name, or 0 when none matches. The
     * result is true only when the library call returns 0. A null JSON, for example when no master
     * device holds the sensor or no online device gives a then entry, leaves the result at -1 and
     * so returns false.
     */
    public static boolean buildAndSetRevertRule(int communityId, long slaveSn, int ifResult){
        int revertRuleId = -1;
          LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        if (community != null){
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            String moduleName = helper.buildRevertRuleName(communityId, slaveSn, ifResult);
            int ruleId = helper.findRuleIdByteName(communityId, moduleName);
            String json = helper.buildRevertRuleJson(moduleName, slaveSn, ifResult);
            Log.d(TAG, "ruleid="+ruleId+ ",json="+json);
            if (json != null) {
                revertRuleId = CLib.ClLkCommunityRuleAdd(community.handle, community.id, ruleId, json, true);
            }
        } else {
            Log.e(TAG, "connot find community by id " + communityId);
        }
        return revertRuleId == 0 ? true:false;
    }

    /**
     * Builds a rule from all online devices under a user-chosen name and always passes rule id 0
     * to the library, unlike the sensor overload. It returns false when the community is unknown,
     * the JSON is null or the library returns a non-zero value.
     */
    public static boolean buildAndSetRevertRule(int communityId, String moduleName) {
        int revertRuleId = -1;
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        if (community != null){
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            helper.setModuleName(moduleName);
            String json = helper.buildRevertRuleJson();
            Log.d(TAG, "json="+ json);
            if (json != null) {
                revertRuleId = CLib.ClLkCommunityRuleAdd(community.handle, community.id, 0, json, true);
            }
        } else {
            Log.e(TAG, "connot find community by id " + communityId);
        }
        return (revertRuleId == 0);
    }

    /**
     * 根据人体传感器触发构造还原规则, 执行还原规则时还原所有在线设备的状态
     */
    private String buildRevertRuleJson(String moduleName, long ifSlaveSn, int ifResult) {
        String moduleIdKey = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String moduleNameKey = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String ifKey = LnkgRule.getKeyString(LnkgRule.JsonKey.IF);
        String thenKey = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);
        String revertRuleJson = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(moduleIdKey, SF_REVERT_RULE_MOD_ID);
            jobj.put(moduleNameKey, moduleName);
            // buildIfJson throws IllegalArgumentException when the sensor's master device is
            // unknown; the catch below swallows it and the method returns null, so the caller
            // reports failure.
            jobj.put(ifKey, buildIfJson(ifSlaveSn, ifResult));
            JSONArray thenJArr = buildThenJson();
            // No online device gave a then entry, so no rule with an empty then part is built.
            if (thenJArr == null){
                return null;
            }
            jobj.put(thenKey, thenJArr);
            revertRuleJson = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return revertRuleJson;
    }

    /**
     * 构建还原规则的模板名, 需要确保模板名唯一
     */
    @Deprecated
    private String buildRevertRuleName(int communityHid, long slaveSn, int ifResult) {
        // Example: community 3, slave sn 100 and ifResult 1 give
        // "com.galmevo.linkage.revert.3.100.1". Uniqueness rests on that triple.
        StringBuffer sb = new StringBuffer(SF_MOD_NAME_STUFF);
        sb.append(communityHid).append(".")
                .append(slaveSn).append(".")
                .append(ifResult);
        return sb.toString();
    }

    /**
     * Returns a one-element array holding the device name, a body_detected condition whose
     * set_value is ifResult, and the sensor's master and slave serial numbers from
     * buildSlaveSnJson.
     */
    private JSONArray buildIfJson(long ifSn, int ifResult){
        JSONObject ifSample = new JSONObject();
        // The if part fires when the body sensor reports body_detected equal to ifResult.
        ifSample.put(KEY_DEVICE, "body sensor");
        ifSample.put(KEY_IF_RESULT,
                buildJsonArray(buildConfig("body_detected", ifResult)));
        ifSample.put(KEY_IF_SN, buildSlaveSnJson(ifSn));
        return buildJsonArray(ifSample);
    }

    /**
     *
     * @throws IllegalArgumentException 无法构建json异常
     */
    private JSONArray buildSlaveSnJson(long ifSlaveSn) throws IllegalArgumentException {
        // The master is the device that holds this slave, and its sn is paired with the slave sn;
        // for example, master 7 and slave 100 give [{master_sn:7, slave_sn:[100]}].
        DevInfo master = mCommunity.findMasterDev(ifSlaveSn);
        if (master == null){
            throw new IllegalArgumentException("can not find master by slave sn "+ ifSlaveSn);
        }
        return buildSlaveSnJson(master.sn, ifSlaveSn);
    }

    /**
     * Wraps the object from buildSlaveSnObject in a one-element array, the form buildIfJson stores
     * under if_sn.
     */
    public static JSONArray buildSlaveSnJson(long masterSn, long... slaveSns) {
        JSONObject slaveSnObj = buildSlaveSnObject(masterSn, slaveSns);
        return buildJsonArray(slaveSnObj);
    }

    /**
     * Same as the overload above, with slf_line_count added to the object.
     */
    public static JSONArray buildSlaveSnJson(long masterSn, int slfLineCount, long... slaveSns) {
        JSONObject slaveSnObj = buildSlaveSnObject(masterSn,  slfLineCount, slaveSns);
        return buildJsonArray(slaveSnObj);
    }

    /**
     * An empty slaveSns gives slave_sn as an empty array; the master sn is stored as given.
     */
    public static JSONObject buildSlaveSnObject(long masterSn, long... slaveSns) {
        JSONObject slaveSnObj = new JSONObject();
        slaveSnObj.put(KEY_MASTER_SN, masterSn);
        slaveSnObj.put(KEY_SLAVE_SN, buildJsonArray(slaveSns));
        return slaveSnObj;
    }


    public static JSONObject buildSlaveSnObject(long masterSn, int slfLineCount, long... slaveSns) {
        JSONObject slaveSnObj = new JSONObject();
        slaveSnObj.put(KEY_MASTER_SN, masterSn);
        slaveSnObj.put(KEY_SLAVE_SN, buildJsonArray(slaveSns));
        slaveSnObj.put(KEY_SLF_LINE_COUNT, slfLineCount);
        return slaveSnObj;
    }


    /**
     * Builds shortcut rule JSON for the current community from the user's selection and returns it
     * without sending it to the library. It returns null when the community is missing,
     * collections is null or nothing gives a then entry. The lists inside collections are emptied
     * while building, so the caller must not rely on them afterwards.
     */
    public static String buildShortcutRule(String moduleName, List<List<DevLabelItem>> collections){
        LinkageCommunityExport community = null;
        String shortcutRuleJson = null;
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        community = LinkageManager.getInstance().findCommmunityById(communityId);
        if (community != null && collections != null){
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            helper.setModuleName(moduleName);
            shortcutRuleJson = helper.buildShortcutRevertRuleJson(collections);
        } else {
            Log.e(TAG, "connot find community by id " + communityId);
        }
        return shortcutRuleJson;
    }

    /**
     * Walks every device of the community and skips offline ones. RF gateways contribute their
     * slaves through setAllSlaveJson instead of an entry of their own. Other devices contribute
     * whatever their device-type class returns from toJsonObject; a device with no class or a null
     * result adds nothing. Null means there were no entries at all.
     */
    private JSONArray buildThenJson() {
        JSONObject thenResult;
        ArrayList<JSONObject> thenRsltAry = new ArrayList<JSONObject>();
        for (DevInfo d : mCommunity.dev){
            if (!d.is_online){
                continue;
            }

            WuDev wuDev = null;
            if (d.isRFGwDev()){
                Obj[] slaves = d.getObjs();
                setAllSlaveJson(d, slaves, thenRsltAry);
            } else {
                wuDev = ShareData.getDevTypeCallback().getDevTypeClass(d);
                if (wuDev != null){
                    thenResult = wuDev.toJsonObject(d);
                    if (thenResult != null){
                        thenRsltAry.add(thenResult);
                    }
                }
            }

        }
        if (thenRsltAry.size() <=0){
            return null;
        }
        return buildJsonArray(toArrJsonObject(thenRsltAry));

    }

    /**
     * Turns the selection, one list per label, into then entries. Step one folds fully selected RF
     * light groups into group entries; step two merges remaining devices that compareTo reports as
     * alike into one entry each. It mutates collections and the lists inside it, and sets
     * mSnsInGroup and mAllDevCnt along the way.
     */
    public JSONArray buildShortcutThenJson(List<List<DevLabelItem>> collections) {
        if (collections == null){
            return null;
        }
        ArrayList<JSONObject> thenRsltAry = new ArrayList<>();
        List<Long> selectedGw = new ArrayList<>();
        // Reset so that groups found by an earlier call on this helper do not hide devices this
        // time.
        if (mSnsInGroup == null) {
            mSnsInGroup = new ArrayList<>();
        } else {
            mSnsInGroup.clear();
        }

        List<LnkgShortcutGroup> validLightGroup = getValidLightGroup(collections); // 构建包含选中灯光的灯组
        if (validLightGroup != null && !validLightGroup.isEmpty()) {
            JSONArray jLightArr = buildShortcutLightGroupJson(validLightGroup);
            if (jLightArr != null && !jLightArr.isEmpty()) {
                for (int i = 0; i < jLightArr.size(); i++) {
                    thenRsltAry.add(jLightArr.getJSONObject(i));
                }
            }

            // getDevsOutOfGroup adds to this counter, so it has to be cleared first.
            mAllDevCnt = 0;
            List<List<DevLabelItem>> list = getDevsOutOfGroup(collections); // 获取不在灯组中的其余设备
            // The selection is swapped for the ungrouped remainder when some devices remain, or
            // when every selected device is grouped; in that case the remainder is empty and the
            // loop below adds nothing. For example, 5 selected devices with 3 in groups leave a
            // 2-device remainder.
            if ((list != null && !list.isEmpty()) || mAllDevCnt == mSnsInGroup.size()) {
                collections.clear();
                collections.addAll(list);
            }
        }
        // Each pass removes the first device, then removes and gathers every later device that its
        // compareTo accepts; the i-- after a removal keeps the index on the element that slid into
        // place. Example: [A,B,C], where A matches C, yields entries for {A,C} and then {B}.
        for (List<DevLabelItem> children : collections){
            while (children.size()>0){
                selectedGw.clear();
                DevLabelItem first = children.remove(0);
                selectedGw.add(first.sn);
                for (int i = 0 ; i< children.size(); i++){
                    DevLabelItem next = children.get(i);
                    if (first.compareTo(next)){
                        selectedGw.add(next.sn);
                        children.remove(i--);
                    }
                }
                // The first device's JSON serves as the template that the gathered serial numbers
                // are written into.
                JSONObject curThenRslt =  buildCollectionThenJson(first, selectedGw);
                if (curThenRslt != null){
                    thenRsltAry.add(curThenRslt);
                }
            }
        }


        if (thenRsltAry.size() <= 0) {
            return null;
        }
        return buildJsonArray(toArrJsonObject(thenRsltAry));
    }

    /**
     * Adds one entry for each gateway object that is a Slave with status 2 and whose device type
     * and extension type map to a class giving non-null JSON; other objects are skipped. Null or
     * empty slaves add nothing.
     */
    private void setAllSlaveJson(DevInfo d, Obj[] slaves, ArrayList<JSONObject> thenRsltAry) {
        if (slaves == null || slaves.length <= 0){
            return;
        }
        int accLineCount = 1;
        for (Obj slave : slaves){
            if (!(slave instanceof Slave)){
                continue;
            }
            if (slave.status == 2){
                Slave sub = (Slave)slave;
                WuDev subDevClass = ShareData.getDevTypeCallback().getDevTypeClass(sub.dev_type, sub.ext_type);
                if (subDevClass != null){
                    JSONObject thenResult = subDevClass.toJsonObject(sub);
                    if (thenResult != null){
                        thenRsltAry.add(thenResult);
                        accLineCount += 2;
                    }
                }
            }
        }
    }

    /**
     * Keeps an RF gateway group only when it has members, every member is a selected slave and
     * isGroupDevsStateValid accepts their states. Members of kept groups go into mSnsInGroup,
     * skipping any already there, so a device in two groups is listed once. Returns null when no
     * selected slave has a known gateway; otherwise it returns a list, possibly empty.
     */
    private List<LnkgShortcutGroup> getValidLightGroup(List<List<DevLabelItem>> collections) {
        List<DevInfo> selectedGw = getShortcutDevGws(collections);
        List<LnkgShortcutGroup> groups = null;
        if (selectedGw == null || selectedGw.isEmpty()){
            return groups;
        }
        groups = new ArrayList<>();
        for (DevInfo cur : selectedGw) {
            // Gateways without RF info or without groups are passed over.
            RFDevGwInfo rfGw = RFDevGwInfo.getRFGwInfo(cur);
            if (rfGw == null) {
                continue;
            }
            if (rfGw.getGroups(cur) == null) {
                continue;
            }
            for (RFDevGroupInfo de : rfGw.getGroups(cur)) {
                if (de.dev_sn == null || de.dev_sn.length <= 0) {
                    continue; // 没有设备的组也没有意义
                }
                List<DevInfo> selectedDev = getGroupDevs(collections, de.dev_sn); // 获取组中的选中设备
                // getGroupDevs leaves out members that were not selected, so a shorter list means
                // part of the group is missing; for example, group [5,6,7] with only 5 and 6
                // selected gives size 2 against 3.
                if (selectedDev == null || selectedDev.size() != de.dev_sn.length) {
                    continue; // 组中有任一设备未选中都无意义
                }
                if (!isGroupDevsAllSelected(collections, de.dev_sn)) {
                    continue; // 组中所有设备被选中
                }
                if (!isGroupDevsStateValid(selectedDev)) {
                    continue; // 组中所有设备状态相同
                }
                for (long sn : de.dev_sn) {
                    if (mSnsInGroup.contains(sn)) {
                        continue; // 避免一个设备同时被写入多个组
                    }
                    mSnsInGroup.add(sn);
                }
                groups.add(new LnkgShortcutGroup(de.group_id, cur.sn, selectedDev));
            }
        }
        return groups;
    }

    /**
     * Counts every match between a group sn and a selected item across all label lists, and
     * returns true when the count equals the number of group members; for example, members [5,6]
     * each selected once give 2 == 2. Null or empty input gives false.
     */
    private boolean isGroupDevsAllSelected(List<List<DevLabelItem>> devItemLists, long[] devSns) {
        boolean isValid = false;
        int selectedCount = 0;
        if (devItemLists == null || devSns == null || devSns.length == 0) {
            return isValid;
        }
        for (long sn : devSns) {
            for (List<DevLabelItem> devLabels : devItemLists) {
                for (DevLabelItem devItem : devLabels) {
                    if (sn == devItem.devInfo.sn) {
                        ++selectedCount;
                    }
                }
            }
        }
        if (selectedCount == devSns.length) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Uses the first device's light state as the reference and checks every device against it, the
     * first included. A device that is not a slave, has obj_status other than 2, is not an
     * RFLightDev, has appli type other than 3 or differs from the reference ends the whole loop,
     * which leaves the count short. True only when all devices passed and mRefMaxMin, built up
     * during the comparisons, accepts the reference state.
     */
    private boolean isGroupDevsStateValid(List<DevInfo> dev) {
        boolean isValid = false;
        int selectedCnt = 0;
        if (dev == null || dev.isEmpty()) {
            return isValid;
        }

        DevInfo refDev = dev.get(0);
        RFLightState refState = RFLightDev.getLightState(refDev);
        devLoop:
        for (DevInfo attachDev : dev) {
            RFLightState attachState = null;
            // The do-while(false) only gives a block for the labelled breaks to leave; it runs
            // once per device.
            do {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(attachDev);
                attachState = RFLightDev.getLightState(attachDev);
                if (!attachDev.is_slave) {
                    break devLoop;
                }
                if (attachDev.obj_status != 2) {
                    break devLoop;
                }
                if (!(wuDev instanceof RFLightDev)) {
                    break devLoop;
                }
                if (wuDev.getAppliType() != 3) {
                    break devLoop;
                }
                if (!compareLightState(refState, attachState)) {
                    break devLoop;
                }
                ++selectedCnt;
            } while(false);
        }
        if (selectedCnt == dev.size()
                && mRefMaxMin != null && mRefMaxMin.isValid(refState)) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Fails at once on a missing state or on a lamp_type or power mismatch. Otherwise it picks the
     * comparison for the lamp type; types not listed in the switch give false. mRefMaxMin is
     * created on first use so the type-specific helpers can record values into it.
     */
    private boolean compareLightState(RFLightState refState, RFLightState attachState) {
        boolean isValid = false;
        if (refState == null || attachState == null || refState.lamp_type != attachState.lamp_type) {
            return isValid;
        }
        if (refState.power != attachState.power) {
            return isValid;
        }
        if (mRefMaxMin == null) {
            mRefMaxMin = new LnkgLightGroupShortcutHelper.CompareMaxMin();
        }

        switch (refState.lamp_type) {
            case 5:
                // Power already matched above, so this type needs nothing else.
                if (refState.power == attachState.power) {
                    isValid = true;
                }
                break;
            case 6:
                isValid = compareCOnly(refState, attachState);
                break;
            case 8:
                isValid = compareRgbOnly(refState, attachState);
                break;
            case 7:
                isValid = compareCOrRgb(refState, attachState);
                break;
            case 2:
                isValid = compareWc(refState, attachState);
                break;
            case 1:
                isValid = compareWcWithRgb(refState, attachState);
                break;
            case 4:
                isValid = compareWcLayer(refState, attachState);
                break;
            case 3:
                isValid = compareWcAndRgb(refState, attachState);
                break;
            case 9://RGB灯带
                isValid = compareRgbBelt(refState, attachState);
                break;
        }
        return isValid;
    }


    /**
     * Passes when LnkgLightGroupShortcutHelper.isCOnly does, and feeds the current action value
     * into the L bound.
     */
    private boolean compareCOnly(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isCOnly(refState, curState)){
            mRefMaxMin.updateL(curState.action);
            isValid = true;
        }
        return isValid;
    }

    /**
     * After isCOrRgb passes, modes 1 to 7 are accepted with their RGB and L values recorded, while
     * modes 8 to 11 and 65 upward need the same action as the reference. Any other mode, such as 0
     * or 12 to 64, fails.
     */
    private boolean compareCOrRgb(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isCOrRgb(refState, curState)) {
            if (curState.modeId >= 1 && curState.modeId <= 7) { // rgb 模式
                mRefMaxMin.updateRGB(curState);
                mRefMaxMin.updateL(curState.l);
                isValid = true;
            } else if (curState.modeId >= 8 && curState.modeId <= 11) { // C 模式
                if (refState.action == curState.action) {
                    isValid = true;
                }
            } else if (curState.modeId >= 65) { // 情景模式
                if (refState.action == curState.action) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Like compareCOrRgb without the C range: modes 1 to 7 pass and record RGB and L, modes 65
     * upward need an equal action, and anything else fails.
     */
    private boolean compareRgbOnly(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isRgbOnly(refState, curState)) {
            if (curState.modeId >= 1 && curState.modeId <= 7) { // rgb 模式
                mRefMaxMin.updateRGB(curState);
                mRefMaxMin.updateL(curState.l);
                isValid = true;
            } else if (curState.modeId >= 65) { // 情景模式
                if (refState.action == curState.action) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    /**
     * Only modes 8 to 11 can pass. The cold value is recorded before the action check, so it is
     * kept even when the action differs.
     */
    private boolean compareWc(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isWc(refState, curState)) {
            if (curState.modeId >= 8 && curState.modeId <= 11) { // C 模式
                mRefMaxMin.updateCold(curState.cold);
                if (refState.action == curState.action) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Modes 1 to 11 record RGB, L and cold and then need an equal action; modes 65 upward need the
     * same mode id rather than the same action; other modes fail.
     */
    private boolean compareWcAndRgb(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isWcAndRgb(refState, curState)) {
            if (curState.modeId >= 1 && curState.modeId <= 11) { // rgb 或 C 模式
                mRefMaxMin.updateRGB(curState);
                mRefMaxMin.updateL(curState.l);
                mRefMaxMin.updateCold(curState.cold);
                if (refState.action == curState.action) {
                    isValid = true;
                }
            } else if (curState.modeId >= 65) {
                if (curState.modeId == refState.modeId) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Modes 1 to 7 pass and record RGB and L; modes 8 to 11 record cold and need an equal action;
     * modes 65 upward need an equal action; other modes fail.
     */
    private boolean compareWcWithRgb(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isWcWithRgb(refState, curState)) {
            if (curState.modeId >= 1 && curState.modeId <= 7) { // rgb 模式
                mRefMaxMin.updateRGB(curState);
                mRefMaxMin.updateL(curState.l);
                isValid = true;
            } else if (curState.modeId >= 8 && curState.modeId <= 11) { // C 模式
                mRefMaxMin.updateCold(curState.cold);
                if (refState.action == curState.action) {
                    isValid = true;
                }
            } else if (curState.modeId >= 65) { // 情景模式
                if (refState.action == curState.action) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    /**
     * Branches on the current state's r field: 1 records cold and needs an equal action, 2 records
     * B and L and passes, and 3 records all three and needs an equal action. Any other r fails.
     */
    private boolean compareWcLayer(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isWcLayer(refState, curState)) {
            if (curState.r == 1) {
                mRefMaxMin.updateCold(curState.cold);
                if (refState.action == curState.action) {
                    isValid = true;
                }
            } else if (curState.r == 2) {
                mRefMaxMin.updateB(curState.b);
                mRefMaxMin.updateL(curState.l);
                isValid = true;
            } else if (curState.r == 3) {
                mRefMaxMin.updateCold(curState.cold);
                mRefMaxMin.updateB(curState.b);
                mRefMaxMin.updateL(curState.l);
                if (refState.action == curState.action) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Records RGB, L and cold for every device that isRgbBelt accepts, then requires the
     * reference's action.
     */
    private boolean compareRgbBelt(RFLightState refState, RFLightState curState){
        boolean isValid = false;
        if (LnkgLightGroupShortcutHelper.isRgbBelt(refState, curState)) {
            mRefMaxMin.updateRGB(curState);
            mRefMaxMin.updateL(curState.l);
            mRefMaxMin.updateCold(curState.cold);
            if (refState.action == curState.action) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Makes one then entry per group, in list order; a null list gives an empty array, which
     * buildShortcutThenJson treats as nothing to add.
     */
    private JSONArray buildShortcutLightGroupJson(List<LnkgShortcutGroup> group) {
        JSONArray jLightsGroupArr = new JSONArray();
        if (group != null) {
            for (LnkgShortcutGroup cur : group) {
                jLightsGroupArr.add(buildLightGroupThenJson(cur));
            }
        }
        return jLightsGroupArr;
    }

    /**
     * 按网关归类灯组, 构建统一设置电源的灯组联动
     */
    private JSONObject buildGroupThenJson(List<LnkgShortcutGroup> groups, int power) {
        // Buckets groups by gateway sn; the keys come from a HashMap, so the order of gateways in
        // the output is not defined.
        Map<Long, List<LnkgShortcutGroup>> gwGroups = new HashMap<>();
        for (LnkgShortcutGroup group : groups) {
            if (gwGroups.containsKey(group.gwSn)) {
                gwGroups.get(group.gwSn).add(group);
                continue;
            }
            List<LnkgShortcutGroup> list = new ArrayList<>();
            list.add(group);
            gwGroups.put(group.gwSn, list);
        }
        List<Long> gwSns = new ArrayList<>(gwGroups.keySet());
        JSONObject[] jGroups = new JSONObject[gwSns.size()];
        for (int i = 0; i < gwSns.size(); i++) {
            jGroups[i] = buildGroupJson(gwSns.get(i), gwGroups.get(gwSns.get(i)));
        }
        // The entry targets all bucketed groups with one power setting rather than with per-group
        // results.
        JSONObject jThen = new JSONObject();
        jThen.put(KEY_SNAPSHOT, 0x01);
        jThen.put(KEY_DEVICE, "rflamp");
        jThen.put(KEY_GROUP, buildJsonArray(jGroups));
        jThen.put(KEY_THEN_RESULT, buildJsonArray(buildConfig("power", power)));
        return jThen;
    }

    /**
     * Wraps one group as a then entry, with the group object under group and the per-group results
     * from LnkgLightGroupShortcutHelper under then_result.
     */
    private JSONObject buildLightGroupThenJson(LnkgShortcutGroup group) {
        List<LnkgShortcutGroup> list = new ArrayList<>();
        list.add(group);
        JSONObject jThen = new JSONObject();
        jThen.put(KEY_SNAPSHOT, 0x01);
        jThen.put(KEY_DEVICE, "rflamp");

        JSONArray jlightGrpArr = buildJsonArray(buildGroupJson(group.gwSn, list));
        jThen.put(KEY_GROUP, jlightGrpArr);

        JSONArray jSceneArr = LnkgLightGroupShortcutHelper.buildLightGroupThenResultJson(group);
        jThen.put(KEY_THEN_RESULT, jSceneArr);

        return jThen;
    }

    /**
     * Gives {gwsn: gwSn, gid: [ids]}; for example, gateway 9 with groups 2 and 4 gives {gwsn:9,
     * gid:[2,4]}.
     */
    public JSONObject buildGroupJson(long gwSn, List<LnkgShortcutGroup> group) {
        JSONObject jObj = new JSONObject();
        jObj.put(KEY_GROUP_GATEWAY_SN, gwSn);
        int[] gids = new int[group.size()];
        for (int i = 0; i < group.size(); i++) {
            gids[i] = group.get(i).id;
        }
        jObj.put(KEY_GROUP_ID, buildJsonArray(gids));
        return jObj;
    }

    /**
     * Collects the gateways of the selected slaves, once each and in first-seen order. Non-slave
     * selections are ignored. A gateway that LinkageManager cannot find is not recorded, so later
     * slaves of that gateway try the lookup again.
     */
    private List<DevInfo> getShortcutDevGws(List<List<DevLabelItem>> collections) {
        List<DevInfo> gw = new ArrayList<>();
        List<Long> addedGwSns = new ArrayList<>();
        if (collections != null) {
            LinkageManager helper = LinkageManager.getInstance();
            for (List<DevLabelItem> children : collections) {
                for (DevLabelItem curDev : children) {
                    if (!curDev.devInfo.is_slave) {
                        continue;
                    }
                    if (addedGwSns.contains(curDev.devInfo.main_sn)) {
                        continue;
                    }
                    DevInfo main = helper.findDevBySn(curDev.devInfo.main_sn);
                    if (main != null) {
                        gw.add(main);
                        addedGwSns.add(curDev.devInfo.main_sn);
                    }
                }
            }
        }
        return gw;
    }

    /**
     * For each group sn, takes the first selected slave with that sn; members that were not
     * selected are simply absent. Returns null only for a null or empty sn array; collections must
     * not be null.
     */
    private List<DevInfo> getGroupDevs(List<List<DevLabelItem>> collections, long[] dev_sn) {
        List<DevInfo> list = null;
        if (dev_sn == null || dev_sn.length == 0) {
            return list;
        }
        list = new ArrayList<>();
        for (long sn : dev_sn) {
            check:
            for (List<DevLabelItem> children : collections) {
                for (DevLabelItem curDev : children) {
                    if (curDev.devInfo.is_slave && curDev.devInfo.sn == sn) {
                        list.add(curDev.devInfo);
                        break check;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns the selection without the devices in mSnsInGroup, keeping one list per label and
     * dropping lists that end up empty, and adds every selected device to mAllDevCnt. Returns null
     * when collections is null or no device is grouped; the mSnsInGroup check expects
     * buildShortcutThenJson to have created the list.
     */
    public List<List<DevLabelItem>> getDevsOutOfGroup(List<List<DevLabelItem>> collections) {
        List<List<DevLabelItem>> list = null;
        if (collections == null || mSnsInGroup.isEmpty()) {
            return list;
        }

        list = new ArrayList<>();
        for (List<DevLabelItem> children : collections) {
            List<DevLabelItem> group = new ArrayList<>();
            mAllDevCnt += children.size();
            for (DevLabelItem curDev : children) {
                // Leaving this labelled block on a match skips adding the grouped device.
                check:
                {
                    boolean isContained = false;
                    for (Long sn : mSnsInGroup) {
                        if (curDev.devInfo.sn == sn) {
                            isContained = true;
                            break check;
                        }
                    }
                    if (!isContained) {
                        group.add(curDev);
                    }
                }
            }
            if (!group.isEmpty()) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * Builds one then entry from the first device and widens it to every gathered sn. Returns null
     * when nothing was gathered, the item lacks device info or a type class, or a slave cannot be
     * found by its sn. For a single device the template is returned unchanged.
     */
    private JSONObject buildCollectionThenJson(@NonNull DevLabelItem devLabelItem,
                                               @NonNull List<Long> gatheredDev) {
        JSONObject thenJson = null;
        if (gatheredDev.size() == 0 || devLabelItem.devInfo == null || devLabelItem.wuDev == null){
            return thenJson;
        }
        if (devLabelItem.devInfo.is_slave){
            // The slave's type class converts a Slave object, so that object is looked up by sn
            // through UserManager.
            Slave reference = (Slave) UserManager.sharedUserManager().findObjBySn(devLabelItem.sn);
            if (reference == null){
                return thenJson;
            }
            thenJson = devLabelItem.wuDev.toJsonObject(reference);
            if (gatheredDev.size() == 1 || thenJson == null){
                return thenJson;
            }
            packageSlaveObject(thenJson, gatheredDev);
        } else {
            thenJson = devLabelItem.wuDev.toJsonObject(devLabelItem.devInfo);
            if (gatheredDev.size() == 1 || thenJson == null){
                return thenJson;
            }
            packageDevInfoObject(thenJson, gatheredDev);
        }
        return thenJson;
    }

    /**
     * Regroups the selected slaves by the device each belongs to and rewrites then_sn as one
     * master/slave object per device, in first-seen order. Example: slaves 11 and 12 of device 1
     * and slave 21 of device 2 give [{master_sn:1, slave_sn:[11,12]}, {master_sn:2,
     * slave_sn:[21]}]. Sns with no Slave or no owning device are dropped. The template must
     * already carry a then_sn array.
     */
    private void packageSlaveObject(@NonNull JSONObject templateJson, @NonNull List<Long> selectedSns){
        // 提取网关列表
        List<DevInfo> devs = new ArrayList<>();
        LongSparseArray<List<Slave>> devSlaves = new LongSparseArray<>();
        for (Long selected : selectedSns){
            Slave sub = (Slave) UserManager.sharedUserManager().findObjBySn(selected);
            if (sub == null || sub.dev_info == null) {
                continue;
            }
            // A slave list is created only the first time a device is seen, so the get below finds
            // it for every later slave of that device.
            if (!devs.contains(sub.dev_info)){
                devs.add(sub.dev_info);
                devSlaves.put(sub.dev_info.sn, new LinkedList<Slave>());
            }
            devSlaves.get(sub.dev_info.sn).add(sub);
        }
        // 封装到模板json
        JSONArray selectedDevJAray = templateJson.getJSONArray(KEY_THEN_SN);
        selectedDevJAray.clear();
        for (DevInfo dev : devs){
            List<Slave> slaves = devSlaves.get(dev.sn);
            long[] slaveSn = new long[slaves.size()];
            for (int i = 0 ; i < slaves.size() ; i++){
                slaveSn[i] = ( slaves.get(i)).sn;
            }
            JSONObject subDev = buildSlaveSnObject(dev.sn, slaveSn);
            selectedDevJAray.add(subDev);
        }
        templateJson.put(KEY_THEN_SN, selectedDevJAray);
    }

    /**
     * Non-slave devices are listed by plain sn, for example [3, 8]; the template's then_sn array
     * is cleared and refilled in selection order.
     */
    private void packageDevInfoObject(@NonNull JSONObject templateJson, @NonNull List<Long> selectedSns){
        JSONArray selectedDevJAray = templateJson.getJSONArray(KEY_THEN_SN);
        selectedDevJAray.clear();
        for (Long id : selectedSns){
            selectedDevJAray.add(id);
        }
        templateJson.put(KEY_THEN_SN, selectedDevJAray);
    }


    /**
     * Builds the named rule with the background color, a description equal to the module name and
     * an "@" delimiter, but no if part. Returns null when buildThenJson finds no entries or
     * building throws.
     */
    private String buildRevertRuleJson(){
        String moduleId = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String moduleName = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String bgColor = LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR);
        String desc = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC);
        String descD = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER);
        String thenKey = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);
        String revertRuleJson = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(moduleId, SF_REVERT_RULE_MOD_ID);
            jobj.put(moduleName, defaultModuleName);
            jobj.put(bgColor, RULE_BG_COLOR);
            jobj.put(desc, defaultModuleName);
            jobj.put(descD, "@");
            JSONArray thenJArr = buildThenJson();
            if (thenJArr == null){
                return null;
            }
            jobj.put(thenKey, thenJArr);
            revertRuleJson = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return revertRuleJson;
    }

    /**
     * Same layout as buildRevertRuleJson(), with the then part taken from the selection; returns
     * null when the selection yields no entries.
     */
    private String buildShortcutRevertRuleJson(List<List<DevLabelItem>> collections){
        String moduleId = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String moduleName = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String bgColor = LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR);
        String desc = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC);
        String descD = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER);
        String thenKey = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);
        String shortcutRuleJson = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(moduleId, SF_REVERT_RULE_MOD_ID);
            jobj.put(moduleName, defaultModuleName);
            jobj.put(bgColor, RULE_BG_COLOR);
            jobj.put(desc, defaultModuleName);
            jobj.put(descD, "@");
            JSONArray thenJArr = buildShortcutThenJson(collections);
            if (thenJArr == null){
                return null;
            }
            jobj.put(thenKey, thenJArr);
            shortcutRuleJson = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortcutRuleJson;
    }

    /**
     * Returns the first rule of this helper's community whose config module name equals the given
     * one, skipping rules without a config. Returns null when the list is null or nothing matches.
     */
    @Deprecated
    private LnkgRuleExport findRuleByModuleName(int communityId, @NonNull String moduleNameToCheck){
        ArrayList<LnkgRuleExport> rules = mCommunity.rules;
        if (rules == null) { return null; }
        for (LnkgRuleExport r : rules){
            if (r.config == null) {
                continue;
            }
            if (moduleNameToCheck.equals(r.config.module_name)){
                return r;
            }
        }
        return null;
    }

    /**
     * Maps a missing rule to 0, which buildAndSetRevertRule passes on as the rule id.
     */
    @Deprecated
    private int findRuleIdByteName(int communityId, @NonNull String moduleNameCheck){
        LnkgRuleExport def = findRuleByModuleName(communityId, moduleNameCheck);
        return (def != null)? def.ruleId:0;
    }

    /**
     * The temp and fan names go to their converters; any other name gives {config_name, set_value}
     * with the value unchanged, for example ("power", 1) gives {config_name:"power", set_value:1}.
     */
    public static JSONObject buildConfig(String configName, int setValue) {
        JSONObject ifSampleResult;
        if (CONFIG_NAME_TEMP.equals(configName)) {
            ifSampleResult = buildTempConfig(configName, setValue);
        } else if (CONFIG_NAME_FAN.equals(configName)) {
            ifSampleResult = buildWindConfig(configName, setValue);
        } else {
            ifSampleResult = new JSONObject();
            ifSampleResult.put(KEY_CONFIG_NAME, configName);
            ifSampleResult.put(KEY_SET_VALUE, setValue);
        }
        return ifSampleResult;
    }

    /**
     * A null array gives an empty object, and a single value goes through the int overload, so
     * temp and fan conversion apply only then. Two or more values are stored unchanged as an
     * array; for example, ("name", 1, 2) gives set_value [1,2].
     */
    public static JSONObject buildConfig(String configName, int... setValues){
        JSONObject ifResult = new JSONObject();
        JSONArray setValueArray = new JSONArray();
        if (setValues == null){
            return ifResult;
        }
        if (setValues.length == 1){
            return buildConfig(configName, setValues[0]);
        }
        for (int v : setValues){
            setValueArray.add(v);
        }
        ifResult.put(KEY_CONFIG_NAME, configName);
        ifResult.put(KEY_SET_VALUE, setValueArray);
        return ifResult;
    }

    /**
     * set_value is a pair: the value from MyUtils.getSnapshotFahTemp, followed by TEMP_UNIT_FAH.
     */
    public static JSONObject buildTempConfig(String configName, int temp) {
        JSONObject ifResultThen = new JSONObject();
        ifResultThen.put(KEY_CONFIG_NAME, configName);
        JSONArray setValue = new JSONArray();
        setValue.add(MyUtils.getSnapshotFahTemp(temp));
        setValue.add(TEMP_UNIT_FAH);
        ifResultThen.put(KEY_SET_VALUE, setValue);
        return ifResultThen;
    }
    public static JSONObject buildWindConfig(String configName, int wind) {
        JSONObject ifResultThen = new JSONObject();
        // The value is clamped to 0..3 first, so -2 becomes 0 and 5 becomes 3.
        int windLevel = wind < 0 ? 0 : wind;
        windLevel = windLevel > 3 ? 3 : windLevel;
        // 风速1-3反转为3-1, 0表示关闭
        windLevel = windLevel == 0 ? windLevel : 4 - windLevel;
        // After the flip, 1 is sent as 3, 2 as 2 and 3 as 1, so an input of 5 ends up as 1.
        ifResultThen.put(KEY_CONFIG_NAME, configName);
        ifResultThen.put(KEY_SET_VALUE, windLevel);
        return ifResultThen;
    }

    public static JSONArray buildJsonArray(int... data) {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < data.length; i++){
            ary.add(data[i]);
        }
        return ary;
    }

    public static JSONArray buildJsonArray(long... data) {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < data.length; i++){
            ary.add(data[i]);
        }
        return ary;
    }

    /**
     * Null entries are skipped, so the array can be shorter than the input.
     */
    public static JSONArray buildJsonArray(JSONObject... jObj) {
        JSONArray ary = new JSONArray();
        for (int i = 0; i < jObj.length; i++){
            if (jObj[i] != null) {
                ary.add(jObj[i]);
            }
        }
        return ary;
    }

    private JSONObject[] toArrJsonObject(List<JSONObject> jObjList){
        JSONObject[] jobjAry = new JSONObject[jObjList.size()];
        for (int i = 0 ; i < jObjList.size(); i++){
            jobjAry[i] = jObjList.get(i);
        }
        return jobjAry;
    }

    /**
     * Null or empty names are ignored, which keeps the current name.
     */
    public void setModuleName(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            this.defaultModuleName = moduleName;
        }
    }
    /**==================================================================================== 弹窗 start */

    /**
     * 显示一个输入框
     */
    public static void showBuildRevertRuleDialog(final Activity activity, final int homeId){
        // Styles the dialog with the activity's colors and text sizes; nothing is built until the
        // user confirms.
        int txtColor = activity.getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        dialog.setEditHintText(activity.getString(R.string.sys_settings_nickname_desp));
        // Input length is capped only when the library info and its limit are available.
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null)
            dialog.addEditTextWatcher(new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len));
        dialog.setTitleTextColor(txtColor);
        dialog.setButtonTextColor(txtColor);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(txtColor);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(activity.getString(R.string.sys_settings_nickname_desp));
        dialog.setLineColor(txtColor);
        dialog.setTitleSize(ScreenUtil.px2sp(activity,
                activity.getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(activity.getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text becomes the module name, and an empty entry falls back to the
                // default name through setModuleName. homeId is used as the community id for the
                // build, which runs inside this click.
                String module = dialog.getTypeString();
                boolean isOk = LinkageDeviceStatusRevertHelper.buildAndSetRevertRule(homeId, module);
                if (isOk) {
                    AlertToast.showAlert(activity, "操作成功！");
                } else {
                    AlertToast.showAlert(activity, "操作失败!");
                }
                // The dialog is dismissed after either toast, so a failed build needs a fresh
                // dialog.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**==================================================================================== 弹窗 end */
}
