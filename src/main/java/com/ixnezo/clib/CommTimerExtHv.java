package com.ixnezo.clib;

import android.content.Context;
import com.ixnezo.utils.MyUtils;

/**
 * A timer of the heating valve: a constant temperature (tmp_int.tmp_dec °C), or a period that
 * goes from start_tmp to end_tmp; min_tmp and max_tmp bound what may be set. Off timers carry
 * no temperature.
 */
public class CommTimerExtHv extends CommTimer {
	public byte tmp_int;
	public byte tmp_dec;
	public byte start_tmp_int;
	public byte start_tmp_dec;
	public byte end_tmp_int;
	public byte end_tmp_dec;
	public byte min_tmp_int;
	public byte min_tmp_dec;
	public byte max_tmp_int;
	public byte max_tmp_dec;

	public CommTimerExtHv() {
	}

	public CommTimerExtHv(int type) {
		super(type);
	}

	public CommTimerExtHv(CommTimerExtHv t) {
		super(t);
		tmp_int = t.tmp_int;
		tmp_dec = t.tmp_dec;
		start_tmp_int = t.start_tmp_int;
		start_tmp_dec = t.start_tmp_dec;
		end_tmp_int = t.end_tmp_int;
		end_tmp_dec = t.end_tmp_dec;
		min_tmp_int = t.min_tmp_int;
		min_tmp_dec = t.min_tmp_dec;
		max_tmp_int = t.max_tmp_int;
		max_tmp_dec = t.max_tmp_dec;
	}

	@Override
	public CommTimer clone() {
		return new CommTimerExtHv(this);
	}

	@Override
	public CommTimer generateTimer() {
		return new CommTimerExtHv();
	}

	public boolean isTimerOff() {
		return type == TYPE_OFF;
	}

	/** A constant temperature, not a curve over the period. */
	public boolean isSimpleTimer() {
		return type != TYPE_PERIOD_TEMP_CURVE;
	}

	public String getTempStr(Context ctx) {
		return formatTemp(ctx, tmp_int, tmp_dec);
	}

	public String getPeridStartTemp(Context ctx) {
		return formatTemp(ctx, start_tmp_int, start_tmp_dec);
	}

	public String getPeridEndTemp(Context ctx) {
		return formatTemp(ctx, end_tmp_int, end_tmp_dec);
	}

	private static String formatTemp(Context ctx, byte tempInt, byte tempDec) {
		float temp = tempInt + tempDec / 10f;
		return MyUtils.getDisplayTemp(ctx, temp) + MyUtils.getTempUintString(ctx);
	}
}
