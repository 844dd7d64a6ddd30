/*
 * Registers the curtain feature with the app's module system. init starts the native side and
 * fills the list of data classes that getJniClass hands out. That list is empty until init has
 * run, and each further init call appends to it again. run adds the curtain branch type and
 * declares two supported device types, one Macbee and one WiFi, each built from a device-type
 * array and a matching two-dimensional subtype array. release and procCompatible do nothing.
 */
package com.galmevo.curtain;

import com.galmevo.base.api.UiShareData;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.ClibCurtainTimer;
import com.galmevo.curtain.data.ClibCurtainTimerInfo;
import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.curtain.dev.CurtainBranchDev;
import com.galmevo.curtain.dev.McbCurtainDevType;
import com.galmevo.curtain.dev.WifiCurtainDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class CurtainModule implements ModuleInterface {
    private static final String MODULE_NAME = "module_curtain";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    native private static int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native result is not checked: init returns 0 whatever it reports.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCurtain.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCurtainTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCurtainTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbCurtainInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WifiCurtainInfo.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public void run() {
        // 注册窗帘设备
        UiShareData.sApiFactory.addBranchType("branch.curtaindev", new CurtainBranchDev());

        // ==============================
        // 支持的窗帘设备类型
        // ==============================

        // MCB窗帘
        int[] mcbDevTypes = {30};
        // Holds one row of subtypes for the single device type 30, filled with the two values set
        // just below.
        int[][] mcbSubTypes = new int[1][2];
        int mcbSubType1 = 0x42;
        int mcbSubType2 = 0x3B;
        mcbSubTypes[0][0] = mcbSubType1;
        mcbSubTypes[0][1] = mcbSubType2;
        McbCurtainDevType mcbCurtainDevType = new McbCurtainDevType(mcbDevTypes, mcbSubTypes);
        ShareData.sDataManager.addSupportDev(mcbCurtainDevType);

        // WIFI窗帘
        int[]   wifiDevTypes = {WifiCurtainDevType.SUBTYPE_WIFI_CURTAIN};
        // Uses the same shape for WiFi: one device type with a single subtype, both taken from
        // WifiCurtainDevType constants.
        int[][] wifiSubTypes = new int[1][1];
        int wifiSubType1 = WifiCurtainDevType.EXTTYPE_WIFI_CURTAIN;
        wifiSubTypes[0][0] = wifiSubType1;
        WifiCurtainDevType wifiCurtainDevType = new WifiCurtainDevType(wifiDevTypes, wifiSubTypes);
        ShareData.sDataManager.addSupportDev(wifiCurtainDevType);

    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String appVersion) {

    }
}
