/*
 * Ringtone record with a database id and a serial number stored in column c_sn, plus display name,
 * length text, file uri and a selection flag. equals and hashCode use only lenDesc, name and uri.
 */
package com.galmevo.base.entity;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;

import java.io.Serializable;

/**
 *
 * <p>
 * 铃音实体类
 *
 */

public class RingItem implements Serializable {


	/**
	 * sn 数据库字段名
	 */
	public static final String COL_NAME_SN = "c_sn";
	/**
	 * id
	 */
	@Id
	public int id;
	/**
	 * 序列号
	 */
	@Column(column = COL_NAME_SN)
	public long sn;
	/**
	 * 铃音名称
	 */
	public String name;
	/**
	 * 铃音时长
	 */
	public String lenDesc;
	/**
	 * 保存路径uri
	 */
	public String uri;
	/**
	 * 是否选中该铃声
	 */
	public boolean selected;


	private static final long serialVersionUID = 1L;

	/**
	 * Two items match when lenDesc, name and uri are equal, nulls matching nulls; id, sn and
	 * selected are ignored, so copies differing only in sn or selection compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RingItem other = (RingItem) obj;
		if (lenDesc == null) {
			if (other.lenDesc != null)
				return false;
		} else if (!lenDesc.equals(other.lenDesc))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	/**
	 * Hashes the same three fields as equals, so equal items land in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((lenDesc == null) ? 0 : lenDesc.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "RingItem [name=" + name + ", lenDesc=" + lenDesc + ", uri=" + uri + "]";
	}

}
