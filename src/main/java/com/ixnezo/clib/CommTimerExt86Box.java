/*
 * Timer subclass that adds an on/off value and a mask, which updateExtData fills from the type:
 * TYPE_OFF gives onoff 0, every other type gives onoff 1, and mask is always 1.
 */
package com.ixnezo.clib;

public class CommTimerExt86Box extends  CommTimer{
	public short mask;
	public short onoff;
	
	/**
	 * Leaves mask and onoff at 0; only the int constructor calls updateExtData.
	 */
	public CommTimerExt86Box() {
		super(TYPE_ON);
		type = TYPE_ON;
	}

	public CommTimerExt86Box(short onoff, short mask) {
		super(TYPE_ON);
		type = TYPE_ON;
		this.onoff = onoff;
		this.mask = mask;
	}

	public CommTimerExt86Box(int type) {
		super(type);
		updateExtData();
	}

	@Override
	public CommTimer generateTimer() {
		return new CommTimerExt86Box();
	}


	public void updateExtData()
	{
		switch (type) {
		case TYPE_ON:
			mask = 0x1;
			onoff = 0x1;
			break;
		case TYPE_OFF:
			mask = 0x1;
			onoff = 0x0;
			break;
		case TYPE_PERIOD_ONOFF:
			mask = 0x1;
			onoff = 0x1;
			break;
	
		default:
			mask = 0x1;
			onoff = 0x1;
			break;
		}
	}
	
	@Override
	public  String toString()
	{
		return "CommTimerExt86Box{" +
				"mask=" + mask +
				", onoff=" + onoff +
				'}';
	}
}
