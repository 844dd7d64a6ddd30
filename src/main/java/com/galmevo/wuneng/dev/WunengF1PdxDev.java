/*
 * Wraps an F1 PDX power device around its WunengF1PdxInfo snapshot. Readings and threshold
 * settings are read from that info object, and each getter returns 0 or false when it is null.
 * Threshold changes go out through native calls keyed by getHandle(). A settings object is created
 * lazily and rebound to the current handle on every request. Scene export reports only the power
 * state, and the electric info from the parent is adjusted before it is returned.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengF1PdxInfo;
import com.galmevo.wuneng.impl.WunengF1PdxDevSettingImpl;

/**
 * 悟能F1PDX设备.
 */
public class WunengF1PdxDev extends WunengDev implements WnF1PdxDev {

    /**
     * Typed copy of the info passed to the parent constructor, so F1 PDX fields can be read
     * without casts; every getter below checks it for null.
     */
    private WunengF1PdxInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl;

    public WunengF1PdxDev(WunengF1PdxInfo info) {
        super(info);
        this.mInfo = info;
    }

    @Override
    public String branchId() {
        return "branch.WnF1PdxDev";
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_f1_pdx;
    }

    @Override
    public int getNameRid() {
        return R.string.wung_dev_name_f1_pdx;
    }

    /**
     * Passes the handle, the enable flag and the value to the native call, and returns its raw
     * result after mapping it through KitRs.clibRsMap; ctrlCurrentThreshold follows the same path.
     */
    public int ctrlLoadThreshold(boolean enable, int value) {
        return KitRs.clibRsMap(
                jniCtrlLoadThreshold(getHandle(), enable, value));
    }

    public int ctrlCurrentThreshold(boolean enable, int value) {
        return KitRs.clibRsMap(jniCtrlCurrentThreshold(
                getHandle(), enable, value));
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Built on first use and reused after that, so repeated calls return the same settings
        // object.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new WunengF1PdxDevSettingImpl();
        }
        // Set on every call, not only at creation, so the cached object always carries the handle
        // this device holds now.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        LauncherHelper launcherHelper = new LauncherHelper(name,
                R.drawable.wung_ic_launcher_drawable_f1_pdx,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson sdj = new SceneDevJson();
        sdj.setDeviceName("power box");
        sdj.setSn(getSn());
        // The single "onoff" config is 1 when isPowerOn() is true and 0 otherwise; for example, a
        // powered-on box exports onoff = 1.
        sdj.setConfigs(SceneDevJson.buildConfig("onoff",
                mapOnoffToJson(isPowerOn())));
        return sdj;
    }

    private int mapOnoffToJson(boolean on) {
        return on ? 1 : 0;
    }

    @Override
    public ElectricInfo getElectricInterface() {
        ElectricInfo electricInfo = super.getElectricInterface();
        if (electricInfo != null) {
            // Clears the last-value field on the parent's result before returning it; a null
            // result from the parent is passed through unchanged.
            electricInfo.mLast = null;
            // 设备不支持尖峰平谷详细信息.
            electricInfo.setNotSupportPeakValley(true);
        }
        return electricInfo;
    }

    @Override
    public int ctrlPower(boolean on) {
        return super.ctrlPower(on);
    }

    @Override
    public float getCurrent() {
        // Stored current is divided by 1000.0f, so 1500 becomes 1.5f; getPower and getVoltage
        // return their stored values without this scaling.
        return null != mInfo ? (mInfo.mCurrentMilCurrent / 1000.0f) : 0;
    }

    @Override
    public int getPower() {
        return null != mInfo ? mInfo.mCurrentMilPower : 0;
    }

    @Override
    public int getVoltage() {
        return null != mInfo ? mInfo.mCurrentMilVoltage : 0;
    }

    public boolean isLoadThresholdEnable() {
        return null != mInfo && mInfo.isLoadThresholdEnable();
    }

    public int getLoadThreshold() {
        return null != mInfo ? mInfo.getLoadThreshold() : 0;
    }

    public boolean isCurrentThresholdEnable() {
        return null != mInfo && mInfo.isCurrentThresholdEnable();
    }

    public int getCurrentThreshold() {
        return null != mInfo ? mInfo.getCurrentThreshold() : 0;
    }
}
