package com.ixnezo.clib;

/**
 * The Wi-Fi access point that the device (router, gateway) keeps: enable 1 on, channle_mode 0
 * automatic channel, pow the transmit power level, is_enc 1 with a password.
 */
public class CommApConfig {
	public byte enable;
	public String ssid;
	public String pwd;
	public byte is_enc;
	public byte channle_mode;
	public byte channel;
	public byte pow;
}
