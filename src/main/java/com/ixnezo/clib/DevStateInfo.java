package com.ixnezo.clib;

/**
 * A device's firmware and upgrade state, and its access point.
 */
public class DevStateInfo {
	public String soft_version;
	public String new_version;
	public String release_date;
	public String release_desc;
	public String release_url;
	public boolean can_update;
	public boolean can_auto_update;
	public String stm_newest_version;
	public String stm_release_url;
	public boolean stm_can_update;
	public String ap_ssid;
	public String ap_passwd;
}
