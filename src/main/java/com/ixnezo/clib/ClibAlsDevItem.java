package com.ixnezo.clib;

/*
	for dev analysis item
 */

public class ClibAlsDevItem {
   public static final int CS_IDLE = 0; ///< 未登录或者登录中
   public static final int CS_DISP =1; 	///< 正在访问dispatch服务器中
   public static final int CS_DEV_CONNECTING= 2;  	///< 正在等待设备连接dispatch服务器中
   public static final int CS_AUTH= 3;  				///< 正在等待设备认证中
   public static final int CS_LOGIN_ERR = 4;			///< 登录出错
   public static final int CS_ESTABLISH = 5; 	 	///< 该设备状态已经完成
	
	 public long sn;  
	 public byte ext_type; ///< ext type for types.h
	 public byte sub_type; ///< sub type,id for type.h
   public byte is_udp_ctrl;
   public byte status; 
	 public int dev_ip; ///< device ip for linkserver(由设备自身返回的ip)
   public int last_dev_online_disp_ip;  ///< last dev online disp ip

   public ClibAlsDevDispInfo last_disp_info; ///< 该info，是为了获取扩展信息

   public int direct_ip; ///< for direct device ip

   /// 登录出错返回-1，>= 5才算在线
    public int getDevStatus() {
        // Relies on the numeric order of the CS_ values. States 0 to 3 give 0, 4 gives -1, and 5
        // or above gives 1. status is a signed byte, so values above 127 read as negative and give
        // 0.
        if (status < CS_LOGIN_ERR) {
            return 0;
        }else if (status == CS_LOGIN_ERR) {
            return -1;
        }else {
            return 1;
        }
    }

    /**
     * 获取默认的disp域名(由协议分析返回列表中获取)
     */
    public String getDispDom(ClibAlsInfo alsInfo) {
        // Returns "unknown" when no DNS entry holds this ip.
        return ClibAlsInfo.getDomByIp(alsInfo, last_dev_online_disp_ip);
    }

    @Override
    public String toString() {
        return ClibAlsInfo.formatInstance(this);
    }
}
