/*
 * Contract for building the linkage page and reporting whether it was produced.
 */
package com.galmevo.lnkg.api;

public interface LnkgPageGenerator {

	/**
	 * 生成联动页面
	 * 
	 * @return true:已生成联动页面
	 */
	boolean generateLnkgPage(boolean isCfgFull);
	
}
