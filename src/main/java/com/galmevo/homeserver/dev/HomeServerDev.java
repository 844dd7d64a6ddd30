/*
 * Wraps a HomeServerInfo as a Wi-Fi device, handing its digest and common info to the WifiDev
 * base. It also supplies the UI pieces: name and icon, a coloured status line, a detail-info
 * builder and swipe actions. Status text and colour both come from the common device status
 * lookup, with an online string and a black colour as fallbacks. Opening the device works only
 * from a scene-control page, which logs the visit and shows HomeServerFragment for this device's
 * handle.
 */
package com.galmevo.homeserver.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.data.HomeServerInfo;
import com.galmevo.homeserver.impl.HomeServerDetailInfoImpl;
import com.galmevo.homeserver.ui.HomeServerFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;

/**
 * 家居服务器设备实现类
 */
public class HomeServerDev extends WifiDev {
    public static final String sBranchId = "branch.HomeServerDev";
    private HomeServerInfo mHomeServerInfo;
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public HomeServerDev(DevInfoInterface dii) {
        super(dii);
        // The cast succeeds for infos built by HomeServerDevType or the default generator; any
        // other non-null info type throws ClassCastException here.
        mHomeServerInfo = (HomeServerInfo) dii;
    }

    @Override
    protected ClibDevDigest getDigest() {
        // A null info given to the constructor makes both the digest and the common info null.
        return mHomeServerInfo != null ? mHomeServerInfo.mDigest : null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mHomeServerInfo != null ? mHomeServerInfo.mCommonInfo : null;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isSceneCtrlPage) {
        // Outside a scene-control page nothing is logged or shown, and false is returned.
        if (isSceneCtrlPage) {
            UserAnalysisAgent.Dev.homeServer(context);
            HomeServerFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return new HomeServerDetailInfoImpl(this);
    }

    @Override
    public int getNameRid() {
        return R.string.hsvr_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hsvr_dev_icon_home_server;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // 默认通过通用设备状态(comm_dev_status_res)提供在线离线描述字符串
        SpannableStringBuilder desc = new SpannableStringBuilder();
        // getMajorColorRid calls the same lookup with true. Here a result of 0 means no status
        // text, and the plain online string is used instead.
        int commStatusRes = getCommDevStatusRes(false);
        if (commStatusRes != 0) {
            String statusDesc = parseCommDevStatusText(commStatusRes);
            desc.append(statusDesc);
        } else {
            desc.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }

        // 添加前景色
        ForegroundColorSpan fgcSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The span covers the whole text, from 0 to its length, in the colour from
        // getMajorColorRid.
        desc.setSpan(fgcSpan, 0, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    @Override
    public int getMajorColorRid() {
        // 默认通过通用设备状态(comm_dev_status_res)提供设备在线离线默认色
        int commStatusRes = getCommDevStatusRes(true);
        if (commStatusRes == 0) {
            // With no status colour the default is comm_black_85.
            commStatusRes = R.color.comm_black_85;
        }
        return commStatusRes;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment xfragment, int attrRid, int value) {
        return -2;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Bit 17 is set on the same set at each call; setting it again changes nothing, and the
        // same object is always returned.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }
}
