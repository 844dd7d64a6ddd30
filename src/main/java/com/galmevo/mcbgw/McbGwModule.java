/*
 * Registers the gateway module with the framework through ModuleInterface. init calls the native
 * jniInitModule, then fills mClassCopyInfos with copy info for each data class passed across JNI,
 * and getJniClass hands that list out. run registers three branch types with the API factory, adds
 * nine gateway device types to the data manager and registers the slave upgrade helper with the
 * upgrade manager, and release unregisters that helper. sIDevInfoGeneratorList is a static list
 * shared by every instance and fed through addGroupDevGenerator.
 */
package com.galmevo.mcbgw;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbgw.cben.data.CbenGwInfo;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.dev.CbenGwBranchDev;
import com.galmevo.mcbgw.cben.dev.CbenGwDevType;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenRmtDev;
import com.galmevo.mcbgw.cben.dev.McbS0DevType;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.ClibHpGwInfo;
import com.galmevo.mcbgw.data.ClibHpGwPhone;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.data.ClibMcbBindLimit;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibMcbGwUpgrade;
import com.galmevo.mcbgw.data.ClibMcbSdlStat;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.ClibMcbTypeItem;
import com.galmevo.mcbgw.data.ClibSlaveUpgrade;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.mcbgw.data.McbGwS9Info;
import com.galmevo.mcbgw.data.McbIInfoGenerator;
import com.galmevo.mcbgw.dev.McbGw4GDevType;
import com.galmevo.mcbgw.dev.McbGwBranchDev;
import com.galmevo.mcbgw.dev.McbGwDevType;
import com.galmevo.mcbgw.dev.McbGwS10DevType;
import com.galmevo.mcbgw.dev.McbGwS3DevType;
import com.galmevo.mcbgw.dev.McbGwS5DevType;
import com.galmevo.mcbgw.dev.McbGwS9DevType;
import com.galmevo.mcbgw.dev.McbGwSdlDevType;
import com.galmevo.mcbgw.dev.McbUnboundBranchDev;
import com.galmevo.mcbgw.slaveupgrade.McbSlaveUpgradeHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>网关模块初始化</p>
 *    完成JNI结构体拷贝
 *    添加设备生成对象
 *    添加设备类型
 *    注册接口
 */
public class McbGwModule implements ModuleInterface {
    public static final String KEY_GENERA_SDL_POINT_KEY = "gw.genera.sdl.point";

    /**
     * Module identifier returned by moduleName.
     */
    private static final String NAME = "module_macbee_gateway";
    /**
     * Filled only by init, so it is empty until init has run. Calling init a second time appends
     * every entry again, giving duplicates.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;
    /**
     * 设备信息生成器集合
     */
    public static List<McbIInfoGenerator> sIDevInfoGeneratorList = new ArrayList<>();


    /**
     * Appends to the shared static list with no duplicate or null check, so adding the same
     * generator twice stores it twice.
     */
    public static void addGroupDevGenerator(McbIInfoGenerator generator) {
        sIDevInfoGeneratorList.add(generator);
    }

    public McbGwModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    /**
     * Native module setup. Its int result is not read by init.
     */
    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the same list object init fills rather than a copy, so a caller holding it sees
        // entries added later.
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native setup runs before any copy info is gathered, and init still returns 0
        // whatever this call reports.
        jniInitModule();

        // Each data class gets one ClassCopyInfo from JniUtil.getCopyInfo. The groups below cover
        // the base gateway, common slave data, S3, S9, 4G, linkage and the S0 coordinator classes.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbGw.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibGwVirtualRmt.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbGwGroup.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbGwUpgrade.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSlaveUpgrade.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbCommInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbDetectorAlarmTime.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbSdlStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbBindLimit.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbTypeItem.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGwS3Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLampRemote.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLampRemoteKey.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGwS9Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHpGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHpGwPhone.class));

        // 4G网关
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibG4GwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGw4GInfo.class));

        // 联动
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUnionCtrlInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUnionCtrlRule.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUnionCtrlDev.class));
        // S0协调器
        mClassCopyInfos.add(JniUtil.getCopyInfo(S0CbenGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibScmCb2Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibScmCb2Dev.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CbenGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbCommRemote.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbSearchRmt.class));

        // 添加协调器管理的设备信息生成器
        McbGwS0CbenDev.addIDevUiGenerator(new McbGwS0CbenRmtDev.LightVirtualRmtGenerator());


        // Always reports success. Any failure inside getCopyInfo would surface as an exception
        // rather than through this code.
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * Ignores compatibleInfo and does nothing.
     */
    @Override
    public void procCompatible(String compatibleInfo) {

    }

    @Override
    public void release() {
        // Undoes the registerMcbSlaveUpgrade call made at the end of run, so release is expected
        // to follow run.
        ShareData.sUpgradeManager.unregisterMcbSlaveUpgrade();
    }

    @Override
    public void run() {
        // Three string keys are mapped to branch handler objects. Each device type added below
        // gets the same type array {30} plus one array of subtype ids, for example {3, 152, 153}
        // for S3.
        UiShareData.sApiFactory.addBranchType("branch.McbGwDev", new McbGwBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.McbGwS0CbenDev", new CbenGwBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.MacbeeUnbindSlave", new McbUnboundBranchDev());

        // 添加网关类型.
        addSupportDev(new McbGwDevType(
                new int[]{30},
                new int[][]{{1, 2}}), false);
        // S3 网关
        addSupportDev(new McbGwS3DevType(
                new int[]{30},
                new int[][]{{3, 152, 153}}), true);
        // S9 网关
        addSupportDev(new McbGwS9DevType(
                new int[]{30},
                new int[][]{{104}}), true);
        // 3G/4G 网关
        addSupportDev(new McbGw4GDevType(
                new int[]{30},
                new int[][]{{6}}), false);
        // S10 网关
        addSupportDev(new McbGwS10DevType(
                new int[]{30},
                new int[][]{{157, 159}}), true);
        // S5 网关
        addSupportDev(new McbGwS5DevType(
                new int[]{30},
                new int[][]{{4, 245}}), true);
        // S0 协调器
        addSupportDev(new McbS0DevType(
                new int[]{30},
                new int[][]{{230}}), true);
        // S0协调器
        addSupportDev(new CbenGwDevType(
                new int[]{30},
                new int[][]{{184}}), true);
        // SDL网关
        addSupportDev(new McbGwSdlDevType(
                new int[]{30},
                new int[][]{{240}}), true);

        // 注册子设备升级助手
        ShareData.sUpgradeManager.registerMcbSlaveUpgrade(McbSlaveUpgradeHelper.getInstance());
    }


    /**
     * Every type is added as a supported device. Only when checkScanTime is true is it also added
     * to the scan-time-unchecked list and the probable-direct-add list. In run, McbGwDevType and
     * McbGw4GDevType pass false and get just the first registration, while the other seven types
     * pass true and get all three.
     */
    private void addSupportDev(DevType supportDev, boolean checkScanTime) {
        ShareData.sDataManager.addSupportDev(supportDev);
        if (checkScanTime) {
            ShareData.sDataManager.addScTimeUncheckDev(supportDev);
            ShareData.sDataManager.addProbAddDirectType(supportDev);
        }
    }

}
