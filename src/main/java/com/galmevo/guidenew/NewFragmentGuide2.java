/*
 * Reuses the first guide page, swapping its LED, phone-screen and imgWukongId images, description,
 * device name and colour after super sets defaults.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

public class NewFragmentGuide2 extends NewFragmentGuide1 {
	@Override
	public void initResource() {
		super.initResource();
		imgLedId = R.drawable.ic_guide_led_2;
		imgPhoneId =R.drawable.ic_guide_phone_img_2;
		imgWukongId = R.drawable.ic_guide_wukong_2;
		guideDescId = R.string.str_guide_desc_2;
		devNameId = R.string.led_dev_desc;
		devNameColor = 0xFFFF6D00;
	}
}
