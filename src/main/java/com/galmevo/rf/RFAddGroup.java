package com.galmevo.rf;

import java.io.Serializable;

/**
 * What the add-group page is opened with: the RF gateway the group is made on, and the group
 * (0 for a new one).
 */
public class RFAddGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	/** RF 网关句柄 */
	public int handle;
	/** 分组 id, 新建时为 0 */
	public byte group_id;

	public RFAddGroup(int handle, byte group_id) {
		this.handle = handle;
		this.group_id = group_id;
	}
}
