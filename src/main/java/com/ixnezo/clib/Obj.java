package com.ixnezo.clib;

import android.text.TextUtils;

/**
 * An object of the library: a device or a gateway's slave, filled by the native layer.
 * status: 0 未绑定, 1 绑定中, 2 在线, 3 离线(连接中), 6 连接中.
 */
public class Obj implements Comparable<Obj> {
	public int handle;
	public long sn;
	public String name;
	public int status;
	/** 1 for a slave of a device */
	public int type;
	/** the device that carries this object */
	public DevInfo dev_info;
	/** built by the app from stored data, not reported by the library */
	public boolean isLauncherVirtualData;

	public String getObjName() {
		return TextUtils.isEmpty(name) ? String.valueOf(sn) : name;
	}

	public boolean isUnbind() {
		return status == 0;
	}

	/** bound to its gateway, whatever its link state */
	public boolean slaveBelongsGateway() {
		return !isUnbind();
	}

	public boolean isBindingOnline() {
		return status == 2;
	}

	public boolean isRealOnline() {
		return status == 2;
	}

	public boolean isRealOnlineOrUnbind() {
		return isRealOnline() || isUnbind();
	}

	/** Orders by status, the most usable first: online, connecting, binding, unbound. */
	@Override
	public int compareTo(Obj o) {
		return rank() - o.rank();
	}

	private int rank() {
		switch (status) {
			case 2: return 0;
			case 3:
			case 6: return 1;
			case 1: return 2;
			case 0: return 3;
			default: return 4;
		}
	}
}
