package com.ixnezo.clib;

/**
 * The air plug's IR settings: the same code turns on and off; the same fan codes; fan speeds
 * reversed.
 */
public class WkParamAdjust {
	public boolean is_same_onoff_code;
	public boolean is_same_fan;
	public boolean is_fan_speed_opposite;
}
