/*
 * Scene panel model for linkage: the panel's key limit and the data for each of its keys.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

import java.util.List;

public class LnkgPanelInfo extends LnkgUiDataBase {
	/** 场景面板联动UI类型 */
	public static final int UT_SCENE_PANEL = 31;

	/** 最大按键数 */
	public int mMaxKeys;
	/** 全部按键数据 */
	public List<LnkgPanelKey> mKeys;
	

}
