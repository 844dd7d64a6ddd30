/*
 * Plugs the bath heater into the app framework. init runs the native module setup and records copy
 * info for the two data classes McbBathHeaterInfo and ClibBathHeaterStat; getJniClass hands that
 * list out, so it is empty until init has run. run registers the bath heater branch group and a
 * device type for subtype 30 with extended type 228, which lets the data manager create
 * McbBathHeaterInfo records for such devices.
 */
package com.galmevo.mcbbathheater;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.mcbbathheater.dev.BathHeaterBranchSlave;
import com.galmevo.mcbbathheater.dev.BathHeaterDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class BathHeaterModule implements ModuleInterface {

    /**
     * Filled only by init; each call to init appends both entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbBathHeaterInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBathHeaterStat.class));
        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(BathHeaterBranchSlave.sBranchId,
                new BathHeaterBranchSlave());
        // One inner extended-type array is given per subtype, so subtype 30 is paired with
        // extended type 228.
        BathHeaterDevType devType = new BathHeaterDevType(
                new int[]{BathHeaterDevType.SUBTYPE_BATH_HEATER},
                new int[][]{new int[]{BathHeaterDevType.EXTTYPE_BATH_HEATER}});
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String moduleName) {
    }

    private static native int jniInitModule();

    private static final String MODEL_NAME = "module_mcb_bath_heater";
}
