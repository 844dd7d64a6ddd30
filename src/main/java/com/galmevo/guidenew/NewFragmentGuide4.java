/*
 * Fourth guide page: it runs the first page's setup, then swaps in its own images, description,
 * device-name text and name colour.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

public class NewFragmentGuide4 extends NewFragmentGuide1 {
	@Override
	public void initResource() {
		super.initResource();
		imgLedId = R.drawable.ic_guide_led_4;
		imgPhoneId = R.drawable.ic_guide_phone_img_4;
		imgWukongId = R.drawable.ic_guide_wukong_4;
		guideDescId = R.string.str_guide_desc_4;
		devNameId = R.string.sensor_dev_desc;
		devNameColor = 0xFFE64A4A;
	}
}
