/*
 * Static helpers that collect the user's devices for speech control and build the speech help
 * list. Device queries start from one of two sources: UserManager.getAllDevInfo(false) for
 * top-level devices, whose Obj arrays may be scanned for gateway-owned Slave entries that
 * LabelHelper wraps as virtual DevInfo, or ListDataHelper's combined wifi and rf list. Candidates
 * are kept by WuDev.isMyType on sub_type/ext_type (or dev_type/ext_type for slaves), or by the
 * appliance type of the class that ShareData's callback resolves. Name and tag lookups match RF
 * light groups, LinkageManager's community labels and scene-panel key names. getHelpDevListData
 * keeps one online device per category and passes it to getHelpItemsByDev, which turns it into
 * quoted command phrases. No fields are kept, so every call re-reads the shared managers.
 */
package com.galmevo.linkage.speech;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.JnbDripDev;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.RFCurtainDev;
import com.ixnezo.devtype.RFDoorLockDev;
import com.ixnezo.devtype.RFDoorMagnetDev;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFGWS4Dev;
import com.ixnezo.devtype.RFGWS9Dev;
import com.ixnezo.devtype.RFHeatingValveDev;
import com.ixnezo.devtype.RFInductionDev;
import com.ixnezo.devtype.RFInductionS6Dev;
import com.ixnezo.devtype.RFJdIrtDev;
import com.ixnezo.devtype.RFJdWunengDev;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.RFLampRmtCtrlDev;
import com.ixnezo.devtype.RFLightSenseDev;
import com.ixnezo.devtype.RFSmartBoxDev;
import com.ixnezo.devtype.RFSoundLightDev;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.RFWuKongGLDev;
import com.ixnezo.devtype.RFWuneng86BoxDev;
import com.ixnezo.devtype.RfWunengDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.devtype.WukongBSDev;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.devtype.Wuneng86Dev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.devtype.WunengUsbDev;
import com.ixnezo.devtype.ZhCurtainDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkage.speech.data.HelpDevListItem;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.speech.semantic.types.DevType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpeechCtrlDataHelper {

    /**
     * 按名字顺序筛选灯组，每个名字只取第一个匹配的灯组
     */
    public static List<RFDevGroupInfo> filterGroupsByName(List<RFDevGroupInfo> groups, List<String> names) {
        // Result order follows names, not groups, and a name with no matching group adds nothing;
        // e.g. names ["A","B"] with groups [B1 "B", A1 "A", A2 "A"] gives [A1, B1]. A name
        // repeated in names adds its group again. Both lists must be non-null or the loops throw.
        List<RFDevGroupInfo> selectList = new ArrayList<>();
        for (String name : names) {
            for (RFDevGroupInfo group : groups) {
                // Groups with a null or empty name are skipped, so an empty entry in names can
                // never match.
                if (!TextUtils.isEmpty(group.name) && group.name.equals(name)) {
                    selectList.add(group);
                    // Stop at the first group with this name, so later groups sharing the same
                    // name are ignored.
                    break;
                }
            }
        }
        return selectList;
    }

    /**
     * 从全部设备中查找 用户存在的设备或RF子设备
     *
     * @param sn 设备的sn
     * @return
     */
    public static DevInfo findDevOrRfBySn(long sn) {
        // Linear scan of the combined wifi and rf list; the first entry whose sn equals the
        // argument wins. A null list or no match gives null.
        List<DevInfo> allDevs = getAllWifiRfDevs();
        if(allDevs != null) {
            for(DevInfo info : allDevs) {
                if(info.sn == sn) {
                    return info;
                }
            }
        }
        return null;
    }

    //================== 用于Device支持的设备 ==================

    // 指定设备类型
    public static List<DevInfo> getSpecWifiDevs(Class devClass) {
        // Only the top-level devices' own sub_type/ext_type are tested; gateway slaves are not
        // scanned here, unlike getSpecRfDevs.
        List<DevInfo> allDevList = UserManager.getAllDevInfo(false);
        List<DevInfo> selectList = new ArrayList<>();
        for (DevInfo info : allDevList) {
            if (WuDev.isMyType(devClass, info.sub_type, info.ext_type)) {
                selectList.add(info);
            }
        }
        return selectList;
    }

    public static boolean isGateway(int type, int subType) {
        boolean ret = false;
        // The result is exactly MyUtils.isGwDevice with the two arguments passed in the order
        // given.
        if(MyUtils.isGwDevice(type,subType)){
            ret = true;
        }
        return ret;
    }

    /**
     * Each sn is resolved by findDevOrRfBySn, which fetches and scans the whole device list again,
     * so the cost grows as sns times devices. Unknown sns are dropped silently, order follows sns
     * and a repeated sn yields a repeated entry.
     */
    public static List<DevInfo> findDevOrRfBySns(long[] sns) {
        List<DevInfo> devList = new ArrayList<>();
        if(sns == null || sns.length == 0) {
            return devList;
        }
        for (long sn : sns) {
            DevInfo info = findDevOrRfBySn(sn);
            if (info != null) {
                devList.add(info);
            }
        }
        return devList;
    }

    /**
     * 获取网关设备
     *
     * @return 所有网关设备
     */
    public static List<DevInfo> getAllGWDevs() {
        // Only top-level devices are tested, against the four gateway classes; a device matching
        // more than one class is still added once because the conditions are joined by OR.
        List<DevInfo> allDevList = UserManager.getAllDevInfo(false);
        List<DevInfo> selectList = new ArrayList<>();
        for (DevInfo info : allDevList) {
            if (WuDev.isMyType(RFGWDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFGWS3Dev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFGWS4Dev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFGWS9Dev.class, info.sub_type, info.ext_type)) {
                selectList.add(info);
            }
        }
        return selectList;
    }

    /**
     * 获取网关下的射频子设备
     */
    public static List<DevInfo> getAllRfDevs() {
        // Collects every gateway-owned slave from all top-level devices, regardless of its type,
        // as virtual DevInfo built by LabelHelper.
        List<DevInfo> devList = new ArrayList<>();
        // 记录已添加的子设备sn，防止重复添加
        Set<Long> sensorSet = new HashSet<>();

        // Null devices and devices with a null Obj array are skipped; an empty array simply adds
        // nothing.
        List<DevInfo> allDevs = UserManager.getAllDevInfo(false);
        for (DevInfo info : allDevs) {
            if (info == null || info.getObjs() == null) {
                continue;
            }

            if (info.getObjs().length > 0) {
                for (Obj obj : info.getObjs()) {
                    if (obj == null || !(obj instanceof Slave)) {
                        continue;
                    }

                    Slave slave = (Slave) obj;
                    // Skips slaves not flagged as belonging to a gateway, and the slave whose sn
                    // equals the host device's own sn, so the host is not listed as its own child.
                    if (!slave.slaveBelongsGateway() || slave.sn == info.sn) {
                        continue;
                    }


                    // The set stops a slave sn seen under a second host from producing a second
                    // virtual entry; the first host encountered supplies the entry.
                    if (!sensorSet.contains(slave.sn)) {
                        DevInfo virtualDevInfo = LabelHelper.getInstance().buildVirturalRFSlave(slave);
                        devList.add(virtualDevInfo);
                        sensorSet.add(virtualDevInfo.sn);
                    }
                }
            }
        }
        return devList;
    }

    public static List<RFDevGroupInfo> getAllLightGroups() {
        // Thin pass-through to RFDevGroupInfo's list of all groups.
        return RFDevGroupInfo.getAllGroupInfo();
    }

    /**
     * 获取用户保存的wifi和rf的设备
     *
     * @return 用户保存的wifi和rf的设备
     */
    public static List<DevInfo> getAllWifiRfDevs() {
        // Every query built on this list sees wifi and rf entries together, unlike the
        // UserManager-based queries that must scan slaves themselves.
        return ListDataHelper.getInstance().getAllWifiRfDevs();
    }

    /**
     * 返回所有的灯具(wifi和rf)，不包含光感设备
     */
    public static List<DevInfo> getAllLightDevs() {
        List<DevInfo> allDevs = getAllWifiRfDevs();
        List<DevInfo> lightDevs = new ArrayList<>();
        for (DevInfo info : allDevs) {
            // The class is resolved per device; devices with no known class are skipped.
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(info);
            // Devices of appliance type 3 are kept, except RFLightSenseDev, which shares that
            // appliance type but is filtered out.
            if (devClass != null && devClass.getAppliType() == 3) {
                if (!(devClass instanceof RFLightSenseDev)) {
                    lightDevs.add(info);
                }
            }
        }
        return lightDevs;
    }

    /**
     * 返回所有在线的温控设备(wifi和rf)
     */
    public static List<DevInfo> getAllTempCtrlDevs() {
        List<DevInfo> allDevs = getAllWifiRfDevs();
        List<DevInfo> socketDevs = new ArrayList<>();
        for (DevInfo info : allDevs) {
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(info);
            // Unlike the other queries, offline devices are dropped here; the kept devices are
            // those of appliance type 2.
            if (info.isDevOnline() && devClass != null &&
                    devClass.getAppliType() == 2) {
                // Heating valves and WukongBSDev share appliance type 2 but are left out of this
                // list.
                if (!(devClass instanceof RFHeatingValveDev)
                        && ! (devClass instanceof WukongBSDev)) {
                    socketDevs.add(info);
                }
            }
        }
        return socketDevs;
    }

    /**
     * 返回所有的插座(wifi和网关下的rf插座)，可选包含一路开关设备
     */
    public static List<DevInfo> getAllSocketDevs(boolean needSingleSwitch) {
        // Each top-level device gets two checks: its own type against the five wifi socket
        // classes, then a scan of its slaves for rf sockets.
        List<DevInfo> allDevs = UserManager.getAllDevInfo(false);
        List<DevInfo> selectDevs = new ArrayList<>();
        for (DevInfo info : allDevs) {
            if (WuDev.isMyType(WunengDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(WunengUsbDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(JnbInternationalDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(JnbDripDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(Wuneng86Dev.class, info.sub_type, info.ext_type)) {
                selectDevs.add(info);
            }

            // 从网关的子设备中获取rf插座
            if (info.getObjs() == null || info.getObjs().length <= 0) {
                continue;
            }

            for (Obj obj : info.getObjs()) {
                // Same filter as getAllRfDevs: only gateway-owned slaves, excluding the host's own
                // sn. No sn set is kept here, so a slave listed under two hosts is added twice.
                if (!(obj instanceof Slave) || !obj.slaveBelongsGateway()
                        || obj.sn == info.sn) {
                    continue;
                }

                Slave slave = (Slave)obj;
                // RF socket types are matched on the slave's dev_type/ext_type, not on a DevInfo
                // sub_type.
                if (WuDev.isMyType(RFWuneng86BoxDev.class, slave.dev_type, slave.ext_type)
                        || WuDev.isMyType(RfWunengDev.class, slave.dev_type, slave.ext_type)
                        || WuDev.isMyType(RFJdWunengDev.class, slave.dev_type, slave.ext_type)) {
                    selectDevs.add(LabelHelper.getInstance().buildVirturalRFSlave(slave));
                } else if (needSingleSwitch){
                    RFSwitchStat switchStat = RFLHXSwitchDev.getSwitchStat(slave);
                    if(switchStat != null && switchStat.isSingleSwitchDevice()) {
                        selectDevs.add(LabelHelper.getInstance().buildVirturalRFSlave(slave));
                    }
                }
            }
        }
        return selectDevs;
    }

	/**
     * 返回所有的门锁设备(rf)
     */
    public static List<DevInfo> getAllLockDevs() {
        // Delegates to getSpecRfDevs, so locks are only found as gateway slaves.
        return getSpecRfDevs(RFDoorLockDev.class);
    }

    /**
     * 返回所有的中继箱设备(rf)
     */
    public static List<DevInfo> getAllSmartBoxDev() {
        // Same slave-scan path as the lock query, for RFSmartBoxDev.
        return getSpecRfDevs(RFSmartBoxDev.class);
    }

    /**
     * 返回所有灯具遥控器设备
     *
     * @return
     */
    public static List<DevInfo> getLightRmtDevs() {
        // Uses the combined wifi and rf list, so rf remote controls are matched on the entries'
        // own sub_type/ext_type without a slave scan.
        List<DevInfo> devs = getAllWifiRfDevs();
        List<DevInfo> selDevs = new ArrayList<>();
        for (DevInfo info: devs) {
            if (WuDev.isMyType(RFLampRmtCtrlDev.class, info.sub_type, info.ext_type)) {
                selDevs.add(info);
            }
        }
        return selDevs;
    }

    /**
     * 返回所有的门磁设备(rf)
     */
    public static List<DevInfo> getAllMagnetDevs() {
        // Delegates to getSpecRfDevs for RFDoorMagnetDev slaves.
        return getSpecRfDevs(RFDoorMagnetDev.class);
    }

    /**
     * 返回所有的人感设备(rf)
     */
    public static List<DevInfo> getAllInductionDevs() {
        // Two separate slave scans concatenated: RFInductionDev entries first, then
        // RFInductionS6Dev. The lists are not merged or deduplicated.
        List<DevInfo> inductionDevs = new ArrayList<>();
        inductionDevs.addAll(getSpecRfDevs(RFInductionDev.class));
        inductionDevs.addAll(getSpecRfDevs(RFInductionS6Dev.class));
        return inductionDevs;
    }

    /**
     * 返回所有设备下指定类型的射频子设备
     */
    public static List<DevInfo> getSpecRfDevs(Class devClass) {
        // Shared slave scan for most rf queries: every gateway-owned slave of every top-level
        // device, except the host's own sn, whose dev_type/ext_type match devClass, wrapped by
        // LabelHelper.
        List<DevInfo> allDevList = UserManager.getAllDevInfo(false);
        List<DevInfo> selectList = new ArrayList<>();

        for (DevInfo info : allDevList) {
            // Null devices and devices with a null or empty Obj array contribute nothing.
            if (info == null || info.getObjs() == null || info.getObjs().length <= 0) {
                continue;
            }
            for (Obj obj : info.getObjs()) {
                if (obj == null || !(obj instanceof Slave)) {
                    continue;
                }
                Slave slave = (Slave) obj;
                // No sn set is kept, so unlike getAllRfDevs a slave reachable from two hosts
                // appears twice.
                if (slave != null && slave.slaveBelongsGateway() && slave.sn != info.sn) {
                    if (WuDev.isMyType(devClass, slave.dev_type, slave.ext_type)) {
                        selectList.add(LabelHelper.getInstance().buildVirturalRFSlave(slave));
                    }
                }
            }
        }
        return selectList;
    }

    /**
     * 获取与指定设备关联的 情景控制器的情景key名字
     *
     * @param info
     * @return
     */
    public static List<String> getCpScenes(DevInfo info) {
        // Returns the names of scene-panel keys that have linkage rules; an empty list means no
        // resolvable panel, invalid panel data or no named key with rules.
        List<String> cpSceneTag = new ArrayList<>();
        // The slave is found by the device handle; the second argument comes from Config's
        // phone-user flag.
        Obj obj = MyUtils.getSlaveBySlaveHandle(info.handle,
                Config.getInstance().getAirPlugIsPhoneUser());
        // A handle that resolves to nothing, or to an object with no dev_info, ends the lookup
        // with an empty list.
        if (obj == null || obj.dev_info == null) {
            return cpSceneTag;
        }
        // The cast requires the resolved object to be a Slave, otherwise it throws.
        Slave dev = (Slave) obj;
        // Rules are keyed by the owning panel's sn (main_sn) together with the slave sn and a key
        // number.
        long panel_sn = info.main_sn;
        CpScenePanel cp = null;
        // Panel data only counts when the rf private data is a CpScenePanel; anything else leaves
        // cp null and gives an empty list.
        if (dev.rfdev != null && dev.rfdev.dev_priv_data instanceof CpScenePanel) {
            cp = (CpScenePanel) dev.rfdev.dev_priv_data;
        }
        if (cp != null && cp.isDataValid()) {
            // The bound is the smaller of key_num and the key_conf length, so a key_num larger
            // than the array cannot index past it.
            for (int i = 0; i < cp.key_num && i < cp.key_conf.length; i++) {
                // Keys are numbered from 1 for getKeyRules, hence i + 1; key_conf index 0 is key
                // 1.
                ArrayList<Integer> ruleIds = CpScenePanel.getKeyRules(panel_sn, dev.sn, i + 1);
                String name = cp.key_conf[i].name;

                // A key whose rule list LnkgCustomUtils.isEmpty reports as empty is not offered as
                // a scene.
                if (LnkgCustomUtils.isEmpty(ruleIds)) {
                    continue;
                }
                if (cp.key_conf == null || cp.key_conf[i] == null) {
                    continue;
                }
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                cpSceneTag.add(name);
            }
        }
        return cpSceneTag;
    }

    /**
     * 根据情景key名字获取情景rulesId
     *
     * @return 情景rulesId列表
     */
    public static List<Integer> getCpSceneRulesByName(String name) {
        // Gathers the rule ids of every scene-panel key, on every scene controller, whose name
        // without spaces equals the argument; e.g. a key named "Good Night" matches "GoodNight"
        // but not "good night". The argument itself is not stripped. Matches on several panels are
        // appended in device order, and an empty or null name gives an empty list.
        List<Integer> ruleIds = new ArrayList<>();
        List<DevInfo> devs = ListDataHelper.getInstance().getAllWifiRfDevs();
        if (LnkgCustomUtils.isEmpty(devs)) {
            return ruleIds;
        }

        for (DevInfo info : devs) {
            // Only slave entries of type RFCpRemoterDev are considered.
            if (!info.is_slave || !WuDev.isMyType(RFCpRemoterDev.class, info.sub_type, info.ext_type)) {
                continue;
            }
            // Same handle lookup and Config flag as getCpScenes.
            Obj obj = MyUtils.getSlaveBySlaveHandle(info.handle,
                    Config.getInstance().getAirPlugIsPhoneUser());
            if (obj == null) {
                continue;
            }
            Slave dev = (Slave) obj;
            long panel_sn = info.main_sn;
            CpScenePanel cp = null;
            if (dev.rfdev != null && dev.rfdev.dev_priv_data instanceof CpScenePanel) {
                cp = (CpScenePanel) dev.rfdev.dev_priv_data;
            }
            // Panels with missing or invalid data are skipped instead of ending the search, so one
            // bad panel does not hide the others.
            if (cp == null || !cp.isDataValid()) {
                continue;
            }
            for (int i = 0; i < cp.key_num && i < cp.key_conf.length; i++) {
                ArrayList<Integer> rules = CpScenePanel.getKeyRules(panel_sn, dev.sn, i + 1);
                String testName = cp.key_conf[i].name;
                if(!TextUtils.isEmpty(testName)) {
                    // Spaces are stripped from the key name before comparing, so spaces in the
                    // stored name do not stop a match.
                    testName = testName.replace(" ", "");
                }

                // Keys without rules add nothing even when their name matches.
                if (LnkgCustomUtils.isEmpty(rules)) {
                    continue;
                }
                // Checked per key, so an empty name still walks every panel but can never add ids.
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                else {
                    if (name.equals(testName)) {
                        ruleIds.addAll(rules);
                    }
                }
            }
        }
        return ruleIds;
    }

    /**
     * 根据设备，获取区域tag
     *
     * @param devList 当前要检索的设备列表
     * @param tagList 区域标签列表
     * @return
     */
    public static List<DevInfo> getDevsInTags(List<DevInfo> devList, List<String> tagList) {
        // Returns the union of devices that belong to any of the named tags. Order is tag by tag,
        // then devList order, and a device already in the output is not added again (checked with
        // List.contains). Null or empty tagList gives an empty list; devList must be non-null.
        List<DevInfo> outList = new ArrayList<>();
        int i = 0, j = 0;
        if (tagList == null || tagList.isEmpty()) {
            return outList;
        }
        for (i = 0; i < tagList.size(); i++) {
            String tag = tagList.get(i);
            for (j = 0; j < devList.size(); j++) {
                DevInfo info = devList.get(j);
                // tagContainsDev re-reads the community labels on every call, so the work is tags
                // times devices times labels.
                if (tagContainsDev(tag, info)) {
                    if (!outList.contains(info))
                        outList.add(info);
                }
            }
        }
        return outList;
    }

    /**
     * 判断指标签内是否包含指定设备
     *
     * @param info
     * @param tag
     * @return
     */
    private static boolean tagContainsDev(String tag, DevInfo info) {
        // True when some current-community label named exactly tag lists the device's sn among its
        // members.
        boolean isContain = false;
        List<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabels();
        // An empty tag, null device or missing label list answers false.
        if (TextUtils.isEmpty(tag) || info == null || labels == null) {
            return isContain;
        }
        for (LnkgLabelExport export : labels) {
            // Every label with this name is checked; the break below only leaves the member loop
            // of the current label.
            if (export.name.equals(tag) && export.devMembers != null) {
                for (int i = 0; i < export.devMembers.size(); i++) {
                    // Membership is by sn value, so a virtual rf entry matches when its sn is in
                    // the label.
                    if (export.devMembers.get(i) == info.sn) {
                        isContain = true;
                        break;
                    }
                }
            }
        }
        return isContain;
    }

    /**
     * 获取所有情景开关面板
     */
    public static List<DevInfo> getAllSwitchPannelDevs() {
        // Switch panels are the RFLHXSwitchDev slaves whose switch stat has at least one group and
        // is neither a fan lamp nor a smart switch, so they do not overlap the fan-lamp and
        // smart-switch lists.
        List<DevInfo> allDevs = getSpecRfDevs(RFLHXSwitchDev.class);
        List<DevInfo> selectDevs = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(allDevs)) {
            for (DevInfo info: allDevs) {
                // The slave is looked up by handle with false as the second argument, not the
                // Config flag used elsewhere.
                Slave slave = MyUtils.getSlaveBySlaveHandle(info.handle, false);
                RFSwitchStat stat = RFLHXSwitchDev.getSwitchStat(slave);
                // A null stat or zero group_num drops the device.
                if (stat != null && stat.group_num > 0
                    && !stat.isFanLampDevice()
                    && !stat.isSmartSwitch()) {
                    selectDevs.add(info);
                }
            }
        }
        return selectDevs;
    }

    /**
     * 获取所有声光报警设备
     *
     */
    public static List<DevInfo> getAllSoudLightDevs() {
        // Slave scan for RFSoundLightDev via getSpecRfDevs.
        return getSpecRfDevs(RFSoundLightDev.class);
    }

    /**
     * 获取所有甲醛设备
     *
     */
    public static List<DevInfo> getAllCh2oDevs() {
        // Slave scan for RFCh2oDev via getSpecRfDevs.
        return getSpecRfDevs(RFCh2oDev.class);
    }

    /**
     * 获取所有散热器阀门设备
     *
     */
    public static List<DevInfo> getAllHeatingValueDevs() {
        // Slave scan for RFHeatingValveDev via getSpecRfDevs.
        return getSpecRfDevs(RFHeatingValveDev.class);
    }

    /**
     * 获取所有wifi窗帘
     *
     */
    public static List<DevInfo> getAllWifiCurtainDevs() {
        // Wifi curtains are matched on top-level devices only.
        return getSpecWifiDevs(ZhCurtainDev.class);
    }

    /**
     * 获取所有RF窗帘
     *
     */
    public static List<DevInfo> getAllRfCurtainDevs() {
        // RF curtains come from the slave scan; the wifi and rf curtain lists are separate
        // queries.
        return getSpecRfDevs(RFCurtainDev.class);
    }

    /**
     * 获取所有迷你五控
     *
     */
    public static List<DevInfo> getAllMiniWkDevs() {
        // Two slave scans concatenated, RFWuKongDev first, then RFWuKongGLDev, with no
        // deduplication.
        List<DevInfo> allDevs = new ArrayList<>();
        allDevs.addAll(getSpecRfDevs(RFWuKongDev.class));
        allDevs.addAll(getSpecRfDevs(RFWuKongGLDev.class));
        return allDevs;
    }

    /**
     * 获取所有ENH五控
     *
     */
    public static List<DevInfo> getAllENHWk() {
        // Matched on top-level devices only, like the wifi curtains.
        return getSpecWifiDevs(WukongENHDev.class);
    }

    /**
     * 获取所有监控设备
     *
     */
    public static List<DevInfo> getAllCameraDevs() {
        // Returns a new empty list on every call.
        List<DevInfo> cameraDevs = new ArrayList<>();
        return cameraDevs;
    }

    /**
     * 获取所有风扇灯设备
     */
    public static List<DevInfo> getAllFanLampDevs() {
        // 先获取所有的开关面板
        List<DevInfo> allHlxSwitchDevs = getSpecRfDevs(RFLHXSwitchDev.class);
        // Same RFLHXSwitchDev slave scan as the switch-panel query, keeping only stats that report
        // a fan lamp.
        List<DevInfo> fanLampsDevs = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(allHlxSwitchDevs)) {
            for (DevInfo info: allHlxSwitchDevs) {
                // 判断是否为风扇灯
                Slave slave = MyUtils.getSlaveBySlaveHandle(info.handle, false);
                // A slave with no switch stat is dropped.
                RFSwitchStat stat = RFLHXSwitchDev.getSwitchStat(slave);
                if (stat != null && stat.isFanLampDevice()) {
                    fanLampsDevs.add(info);
                }
            }
        }
        return fanLampsDevs;
    }

    /**
     * 获取所有智能开关设备
     */
    public static List<DevInfo> getAllSmartSwitchDevs() {
        // 先获取所有的开关面板
        List<DevInfo> allHlxSwitchDevs = getSpecRfDevs(RFLHXSwitchDev.class);
        // Same scan again, keeping only stats that report a smart switch.
        List<DevInfo> smartSwitchDevs = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(allHlxSwitchDevs)) {
            for (DevInfo info: allHlxSwitchDevs) {
                // 判断是否为智能开关
                Slave slave = MyUtils.getSlaveBySlaveHandle(info.handle, false);
                // A slave with no switch stat is dropped.
                RFSwitchStat stat = RFLHXSwitchDev.getSwitchStat(slave);
                if (stat != null && stat.isSmartSwitch()) {
                    smartSwitchDevs.add(info);
                }
            }
        }
        return smartSwitchDevs;
    }

    // ================== 专用来生成帮助列表 ==================

    /**
     * 获取帮助列表数据
     *
     * @return
     */
    public static List<HelpDevListItem> getHelpDevListData() {
        // One online device per category supplies that category's help items; the first device in
        // list order wins, except for the air-conditioner card handled after the loop.
        List<HelpDevListItem> helpItemList = new ArrayList<>();
        List<DevInfo> allDevs = ListDataHelper.getInstance().getAllWifiRfDevs();
        // Keyed by DevType ordinal; once a category key is present, later devices of that category
        // only hit continue.
        Map<Integer, DevInfo> saveDevs = new HashMap<>();
        Resources res = CLibApplication.getAppContext().getResources();

        // Air-conditioner candidates are collected first and only one is turned into items after
        // the loop.
        List<DevInfo> savedACDevs = new ArrayList<>();

        for (int i = 0; i < allDevs.size(); i++) {
            DevInfo info = allDevs.get(i);
            // Offline devices never contribute help items.
            if (!info.isDevOnline()) {
                continue;
            }

            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(info);
            // Devices without a resolvable type class are skipped.
            if (devClass == null) {
                continue;
            }

            // 温控设备(不含散热器阀门)只取第一个生成空调帮助项，ENH五控优先
            if (devClass.getAppliType() == 2
                    && !(devClass instanceof RFHeatingValveDev)) {
                // RFJdIrtDev is not an AC candidate but still hits the continue below, so it
                // produces no card. Putting WukongENHDev at index 0 makes the last ENH seen the
                // pick; without any ENH, the first other candidate is used.
                if (!WuDev.isMyType(RFJdIrtDev.class, info.sub_type, info.ext_type)) {
                    if (devClass instanceof WukongENHDev) {
                        savedACDevs.add(0, info);
                    } else {
                        savedACDevs.add(info);
                    }
                }

                // Every appliance-type-2 device stops here, while heating valves are excluded from
                // this branch and reach their own card further down.
                continue;
            }

            // 插座类设备在显示时合并到一个卡片中
            if (WuDev.isMyType(WunengDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(WunengUsbDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(JnbInternationalDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(JnbDripDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(Wuneng86Dev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFWuneng86BoxDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RfWunengDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFJdWunengDev.class, info.sub_type, info.ext_type)) {
                // Wifi and rf socket classes share one card; only the first socket seen makes
                // items, captioned with the plug string.
                if (!saveDevs.containsKey(DevType.DEV_SOCKET.ordinal())) {
                    saveDevs.put(DevType.DEV_SOCKET.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_plug));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 灯具类设备在显示时合并到一个卡片中，但是要排除光感设备
            if (devClass.getAppliType() == 3
                    && !(devClass instanceof RFLightSenseDev)) {
                // Light sensors fall through this branch; no later branch matches their class, so
                // they produce no card.
                if (!saveDevs.containsKey(DevType.DEV_LIGHT.ordinal())) {
                    saveDevs.put(DevType.DEV_LIGHT.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_light));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 门锁设备在显示时合并到一个卡片中
            if (WuDev.isMyType(RFDoorLockDev.class, info.sub_type, info.ext_type)) {
                // First online lock supplies the lock card.
                if (!saveDevs.containsKey(DevType.DEV_LOCK.ordinal())) {
                    saveDevs.put(DevType.DEV_LOCK.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_bolt));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 门磁设备在显示时合并到一个卡片中
            if (WuDev.isMyType(RFDoorMagnetDev.class, info.sub_type, info.ext_type)) {
                // First online door magnet supplies the magnet card.
                if (!saveDevs.containsKey(DevType.DEV_MAGNET.ordinal())) {
                    saveDevs.put(DevType.DEV_MAGNET.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_magnet));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 中继箱设备在显示时合并到一个卡片中
            if (WuDev.isMyType(RFSmartBoxDev.class, info.sub_type, info.ext_type)) {
                // First online smart box supplies the box card.
                if (!saveDevs.containsKey(DevType.DEV_BOX.ordinal())) {
                    saveDevs.put(DevType.DEV_BOX.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_smart_box));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 人感设备在显示时合并到一个卡片中
            if (WuDev.isMyType(RFInductionDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFInductionS6Dev.class, info.sub_type, info.ext_type)) {
                // Both induction classes share one card under the same key.
                if (!saveDevs.containsKey(DevType.DEV_INDUCTION.ordinal())) {
                    saveDevs.put(DevType.DEV_INDUCTION.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_pir));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 散热器阀门在显示时合并到一个卡片中
            if (WuDev.isMyType(RFHeatingValveDev.class, info.sub_type, info.ext_type)) {
                // Heating valves get their own card, separate from the air-conditioner card.
                if (!saveDevs.containsKey(DevType.DEV_HEATING.ordinal())) {
                    saveDevs.put(DevType.DEV_HEATING.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_heating));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 窗帘在显示时合并到一个卡片中
            if (WuDev.isMyType(ZhCurtainDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFCurtainDev.class, info.sub_type, info.ext_type)) {
                // Wifi and rf curtains share one card; whichever comes first in the list decides
                // which class builds the items.
                if (!saveDevs.containsKey(DevType.DEV_CURTAIN.ordinal())) {
                    saveDevs.put(DevType.DEV_CURTAIN.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_curtain));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 甲醛在显示时合并到一个卡片中
            if (WuDev.isMyType(RFCh2oDev.class, info.sub_type, info.ext_type)) {
                // The CH2O card holds a single item because getHelpItemsByDev treats this class
                // specially.
                if (!saveDevs.containsKey(DevType.DEV_CH2O.ordinal())) {
                    saveDevs.put(DevType.DEV_CH2O.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_ch2o));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 声光报警在显示时合并到一个卡片中
            if (WuDev.isMyType(RFSoundLightDev.class, info.sub_type, info.ext_type)) {
                // Sound-light devices get plain off/on phrases in getHelpItemsByDev rather than
                // the defence phrases.
                if (!saveDevs.containsKey(DevType.DEV_SOUND_LIGHT.ordinal())) {
                    saveDevs.put(DevType.DEV_SOUND_LIGHT.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_sound_light));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 网关在显示时合并到一个卡片中
            if (WuDev.isMyType(RFGWDev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFGWS3Dev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFGWS4Dev.class, info.sub_type, info.ext_type)
                    || WuDev.isMyType(RFGWS9Dev.class, info.sub_type, info.ext_type)) {
                // Gateways go through getHelpItemsByDev with isGateway true, so their phrases use
                // the defence labels.
                if (!saveDevs.containsKey(DevType.DEV_GATEWAY.ordinal())) {
                    saveDevs.put(DevType.DEV_GATEWAY.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_gw));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 灯光遥控器在显示时合并到一个卡片中
            if (WuDev.isMyType(RFLampRmtCtrlDev.class, info.sub_type, info.ext_type)) {
                // First online lamp remote supplies its card.
                if (!saveDevs.containsKey(DevType.DEV_LIGHT_RC.ordinal())) {
                    saveDevs.put(DevType.DEV_LIGHT_RC.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_light_rc));
                    helpItemList.addAll(now);
                }
                continue;
            }

            // 开关面板合并显示
            if (WuDev.isMyType(RFLHXSwitchDev.class, info.sub_type, info.ext_type)) {
                // Any RFLHXSwitchDev, including fan lamps and smart switches, falls into this
                // single card.
                if (!saveDevs.containsKey(DevType.DEV_SWITCH_PANNEL.ordinal())) {
                    saveDevs.put(DevType.DEV_SWITCH_PANNEL.ordinal(), info);
                    List<HelpDevListItem> now = getHelpItemsByDev(devClass, info, res.getString(R.string.speech_help_dev_switch_pannel));
                    helpItemList.addAll(now);
                }
                continue;
            }
        }

        // The air-conditioner items are appended after the loop, so their position before sorting
        // does not matter.
        if (!savedACDevs.isEmpty()) {
            DevInfo acDevInfo = savedACDevs.get(0);
            // The type class is resolved again here; if it is null, no air-conditioner card is
            // added.
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(acDevInfo);
            if (devClass != null) {
                List<HelpDevListItem> now = getHelpItemsByDev(devClass, acDevInfo, res.getString(R.string.speech_help_dev_aircon));
                helpItemList.addAll(now);
            }
        }

        // 排序
        Collections.sort(helpItemList);
        // Order comes from HelpDevListItem's natural ordering after Collections.sort, not from
        // insertion order.
        return helpItemList;
    }

    /**
     * 根据设备，获取设备的help items列表
     */
    public static List<HelpDevListItem> getHelpItemsByDev(@NonNull WuDev devClass,
                                                          @NonNull DevInfo devInfo, String devNickname) {
        // Produces quoted phrases paired with the device's big icon. By default two items,
        // off+nickname and on+nickname; e.g. nickname "Lamp" yields “<off>Lamp” and “<on>Lamp”,
        // using the appli_off and appli_on strings.
        Resources res = CLibApplication.getAppContext().getResources();
        List<HelpDevListItem> helpList = new ArrayList<>();

        // A null class yields an empty list despite the annotation.
        if (devClass != null) {
            int bigIconRid = devClass.getDevBigIconNewRid(devInfo);

            String leftCmd = "";
            String rightCmd = "";
            // Appliance type 1 or a gateway uses the defence/offence labels after the nickname
            // instead of the off/on prefix.
            if (devClass.getAppliType() == 1
                    || isGateway(devInfo.sub_type, devInfo.ext_type)) {
                leftCmd = "“" + devNickname + res.getString(R.string.label_defence) + "”";
                rightCmd = "“" + devNickname + res.getString(R.string.label_offence) + "”";
            } else {
                leftCmd = "“" + res.getString(R.string.appli_off) + devNickname + "”";
                rightCmd = "“" + res.getString(R.string.appli_on) + devNickname + "”";
            }

            // CH2O devices yield a single item built from the action string; the default pair is
            // discarded.
            if (WuDev.isMyType(RFCh2oDev.class, devInfo.sub_type, devInfo.ext_type)) {
                rightCmd = "“" + res.getString(R.string.speech_ch2o_action) + devNickname + "”";
                helpList.add(new HelpDevListItem(bigIconRid, devNickname, rightCmd));
            } else {
                // Sound-light devices are reset to off/on phrases whichever branch set them above.
                if (WuDev.isMyType(RFSoundLightDev.class, devInfo.sub_type, devInfo.ext_type)) {
                    leftCmd = "“" + res.getString(R.string.appli_off) + devNickname + "”";
                    rightCmd = "“" + res.getString(R.string.appli_on) + devNickname + "”";
                }
                helpList.add(new HelpDevListItem(bigIconRid, devNickname, leftCmd));
                helpList.add(new HelpDevListItem(bigIconRid, devNickname, rightCmd));

                // Socket groups add a second pair using the name of the bound appliance, so with
                // one bound the card holds four items.
                if (devClass.getDevGroup() == WuGroup.GROUP_WUNENG
                        || devClass.getDevGroup() == WuGroup.GROUP_WUNENG_86) {
                    // 插座绑定的电器
                    String handleName = EplugBindEqipmentHelper.getEqipNamebyHandle(devInfo.handle);
                    // An empty bound name, or one equal to the slave_101 string, adds no extra
                    // pair.
                    if (!TextUtils.isEmpty(handleName) && !CLibApplication.getAppContext().getString(R.string.slave_101).equals(handleName)) {
                        leftCmd = "“" + res.getString(R.string.appli_off) + handleName + "”";
                        rightCmd = "“" + res.getString(R.string.appli_on) + handleName + "”";
                        helpList.add(new HelpDevListItem(bigIconRid, devNickname, leftCmd));
                        helpList.add(new HelpDevListItem(bigIconRid, devNickname, rightCmd));
                    }
                } else if (devClass instanceof WukongENHDev) {
                    // ENH devices add a pair for their remote-control virtual device built from
                    // this DevInfo.
                    DevInfo wkRcVirtualDev = devInfo.buildAirPlugRcVirtualDevInfo();
                    WuDev wkRcDevClass = ShareData.getDevTypeCallback().getDevTypeClass(wkRcVirtualDev);
                    if (wkRcDevClass != null) {
                        // The icon comes from the remote-control class but is computed from the
                        // real device info, not the virtual one.
                        int wkRcIconRid = wkRcDevClass.getDevBigIconNewRid(devInfo);
                        String devName = res.getString(R.string.speech_help_dev_wk_rc);
                        String wkLeftCmd = "“" + res.getString(R.string.appli_off) + devName + "”";
                        String wkRightCmd = "“" + res.getString(R.string.appli_on) + devName + "”";
                        // The item title joins the nickname and the remote-control name, while the
                        // phrases use only the remote-control name.
                        helpList.add(new HelpDevListItem(wkRcIconRid, devNickname + devName, wkLeftCmd));
                        helpList.add(new HelpDevListItem(wkRcIconRid, devNickname + devName, wkRightCmd));
                    }
                }
            }
        }

        return helpList;
    }
}
