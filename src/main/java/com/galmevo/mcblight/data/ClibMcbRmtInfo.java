/*
 * Wraps one remote control reported by an MCB gateway and uses the remote's id as its serial
 * number. The constructor stores a clone of the remote and starts the handle list with the
 * reporting gateway's handle. When the same remote id arrives through another gateway,
 * mergeDevInfo adds that gateway's handle and concatenates the slave handles key by key.
 * createDevInterface returns the deletable remote device when the remote supports deletion,
 * otherwise the plain remote device.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcblight.dev.McbLightBindRmtDev;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Mcb遥控器信息类.
 */
public class ClibMcbRmtInfo extends McbSlaveInfo {

	/** Mcb网关句柄 */
	private int mMasterHandle;
	/** 多个Mcb网关的平台比对一样的遥控器，这些handle会合并到这个list中 */
	private List<Integer> mHandles;
	/** Mcb遥控器信息 */
	private ClibLampRemote mRemote;
	/** 遥控器是否在线 */
	private boolean mIsOnline;

	/**
	 * The remote must be non-null. A clone is kept so that later changes to the caller's object do
	 * not reach this record, and the handle list starts with exactly one entry, the given handle.
	 */
	public ClibMcbRmtInfo(int handle, boolean isOnline, @NonNull ClibLampRemote remote) {
		this.mMasterHandle = handle;
		try {
			this.mRemote = remote.clone();
		} catch (CloneNotSupportedException e) {
		}
		this.mIsOnline = isOnline;
		mHandles = new ArrayList<>();
		mHandles.add(mMasterHandle);
	}

	/** 拼接句柄 */
	private int[] mergeHandle(int[] a, int[] b) {
		// If either array is null, the other array itself is returned, not a copy. Two non-null
		// arrays are concatenated a then b; for example, {1,2} and {3} give {1,2,3}.
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		int[] mergeHandle = new int[a.length + b.length];
		System.arraycopy(a, 0, mergeHandle, 0, a.length);
		System.arraycopy(b, 0, mergeHandle, a.length, b.length);
		return mergeHandle;
	}

	/** 合并按键的句柄 */
	private ClibLampRemoteKey[] mergeKeyIds(ClibLampRemoteKey[] keysA, ClibLampRemoteKey[] keysb) {
		if (keysA == null) {
			return keysb;
		}
		if (keysb == null) {
			return keysA;
		}
		// Example: keysA of length 3 and keysb of length 2 give small=2 and big=3. Entries 0 and 1
		// become new keys whose slave handles join both arrays and whose count is that joined
		// length. Entry 2 is taken by reference from the longer array.
		int small = Math.min(keysA.length, keysb.length);
		int big = Math.max(keysA.length, keysb.length);
		ClibLampRemoteKey[] mergeData = new ClibLampRemoteKey[big];
		for (int i = 0; i < small; i++) {
			mergeData[i] = new ClibLampRemoteKey();
			mergeData[i].mSlaveHandle = mergeHandle(keysA[i].mSlaveHandle, keysb[i].mSlaveHandle);
			mergeData[i].mSlaveCount = (short) (mergeData[i].mSlaveHandle == null ? 0
					: mergeData[i].mSlaveHandle.length);
		}

		// The tail is copied from whichever array is longer. When the lengths are equal, big minus
		// small is 0 and nothing is copied.
		System.arraycopy(keysA.length == small ? keysb : keysA, small, mergeData, small, big
				- small);

		return mergeData;
	}


	@Override
	public int getHandle() {
		// Only the first gateway's handle is returned; getHandles holds every merged gateway
		// handle.
		return mMasterHandle;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {

	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.NONE;
	}

	@NonNull
	public List<Integer> getHandles() {
		return mHandles;
	}

	public ClibLampRemote getRemoteInfo() {
		return mRemote;
	}

	@Override
	public DevInterface createDevInterface() {
		if (mRemote.mSupportDel) {
			return new McbLightBindRmtDev(this);
		}
		return new McbLightRmtDev(this);
	}

	@Override
	public long getSn() {
		return mRemote.mRemoteId;
	}

	@Override
	public boolean isOnline() {
		return mIsOnline;
	}

	@Override
	public boolean mergeDevInfo(DevInfoInterface newDevInfo) {
		if (!(newDevInfo instanceof ClibMcbRmtInfo)) {
			return false;
		}
		ClibMcbRmtInfo newRmtInfo = (ClibMcbRmtInfo) newDevInfo;
		// A record with a different remote id is rejected, and nothing in this record changes.
		if (newRmtInfo.mRemote.mRemoteId != mRemote.mRemoteId) {
			return false;
		}
		// 记录新网关的句柄
		if (!mHandles.contains(newRmtInfo.mMasterHandle)) {
			// The contains check keeps each gateway handle in the list only once.
			mHandles.add(newRmtInfo.mMasterHandle);
		}
		// 更新按键的句柄
		mRemote.mRemoteKeys = mergeKeyIds(mRemote.mRemoteKeys, newRmtInfo.mRemote.mRemoteKeys);
		// Returns true whenever the ids match, whether or not the handle was new.
		return true;
	}

}
