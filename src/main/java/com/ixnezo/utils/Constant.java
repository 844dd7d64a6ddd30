/*
 * Shared constants: server endpoint URLs, fixed client type and version strings, numeric action
 * codes and a message code.
 */
package com.ixnezo.utils;

/*
 * Settings (interface constant)
 */
public class Constant {
	/**
	 * Endpoint addresses for the banner, share data, ad info, family type and upgrade requests.
	 */
	public static final String  GET_BANNER_URL="https://api.vendorcloud.example/cgi-bin/i8_banner";
	public static final String  GET_BANNERB_GRES_URL="https://www.vendorhome.example/cgi-bin/i8_banner";
	
	public static final String  GET_SHARE_DATA_URL="https://www.vendorcloud.example:4331/cgi-bin/wu_report_srv/get_share_element";
	
	public static final String  GET_ADV_URL="https://api.vendorcloud.example:4331/cgi-bin/i8_adinfo";
	
	public static final String  GET_FAMILY_TYPE="https://cn.ice.vendor.example/cgi-bin/homequery"; 
	public static final String  GET_APP_UPGRADE_URL = "http://10.133.34.12:899/PHPproject/Home/Appfun/app_upgrade"; 
	public static final String  APP_CLIENT_TYPE="android";
	public static final String  APP_VERSION="7.0";
	
	/**
	 * Action codes from 0 to 3; ACTION_PHONE_ADD has the same value as ACTION_ADD, so the two
	 * cannot be told apart by value.
	 */
	public static final int ACTION_QUERY=0;
	public static final int ACTION_ADD=1;
	public static final int ACTION_MOD=2;
	public static final int ACTION_DEL=3;
	public static final int ACTION_PHONE_ADD=1;
	
	public static final int MSG_WHAT = 0x123456;
}
