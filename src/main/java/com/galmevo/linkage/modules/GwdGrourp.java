package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;

/**
 * 拥有分组的RF网关以及它的分组(每个分组为一个虚拟设备)
 */
public class GwdGrourp {
	/** 网关设备 */
	public DevInfo dev;
	/** 网关下的分组 */
	public ArrayList<DevInfo> devGrourp;
}
