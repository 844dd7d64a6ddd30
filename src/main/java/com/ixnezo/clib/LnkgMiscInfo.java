/*
 * Plain holder for an account name, domain, two int IP fields and binding info.
 */
package com.ixnezo.clib;

public class LnkgMiscInfo {
	public String	user_name;
	@Deprecated
    public String	passwd;
	public String	doname;
	public int server_ip;
	public int disp_ip;
	public LnkgEmailPhoneBindInfo	epb_info;
}
