package com.ixnezo.clib;

/**
 * 温度曲线: count points of curves from begin_hour to end_hour, one every time_period minutes, on
 * the days of week.
 */
public class AcTempCurve {
	public byte id;
	public boolean enable;
	public byte week;
	public byte begin_hour;
	public byte end_hour;
	public byte time_period;
	public int count;
	public TempCurve[] curves;
}
