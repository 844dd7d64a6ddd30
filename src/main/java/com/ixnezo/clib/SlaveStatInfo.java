/*
 * Carries the statistics and state one device reports as public fields that other code fills in,
 * and offers helpers that turn some of them into display text. isUpperVersion compares dotted
 * version strings, and getSsidString decodes the raw SSID bytes according to is_utf8. getWifiMode
 * and getImgVersion format the radio mode and the image versions. getDevInfoTitle maps a Slave
 * device type to a title string, and is_gateway_title checks whether a title is one of those
 * strings.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class SlaveStatInfo {

	public static final String DEFAULT_SERVER_IP = "server.example";

	public static final int STATE_INFO_TYPE_WIRELESS = 1;
	public static final int STATE_INFO_TYPE_INTERFER = 2;
	public static final int STATE_INFO_TYPE_CLIENTS = 3;

	public int connInterntTime;		// 成功联网的大概时间
	public byte wifi_rssi;
	public int wifi_conn_time;      // the time between wi-fi dev connect, and wif-fi dev loss connect

	public boolean is_stat_valid;
	public int devSvnVersion;
	public int slaveHandle;
	
	public int onlinetime;

	/* state info */
	public long sn;
    public byte wifi_phy_mode;
    public byte[] wifi_mac;
    public byte[] wifi_mac2;
	// 从机
	public int user_image_svn;
	public String user_image_version;
	public String hardVersion;
	public int smt_hard_ver;
	public int smt_soft_ver;
	
	public String doname;		// 内部机型
	public int ir_lib_id;		// 红外库id号
	public String softVersion;
	public String wifi_version;

	public int kernel_image_svn;
	public String dev_domain;
	public String dev_img_compile_time;
	public String dev_img_compile_data;
	// upg rcv
	public String upgradeVersion;
	public String kernel_image_version;
	

    public int uptime;
    public int today;
    public int yesterday;
    public short cpu;
    public short mem;

    public int dev_cur_b;
    public int dev_cur_k;
    public int dev_cur;
    public int dev_to_server_stat;
    public int dev_cur_phone_num;
    public int dev_cur_time;

    public int hot_delay_pf_time;
    public int hot_delay_pn_time;
    public int cold_delay_pf_time;
    public int cold_delay_pn_time;
    public int delay_power_on_time;
    public int delay_power_off_time;
    public int no_load_ad;

    // net rcv
	public byte[] ssidBytes;
	public boolean is_utf8; // 是否是 utf8 编码 (即 16 进制打印是否都小于 0xff)
    public String wifiPasswdString;

    public int device_gw_ip;    // 当前设备网关地址 (即 AP 模式的 IP),字节序为大端
    public int wired_wan_ip;
    public int device_dns[]; // hard_timer 定时更新
    public int dev_server_ip;

    public int max_ad;
    public int avg_ad;
    public int dev_vol;
    public int dev_vol_b;
    public int dev_vol_k;
    public int dev_light_ad;// 温度
    public int dev_vol_ad;
    public int dev_cur_ad;
    public int adjust_vol;
    public int adjust_vol_freq;
    public int adjust_power;
    public int adjust_power_freq;
    public int dispatch_ip;
    public int[] sample = new int[24];// 每小时

    public LanClient []clients;
    public NinterfaceInfo lanInfo;
    public NinterfaceInfo wanInfo;
    public DiskInfo disk_info;
    public String stm_32_dbg_info; // stm32 的调试信息
    public TcpDevStat tcp_dev_stat;    // tcp 设置, 未设置 LAN 地址
    public EthInfo eth_info;

	/*****************************************************************************************************************/

    /**
     * 检查 new_version 是否大于 old_version
     *
     * @param old_version old 版本
     * @param new_version 新版本
     * @return true - 新版本大于老版本
     */
    public static boolean isUpperVersion(String old_version, String new_version) {
        boolean res = false;
        String[] data1, data2;
        // If either argument is null the method returns false before any parsing.
        if (new_version == null || old_version == null)
            return res;
        try {
            data1 = new_version.split("\\.");
            data2 = old_version.split("\\.");
            // Compares dot-separated numeric parts from the left and returns at the first part
            // that differs, so "1.10" beats "1.9". Equal versions give false. Parts missing from
            // old_version count as 0, so "1.2.1" beats "1.2". A non-numeric part gives false.
            for (int i = 0; i < data1.length; i++) {
                // Only new_version's parts are walked, so extra parts in old_version are ignored.
                // Example: old "1.2.1" against new "1.2" matches on 1 and 2, the loop ends, and
                // the result is false.
                String part2 = i < data2.length ? data2[i] : "0";
                res = (Integer.valueOf(data1[i]) > Integer.valueOf(part2)) ? true : false;
                if (res || (Integer.valueOf(data1[i]).intValue() != Integer.valueOf(part2).intValue()))
                    return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

	public String getSsidString() {
		String str = "";
		// Null or empty ssidBytes gives an empty string; "unknown" is returned only when decoding
		// throws.
		if (ssidBytes != null && ssidBytes.length > 0) {
			str = "unknown";
			try {
				// When is_utf8 is set, the bytes are decoded with the platform default charset,
				// which is UTF-8 on Android; otherwise they are read as GBK.
				if (is_utf8) {
					str = new String(ssidBytes);
				} else {
					str = new String(ssidBytes, "GBK");
				}
			} catch (Exception e) {
				
			}
			
		}
		return str;
	}

    @NonNull
    public String getWifiMode() {
        String wifiMode = "";
        // Uses the application context rather than one passed in by a caller.
        Resources res = CLibApplication.getAppContext().getResources();
        String[] wifiModes = res.getStringArray(R.array.intelcenter_wifi_mode_arr);
        // wifi_phy_mode is a signed byte, so stored values above 127 are negative. Like any index
        // past the end of the array, they fall back to the plain number; for example, a stored
        // 0x80 prints as "-128".
        wifiMode = wifi_phy_mode < wifiModes.length && wifi_phy_mode >= 0 ? wifiModes[wifi_phy_mode] : wifi_phy_mode + "";
        return wifiMode;
    }

	public String getImgVersion() {
		String ver_str = null;
        // Returns null unless both version strings are non-empty and both svn numbers are nonzero.
        // Example: kernel "3.1" with svn 120 and user "2.0" with svn 45 give "K3.1.120 U2.0.45".
        if (TextUtils.isEmpty(kernel_image_version) || TextUtils.isEmpty(user_image_version) || kernel_image_svn == 0 || user_image_svn == 0) {
			ver_str = null;
		} else {
			StringBuffer buff = new StringBuffer();
			buff.append("K").append(kernel_image_version).append(".").append(kernel_image_svn).append(" ");
			buff.append("U").append(user_image_version).append(".").append(user_image_svn);
			ver_str = buff.toString();
		}
		return ver_str;
	}

	// 检测该 title 是否是网关的标题
    public static boolean is_gateway_title(Context ctx, CharSequence title) {
        // The seven strings are exactly those getDevInfoTitle can return, so any title it produced
        // passes. title must not be null, or the first equals call throws.
        return title.equals(ctx.getString(R.string.control_center)) ||
                title.equals(ctx.getString(R.string.devinfo_title_001)) ||
                title.equals(ctx.getString(R.string.devinfo_title_003)) ||
                title.equals(ctx.getString(R.string.devinfo_title_008)) ||
                title.equals(ctx.getString(R.string.devinfo_title_808)) ||
                title.equals(ctx.getString(R.string.devinfo_title_appli)) ||
                title.equals(ctx.getString(R.string.e_plug_control_center));
    }
    public static String getDevInfoTitle(Context ctx, int devType) {
        // if add new device type, you must add new result for this.
        String result;
        // IJ_006, IJ_007 (0) and every unlisted type, such as IJ_BATHHEATER_AUPU (0x35), get
        // control_center. The five codes 0x30 to 0x34 share devinfo_title_appli, and IJ_101 and
        // IJ_102 share e_plug_control_center. Example: devType 0x32 gives devinfo_title_appli.
        switch (devType) {
        case Slave.IJ_AIRCONDITION:
        case Slave.IJ_WATERHEATER:
        case Slave.IJ_AIRHEATER:
        case Slave.IJ_AIRCLEANER:
        case Slave.IJ_ELECTRICFAN:
            result = ctx.getString(R.string.devinfo_title_appli);
            break;
        case Slave.IJ_006:
			result = ctx.getString(R.string.control_center);
			break;
        case Slave.IJ_101:
        case Slave.IJ_102:
        	result = ctx.getString(R.string.e_plug_control_center);
        	break;
        case Slave.IJ_001: // intelligent lamp
        	result = ctx.getString(R.string.devinfo_title_001);
        	break;
        case Slave.IJ_003:
            result = ctx.getString(R.string.devinfo_title_003);
            break;
        case Slave.IJ_008:
            result = ctx.getString(R.string.devinfo_title_008);
            break;
        case Slave.IJ_808: //  智能中心
           result = ctx.getString(R.string.devinfo_title_808);
            break;
        default:
            result = ctx.getString(R.string.control_center);
            break;
        }

        return result;
    }

}
