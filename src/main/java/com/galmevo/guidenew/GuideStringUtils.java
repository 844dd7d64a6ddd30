/*
 * Builds the two-line text for a guide page on one SpannableStringBuilder: the description at its
 * own absolute size, a newline, then the device name with its own size and colour span.
 */
package com.galmevo.guidenew;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 引导页的说明文字: 说明在上, 设备名在下, 设备名用自己的字号和颜色
 */
public class GuideStringUtils {

	public static SpannableStringBuilder getGuideString(String desc, int descSize,
			String devName, int devNameSize, int devNameColor) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(desc);
		ssb.setSpan(new AbsoluteSizeSpan(descSize), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append('\n');
		// start is taken after the newline, so the name's size and colour spans cover only the
		// second line, and the newline keeps no span.
		int start = ssb.length();
		ssb.append(devName);
		ssb.setSpan(new AbsoluteSizeSpan(devNameSize), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(devNameColor), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
}
