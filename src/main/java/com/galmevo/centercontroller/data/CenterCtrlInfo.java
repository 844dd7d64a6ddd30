/*
 * Static native calls that each send one setting to the branch with the given id on the device at
 * devHandle, returning the native int result.
 */
package com.galmevo.centercontroller.data;

/**
 * 中控模块
 */
public abstract class CenterCtrlInfo {
	public static native int jniCtrlOnOff(int devHandle, byte id, boolean onOff);
	public static native int jniCtrlTemp(int devHandle, byte id, byte temp);
	public static native int jniCtrlMode(int devHandle, byte id, byte mode);
	public static native int jniCtrlWind(int devHandle, byte id, byte wind);
	public static native int jniCtrlAcCode(int devHandle, byte id, byte ac_code);
	public static native int jniCtrlPolicy(int devHandle, byte id, byte mode);
	public static native int jniCtrlPolicyParam(int devHandle, byte id, byte temp);
	/**
	 * Both flags and the time value go to native code unchanged.
	 */
	public static native int jniDevShortcutPower(int devHandle, byte id, boolean on, boolean onoff, int time);
}
