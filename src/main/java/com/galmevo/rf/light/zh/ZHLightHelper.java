/*
 * Keeps a grid of rows and columns that maps each cell to a light device serial number, for the
 * current community. The grid is stored in SharedPreferences under keys prefixed with the
 * community id, and mirrored in memory as a SparseArray of PosItem keyed by row * maxCol + col.
 * updateLocalConfig first rebuilds that array from preferences, then enables or disables the cells
 * of each gateway's sub-devices depending on whether the gateway is selected. Control and query
 * methods look up a cell and use the device item that PosItem returns as primary.
 * takeAllLocalConfig and saveAllLocalConfig turn the stored settings into a flat map and back, so
 * they can travel as JSON.
 */
package com.galmevo.rf.light.zh;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ZHLightHelper {

	public static final boolean SF_SUPPORT_ZH_EXPORT = false;
	/**
	 * getExportFileName joins this prefix, the community id and the suffix, so community 7 gives
	 * "gwcd_relation_config_7.conf".
	 */
	public static final String FILE_NAME_CONFIG_PREFIX = "gwcd_relation_config_";
	private static final String FILE_NAME_CONFIG_SUFFIX = ".conf";

	private static final String CONFIG_NAME = "sdl_config";

	/**
	 * These three states are the results of takeDevState.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_UN_RELATION = 1;
	public static final int STATE_CONFLICT = 2;

	public static final int DEFAULT_LIGHT_OFF_SEC = 2;
	public static final int DEFAULT_LIGHT_RANDOM_TIME = 50;
	public static final int DEFAULT_LIGHT_RANDOM_ALPHA_TIME = 0;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built helper to
	 * other threads.
	 */
	private volatile static ZHLightHelper sInstance = null;

	private SharedPreferences mPreferences = null;
	/**
	 * Every preference key starts with this id, so each community keeps its own grid and settings
	 * in the one preferences file.
	 */
	private int mCurCommunityId = 0;

	/**
	 * Holds a cell only if its stored serial is nonzero and PosItem.DevItem.buildDevItem returned
	 * an item for it; empty cells have no entry.
	 */
	private SparseArray<PosItem> mPosItem = new SparseArray<>();

	/**
	 * These start values match the defaults that getZHLightRow and getZHLightCol return when
	 * nothing is stored.
	 */
	private int mCurMaxRow = 5;
	private int mCurMaxCol = 10;

	private WuJiaTypeHelper mTypeHelper = new WuJiaTypeHelper();

	/**
	 * Unlike the int constructor, this one also loads the cells and applies the gateway selection,
	 * so the singleton is ready to use once built.
	 */
	private ZHLightHelper() {
		this(LinkageManager.getInstance().getCurrentCommunityId());
		updateLocalConfig();
	}

	/**
	 * Only binds the preferences and the community id, and loads no cells, so saveAllLocalConfig
	 * can write another community's keys without touching memory.
	 */
	private ZHLightHelper(int libId) {
		mPreferences = CLibApplication.getAppContext().getSharedPreferences(
				CONFIG_NAME, Context.MODE_PRIVATE);
		mCurCommunityId = libId;
	}

	public static ZHLightHelper getInstance() {
		if (sInstance == null) {
			synchronized (ZHLightHelper.class) {
				if (sInstance == null) {
					sInstance = new ZHLightHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns a new helper each call, not the singleton; writes made through it reach the
	 * preferences but not the singleton's cells.
	 */
	static ZHLightHelper getInstance(int libId) {
		return new ZHLightHelper(libId);
	}

	/**
	 * For community 3 and key "zh_light_row" the result is "3_zh_light_row".
	 */
	private String getSharedPfKey(String key) {
		return new StringBuilder().append(mCurCommunityId).append("_")
				.append(key).toString();
	}

	private void removeZHLightRelation(int key) {
		mPreferences.edit()
				.remove(getSharedPfKey("zh_light_p_" + key))
				.commit();
	}

	private void setZHLightRow(int row) {
		mPreferences.edit()
				.putInt(getSharedPfKey("zh_light_row"), row).commit();
	}

	private int getZHLightRow() {
		return mPreferences.getInt(getSharedPfKey("zh_light_row"), 5);
	}

	private void setZHLightCol(int col) {
		mPreferences.edit().putInt(getSharedPfKey("zh_light_col"), col)
				.commit();
	}

	private int getZHLightCol() {
		return mPreferences.getInt(getSharedPfKey("zh_light_col"), 10);
	}

	private void setZHLightRelation(int key, long sn) {
		mPreferences
				.edit()
				.putLong(getSharedPfKey("zh_light_p_" + key), sn)
				.commit();
	}

	/**
	 * A result of 0 means no device is stored for that linear cell index.
	 */
	private long getZHLightRelation(int key) {
		return mPreferences.getLong(
				getSharedPfKey("zh_light_p_" + key), 0);
	}

	public void setZHLightAutoOff(boolean enable) {
		mPreferences.edit()
				.putBoolean(getSharedPfKey("zh_light_auto_off"), enable)
				.commit();
	}

	public boolean getZHLightAutoOff() {
		return mPreferences.getBoolean(
				getSharedPfKey("zh_light_auto_off"), false);
	}

	public void setZhLightOffSec(int offSec) {
		mPreferences
				.edit()
				.putInt(getSharedPfKey("zh_light_off_sec"), offSec)
				.commit();
	}

	public int getZHLightOffSec() {
		return mPreferences.getInt(
				getSharedPfKey("zh_light_off_sec"),
				DEFAULT_LIGHT_OFF_SEC);
	}

	public void setZHLightColor(int color) {
		mPreferences
				.edit()
				.putInt(getSharedPfKey("zh_light_color"), color)
				.commit();
	}

	public int getZHLightColor() {
		return mPreferences.getInt(
				getSharedPfKey("zh_light_color"), 0);
	}

	public void setZHLightDelay(int delay) {
		mPreferences
				.edit()
				.putInt(getSharedPfKey("zh_light_delay"), delay)
				.commit();
	}

	public int getZHLightDelay() {
		return mPreferences.getInt(
				getSharedPfKey("zh_light_delay"), 0);
	}

	private void setZHLightRelation(int row, int col, long sn) {
		setZHLightRelation(getKey(row, col), sn);
	}

	private void removeZHLightRelation(int row, int col) {
		removeZHLightRelation(getKey(row, col));
	}

	private long getZHLightRelation(int row, int col) {
		return getZHLightRelation(getKey(row, col));
	}

	/**
	 * A null array stores nothing and returns false. Each serial is saved as its decimal string in
	 * a set, so duplicates collapse and their order is lost.
	 */
	public boolean setZHLightGateway(Long... params) {
		boolean ret = false;
		if (params != null) {
			Set<String> list = new HashSet<>(params.length);
			for (Long data : params) {
				list.add(String.valueOf(data.longValue()));
			}
			mPreferences
					.edit()
					.putStringSet(
							getSharedPfKey("zh_light_selected_gateway"),
							list).commit();
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns an empty array when nothing is stored; the order follows the set's iteration, not
	 * the order passed to setZHLightGateway.
	 */
	public Long[] getZHLightGateway() {
		Set<String> list = mPreferences.getStringSet(
				getSharedPfKey("zh_light_selected_gateway"), null);
		Long[] result;
		if (list == null || list.isEmpty()) {
			result = new Long[0];
		} else {
			result = new Long[list.size()];
			int i = 0;
			for (String str : list) {
				result[i] = Long.valueOf(str);
				i++;
			}
		}
		return result;
	}

	public void setZhLightRandomTime(int time) {
		mPreferences
				.edit()
				.putInt(getSharedPfKey("zh_light_random_sec"), time)
				.commit();
	}

	public int getZhLightRandomTime() {
		return mPreferences.getInt(
				getSharedPfKey("zh_light_random_sec"),
				DEFAULT_LIGHT_RANDOM_TIME);
	}

	public void setZhLightRandomTimeAlpha(int alphaTime) {
		mPreferences.edit()
				.putInt(getSharedPfKey("zh_light_random_alpha_sec"), alphaTime)
				.commit();
	}

	public int getZhLightRandomTimeAlpha() {
		return mPreferences.getInt(
				getSharedPfKey("zh_light_random_alpha_sec"),
				DEFAULT_LIGHT_RANDOM_ALPHA_TIME);
	}

	/**
	 * A name counts as invalid when it is empty or is just the serial in decimal, for example name
	 * "12345" with sn 12345.
	 */
	private static boolean isInvalidNickname(String name, long sn) {
		boolean ret;
		if (!TextUtils.isEmpty(name)) {
			ret = name.equals(String.valueOf(sn));
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * For an invalid nickname, the name comes from the device type's scan description resource;
	 * when nickIsNull is true, the formatted serial is added in square brackets. A valid nickname
	 * is returned unchanged.
	 */
	private static String getWuDevName_(WuDev dev, String name, long sn,
			boolean nickIsNull) {
		if (dev == null) {
			return null;
		}
		String newName;
		if (isInvalidNickname(name, sn)) {
			Context context = CLibApplication.getAppContext();
			newName = context.getResources().getString(dev.getScanDevDescRid());
			if (nickIsNull) {
				StringBuffer sb = new StringBuffer(newName);
				newName = sb.append("[")
						.append(MyUtils.formatSnLast4Show(sn)).append("]")
						.toString();
			}
		} else {
			newName = name;
		}
		return newName;
	}

	/**
	 * Loads the stored size first, so the keys made with mCurMaxCol agree with getKey. Each cell
	 * holds only the one device read from preferences.
	 */
	private void readLocalAndInitPosItem() {
		mPosItem.clear();
		mCurMaxRow = getZHLightRow();
		mCurMaxCol = getZHLightCol();

		for (int row = 0; row < mCurMaxRow; row++) {
			for (int col = 0; col < mCurMaxCol; col++) {
				long primarySn = getZHLightRelation(row, col);
				if (primarySn == 0L) {
					continue;
				}
				PosItem.DevItem primaryItem = PosItem.DevItem.buildDevItem(primarySn, false, false);
				if (primaryItem == null) {
					continue;
				}
				PosItem posItem = new PosItem(row, col);
				posItem.devs.add(primaryItem);
				mPosItem.put(posItem.getKey(mCurMaxCol), posItem);
			}
		}
	}

	/**
	 * Must run while mCurMaxRow and mCurMaxCol still hold the old size, so that every stored cell
	 * key of the old grid is removed.
	 */
	private boolean clearAllPosItem() {
		for (int row = 0; row < mCurMaxRow; row++) {
			for (int col = 0; col < mCurMaxCol; col++) {
				removeZHLightRelation(row, col);
			}
		}
		mPosItem.clear();
		return true;
	}

	/**
	 * Any change of size wipes all relations, because keys depend on the column count. With 10
	 * columns, cell (1,2) has key 12; with 5 columns, key 12 is cell (2,2). Passing the same size
	 * keeps every relation.
	 */
	public void updateMaxRowCol(int row, int col) {
		if (mCurMaxRow != row || mCurMaxCol != col) {
			clearAllPosItem();
		}
		mCurMaxRow = row;
		mCurMaxCol = col;
		setZHLightCol(mCurMaxCol);
		setZHLightRow(mCurMaxRow);
	}

	/**
	 * Reloads only when the community id has changed; otherwise the cells in memory stay as they
	 * are.
	 */
	public void changeCommunity() {
		int communityId = LinkageManager.getInstance().getCurrentCommunityId();
		if (mCurCommunityId != communityId) {
			mCurCommunityId = communityId;
			updateLocalConfig();
		}
	}

	/**
	 * The order matters: the cells must exist before handleGwPosition can enable or disable their
	 * devices.
	 */
	public void updateLocalConfig() {
		readLocalAndInitPosItem();
		handleGwPosition();
	}

	public WuDev getWudev(Slave slave) {
		return mTypeHelper.getDevTypeClass(slave);
	}

	/**
	 * Returns true only when setLightPower returns 0; returns false for a cell that is empty, has
	 * no relation, or has no primary item.
	 */
	public boolean controlZHLight(int row, int col, boolean open) {
		PosItem posItem = mPosItem.get(getKey(row, col));
		boolean result = false;
		if (posItem != null && posItem.isRelation()) {
			PosItem.DevItem primaryItem = posItem.takePrimaryItem();
			if (primaryItem != null) {
				result = RFLightDev.setLightPower(primaryItem.handle, open, 0) == 0;
			}
		}
		return result;
	}

	/**
	 * setLightPower results are ignored, so one failing light does not stop the rest.
	 */
	public void controlAllZHLight(boolean open) {
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem == null || !posItem.isRelation()) {
				continue;
			}
			PosItem.DevItem item = posItem.takePrimaryItem();
			if (item == null) {
				continue;
			}
			RFLightDev.setLightPower(item.handle, open, 0);
		}
	}

	public boolean isOpenZHLight(int row, int col) {
		PosItem posItem = mPosItem.get(getKey(row, col));
		boolean result = false;
		if (posItem != null && posItem.isRelation()) {
			PosItem.DevItem primaryItem = posItem.takePrimaryItem();
			if (primaryItem != null) {
				result = RFLightDev.getLightPower(primaryItem.handle);
			}
		}
		return result;
	}

	/**
	 * Returns 0 when the cell is missing or has no relation.
	 */
	public int getZhLightHandle(int row, int col) {
		int handle = 0;
		PosItem posItem = mPosItem.get(getKey(row, col));
		if (posItem != null && posItem.isRelation()) {
			handle = posItem.takePrimaryHandle();
		}
		return handle;
	}

	public boolean checkRelation(int row, int col) {
		PosItem posItem = mPosItem.get(getKey(row, col));
		return posItem == null ? false : posItem.isRelation();
	}

	public boolean checkExistSn(int row, int col) {
		PosItem posItem = mPosItem.get(getKey(row, col));
		return posItem == null ? false : posItem.existSn();
	}

	/**
	 * clearSnPosition runs first so the serial ends up in this cell alone, even if it sat here
	 * already. For an empty cell, a new PosItem is built and its relation saved. For an occupied
	 * cell, the new item goes to the front of devs, but the stored serial changes only if the cell
	 * had no relation. Returns false when buildDevItem returns null.
	 */
	public boolean configPosItem(int row, int col, long sn) {
		clearSnPosition(sn);
		boolean ret = false;
		if (!checkExistSn(row, col)) {
			PosItem.DevItem primaryItem = PosItem.DevItem.buildDevItem(sn, true, true);
			if (primaryItem != null) {
				PosItem posItem = new PosItem(row, col);
				posItem.devs.add(primaryItem);
				mPosItem.put(posItem.getKey(mCurMaxCol), posItem);
				setZHLightRelation(row, col, sn);
				ret = true;
			}
		} else {
			PosItem.DevItem sendPrimaryItem = PosItem.DevItem.buildDevItem(sn, true, true);
			if (sendPrimaryItem != null) {
				PosItem posItem = mPosItem.get(getKey(row, col));
				if (posItem != null) {
					if (!posItem.isRelation()) {
						setZHLightRelation(row, col, sn);
					}
					posItem.devs.add(0, sendPrimaryItem);
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * A cell left with no devices is dropped and its key stored as 0L, which getZHLightRelation
	 * reads as empty. i-- makes up for removeAt shifting the later entries left.
	 */
	private void clearSnPosition(long sn) {
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			boolean remove = posItem.removeSn(sn);
			if (remove && posItem.devs.isEmpty()) {
				mPosItem.removeAt(i);
				setZHLightRelation(posItem.row, posItem.col, 0L);
				i--;
			}
		}
	}

	/**
	 * Stops at the first cell whose enableSn returns true.
	 */
	private void enableSnPosition(long sn, boolean enable) {
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem == null) {
				continue;
			}
			boolean disable = posItem.enableSn(sn, enable);
			if (disable) {
				break;
			}
		}
	}

	/**
	 * Stops at the first cell whose disableSn returns true.
	 */
	private void disableSnPosition(long sn) {
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem == null) {
				continue;
			}
			boolean disable = posItem.disableSn(sn);
			if (disable) {
				break;
			}
		}
	}

	/**
	 * Sub-devices of selected gateways are enabled, and sub-devices of every other gateway are
	 * disabled. Returns at once when no device info is available, leaving every cell as it was.
	 */
	private void handleGwPosition() {
		List<Long> gateways = new ArrayList<>();
		gateways.addAll(Arrays.asList(getZHLightGateway()));
		List<DevInfo> infos = UserManager.getAllDevInfo(false);
		if (infos == null || infos.isEmpty()) {
			return;
		}
		for (DevInfo d : infos) {
			if (d == null) {
				continue;
			}
			if (isGateWayType(d)) {
				// The cast boxes the serial, so contains compares Long values against the stored
				// selection.
				if (gateways.contains((Long) d.sn)) {
					enableGwSnPosition(d.sn, true);
				} else {
					disableGwSnPosition(d.sn);
				}
			}
		}
	}

	/**
	 * Returns true whenever the gateway is found with at least one object, even if none of its
	 * slaves sat in a cell.
	 */
	public boolean disableGwSnPosition(long gwSn) {
		boolean ret = false;
		DevInfo gw = UserManager.sharedUserManager().findDevBySn(gwSn);
		if (gw != null && gw.objs != null && gw.objs.length > 0) {
			for (Obj o : gw.objs) {
				if (o instanceof Slave) {
					if (o.slaveBelongsGateway()) {
						disableSnPosition(o.sn);
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns true on the same condition as disableGwSnPosition; each slave that belongs to the
	 * gateway is passed to enableSnPosition.
	 */
	public boolean enableGwSnPosition(long gwSn, boolean enable) {
		boolean ret = false;
		DevInfo gw = UserManager.sharedUserManager().findDevBySn(gwSn);
		if (gw != null && gw.objs != null && gw.objs.length > 0) {
			for (Obj o : gw.objs) {
				if (o instanceof Slave) {
					if (o.slaveBelongsGateway()) {
						enableSnPosition(o.sn, enable);
					}
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Row-major index: with 10 columns, row 2 col 3 gives 23. It depends on the current column
	 * count, so keys go stale when the size changes.
	 */
	public int getKey(int row, int col) {
		return col + row * getMaxCol();
	}

	public int getMaxRow() {
		return mCurMaxRow;
	}

	public int getMaxCol() {
		return mCurMaxCol;
	}

	/**
	 * Cells whose primary serial is 0 are left out of the list.
	 */
	public List<Long> takeAllRelationSn() {
		List<Long> primaryList = new ArrayList<>();
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem == null || !posItem.isRelation()) {
				continue;
			}
			Long primaryOsnItem = posItem.takePrimarySn();
			if (primaryOsnItem != 0L) {
				primaryList.add(primaryOsnItem);
			}
		}
		return primaryList;
	}

	/**
	 * Groups primary serials by the gateway handle from takePrimaryGwHandle, for example two cells
	 * under handle 5 give {5: [snA, snB]}. Cells with handle 0 are skipped; put after get stores
	 * each newly made list.
	 */
	public SparseArray<List<Long>> filterAllRelationSn() {
		SparseArray<List<Long>> relations = new SparseArray<>();
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem == null || !posItem.isRelation()) {
				continue;
			}
			int hdl = posItem.takePrimaryGwHandle();
			if (hdl == 0) {
				continue;
			}
			List<Long> sns = relations.get(hdl);
			if (sns == null) {
				sns = new ArrayList<>();
			}
			sns.add(posItem.takePrimarySn());
			relations.put(hdl, sns);
		}
		return relations;
	}

	/**
	 * Scans the cells in ascending key order and stops at the first one that has the serial:
	 * NORMAL if it is primary there, CONFLICT if it is only present. With no cells, or no match,
	 * the result is UN_RELATION.
	 */
	public int takeDevState(long sn) {
		int result = STATE_UN_RELATION;
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem.isPrimary(sn)) {
				result = STATE_NORMAL;
				break;
			} else if (posItem.containSn(sn)) {
				result = STATE_CONFLICT;
				break;
			} else {
				result = STATE_UN_RELATION;
			}
		}
		return result;
	}

	/**
	 * Both elements keep their start value when no cell contains the serial, so callers must check
	 * for it before using the result as a row or column.
	 */
	public int[] takePrimaryRowCol(long sn) {
		int[] result = new int[]{-1073741823, -1073741823};
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem.containSn(sn)) {
				result[0] = posItem.row;
				result[1] = posItem.col;
				break;
			}
		}
		return result;
	}

	private boolean checkSnPositionConflict(long sn) {
		boolean ret = false;
		for (int i = 0; i < mPosItem.size(); i++) {
			PosItem posItem = mPosItem.valueAt(i);
			if (posItem == null) {
				continue;
			}
			boolean isConflict = posItem.checkConflictSn(sn);
			if (isConflict) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Checks only slaves whose status is 2, 3 or 6, and stops at the first that conflicts; a
	 * missing gateway, or one with no objects, gives false.
	 */
	public boolean checkGwSnConflict(long sn) {
		boolean ret = false;
		DevInfo gw = UserManager.sharedUserManager().findDevBySn(sn);
		if (gw == null || gw.objs == null || gw.objs.length == 0) {
			return ret;
		}
		for (Obj o : gw.objs) {
			if (!(o instanceof Slave)) {
				continue;
			}
			if (o.status == 2
					|| o.status == 3
					|| o.status == 6) {
				ret = checkSnPositionConflict(o.sn);
			}
			if (ret) {
				break;
			}
		}
		return ret;
	}

	public String getExportFileName() {
		return FILE_NAME_CONFIG_PREFIX + mCurCommunityId
				+ FILE_NAME_CONFIG_SUFFIX;
	}

	/**
	 * Returns an empty string for null info, for a type the helper does not know, or when no name
	 * can be built.
	 */
	public String getDevName(DevInfo info) {
		WuDev dev = mTypeHelper.getDevTypeClass(info);
		String name = "";
		if (info == null || dev == null) {
			return name;
		}
		name = getWuDevName_(dev, info.nickname, info.sn, true);
		if (name == null) {
			name = "";
		}
		return name;
	}

	/**
	 * Reads through the singleton, so its stored community's keys are used. Relations are read by
	 * linear index 0 to row*col-1, the same values getKey produces, and zero serials are left out.
	 */
	public static Map<String, Object> takeAllLocalConfig() {
		Map<String, Object> devMaps = new HashMap<>();
		ZHLightHelper helper = ZHLightHelper.getInstance();
		int row = helper.getZHLightRow();
		int col = helper.getZHLightCol();
		devMaps.put("zh_light_community",
				LinkageManager.getInstance().getCurrentCommunityId());
		devMaps.put("zh_light_row", row);
		devMaps.put("zh_light_col", col);

		devMaps.put("zh_light_color", helper.getZHLightColor());
		devMaps.put("zh_light_delay", helper.getZHLightDelay());
		devMaps.put("zh_light_off_enable",
				helper.getZHLightAutoOff() ? 1 : 0);
		devMaps.put("zh_light_off_sec", helper.getZHLightOffSec());
		devMaps.put("zh_light_selected_gateway",
				helper.getZHLightGateway());

		for (int i = 0; i < row * col; i++) {
			long sn = helper.getZHLightRelation(i);
			if (sn == 0) {
				continue;
			}
			devMaps.put("zh_light_p_" + i, sn);
		}
		return devMaps;
	}

	public static Map<String, Object> transferToMap(String json) {
		return JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
		});
	}

	/**
	 * Writes through a fresh helper bound to the map's community, or the current one if the entry
	 * is missing or not an Integer. Each setting is written only when its value has the expected
	 * type. Row and col default to 0, so without them no relations are restored.
	 */
	public static boolean saveAllLocalConfig(Map<String, Object> devMaps) {
		boolean ret = true;
		int communityId = LinkageManager.getInstance().getCurrentCommunityId();
		Object cId = devMaps.get("zh_light_community");
		if (cId instanceof Integer) {
			communityId = (Integer) cId;
		}
		// The singleton's cells are not updated here; updateLocalConfig rebuilds them from the
		// newly written preferences.
		ZHLightHelper helper = getInstance(communityId);

		int row = 0;
		cId = devMaps.get("zh_light_row");
		if (cId instanceof Integer) {
			row = (Integer) cId;
			helper.setZHLightRow(row);
		}
		int col = 0;
		cId = devMaps.get("zh_light_col");
		if (cId instanceof Integer) {
			col = (Integer) cId;
			helper.setZHLightCol(col);
		}

		cId = devMaps.get("zh_light_color");
		if (cId instanceof Integer) {
			helper.setZHLightColor((Integer) cId);
		}

		cId = devMaps.get("zh_light_delay");
		if (cId instanceof Integer) {
			helper.setZHLightDelay((Integer) cId);
		}

		cId = devMaps.get("zh_light_off_enable");
		if (cId instanceof Integer) {
			helper.setZHLightAutoOff((Integer) cId == 1);
		}

		cId = devMaps.get("zh_light_off_sec");
		if (cId instanceof Integer) {
			helper.setZhLightOffSec((Integer) cId);
		}

		cId = devMaps.get("zh_light_selected_gateway");
		if (cId instanceof Long[]) {
			Long[] results = (Long[]) cId;
			helper.setZHLightGateway(results);
		} else {
			// parsed from JSON the gateway list arrives as a JSONArray
			if (cId instanceof JSONArray) {
				JSONArray array = (JSONArray) cId;
				List<Long> res = new ArrayList<>(array.size());
				for (int i = 0; i < array.size(); i++) {
					Object j = array.get(i);
					// Elements that are not Long are dropped, so the saved set may be smaller than
					// the array.
					if (j instanceof Long) {
						res.add((Long) j);
					}
				}
				helper.setZHLightGateway(res.toArray(new Long[res.size()]));
			}
		}

		// Indices follow the row and col read from the map, matching how takeAllLocalConfig
		// numbered them.
		for (int i = 0; i < col * row; i++) {
			cId = devMaps.get("zh_light_p_" + i);
			if (cId instanceof Long) {
				helper.setZHLightRelation(i, (Long) cId);
			}
		}
		// Returns false when the imported community is not the current one, even though its
		// settings were still written.
		if (communityId != LinkageManager.getInstance().getCurrentCommunityId()) {
			ret = false;
		}
		return ret;
	}

	public boolean isLightType(Slave slave) {
		return getWudev(slave) instanceof RFLightDev;
	}

	public boolean isGateWayType(DevInfo info) {
		return info != null ? mTypeHelper.getDevTypeClass(info) instanceof RFGWDev : false;
	}
}
