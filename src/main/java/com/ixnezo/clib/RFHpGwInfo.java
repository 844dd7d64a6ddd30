package com.ixnezo.clib;

/**
 * The alarm gateway (with a lamp and a siren): its lamp, the phones it calls or texts, and its
 * text messages (sms_lang 1 English).
 */
public class RFHpGwInfo {
	public RFLightState lamp_stat;
	public HpPhoneUser[] users;
	public boolean support_sms;
	public byte sms_lang;
	public boolean support_appinfo;
}
