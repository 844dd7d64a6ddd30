/*
 * Represents one AC device and wraps the IFunsAcInfo it is built with. The getters for router
 * status, AP, DHCP and WAN config read fields of that info object, and return null when it is
 * null. getMajorDesc and getMajorColorRid turn the communication status or the router status into
 * a coloured summary line. gotoControlPage opens IFunsAcTabFragment with the device handle. Each
 * control method passes getHandle() and its arguments to a native call, either one of this class's
 * own or one in Clib, and returns the result mapped by KitRs.clibRsMap.
 */
package com.galmevo.ifunsac.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.ifunsac.impl.IFunsAcDevSettingImpl;
import com.galmevo.ifunsac.ui.IFunsAcTabFragment;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

/**
 * AC设备
 */
public class IFunsAcDev extends WifiDev implements IFunsAcCtrl{
    /** 设备信息 */
    private IFunsAcInfo mInfo;

    /** 滑动按钮位图集 */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /** 设备配置能力 */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    /**
     * mInfo keeps the subclass type so the getters below can reach the AC-specific fields; the
     * same object is also handed to WifiDev.
     */
    public IFunsAcDev(IFunsAcInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ifac_dev_icon;
    }

    @Override
    public String branchId() {
        return IFunsAcBranchDev.sBranchId;
    }

    @Override
    public int getNameRid() {
        return R.string.ifac_dev_name;
    }

    /**
     * A non-zero communication status resource takes priority and replaces all router details.
     * Otherwise the text is built from the router status: for example, AC mode 2 with three APs
     * gives the bypass label, two spaces, the AP-count label and "3".
     */
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int commStateResid = getCommDevStatusRes(false);
        if(commStateResid != 0){
            builder.append(parseCommDevStatusText(commStateResid));
        }else {
            ClibRouterStat clibRouterStat = getRouterStat();
            if(clibRouterStat != null){
                ClibApAcStat clibApAcStat = clibRouterStat.getApAcStat();
                if(clibApAcStat != null
                        && clibApAcStat.isSupportAcMode()){
                    // Only modes 1 and 2 add a label, and any other mode adds nothing; the two
                    // trailing spaces separate the label from the AP count.
                    switch (clibApAcStat.getAcMode()) {
                        case 1:
                            builder.append(ThemeManager.getString(R.string.ifac_model_routing)).append("  ");
                            break;
                        case 2:
                            builder.append(ThemeManager.getString(R.string.ifac_model_bypass)).append("  ");
                            break;
                        default:break;
                    }
                }
                if(clibRouterStat.isSupportApList()){
                    builder.append(ThemeManager.getString(R.string.ifac_ap_count)).append(String.valueOf(clibRouterStat.getApItemCount()));
                }
            }

            // Empty here means there was no router status, no supported mode label and no AP list,
            // so the connecting text is shown instead of a blank line.
            if(builder.length()<=0){
                builder.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }
        // Whichever branch built the text, all of it takes the colour that getMajorColorRid
        // reports.
        int colorRid = getMajorColorRid();
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(colorRid)),
                0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    /**
     * Opens the tab page, and logs the visit, only when recordRecent is true; with false it does
     * nothing and returns false.
     */
    @Override
    public boolean gotoControlPage(Context context, boolean recordRecent) {
        if (recordRecent) {
            UserAnalysisAgent.Dev.ifanBox(context);
            Bundle bundle = new Bundle();
            // The page learns which device it is for only through the handle stored under
            // bf.k.handle.
            bundle.putBoolean("bf.k.st", true);
            bundle.putInt("bf.k.handle", getHandle());
            SimpleActivity.startFragment(context, IFunsAcTabFragment.class, bundle);
            return true;
        }
        return false;
    }

    /**
     * Reports no attributes, and ctrlDevAttr below answers every request with -1.
     */
    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        return -1;
    }

    @Override
    public int getMajorColorRid(){
        // Uses the colour of the communication status when there is one, and comm_main otherwise.
        int colorRid = getCommDevStatusRes(true);
        if(colorRid != 0){
            return colorRid;
        }
        return R.color.comm_main;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once and reused, but its handle is set again on every
        // call so it follows this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new IFunsAcDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The same bit set object is cleared and reused on every call, so it holds only the edit
        // action.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Nullable
    public ClibRouterStat getRouterStat(){
        return mInfo != null ? mInfo.mRouterStat:null;
    }

    @Nullable
    public ClibApConfig getApConfig(){
        return mInfo != null ? mInfo.mApConfig:null;
    }

    @Nullable
    public ClibDHCPConfig getDhcpConfig(){
        return mInfo != null ? mInfo.mDhcpConfig:null;
    }

    @Nullable
    public ClibWanConfig getWanConfig(){
        return mInfo != null ? mInfo.mWanConfig:null;
    }

    /******************* 具体操作 ********************/
    @Override
    public int setApMode(byte mode) {
        // Native results go through KitRs.clibRsMap, so callers see the mapped codes rather than
        // the raw native value; the interface documents 0 as success.
        return KitRs.clibRsMap(jniSetApMode(getHandle(), mode));
    }

    @Override
    public int setAcMode(byte mode) {
        return KitRs.clibRsMap(jniSetAcMode(getHandle(), mode));
    }

    @Override
    public int setApName(byte templateId, String apSsid) {
        return KitRs.clibRsMap(jniSetApName(getHandle(), templateId, apSsid));
    }

    @Override
    public int relateApTemplate(byte templateId, byte[] opApData) {
        return KitRs.clibRsMap(jniRelateApTemplate(getHandle(), templateId, opApData));
    }

    @Override
    public int delApTemplate(byte templateId) {
        return KitRs.clibRsMap(jniDelApTemplate(getHandle(), templateId));
    }

    @Override
    public int ctrlApTemplateItem(ClibApTemplateItem item) {
        // The item is passed together with its class name in the form JniUtil.toJniClassName
        // produces, and the config objects in the Clib calls below are passed the same way.
        return KitRs.clibRsMap(jniCtrlApTemplateItem(getHandle(), JniUtil.toJniClassName(ClibApTemplateItem.class), item));
    }

    /**
     * These four methods use shared native calls in Clib rather than the private natives below,
     * but follow the same pattern of passing the handle and mapping the result.
     */
    public int configDevDHCP(ClibDHCPConfig config){
        return KitRs.clibRsMap(Clib.jniCtrlDHCPConfig(getHandle(), JniUtil.toJniClassName(ClibDHCPConfig.class), config));
    }
    public int configDevWanItem(ClibWanConfigReqItem item){
        return KitRs.clibRsMap(Clib.jniCtrlWanConfig(getHandle(), JniUtil.toJniClassName(ClibWanConfigReqItem.class), item));
    }
    public int configDevAp(ClibApConfig config){
        return KitRs.clibRsMap(Clib.jniCtrlApConfig(getHandle(), JniUtil.toJniClassName(ClibApConfig.class), config));
    }
    public int ctrlRepeatOnoff(boolean isOn){
        return KitRs.clibRsMap(Clib.jniCtrlRepeatOnoff(getHandle(), isOn));
    }

    /**
     * These natives are static, so the handle argument is what selects the device.
     */
    private static native int jniSetApMode(int handle, byte mode);
    private static native int jniSetAcMode(int handle, byte mode);
    private static native int jniSetApName(int handle, byte templateId, String apSsid);
    private static native int jniRelateApTemplate(int handle, byte templateId, byte[] opApData);
    private static native int jniDelApTemplate(int handle, byte templateId);
    private static native int jniCtrlApTemplateItem(int handle, String className, ClibApTemplateItem item);
}
