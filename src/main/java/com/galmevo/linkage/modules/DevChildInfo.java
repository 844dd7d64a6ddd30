package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

/**
 * 联动模型设备分组中的一个设备
 */
public class DevChildInfo {
	/** 设备 */
	public DevInfo devInfo;
	/** 设备图片路径(模板中对应位置的图片) */
	public String imgPath;
	/** 是否已选择 */
	public boolean isSelect;
}
