/*
 * Registers the plug module with the app: init collects the JNI copy info of the plug's data
 * classes, and run registers its four branch pages and three device types. getJniClass hands out
 * the list that init filled, so it is empty until init has run. Each device type pairs an array of
 * sub types with an array of ext-type rows, one row per sub type in the same order.
 */
package com.galmevo.wuneng;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wuneng.data.ClibWuneng;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.ClibWunengHisRecdInfo;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;
import com.galmevo.wuneng.data.ClibWunengTimerInfo;
import com.galmevo.wuneng.data.WunengF1PdxInfo;
import com.galmevo.wuneng.data.WunengInfo;
import com.galmevo.wuneng.data.WunengS8Info;
import com.galmevo.wuneng.dev.Wuneng86BranchDev;
import com.galmevo.wuneng.dev.WunengBranchDev;
import com.galmevo.wuneng.dev.WunengDevType;
import com.galmevo.wuneng.dev.WunengF1PdxBranchDev;
import com.galmevo.wuneng.dev.WunengF1PdxDevType;
import com.galmevo.wuneng.dev.WunengS8BranchDev;
import com.galmevo.wuneng.dev.WunengS8DevType;

import java.util.ArrayList;

/**
 * 物能WIFI插座模块: registers the plugs' data classes, branch types and device types (sub types
 * 101 and 102; the 86 box, F1 PDX and S8 only under 101).
 */
public class WunengModule implements ModuleInterface {
    private static final String MODULE_NAME = "module_wuneng";
    /**
     * Filled only by init. Each call to init appends all eight entries again, so the list holds
     * each class once only if init runs once.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live list, not a copy, so a caller sees whatever init has added so far.
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // One copy info per data class that native code fills for these plugs; the order of the
        // adds is the order of the list.
        mClassCopyInfos.add(JniUtil.getCopyInfo(WunengInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWuneng.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengHisRecdInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengHisRecdItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WunengS8Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengAlarmLimit.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WunengF1PdxInfo.class));
        // Returns 0 in every case; no step here reports a failure.
        return 0;
    }

    @Override
    public void run() {
        // Two branch ids come from the branch classes' own sBranchId fields, and the other two are
        // literal strings here; a page is found only under the exact id it was added with.
        UiShareData.sApiFactory.addBranchType(WunengBranchDev.sBranchId, new WunengBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.Wn86BoxDev", new Wuneng86BranchDev());
        UiShareData.sApiFactory.addBranchType(WunengS8BranchDev.sBranchId, new WunengS8BranchDev());
        UiShareData.sApiFactory.addBranchType("branch.WnF1PdxDev", new WunengF1PdxBranchDev());

        // Row 0 goes with SUBTYPE_WUNENG_101 and row 1 with SUBTYPE_WUNENG_102. The rows differ
        // only in EXTTYPE_WUNENG_86, which is listed for 101 alone, so the 86 box ext type is
        // supported only under 101.
        ShareData.sDataManager.addSupportDev(new WunengDevType(new int[]{
                WunengDevType.SUBTYPE_WUNENG_101, WunengDevType.SUBTYPE_WUNENG_102},
                new int[][]{{WunengDevType.EXTTYPE_WUNENG_NORMAL, WunengDevType.EXTTYPE_WUNENG_USB,
                        WunengDevType.EXTTYPE_WUNENG_JNB_3, WunengDevType.EXTTYPE_WUNENG_DRIP,
                        WunengDevType.EXTTYPE_WUNENG_JNB_7, WunengDevType.EXTTYPE_WUNENG_JNB_8,
                        WunengDevType.EXTTYPE_WUNENG_JNB_9, WunengDevType.EXTTYPE_WUNENG_86},
                        {WunengDevType.EXTTYPE_WUNENG_NORMAL, WunengDevType.EXTTYPE_WUNENG_USB,
                        WunengDevType.EXTTYPE_WUNENG_JNB_3, WunengDevType.EXTTYPE_WUNENG_DRIP,
                        WunengDevType.EXTTYPE_WUNENG_JNB_7, WunengDevType.EXTTYPE_WUNENG_JNB_8,
                        WunengDevType.EXTTYPE_WUNENG_JNB_9}}));
        // Each of the S8 and F1 PDX types pairs the single sub type 101 with a single ext type, so
        // each matches only that one combination.
        ShareData.sDataManager.addSupportDev(new WunengS8DevType(new int[]{WunengDevType.SUBTYPE_WUNENG_101},
                new int[][]{{WunengDevType.ETYPE_IJ_EB_S8}}));
        ShareData.sDataManager.addSupportDev(new WunengF1PdxDevType(new int[]{WunengDevType.SUBTYPE_WUNENG_101},
                new int[][]{{WunengDevType.ETYPE_IJ_EB_F1}}));
    }

    @Override
    public void release() {
    }

    @Override
    public void procCompatible(String oldVersion) {
    }
}
