package com.galmevo.linkage.modules;

import com.ixnezo.clib.RFDevGroupInfo;

import java.util.HashMap;

/**
 * 联动配置列表中一个灯组配置行的状态, 按所在的组位置和子位置保存, 使行复用后仍保持
 */
public class RfGwdLightGroup {
	public int groupPosition;
	public int childPosition;
	/** 所选网关下的灯组: 分组id -> 分组 */
	public HashMap<Integer, RFDevGroupInfo> rfGroupinfo;
}
