/*
 * Module entry for the pad music device. init calls the native setup and records JNI copy info for
 * the four data classes. run registers the branch type, the one subtype/exttype pair and a linkage
 * data generator under key 26. release unregisters that key. getJniClass returns the list that
 * init fills, so it is empty until init has run.
 */
package com.galmevo.padmusic;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.data.PadMusicInfo;
import com.galmevo.padmusic.dev.PadMusicBranchDev;
import com.galmevo.padmusic.dev.PadMusicDevType;
import com.galmevo.padmusic.lnkg.LnkgPadMusicGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class PadMusicAppModule implements ModuleInterface {
	private static final String NAME = "module_pad_music";

	/**
	 * init adds to this list without clearing it, so a second init would add the four entries
	 * again.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public int init() {
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(PadMusicInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPadMusicItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPadGroupItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPadMusicStat.class));
		return 0;
	}

	@Override
	public void run() {
		UiShareData.sApiFactory.addBranchType("branch.PadMusicDev", new PadMusicBranchDev());
		ShareData.sDataManager.addSupportDev(new PadMusicDevType(new int[]{PadMusicDevType.SUBTYPE_PAD_MUSIC},
				new int[][]{{PadMusicDevType.EXTTYPE_PAD_MUSIC}}));

		// lnkg
		LnkgUiMediator.getInstance().registerDataGenerator(26,
				new LnkgPadMusicGenerator());
	}

	@Override
	public void release() {
		// Must match the key passed to registerDataGenerator in run.
		LnkgUiMediator.getInstance().unregisterDataGenerator(26);
	}

	@Override
	public void procCompatible(String modelCode) {

	}

	private static native int jniInitModule();

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

}
