/*
 * Advertisement page opened with three boolean flags in its bundle. When it ends, it opens the
 * gesture authentication page if gotoAuthGesturePage accepts, otherwise the main page, and then
 * closes itself.
 */
package com.galmevo.community.ui;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgAdvertismentFragment;
import com.galmevo.base.ui.activity.SimpleActivity;

/**
 * <p>广告界面</p>
 */
public class CmtyAdvertismentFragment extends CmpgAdvertismentFragment {

	public static void showThisPage(Context context) {
		Bundle extras = new Bundle();
		extras.putBoolean("bf.k.st", false);
		extras.putBoolean("ba.k.icb", false);
		extras.putBoolean("ba.k.ifs", true);

		SimpleActivity.startFragment(context, CmtyAdvertismentFragment.class, extras);
	}

	@Override
	public void jumpToMainPage() {
		Bundle extras = new Bundle();
		extras.putBoolean("key.is.from.splash", true);
		// The splash flag goes only to the gesture page; the main-page fallback receives no
		// extras.
		if (!UiShareData.sCmpgManager.gotoAuthGesturePage(getContext(), extras)) {
			UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
		}
		finish();
	}
}
