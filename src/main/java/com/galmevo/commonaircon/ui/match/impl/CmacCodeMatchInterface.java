package com.galmevo.commonaircon.ui.match.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;

/**
 * Per-device resources and success callback used while matching an air-conditioner controller.
 */
public interface CmacCodeMatchInterface {
	/**
	 * 获取空调控制器匹配空调期间的GIF图
	 * @return 对应的GIF图资源ID
	 */
	int getMatchStartGif();
	
	/**
	 * 获取空调控制器设置搜索按键引导图
	 * @return 对应的图片资源ID
	 */
	int getAccGuideDrawable();
	/**
	 * 匹配成功后的处理入口
	 * @param lastFragment 上一个界面
	 */
	void doSuccessEvent(@NonNull BaseFragment lastFragment);
}
