package com.ixnezo.clib;

/**
 * A timer of the curtain motor: it moves the curtain to location (percent open).
 */
public class CommTimerExtZhMotor extends CommTimer {
	public byte location;

	public CommTimerExtZhMotor() {
	}

	public CommTimerExtZhMotor(byte location) {
		super(TYPE_ON);
		this.location = location;
	}

	public CommTimerExtZhMotor(CommTimerExtZhMotor t) {
		super(t);
		location = t.location;
	}

	@Override
	public CommTimer clone() {
		return new CommTimerExtZhMotor(this);
	}

	@Override
	public CommTimer generateTimer() {
		return new CommTimerExtZhMotor();
	}
}
