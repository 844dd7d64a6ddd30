/*
 * Reads and changes one air-conditioner unit. It has getters for temperature, mode, wind, power
 * and room temperature, setters stepping to the next value or setting one, a main-page visibility
 * flag, shortcut-power support and a mode description.
 */
package com.galmevo.centercontroller.dev;

import com.galmevo.wukit.data.ClibShortcutPower;

public interface AbsSubCtrlDev
{
	byte getId();
	byte getTemp();
	byte getMode();
	byte getWind();
	boolean getPower();
	byte getRoomTemp();
	int setEnergy(byte energy);
	void setIsShowMain(boolean isShowMain);
	boolean getIsShowMain();

	boolean isSupportShortcutPower();
	ClibShortcutPower getShortcutPower();

	// 本地控制（不调用接口）
	void changeLocalTemp(byte temp);
	void changeNextMode();
	void changeLocalMode(byte mode);
	void changeNextWind();
	void changeLocalWind(byte wind);
	void changeNextPower();
	void changeLocalPower(boolean power);

	String parseModeDesc();
}
