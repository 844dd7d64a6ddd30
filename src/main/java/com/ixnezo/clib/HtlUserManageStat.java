/*
 * Value object for one entry with index, parent index, creator id, picture id, name and a reminder
 * flag. Equality and hashing cover all six fields, while ordering uses only index.
 */
package com.ixnezo.clib;

public class HtlUserManageStat implements Comparable<HtlUserManageStat> {
	public boolean is_close_stat_reminder;
	public short  index;
	public short  pindex;
	public short  create_id;
	public byte  pic_id;
	public String name;
	public HtlUserManageStat() {
		
	}
	
	@Override
	public int compareTo(HtlUserManageStat other) {
		// Masking with 0xffff reads index as unsigned, so values 0..65535 subtract without
		// overflow; an index of -1 (65535) sorts after 1.
		return (this.index & 0xffff) - (other.index & 0xffff);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HtlUserManageStat other = (HtlUserManageStat) obj;
		if (create_id != other.create_id)
			return false;
		if (index != other.index)
			return false;
		if (is_close_stat_reminder != other.is_close_stat_reminder)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (pic_id != other.pic_id)
			return false;
		if (pindex != other.pindex)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + create_id;
		result = prime * result + index;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (is_close_stat_reminder ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + pic_id;
		result = prime * result + pindex;
		return result;
	}

	@Override
	public String toString() {
		return "HtlUserManageStat [is_close_stat_reminder="
				+ is_close_stat_reminder + ", index=" + index + ", pindex="
				+ pindex + ", create_id=" + create_id + ", pic_id=" + pic_id
				+ ", name=" + name + "]";
	}



}
