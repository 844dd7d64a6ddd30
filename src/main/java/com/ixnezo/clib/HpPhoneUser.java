package com.ixnezo.clib;

import java.io.Serializable;

/**
 * A phone number that the gateway calls or texts on an alarm.
 */
public class HpPhoneUser implements Serializable {
	public String name;
	public long phome_number;

	public HpPhoneUser() {
	}

	public HpPhoneUser(String name, String phone) {
		this.name = name;
		this.phome_number = parseNumber(phone);
	}

	/** The digits of a phone number as a number, 0 when there are none. */
	public static long parseNumber(String phone) {
		if (phone == null) {
			return 0;
		}
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.isEmpty() || digits.length() > 18) {
			return 0;
		}
		return Long.parseLong(digits);
	}
}
