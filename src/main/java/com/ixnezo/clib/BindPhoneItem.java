/*
 * One bind request from a phone; BindPhone holds a list of them, and CLib.ClUserBindPhone takes
 * one.
 */
package com.ixnezo.clib;

public class BindPhoneItem {
	public String bind_name;
	public String bind_uuid;
	public String bind_message;
	public String phone_number;
	public String phone_model;
	public String timestamp;
}
