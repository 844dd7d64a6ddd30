/*
 * Gives the history of one sub-device handle. The public constructor reads the phone-user flag
 * from Config and passes it with the handle to CommHistoryQueryHelper, and keeps both so
 * supportMacbeeV2 can look the slave up later. The static helper clears the local fast history for
 * a DevInfo and its objects. The type filter of getAllHistories is dropped, so all records come
 * back.
 */
package com.galmevo.history;

import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;

import java.io.InvalidObjectException;
import java.util.List;

/**
 * 子设备的历史记录助手, 由 {@link HistoryRecordAgent#checkInitHistoryHelper} 按设备handle创建
 */
public class RfHistoryQueryHelper extends CommHistoryQueryHelper implements HistoryRecordAgent.HistoryHelper {

	private final int mHandle;
	private final boolean mIsPhoneUser;

	public RfHistoryQueryHelper(int slaveHandle) throws InvalidObjectException {
		this(slaveHandle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
	}

	/**
	 * The flag is read once and stored, so later slave lookups use the same user mode as the
	 * superclass.
	 */
	private RfHistoryQueryHelper(int slaveHandle, boolean isPhoneUser) throws InvalidObjectException {
		super(CLibApplication.getAppContext(), slaveHandle, isPhoneUser);
		mHandle = slaveHandle;
		mIsPhoneUser = isPhoneUser;
	}

	/**
	 * 删除设备下所有子设备(isHideDel 时也包括设备本身)在本地的历史记录,
	 * 由 {@link HistoryRecordAgent#deleteLocalHistory(Context, Object, boolean)} 调用
	 */
	public static void deleteLocalHistory(Context context, Object dev, boolean isHideDel) {
		// Any other object, null included, returns at once, since only DevInfo carries the sn and
		// objects used here.
		if (!(dev instanceof DevInfo)) {
			return;
		}
		DevInfo devInfo = (DevInfo) dev;
		if (isHideDel) {
			// The device's own records are cleared only when isHideDel is set, while each of its
			// objects' records is cleared either way.
			CommLocHisHelper.deleteFastHistory(context, devInfo.sn);
		}
		Obj[] objs = devInfo.getObjs();
		// A null object array clears nothing beyond the device itself.
		if (objs != null) {
			for (Obj obj : objs) {
				CommLocHisHelper.deleteFastHistory(context, obj.sn);
			}
		}
	}

	/** V1的记录含所有类型: type 是调用方自己的筛选类别(非记录的type), 由调用方读取时按类别过滤 */
	@Override
	public List<RfCommHistoryItem> getAllHistories(int type) {
		return getAllHistories();
	}

	@Override
	public boolean supportMacbeeV2() {
		Slave slave = MyUtils.getSlaveBySlaveHandle(mHandle, mIsPhoneUser);
		// The slave is looked up again on each call. The result is false when it is not found or
		// has no rfdev.
		return slave != null && slave.rfdev != null && slave.rfdev.is_support_macbee_v20;
	}
}
