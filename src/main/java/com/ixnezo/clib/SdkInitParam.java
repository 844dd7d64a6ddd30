/*
 * Plain holder for SDK start-up settings: server address, vendor id, time zone, language, app
 * version and identity, device UUID, directories and phone description.
 */
package com.ixnezo.clib;

public class SdkInitParam {
	//app_id
	public final static int APP_ID_GWCD=0;
	public final static int APP_ID_HTL=1;
	public String server_ip;
	public int vvid;
	public int timezone;
	public byte lang;
	public byte[] app_ver;
	public int app_type;
	public int      app_id;
	public byte[] uuid;//本机唯一标示

	public String priv_dir;// 软件私有目录

	public String dir; // 配置文件目录

	public String phone_desc;//手机描述
	
}
