package com.galmevo.base.ui.activity;

import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.cmpg.CmpgSplashFragment;

/**
 * <p>An activity for display splash fragment.</p>
 *
 */
public final class SplashActivity extends SimpleActivity {

	/**
	 * 在AndroidManifest.xml中配置启动页的参数值, 以配置启动页插件
	 * 示范如下:
	 * 	      <meta-data android:name="fragment.splash.name" android:value="com....cmpg.SplashFragment" />
	 * 要求此value值必须是继承自 com.galmevo.base.ui.BaseFragment 下的一个Fragment
	 */
	public static final String SF_SPLASH_MATE_NAME = "fragment.splash.name";

	@Override
	protected void getExtraData() {
		super.getExtraData();
		// The manifest meta-data selects the splash fragment; without it, CmpgSplashFragment is
		// used.
		String frgName = BaseApplication.getApplicationMetaData(this, SF_SPLASH_MATE_NAME);
		if (frgName == null) {
			frgName = CmpgSplashFragment.class.getName();
		}

		// Set after super.getExtraData, so these values override the incoming extras.
		mRootFragmentName = frgName;
		mExtraData.putBoolean("bf.k.st", false);
		mExtraData.putBoolean("ba.k.icb", false);
		mExtraData.putBoolean("bf.k.fbd.err.info", true);
	}

	@Override
	protected boolean isCareIsBack() {
		return false;
	}

	/**
	 * Back is ignored during the splash.
	 */
	@Override
	public void onBackPressed() {
		// do nothing, within splash, forbid back action
	}
}
