/*
 * Defines how the app handles camera devices: the icons, strings and tab colour to show, how the
 * device-list description is coloured, and which activity opens on tap. Most methods return fixed
 * resource ids or constants, so a camera reports no power control and no group control page.
 * setShowInfoContent builds six info groups and marks four of them not visible, leaving system and
 * Wi-Fi as the only groups left visible. It then hands the serial-number item and all six groups
 * to InfoBuildHelper.bindHintInfos. The debug and online-user entries describe fields nested from
 * SlaveStatInfo through TcpDevStat to VideoDebugInfo.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.TcpDevStat;
import com.ixnezo.clib.VideoDebugInfo;
import com.ixnezo.clib.VideoDebugItem;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoActivity;
import com.galmevo.common.showinfo.info.InfoArrayGroupItem;
import com.galmevo.common.showinfo.info.InfoBuildHelper;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;
import com.galmevo.common.showinfo.info.impl.IpFormat;
import com.galmevo.common.showinfo.info.impl.TimeFormate;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

public class CameraDev extends WuDev
{
    public CameraDev(int[] types, ArrayList<String> headers)
    {
        super(types, headers);
    }
    
    public CameraDev(int[] types, int[][] extTypes, ArrayList<String> headers)
    {
        super(types, extTypes, headers);
    }
    
    /**
     * Rejects only a null device; any non-null DevInfo passes without its sub-device data being
     * examined.
     */
    @Override
    public boolean checkData(DevInfo dev)
    {
        if(dev == null)
            return false;
        return true;
    }
    
    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_camera_i31;
    }
    
    @Override
    public int getDevIconRid()
    {
        return R.drawable.device_camera;
    }
    
    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_camera;
    }
    
    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_003;
    }
    
    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_camera;
    }
    
    @Override
    public int getGroupNameRid()
    {
        return R.string.slave_003;
    }
    
    @Override
    public int getDevListTabColorRid()
    {
        return R.color.tab_color_tmc_yl;
    }
    
    @Override
    public boolean isSupportGroup()
    {
        return true;
    }
    
    /**
     * Returns the constant 2 for every device, even null. ChiffoDev uses the same value when it
     * has no ChiffoWall data to read an on/off state from.
     */
    @Override
    public int getPowerStat(DevInfo dev)
    {
        return 2;
    }
    
    /**
     * The match depends on sub_type alone. The result is true for Slave.IJ_803 or Slave.IJ_003,
     * and false for null or any other sub_type. The method is static, so callers need no CameraDev
     * instance.
     */
    static public boolean isCameraDev(DevInfo dev)
    {
        if(dev == null)
            return false;
        if(dev.sub_type == Slave.IJ_803 || dev.sub_type == Slave.IJ_003)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public int getLnkgType()
    {
        return 0;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public int getDevDescColor(Context context, DevInfo dev)
    {
        // The colour depends only on communication status: getDevCommStatusColor yields a colour
        // resource id, and the next line resolves it through the deprecated getColor(int), hence
        // the suppression.
        int color = getDevCommStatusColor(dev);
        
        return context.getResources().getColor(color);
    }
    
    @Override
    public String getDevDescText(Context context, DevInfo dev)
    {
        return super.getDevDescText(context, dev);
    }
    
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
    {
        // A non-null styled description from the superclass is returned unchanged. Only when it is
        // null is the plain text wrapped in one colour span.
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
        if(ssb != null)
        {
            return ssb;
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(getDevDescText(context, dev));
        int start = 0;
        int end = sb.length();
        ssb = new SpannableStringBuilder(sb);
        
        CharacterStyle cs = new ForegroundColorSpan(getDevDescColor(context, dev));
        // The span covers the whole text, so a 6-character description gets [0, 6).
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from taking the colour.
        ssb.setSpan(cs, start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo mdev, Bundle extras)
    {
        return false;
    }
    
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle extras)
    {
        // The camera event is recorded with UserAnalysisAgent before VideoActivity starts with the
        // caller's extras.
        UserAnalysisAgent.Dev.camera(activity);
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(activity, VideoActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle extras)
    {
        // The extras pass through unchanged; unlike ChiffoDev, no class name or device name is
        // added.
        Intent intent = new Intent(activity, EplugModInfoActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
    
    @Override
    public boolean isSubDevInfoValid(DevInfo mdev)
    {
        if(mdev == null)
            return false;
        return true;
    }
    
    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        return false;
    }
    
    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_CAMERA;
    }
    
    @Override
    public int getLauncherDrawableRes(int type)
    {
        // The type argument is ignored; every type gets the same launcher drawable.
        return R.drawable.ic_launcher_camera1_drawable;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Open means non-null and online. No on/off state is read.
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        // isOpen is ignored and nothing is switched; the result is the same as isDevOpen.
        return dev != null && dev.isDevOnline();
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }
    /**
     * 构建视频调试信息条目
     * @return 调试信息
     */
    private List<InfoItem> buildVideoDebugInfos(){
        // Both items are built by buildClientGroupItem, so each describes a VideoDebugInfo field
        // reached through SlaveStatInfo and TcpDevStat. Both are marked invisible.
        List<InfoItem> infoList = new ArrayList<InfoItem>();
        //最大客户端数
        infoList.add(buildClientGroupItem(getString(R.string.intelcenter_cam_max_client_num), "max_client")
                .setInvisible(true));
        //在线客户端
        infoList.add(buildClientGroupItem(getString(R.string.intelcenter_cam_online_client_num), "online_num")
                .setInvisible(true));        
        return infoList;
    }
    /**
     * 构建在线用户组条目
     * @param name 标题
     * @param nestField VideoDebugInfo 中的字段名
     * @return InfoItem 组条目
     */
    private InfoItem buildClientGroupItem(String name,String nestField){
        // Builds three nested item levels. The outer level reads field tcp_dev_stat of
        // SlaveStatInfo, the middle reads video_info of TcpDevStat, and the inner reads nestField
        // of VideoDebugInfo. Only the outer level carries the title. For example, nestField
        // "online_num" gives the path tcp_dev_stat, video_info, online_num.
        return new InfoItem.Builder()
        .setClass(SlaveStatInfo.class)
        .setNestItem(new InfoItem.Builder()
        .setClass(TcpDevStat.class)
        .setNestItem(
                new InfoItem.Builder()
                .setClass(VideoDebugInfo.class)
                .setTitle("")
                .setField(nestField).build())
        .setField("video_info").build())
        .setField("tcp_dev_stat")
        .setTitle(name).build();
    }
    /**
     * 构建用户信息条目列表
     * @return 调试信息列表
     */
    private List<InfoItem> buildClientInfos(){
        // Each entry names one VideoDebugItem field as a string. The two IP fields use IpFormat
        // and last_active_time uses TimeFormate; the other entries pass null as the formatter.
        // These items describe one row of the online-user array group.
        List<InfoItem> infoList = new ArrayList<InfoItem>();
        //客户端id
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_alloc_id), VideoDebugItem.class,
                null,
                "id"));
        // 客户端状态
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_stat), VideoDebugItem.class,
                null,
                "stat"));
        // 内网登录
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_local_login), VideoDebugItem.class,
                null,
                "is_lan"));
        // 是否使用代理
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_poxy), VideoDebugItem.class, null,
                "is_agent"));
        // 加密方式
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_enc), VideoDebugItem.class, null,
                "enc_method"));
        // 对端内网端口
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_local_port), VideoDebugItem.class,
                null,
                "peer_lanport"));
        // 对端外网端口
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_wan_port), VideoDebugItem.class,
                null,
                "peer_wanport"));
        // 对端内网ip
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_local_ip), VideoDebugItem.class,
                IpFormat.obtain(),
                "peer_lanip"));
        // 对端外网ip
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_wan_ip), VideoDebugItem.class,
                IpFormat.obtain(),
                "peer_wanip"));
        // 客户端活动时间
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_active_time), VideoDebugItem.class,
                TimeFormate.obtain(),
                "last_active_time"));
        // 对端句柄
        infoList.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_cam_handle), VideoDebugItem.class,
                null,
                "peerhande"));
        return infoList;
    }
    
    @Override
    public void setShowInfoContent(List<InfoGroupItem> infoList) {
        // The superclass runs first, so any entries it adds to infoList stay ahead of the six
        // groups added here.
        super.setShowInfoContent(infoList);
        //系统信息
        InfoGroupItem sysItem = InfoBuildHelper.buildSysInfoGroup();
        InfoItem snItem = InfoBuildHelper.buildSnInfoItem();
        sysItem.add(snItem);
        sysItem.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_sofe_version), "softVersion"));
        sysItem.add(InfoBuildHelper.buildItem(getString(R.string.intelcenter_upgrade_version), "upgradeVersion"));
        // The time items are added but wrapped by invisibleList, so they start hidden inside an
        // otherwise visible group.
        sysItem.addAll(InfoBuildHelper.invisibleList(InfoBuildHelper.buildTimeInfo()));
        //Wifi信息
        InfoGroupItem wifiGroup = InfoBuildHelper.buildWifiInfoGroup();
        wifiGroup.addAll(InfoBuildHelper.buildTcpWifiInfo());
        //调试信息
        InfoGroupItem debugGroup = InfoBuildHelper.buildAdvancedInfoGroup();
        // Like the Ethernet, device-debug and user groups below, this group starts with mVisible
        // false.
        debugGroup.mVisible = false;
        debugGroup.addAll(buildVideoDebugInfos());
        //以太网信息
        InfoGroupItem ethInfo = InfoBuildHelper.buildEthInfoGroup();
        ethInfo.mVisible = false;
        ethInfo.addAll(InfoBuildHelper.buildTcpEthInfo());
        //设备调试信息
        InfoGroupItem tcpDebug = InfoBuildHelper.buildTcpDebugGroup();
        tcpDebug.mVisible = false;
        tcpDebug.addAll(InfoBuildHelper.buidTcpDeviceInfo());
        //在线用户
        InfoArrayGroupItem videoAlloc = InfoBuildHelper.buildArrayGroup(null,
                getString(R.string.intelcenter_user),
                buildClientGroupItem("", "client"),
                buildClientInfos());
        videoAlloc.mVisible = false;
        //加入列表
        infoList.add(sysItem);
        infoList.add(wifiGroup);
        infoList.add(debugGroup);
        infoList.add(ethInfo);
        infoList.add(tcpDebug);
        infoList.add(videoAlloc);
        //绑定隐藏处理
        List<InfoGroupItem> linkedList = new ArrayList<InfoGroupItem>();
        linkedList.add(wifiGroup);
        //设备调试
        linkedList.add(tcpDebug);
        linkedList.add(sysItem);
        linkedList.add(ethInfo);
        linkedList.add(debugGroup);
        linkedList.add(videoAlloc);
        InfoBuildHelper.bindHintInfos(snItem, linkedList,null);
    }
}
