/*
 * Registers a device module with the shared framework. init runs native module setup, then
 * collects copy info for five data classes, which getJniClass hands back. run registers a branch
 * device type, declares support for category 30 with the ETYPE_MCB_BLD_IRT extra type, and
 * registers a linkage key generator for the same category 30.
 */
package com.galmevo.mcbbldirt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.mcbbldirt.data.ClibBldIrtBrands;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.ClibBldIrtMatchItem;
import com.galmevo.mcbbldirt.data.ClibBldIrtTryItem;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtBranchDev;
import com.galmevo.mcbbldirt.dev.McbBldIrtDevType;
import com.galmevo.mcbbldirt.lnkg.LnkgBldIrtKeyGenerator;
import com.galmevo.mnwk.McbWukongModule;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbBldIrtModule extends McbWukongModule {
	private static final String NAME = "module_bld_irt";
	/**
	 * Filled only by init; each init call appends five more entries.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	private static native int jniInitModule();
	
	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		// Returns the live list itself, which stays empty until init has run.
		return mClassCopyInfos;
	}

	@Override
	public int init() {
		super.init();
		jniInitModule();
		mClassCopyInfos.add(JniUtil.getCopyInfo(McbBldIrtInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtDev.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtMatchItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtTryItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtBrands.class));
		return 0;
	}


	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public void procCompatible(String jsonData) {
		super.procCompatible(jsonData);
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void run() {
		// do something to Initialize module
		UiShareData.sApiFactory.addBranchType("branch.McbBldIrtSlave", new McbBldIrtBranchDev());
		// extraTypes has one row per entry in category, here the single type list for category 30;
		// registerLnkgKeyGenerator uses the same category number.
		int category[] = {30};
		int extraTypes[][] = {
				{McbBldIrtDevType.ETYPE_MCB_BLD_IRT} };
		McbBldIrtDevType mcbBldIrtDevType = new McbBldIrtDevType(category, extraTypes);
		ShareData.sDataManager.addSupportDev(mcbBldIrtDevType);
		registerLnkgKeyGenerator();
	}

	private void registerLnkgKeyGenerator() {
		LnkgUiMediator.getInstance().registerDataGenerator(30, new LnkgBldIrtKeyGenerator());
	}
	
}
