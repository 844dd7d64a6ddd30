package com.ixnezo.clib;

import android.content.Context;
import android.util.SparseArray;

/**
 * The upgrade state of the devices that the upgrade page shows, read from the library once for
 * each device until reset.
 */
public class DevUpgradeInfo {
	private static DevUpgradeInfo instance;

	private final SparseArray<DevStateInfo> stateInfos = new SparseArray<DevStateInfo>();

	public static synchronized DevUpgradeInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DevUpgradeInfo();
		}
		return instance;
	}

	public synchronized DevStateInfo getUpgradeDevInfo(int devHandle) {
		DevStateInfo info = stateInfos.get(devHandle);
		if (info == null) {
			info = CLib.ClGetDevStateInfo(devHandle);
			if (info != null) {
				stateInfos.put(devHandle, info);
			}
		}
		return info;
	}

	/** The object that is upgraded: the device's first object when it has one, else the device. */
	public int getUpgradeDevObjhandle(int devHandle) {
		DevInfo dev = CLib.DevLookup(devHandle);
		if (dev != null && dev.objs != null && dev.objs.length > 0) {
			return dev.objs[0].handle;
		}
		return devHandle;
	}

	public synchronized void resetDevStateInfos(int devHandle) {
		stateInfos.remove(devHandle);
	}
}
