/*
 * Sets up the app after the base modules. It gives the native helper its ids and loads the modules
 * named in the module_names array. It puts NeutralCmpgManager and NeuralPrivProvider into
 * UiShareData's static fields and sets the app type. Then it registers the linkage tab and menu
 * fragment, and installs a WukongEnhInfo device generator only when isGoogleVer is true.
 */
package com.galmevo.neutral;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.lnkg.LnkgModule;
import com.galmevo.neutral.dev.NeutralWukongEnhDev;
import com.galmevo.neutral.ui.NeutralMenuFragment;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukong.data.WukongEnhInfo;

public class NeutralApplication extends BaseApplication {
	private boolean isGoogleVer = false;

	@Override
	protected void initModules() {
		super.initModules();
		ClibInitHelper.getHelper().setAppId(0);
		ClibInitHelper.getHelper().setDevelopId("YOUR_DEVELOP_ID");
		ModuleManager.getInstance().initModules(getResources().getStringArray(R.array.module_names));
		UiShareData.sCmpgManager = new NeutralCmpgManager();
		UiShareData.sPrivProvider = new NeuralPrivProvider();
		ShareData.sAppConfigHelper.setAppType("acpartner");

		registerCommunityMainTab();
		registerDevInfoGenerator();
	}

	private void registerCommunityMainTab() {
		LnkgModule.registerLinkagePageTab();
		CmpgMainTabFragment.registerMenuFragment(NeutralMenuFragment.class, 1);
	}

	private void registerDevInfoGenerator() {
		if (isGoogleVer) {
			WukongEnhInfo.setDevGenerator(new DevGenerator() {
				@Override
				public DevInterface createDevInterface(DevInfoInterface devInfo) {
					// The cast relies on this generator being set on WukongEnhInfo, so the info
					// passed in is taken to be that type.
					return new NeutralWukongEnhDev((WukongEnhInfo) devInfo);
				}
			});
		}
	}
}
