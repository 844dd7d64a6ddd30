/*
 * Timer colour picker in which isSupportWc returns true, enabling colour temperature.
 */
package com.galmevo.ledelight;

/**
 * 魔法灯(支持白光)定时器的灯光选择界面: 彩光之外还可选白光的色温和亮度
 */
public class MagicLightTimerSetActivity extends LedeTimerColorSetActivity {

	@Override
	protected boolean isSupportWc() {
		return true;
	}
}
