/*
 * Holds one history entry; compareTo subtracts this date from the other's, so later dates sort
 * first.
 */
package com.galmevo.rf.hutlon.ui;

class HutlonHistory implements Comparable<HutlonHistory>{
	//用于排序的时间
	public int date;
	public short index;
	public byte icon;
	public String name;
	public String category;
	@Override
	public int compareTo(HutlonHistory another) {
		return another.date - date;
	}
}
