/*
 * Gateway variant for a 4G-capable MacBee gateway. It keeps its McbGw4GInfo, exposes the 4G info
 * block and supplies 4G-specific settings and detail implementations. It also issues 4G query and
 * network-configuration calls whose native results are mapped by KitRs.clibRsMap.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.mcbgw.impl.McbGw4GDetailInfoImpl;
import com.galmevo.mcbgw.impl.McbGw4GDevSettingImpl;
import com.galmevo.mcbgw.ui.McbGw4GTabFragment;
import com.galmevo.wukit.data.KitRs;

public class McbGw4GDev extends McbGwS3Dev {

    private McbGw4GInfo mInfo;

    public McbGw4GDev(McbGw4GInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once and reused, but its handle is reset on every call so
        // it targets this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbGw4GDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return new McbGw4GDetailInfoImpl(mInfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_4g;
    }

    @Override
    public int getNameRid() {
        return super.getNameRid();
    }

    public ClibG4GwInfo getG4Info() {
        if (mInfo != null) {
            return mInfo.mG4GwInfo;
        }
        return null;
    }

    public int queryGw4GInfo() {
        return KitRs.clibRsMap(jniGw4GQueryInfo(getHandle()));
    }

    /**
     * The native call takes setApn before enable, the reverse of this method's parameter order.
     */
    public int configGw4GNet(boolean enable, boolean setApn, byte apnType) {
        return KitRs.clibRsMap(jniGw4GConfigNet(getHandle(), setApn, enable, apnType));
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isSelected) {
        // Only a selected entry opens the 4G tab page, passing the handle and a true "bf.k.st"
        // flag in the bundle; otherwise it returns false.
        if (isSelected) {
            UserAnalysisAgent.Dev.gateway(context);
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, McbGw4GTabFragment.class.getName(), bundle);
            return true;
        }
        return false;
    }
}
