/*
 * Serializable rule log entry whose equality, hash and order all depend only on index; sorting
 * puts higher indexes first.
 */
package com.ixnezo.clib;

import java.io.Serializable;

public class LnkgRuleLogItem implements Serializable, Comparable<LnkgRuleLogItem> {

	public int index;
	public boolean is_test;
	public boolean is_timer;
	public int ruld_id;
	public int time_stamp;
	public long[] pmonitor_sn;
	public long[] paction_sn;


	@Override
	public String toString() {
		return "LnkgRuleLogItem{" +
				"index=" + index +
				", is_test=" + is_test +
				", is_timer=" + is_timer +
				", ruld_id=" + ruld_id +
				", time_stamp=" + time_stamp +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (this != o) {
			if (o instanceof LnkgRuleLogItem) {
				if (this.index != ((LnkgRuleLogItem)o).index){
					result = false;
				}
			} else {
				result = false;
			}

		}
		return result;
	}

	@Override
	public int hashCode() {
		// Equal indexes give equal hashes. Indexes 200 apart share a hash, and negative indexes
		// give negative hashes.
		return index % 200;
	}

	@Override
	public int compareTo(LnkgRuleLogItem lnkgRuleLogItem) {
		// Descending order: an item with index 5 sorts before one with index 3.
		return this.index > lnkgRuleLogItem.index ? -1 : (this.index == lnkgRuleLogItem.index ? 0 : 1);
	}
}
