/*
 * WukongDev variant backed by a WukongEnhInfo, kept in mWkInfo so that room humidity and
 * paired-remote data can be read. It joins WukongEnhBranch and has its own icon, name and launcher
 * drawable. While online, its minor line shows room temperature and humidity. When the info holds
 * a paired remote and the app config allows AC remotes, getDevUIInterface adds a WukongRcPanelDev
 * built on the same info. The remote panel then appears as an extra UI entry beside this device.
 */
package com.galmevo.wukong.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.WukongEnhInfo;

import java.util.List;

public class WukongENHDev extends WukongDev{
    private WukongEnhInfo mWkInfo;

    public WukongENHDev(WukongEnhInfo wkInfo) {
        super(wkInfo);
        mWkInfo = wkInfo;
    }

    @Override
    public String branchId() {
        return WukongEnhBranch.sBranchId;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        LauncherHelper.showCreateToast(new LauncherHelper(name, R.drawable.wukg_ic_launcher_drawable_upper,
                new LauncherHelper.Builder().setDeviceSn(getSn())).create());
    }

    @Override
    public List<DevUiInterface> getDevUIInterface() {
        List<DevUiInterface> list = super.getDevUIInterface();
        // All three conditions must hold. Without mPairRc, or with remote support off in the app
        // config, no panel entry is added.
        if(null != mWkInfo && null != mWkInfo.mPairRc && ShareData.sAppConfigHelper.getAcRcSupport()){
            list.add(getRcPanelDev());
        }
        return list;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wukg_enhance;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {

        if(isOnline() && null != mWkInfo){
            return CommAirconModule.generateRoomTempHum(mWkInfo.getRoomTemp(), mWkInfo.getRootHum());
        }

        // Offline devices, or ones without info, show no minor description.
        return null;
    }

    @Override
    public int getNameRid() {
        return R.string.wukg_enh_device_name;
    }

    @Nullable
    public WukongRcPanelDev getRcPanelDev(){
        // Each call creates a new panel object over the shared info, so panels handed out earlier
        // stay in step with it.
        return null != mWkInfo ? new WukongRcPanelDev(mWkInfo) : null;
    }

    @Override
    public int getRoomHum() {
        int ret = 0;
        if (mWkInfo != null) {
            ret = mWkInfo.getRootHum();
        }
        // Humidity is 0 when there is no info.
        return ret;
    }
}
