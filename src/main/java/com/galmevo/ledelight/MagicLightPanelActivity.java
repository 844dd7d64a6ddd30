/*
 * Turns on the white-light mode of the lamp colour panel by making isSupportWc return true.
 */
package com.galmevo.ledelight;

/**
 * 魔法灯(支持白光)的色盘界面: 彩光之外还可切到白光, 调色温和白光亮度
 */
public class MagicLightPanelActivity extends LedePanelActivity {

	@Override
	protected boolean isSupportWc() {
		return true;
	}
}
