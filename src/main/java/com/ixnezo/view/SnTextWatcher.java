/*
 * Formats text typed into a field that takes an ID or code. Each edit has its spaces stripped.
 * Digit-only input shorter than 13 characters is regrouped into blocks of four. Input that grows
 * too long is rolled back to the text captured in beforeTextChanged. A message is sent to the
 * handler when the field becomes empty.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class SnTextWatcher implements TextWatcher {
	private Handler handler = null;
	public static final int MSGWHAT_CLEARPWD = 0x1234;
	private String before = null;
	
	public SnTextWatcher() {
	}
	
	public SnTextWatcher(Handler handler) {
		this.handler = handler;
	}
	
	private String lastStr = new String();
	

	/**
	 * Splits the string into four-character blocks joined by single spaces, with the last block
	 * holding the remainder. For example, "1234567890" gives times = 3 and the result "1234 5678
	 * 90".
	 */
	private String formatId(String strId) {
		String ret = new String();
		int times = strId.length() / 4;
		if (strId.length() % 4 > 0) {
			times++;
		}
		
		for (int i = 0; i < times; i++) {
			if ((i+1) < times) {
				ret += strId.substring(i*4, i*4+4) + " ";
			} else {
				ret += strId.substring(i*4);
			}
		}
		
		return ret;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		try {
			String ns = s.toString();
			// Each s.replace below fires this watcher again. Comparing with the last text seen
			// ends those repeated passes once the formatted text stops changing.
			if (lastStr.equals(ns)) {
				return;
			}
			lastStr = new String(ns);
			ns = ns.replaceAll(" ", "");
			if (ns.length() == 0) {
				handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
			}
			// Fewer chars than bytes means some character needs several bytes. Such text is
			// limited to 16 UTF-8 bytes instead of being grouped.
			if (ns.length() < ns.getBytes().length) {
				int l = ns.getBytes("UTF-8").length;
				if (l <= 16) {
					s.replace(0, s.length(), ns);
				} else {
					s.replace(0, s.length(), before);
				}
				
				return;
			}
			// Digit runs of 1 to 12 are grouped. Any other text over 16 characters is restored to
			// the earlier text.
			if (ns.matches("[0-9]+") && ns.length() < 13) {
				ns = formatId(ns);
				s.replace(0, s.length(), ns);
			} else if (ns.length() > 16) {
				s.replace(0, s.length(), before);
			} else {
				s.replace(0, s.length(), ns);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Captured for edits that replace nothing, or for the first edit seen, so it holds the text
		// as it was before the latest insertion.
		if (count == 0 || before == null) {
			before = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
