/*
 * Builds the InfoItem and InfoGroupItem objects that make up the device debug display. Each
 * builder takes a title from string resources, a class to read by reflection, field or method
 * names and an optional IFormat. Plain items read SlaveStatInfo fields directly. The TCP and
 * IP-address items nest a second item: the outer one reads a member object from SlaveStatInfo and
 * the inner one reads its fields. Many items start hidden, and bindHintInfos installs a tap
 * counter that unhides the hint items and the supplied groups on the seventh tap, then asks the
 * holder to refresh its adapter.
 */
package com.galmevo.common.showinfo.info;

import android.support.annotation.NonNull;

import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.TcpDevStat;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.InfoHolder;
import com.galmevo.common.showinfo.info.impl.DateFormat;
import com.galmevo.common.showinfo.info.impl.IFormat;
import com.galmevo.common.showinfo.info.impl.IItemClickListener;
import com.galmevo.common.showinfo.info.impl.IpFormat;
import com.galmevo.common.showinfo.info.impl.PercentValueFormat;
import com.galmevo.common.showinfo.info.impl.SnFormat;
import com.galmevo.common.showinfo.info.impl.SvnFormat;
import com.galmevo.common.showinfo.info.impl.TimeFormate;
import com.galmevo.common.showinfo.info.impl.VenderIdFormat;
import com.galmevo.common.showinfo.info.impl.WifiModeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * debug 模式下日志调试项构造辅助类
 * @see InfoItem
 */

public final class InfoBuildHelper {
    // 调试开关点击次数范围, 用来限制范围显示调试项
    public static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
    /**
     * Taps above this count and below the maximum show a countdown toast, so with 3 and 7 the
     * toast appears on taps 4, 5 and 6 only; taps 1 to 3 do nothing visible.
     */
    public static final int DEVICE_DEBUG_INFO_DISPLAY_MIN_COUNTER = 3;

    /**
     * 构造一个提示性的log item: 主要是为了快速进入debug模式
     * @param itemView
     * @param options
     */
    public static void bindHintInfos(@NonNull InfoItem itemView, @NonNull InfoGroupItem options) {
        // The hint items are built hidden and added to the group, so they hold their places in the
        // list but stay out of view until the unlock.
        List<InfoItem> hintInfos =  buildHintItems();
        options.addAll(hintInfos);

        // No group list is passed, so the unlock reveals only these hint items and leaves every
        // group's own visibility as it was.
        bindHintInfos(itemView, null, hintInfos);
    }

    /**
     * 为itemView添加点击事件监听器, 点击达到指定次数后显示调试选项并刷新.
     * @param itemView 点击事件传递对象
     * @param options  调试选项组项
     * @param hintInfos  提示点击项
     */
    public static void bindHintInfos(@NonNull InfoItem itemView, List<InfoGroupItem> options,
                                          List<InfoItem> hintInfos) {
        // This replaces any listener already on itemView; the count is kept in arg1 of the item
        // handed to itemClick, not in the listener, so it starts from whatever that item's arg1
        // already holds.
        itemView.mItemClickListener = new IItemClickListener() {

            @Override
            public void itemClick(InfoHolder view, InfoItem item) {
                // arg1 is stored only while the count is at most 7, so it stops at 7; every later
                // tap computes 8 and matches neither branch, which makes the unlock and the toasts
                // happen only once.
                int clicks = item.arg1 + 1;
                if (clicks <= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                    item.arg1 = clicks;
                }

                if (clicks == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                        /*显示所有分组及其子项*/
                    if (options != null) {
                        // Each group is made visible and every child is unhidden, including
                        // children that were built hidden.
                        for (InfoGroupItem option : options) {
                            option.mVisible = true;
                            option.setChildrenVisible(true);
                        }
                    }
                        /*打开调试项*/
                    if (hintInfos != null) {
                        for (InfoItem info : hintInfos) {
                            info.setInvisible(false);
                        }
                    }
                    // The holder is asked to refresh its adapter after the flags change, so the
                    // newly shown rows can be drawn.
                    view.notifyAdapterSelf();
                } else if(clicks > DEVICE_DEBUG_INFO_DISPLAY_MIN_COUNTER &&
                          clicks < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                        /*提示还需点击多少次可以打开debug模式*/
                    String hint = getString(R.string.intelcenter_click_prompt);
                    // Remaining taps: on tap 4 this is 7 - 4 = 3, and that number replaces the
                    // placeholder XX in the resource string.
                    int leftPress = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clicks;
                    AlertToast.showShortAlert(CLibApplication.getAppContext(),
                                              hint.replace("XX", String.valueOf(leftPress)));
                }

            }
        };
    }


    /**
     * Gathers the TCP-side device details: the vendor id, the CPU and memory items from
     * buildKernelInfo, then five items that read fields of the TcpDevStat held in
     * SlaveStatInfo.tcp_dev_stat; none of them are hidden here.
     */
    public static List<InfoItem> buidTcpDeviceInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        // The vendor id item has no fields, so at refresh its whole text comes from VenderIdFormat
        // applied to the message root.
        hintInfo.add(buildVendorId());
        hintInfo.addAll(buildKernelInfo());
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dev_net_stat),"stat"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_device_image_date), "compile_date"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_device_image_time),"compile_time"));
        hintInfo.add(buildTcpItem("SVN","svn"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dev_hard_info),"hw_str"));
        return hintInfo;
    }

    public static InfoGroupItem buildAdvancedInfoGroup() {
        return new InfoGroupItem(getString(R.string.v3_dev_advanced_info));
    }

    public static InfoArrayGroupItem buildArrayGroup(String title, @NonNull String unitfield, @NonNull InfoItem unitItem, @NonNull List<InfoItem> items) {
        return new InfoArrayGroupItem(title, unitfield, unitItem, items);
    }

    @NonNull
    public static InfoItem buildConnectPhoneNum() {
        return buildItem(getString(R.string.v3_dev_advanced_info_phone_num), "dev_cur_phone_num");
    }

    public static InfoGroupItem buildDebugInfoGroup() {
        return new InfoGroupItem(getString(R.string.intelcenter_device_debug_info));
    }

    public static InfoGroupItem buildEthInfoGroup() {
        return new InfoGroupItem(getString(R.string.intelcenter_net_interface_info));
    }

    /**
     * Every item here reads one SlaveStatInfo field and starts hidden until bindHintInfos unhides
     * it; setInvisible returns the item itself, which lets each call chain straight into add.
     */
    public static List<InfoItem> buildHintItems() {
        List<InfoItem> hintInfo = new ArrayList<>();
        hintInfo.add(buildItem(getString(R.string.intelcenter_device_connect_server_stat), "dev_to_server_stat").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_distribution_server_ip),IpFormat.obtain(), "dispatch_ip").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_device_server_ip),IpFormat.obtain(), "dev_server_ip").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_device_current_time),DateFormat.obtain(),"dev_cur_time").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_device_image_date),"dev_img_compile_data").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_device_image_time),"dev_img_compile_time").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_device_conect_domain_name),"dev_domain").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_hard_version), "hardVersion").setInvisible(true));
        return hintInfo;
    }

    @NonNull
    public static InfoItem buildIpAddressItem() {
        // Two-level read: the outer item reads SlaveStatInfo.wanInfo, and the nested item reads
        // ipaddr from that NinterfaceInfo and formats it with IpFormat.
        return buildItem(getString(R.string.intelcenter_ip_addr),
                NinterfaceInfo.class,
                "wanInfo",
                IpFormat.obtain(), "ipaddr");
    }

    /**
     * Always targets SlaveStatInfo; a null format becomes DefaultFormat in Builder.build, and with
     * no field names the item formats the message root alone.
     */
    public static InfoItem buildItem(String title, IFormat refreshCallBack, String ... fields) {
        return new InfoItem.Builder()
                .setClass(SlaveStatInfo.class)
                .setRefreshCallBack(refreshCallBack)
                .setField(fields)
                .setTitle(title)
                .build();
    }

    /**
     * Same as the overload above but reads the fields from cls, so at refresh the item acts only
     * when the target's runtime class is exactly cls.
     */
    public static InfoItem buildItem(String title, Class cls, IFormat refreshCallBack, String ... fields) {
        return new InfoItem.Builder()
                .setClass(cls)
                .setRefreshCallBack(refreshCallBack)
                .setField(fields)
                .setTitle(title)
                .build();
    }

    /**
     * cls applies only to the nested item; the outer item always reads extraClassField from
     * SlaveStatInfo and passes that object to the nested item, which reads the fields and applies
     * the format. Field names are checked during build, so a name missing on its class throws
     * IllegalArgumentException here rather than at refresh.
     */
    public static InfoItem buildItem(String title, Class cls, String extraClassField, IFormat refreshCallBack, String ... fields) {
        return new InfoItem.Builder()
                .setClass(SlaveStatInfo.class)
                .setNestItem(new InfoItem.Builder()
                        .setClass(cls)
                        .setRefreshCallBack(refreshCallBack)
                        .setField(fields)
                        .build())
                .setField(extraClassField)
                .setTitle(title)
                .build();
    }

    public static InfoItem buildItem(String title, String field) {
        // The null argument resolves to the IFormat overload, so the item reads one SlaveStatInfo
        // field through DefaultFormat.
        return buildItem(title, null, field);
    }

    @NonNull
    public static List<InfoItem> buildKernelInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        // Each item reads a single SlaveStatInfo field and passes it through PercentValueFormat.
        hintInfo.add(buildItem(getString(R.string.intelcenter_cpu_info), PercentValueFormat.obtain(), "cpu"));
        hintInfo.add(buildItem(getString(R.string.intelcenter_ram_info),PercentValueFormat.obtain(), "mem"));
        return hintInfo;
    }

    public static InfoItem buildMethodItem(String title, String method) {
        // The value comes from invoking the named method on a SlaveStatInfo target; if the lookup
        // yields null, the item has neither method nor fields and falls back to formatting the
        // message root with DefaultFormat.
        return new InfoItem.Builder()
                .setClass(SlaveStatInfo.class)
                .setMethod(method)
                .setTitle(title)
                .build();
    }

    public static InfoGroupItem buildMoreInfoGroup() {
        return new InfoGroupItem(getString(R.string.v3_dev_advanced_more_info));
    }

    @NonNull
    public static InfoItem buildSnInfoItem() {
        return buildItem(getString(R.string.intelcenter_sys_sn), SnFormat.obtain(), "sn");
    }

    /*log info 分组*/
    public static InfoGroupItem buildSysInfoGroup() {
        return new InfoGroupItem(getString(R.string.intelcenter_sys_info));
    }

    /*调试组*/
    public static InfoGroupItem buildTcpDebugGroup() {
        return new InfoGroupItem(getString(R.string.intelcenter_tcp_debug_group));
    }

    /**
     * Builds the network interface list, hides every item with invisibleList, then shows only the
     * first one, so the rest stay hidden until something unhides them, such as the group reveal in
     * bindHintInfos.
     */
    public static List<InfoItem> buildTcpEthInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        hintInfo.add(buildIpAddressItem());
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dist_realm),"disp_domain_name"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_distribution_server_ip),IpFormat.obtain(), "disp_ip"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dist_port),"disp_port"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_device_server_ip),IpFormat.obtain(), "devserver_ip"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dev_port),"devserver_port"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dev_public_ip), IpFormat.obtain(), "device_global_ip"));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_dev_local_ip), IpFormat.obtain(), "device_local_ip"));
        // These eight server items all read the same domain_ip field of TcpDevStat; they differ
        // only in the index, 0 to 7, passed to IpFormat.obtain, taken in the order of the region
        // titles.
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_cn), IpFormat.obtain(0), "domain_ip"));//cn
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_ie), IpFormat.obtain(1), "domain_ip"));//ie
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_de), IpFormat.obtain(2), "domain_ip"));//de
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_us), IpFormat.obtain(3), "domain_ip"));//us
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_jp), IpFormat.obtain(4), "domain_ip"));//jp
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_sg), IpFormat.obtain(5), "domain_ip"));//sg
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_br), IpFormat.obtain(6), "domain_ip"));//br
        hintInfo.add(buildTcpItem(getString(R.string.ice_server_au), IpFormat.obtain(7), "domain_ip"));//au

        InfoBuildHelper.invisibleList(hintInfo);
        // Index 0 is the item from buildIpAddressItem, made visible again after the blanket hide.
        hintInfo.get(0).setInvisible(false);
        return hintInfo;
    }

    public static InfoItem buildTcpItem(String title, IFormat refreshCallBack, String... fields) {
        // Every TCP item is nested: SlaveStatInfo.tcp_dev_stat is read first, then the given
        // fields of that TcpDevStat. The name tcp_dev_stat is also part of the cache key, so when
        // the caller reuses one ReflectCache, several TCP items can share a single read of it.
        return buildItem(title, TcpDevStat.class,"tcp_dev_stat", refreshCallBack, fields);
    }

    /**
     * With no format given, the nested item gets DefaultFormat in build.
     */
    public static InfoItem buildTcpItem(String title, String... fields) {
        return buildItem(title, TcpDevStat.class,"tcp_dev_stat", null, fields);
    }

    /**
     * The SSID stays shown while the rest start hidden; the password item reads SlaveStatInfo
     * directly, and the other Wi-Fi items go through tcp_dev_stat.
     */
    public static List<InfoItem> buildTcpWifiInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        hintInfo.add(buildMethodItem(getString(R.string.intelcenter_ssid),"getSsidString"));
        hintInfo.add(buildItem(getString(R.string.intelcenter_wifi_pwd),"wifiPasswdString").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_channel),"wifi_channel").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_stren),"wifi_signal").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_mode),"wifi_phy_mode").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_enc),"wifi_encrytype").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_extra_channel),"wifi_ex_channel").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_auth_mode),"wifi_authmode").setInvisible(true));
        hintInfo.add(buildTcpItem(getString(R.string.intelcenter_wifi_version),"wifi_version").setInvisible(true));
        return hintInfo;
    }

    @NonNull
    public static List<InfoItem> buildTimeInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        // Each duration is read from a single SlaveStatInfo field and formatted by TimeFormate.
        hintInfo.add(buildItem(getString(R.string.intelcenter_online_time), TimeFormate.obtain(), "uptime"));
        hintInfo.add(buildItem(getString(R.string.intelcenter_connect_time), TimeFormate.obtain(), "onlinetime"));
        return hintInfo;
    }

    public static InfoItem buildVendorId() {
        return buildItem(getString(R.string.intelcenter_device_vendorid),
                         VenderIdFormat.obtain());
    }

    @NonNull
    public static List<InfoItem> buildVersionInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        // Both fields are read into one value array, so SvnFormat receives softVersion at index 0
        // and devSvnVersion at index 1.
        hintInfo.add(buildItem(getString(R.string.intelcenter_sofe_version), SvnFormat.obtain(), "softVersion", "devSvnVersion"));
        hintInfo.add(buildItem(getString(R.string.intelcenter_upgrade_version),"upgradeVersion"));
        return hintInfo;
    }

    /*Wifi信息组*/
    public static List<InfoItem> buildWifiInfo() {
        List<InfoItem> hintInfo = new ArrayList<>();
        // The SSID item matches the one in buildTcpWifiInfo, but here the other Wi-Fi fields are
        // read straight from SlaveStatInfo and start hidden.
        hintInfo.add(buildMethodItem(getString(R.string.intelcenter_ssid),"getSsidString"));
        hintInfo.add(buildItem(getString(R.string.intelcenter_wifi_pwd),"wifiPasswdString").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_wifi_connect_time),TimeFormate.obtain(),"wifi_conn_time").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_wifi_signal_intensity),"wifi_rssi").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_wifi_mode),WifiModeFormat.obtain(),"wifi_phy_mode").setInvisible(true));
        hintInfo.add(buildItem(getString(R.string.intelcenter_wifi_version),"wifi_version").setInvisible(true));
        return hintInfo;
    }

    public static InfoGroupItem buildWifiInfoGroup() {
        return new InfoGroupItem(getString(R.string.intelcenter_wireless_net));
    }

    private static String getString(int resId) {
        // Titles are resolved once at build time through the application context, so the helper
        // can run only after CLibApplication supplies that context, and built items keep the text
        // resolved at that moment.
        return CLibApplication.getAppContext().getString(resId);
    }

    /**
     * Hides every item in place and returns the same list, so the call can be chained.
     */
    public static List<InfoItem> invisibleList(@NonNull List<InfoItem> items) {
        for (InfoItem item : items) {
            item.setInvisible(true);
        }

        return items;
    }
}
