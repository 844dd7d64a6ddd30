/*
 * Wraps a probed device record for display. Name, icon and nickname come from the full device
 * object the record creates, when that object is a BaseDev; otherwise they fall back to generic
 * probe resources or to the SN. It offers no settings, swipe or fast control, and its only action
 * is opening the add-device page for its SN.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

/**
 * 探测到的设备类，目前只提供一些基础的信息。
 */
public class ProbeDev extends BaseDev {
    private ProbeDevInfo mProbeDevInfo = null;
    private BaseDev partialDev;

    public ProbeDev(ProbeDevInfo probeDevInfo) {
        super(probeDevInfo);
        mProbeDevInfo = probeDevInfo;
        // partialDev stays null when the created object is not a BaseDev; the name, nickname and
        // icon getters then use their fallbacks.
        DevInterface standardDev = probeDevInfo.createDevInterface();
        if(standardDev instanceof  BaseDev)
            partialDev = (BaseDev) standardDev;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mProbeDevInfo != null ? mProbeDevInfo.mDigest : null;
    }

    @Override
    public int getNameRid() {
        return partialDev != null ? partialDev.getNameRid() : R.string.bsvw_comm_unknow_dev;
    }

    @Override
    public String getNickName() {
        // Without partialDev the SN is shown as text; for example, SN 123456 gives "123456".
        return partialDev != null ? partialDev.getNickName() : String.valueOf(getSn());
    }

    @Override
    public int getIconRid() {
        return partialDev != null ? partialDev.getIconRid() : R.drawable.bsvw_probe_icon;
    }

    @Override
    public int getIconColorRid() {
        return R.color.comm_offline_color;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_black_60;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_lan_scan_dev));
    }

    @Override
    public boolean checkDataValid()
    {
        return true;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public EnhBitSet getSwipeActions()
    {
        // Returns null, unlike ProbeBranchDev, which returns an empty set, so callers must check.
        return null;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment parent, int action)
    {
        // This method and ctrlDevAttr both return -2, and getDevAttr reports ATTR_NONE, so no
        // quick control is advertised.
        return -2;
    }

    @Override
    public int getDevAttr() {
        return ATTR_NONE;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment parent, int devAttr, int param) {
        return -2;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean needVerify)
    {
        // Without verification nothing happens and false is returned; with verification, only an
        // admin opens the add-device page.
        if(needVerify)
        {
            // 只有管理员权限才能跳转到添加设备页
            if(PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                Bundle newBundle = new Bundle();
                // The SN is passed to the add-device page under this key.
                newBundle.putLong("add.dev.scan.sn", getSn());
                // UiShareData.sCmpgManager must be set before this call, since it is used without
                // a null check.
                UiShareData.sCmpgManager.gotoAddDevPage(context, newBundle);
                return true;
            }

            return false;
        }
        return false;
    }

    public int getHomeId() {
        // Returns 0 when the probe record or its probe info is missing.
        return mProbeDevInfo != null && mProbeDevInfo.mProbeInfo!= null ? mProbeDevInfo.mProbeInfo.mHomeId : 0;
    }

    @Override
    public String branchId() {
        return ProbeBranchDev.sBranchId;
    }

    @Override
    public String getFaqUrl() {
        return null;
    }
}
