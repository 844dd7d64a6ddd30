/*
 * Third guide page: it runs the first page's setup, then swaps in its own images, description,
 * device-name text and name colour.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

public class NewFragmentGuide3 extends NewFragmentGuide1 {
	@Override
	public void initResource() {
		super.initResource();
		imgLedId = R.drawable.ic_guide_led_3;
		imgPhoneId = R.drawable.ic_guide_phone_img_3;
		imgWukongId = R.drawable.ic_guide_wukong_3;
		guideDescId = R.string.str_guide_desc_3;
		devNameId = R.string.link_dev_desc;
		devNameColor = 0xFF3F8FFF;
	}
}
