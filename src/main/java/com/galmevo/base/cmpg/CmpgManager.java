/*
 * Declares, as abstract methods for a concrete manager, the jumps between module pages, plus a
 * shared smart config generator and the bundle key that carries a device handle.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.api.ConfigDevGenerator;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.ui.BaseFragment;

/**
 * 模组界面之间的跳转管理器
 */
public abstract class CmpgManager {
	public abstract void gotoMainPage(Context context, Bundle extra);
	
	public abstract void gotoDevInfoPage(Context context, Bundle extra);
	
	public abstract void gotoAboutPage(Context context, Bundle extra);

	public abstract void gotoAddDevPage(Context context, Bundle extra);
	
	public abstract void gotoSettingsPage(Context context, Bundle extra);
	
	public abstract void gotoHelpPage(Context context, Bundle extra);
	
	public abstract void gotoStartPage(Context context, Bundle extra);
	
	public abstract boolean gotoAuthGesturePage(Context context, Bundle extra);
	
	public abstract String getMainPageFragment();
	
	
	public abstract void gotoSmartConfigGuidPage(BaseFragment baseFragment);


    // 跳转智能配网页面
    public static ConfigDevGenerator mConfidDevGenerator = new ConfigDevGenerator() {
        @Override
        public void gotoSmartConfigPage(BaseFragment baseFragment) {
            // The default generator opens CmpgSmartConfigFragment; the field is public and not
            // final, so it can be reassigned.
            CmpgSmartConfigFragment.showThisPage(baseFragment);
        }
    };

	/**
	 * CmpgModifyNameFragment.showThisPage stores the device handle under this key.
	 */
	public final static String BUNDLE_KEY_HANDLE = "bf.k.handle";

}
