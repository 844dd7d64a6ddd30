package com.ixnezo.clib;

import android.text.TextUtils;

/**
 * The e-mail that the linkage account is bound to.
 */
public class LnkgEmailPhoneBindInfo {
	public String bind_email_content;

	public boolean isEmailValid() {
		return !TextUtils.isEmpty(bind_email_content);
	}
}
