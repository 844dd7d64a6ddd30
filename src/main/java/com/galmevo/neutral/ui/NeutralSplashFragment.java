/*
 * Splash screen that counts the app as ready only when the current community handle is non-zero.
 * When gestures are enabled and the screen was not opened from settings, it goes to the gesture
 * auth page instead of the main page. The is.from.settings extra is read before the parent's
 * initDatas, so postToMainPage can check it.
 */
package com.galmevo.neutral.ui;

import android.os.Bundle;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgSplashFragment;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.neutral.R;
import com.galmevo.wukit.tools.Log;

public class NeutralSplashFragment extends CmpgSplashFragment {
	private boolean isFromSettings = false;

	@Override
	protected boolean initDatas() {
		isFromSettings = mExtra.getBoolean("is.from.settings", false);
		return super.initDatas();
	}

	@Override
	protected boolean initNecessaryData() {
		// 查看当前社区是否存在
		long curCmntyHandle = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
		boolean necessary = curCmntyHandle != 0;
		Log.Fragment.d("neutral splash check necessary data ret=" + necessary);
		return necessary;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.splash_fragment_neutral);
	}

	@Override
	protected void postToMainPage(long delayTime) {
		CmtyLogicUiUtil logic = CmtyLogicUiUtil.getInstance();
		if (logic.isGestureEnabled() && isNewOpen()) {
			// The delay is clamped at 0, e.g. -500 runs with no delay.
			postDelay(new Runnable() {
				@Override
				public void run() {
					Bundle cmpgSet = new Bundle();
					cmpgSet.putBoolean("key.is.from.splash", true);
					UiShareData.sCmpgManager.gotoAuthGesturePage(getContext(), cmpgSet);
					finish();
				}
			}, delayTime < 0 ? 0 : delayTime);
		} else {
			super.postToMainPage(delayTime);
		}
	}

	private boolean isNewOpen() {
		return !isFromSettings;
	}
}
