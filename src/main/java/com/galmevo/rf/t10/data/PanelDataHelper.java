/*
 * Keeps, in one shared instance, the state of the panel remote that is open now and turns it into
 * one list item per key. refreshDevInfo must run first. It clears the previous state, finds the
 * slave for a handle, and keeps its serial numbers, its CpScenePanel data, its key count and its
 * key configs. initList then resets the eight reusable PanelItemHolderData objects and orders them
 * for the control or edit view. It loads the scene and linkage rule caches and fills each item
 * with the key's name and with the bound ids that still match a known rule or scene. Later calls
 * bind rules, rename keys and read back these caches.
 */
package com.galmevo.rf.t10.data;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommStatInfo;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFTTenRemoterDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PanelDataHelper {

	//数组中用到tag映射关系，所以不能随意修改tag，对应不上数组，会出现空指针异常
	private SparseArray<PanelItemHolderData> initArray;
	/**
	 * Reused for every key in initList: it is reset to -1 before each getKeyRules call and read
	 * right after it, so the type belongs to the key just processed.
	 */
	private Param mRuleType;
	private CpScenePanel mCpScenePanel = null;
	private CpScenePanelKey[] panelKeys;
	/**
	 * Serial numbers of the master device and of the slave, set by refreshDevInfo and 0 after a
	 * reset; bind, lookup and rename calls address the key through them.
	 */
	private long masterSn;
	private long slaveSn;
	private Slave slave;
	private DevInfo dev;
	private RFTTenRemoterDev remoterDev;
	/**
	 * Key count read from the panel; only 2, 4, 6 and 8 give items, and any other value gives an
	 * empty item list.
	 */
	private int keySum;
	/**
	 * Last list that initList filled from key data; null until then and after each refresh, which
	 * makes getBindItemName and getBindRulesList return their empty results.
	 */
	private List<PanelItemHolderData> dataList;
	/**
	 * Caches loaded by initList and read by getKeyRules and by the matching in
	 * PanelItemHolderData; resetDataBeforeRefresh leaves them as they are.
	 */
	private List<LnkgSceneMode> sceneList;
	private List<LnkgRuleExport> rules;
	private ArrayList<LnkgCustomRuleExport> customRules;

	/**
	 * Carries the bind type chosen by getKeyRules back to initList; -1 means that no bound id
	 * matched.
	 */
	private class Param {
		int mBindRuleType = -1;

		private Param reset() {
			mBindRuleType = -1;
			return this;
		}
	}

	/**
	 * Key counts recognized by initControlDataList and initEditDataList.
	 */
	private static final int PANEL_SUM_COUNT_EIGHT = 8;

	private static final int PANEL_SUM_COUNT_SIX = 6;

	private static final int PANEL_SUM_COUNT_FOUR = 4;

	private static final int PANEL_SUM_COUNT_TWO = 2;

	/**
	 * Each tag gets one PanelItemHolderData, made here once for the singleton; every later list
	 * holds these same objects, so building a new list resets and reuses the items of the previous
	 * one. Item names are read from the app resources here, so the application context must exist
	 * when getInstance is first called.
	 */
	private PanelDataHelper() {
		mRuleType = new Param();
		//利用数组映射2路、4路、6路、8路面板
		initArray = new SparseArray<>();
		initArray.put(26,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_ONE_TOP,
						R.string.t10_item_one_top));
		initArray.put(42,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_TWO_TOP,
						R.string.t10_item_two_top));
		initArray.put(58,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_THREE_TOP,
						R.string.t10_item_three_top));
		initArray.put(74,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_FOUR_TOP,
						R.string.t10_item_four_top));
		initArray.put(27,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_ONE_BOTTOM,
						R.string.t10_item_one_bottom));
		initArray.put(43,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_TWO_BOTTOM,
						R.string.t10_item_two_bottom));
		initArray.put(59,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_THREE_BOTTOM,
						R.string.t10_item_three_bottom));
		initArray.put(75,
				new PanelItemHolderData(PanelItemHolderData.PANEL_TAG_FOUR_BOTTOM,
						R.string.t10_item_four_bottom));
	}

	/**
	 * Holder idiom: the helper is created when getInstance first touches Instance, and class
	 * initialization runs that only once.
	 */
	private static class Instance {
		private static final PanelDataHelper helper = new PanelDataHelper();
	}

	public static PanelDataHelper getInstance() {
		return Instance.helper;
	}

	/**
	 * <br>Description: convert the data of t10 from key1top key1bottom key2top key2bottom to key1top key2top key1bottom key2bottom</br>
	 */
	@Nullable
	private List<CpScenePanelKey> converter() {
		// With no configs loaded, initList falls back to the default items.
		if (panelKeys == null) {
			return null;
		}

		CpScenePanelKey[] originalPanelKeys = panelKeys;
		List<CpScenePanelKey> destPanelKeys = new ArrayList<>();
		List<CpScenePanelKey> bottomKey = new ArrayList<>();

		// Even indexes are top keys and odd indexes are bottom keys: four configs [t1, b1, t2, b2]
		// become [t1, t2, b1, b2], which is the order of initControlDataList.
		for (int i=0; i<originalPanelKeys.length; i++) {
			if (i % 2 == 0) {
				//top
				destPanelKeys.add(originalPanelKeys[i]);
			} else {
				bottomKey.add(originalPanelKeys[i]);
			}
		}

		destPanelKeys.addAll(bottomKey);

		return destPanelKeys;
	}

	/**
	 * <br>Description: for control</br>
	 * @param keySize 按键总数
	 */
	private List<PanelItemHolderData> initControlDataList(int keySize) {
		List<PanelItemHolderData> initList = new ArrayList<>();

		// Tops first, then bottoms, so for eight keys the tags come out as 1, 3, 5, 7, 2, 4, 6, 8;
		// the list holds keySize items.
		switch (keySize) {
			case PANEL_SUM_COUNT_EIGHT:
				initList.add(initArray.get(26));
				initList.add(initArray.get(42));
				initList.add(initArray.get(58));
				initList.add(initArray.get(74));
				initList.add(initArray.get(27));
				initList.add(initArray.get(43));
				initList.add(initArray.get(59));
				initList.add(initArray.get(75));
				break;
			case PANEL_SUM_COUNT_SIX:
				initList.add(initArray.get(26));
				initList.add(initArray.get(42));
				initList.add(initArray.get(58));
				initList.add(initArray.get(27));
				initList.add(initArray.get(43));
				initList.add(initArray.get(59));
				break;
			case PANEL_SUM_COUNT_FOUR:
				initList.add(initArray.get(26));
				initList.add(initArray.get(42));
				initList.add(initArray.get(27));
				initList.add(initArray.get(43));
				break;
			case PANEL_SUM_COUNT_TWO:
				initList.add(initArray.get(26));
				initList.add(initArray.get(27));
				break;
			default:
				break;
		}

		// The items are shared, so this clears the state left by an earlier list and restores each
		// default name.
		for (PanelItemHolderData originalData : initList) {
			if (originalData != null) {
				originalData.resetData();
			}
		}

		return initList;
	}

	/**
	 * <br>Description: for edit</br>
	 * @param keySize 按键总数
	 */
	private List<PanelItemHolderData> initEditDataList(int keySize) {
		List<PanelItemHolderData> initList = new ArrayList<>();

		// Top and bottom alternate per switch, giving tags 1 up to keySize in ascending order, the
		// same order as key_conf.
		switch (keySize) {
			case PANEL_SUM_COUNT_EIGHT:
				initList.add(initArray.get(26));
				initList.add(initArray.get(27));
				initList.add(initArray.get(42));
				initList.add(initArray.get(43));
				initList.add(initArray.get(58));
				initList.add(initArray.get(59));
				initList.add(initArray.get(74));
				initList.add(initArray.get(75));
				break;
			case PANEL_SUM_COUNT_SIX:
				initList.add(initArray.get(26));
				initList.add(initArray.get(27));
				initList.add(initArray.get(42));
				initList.add(initArray.get(43));
				initList.add(initArray.get(58));
				initList.add(initArray.get(59));
				break;
			case PANEL_SUM_COUNT_FOUR:
				initList.add(initArray.get(26));
				initList.add(initArray.get(27));
				initList.add(initArray.get(42));
				initList.add(initArray.get(43));
				break;
			case PANEL_SUM_COUNT_TWO:
				initList.add(initArray.get(26));
				initList.add(initArray.get(27));
				break;
			default:
				break;
		}

		for (PanelItemHolderData originalData : initList) {
			if (originalData != null) {
				originalData.resetData();
			}
		}

		return initList;
	}

	/**
	 * Binds the given rule ids to the key; a null or empty list is passed on as null.
	 */
	public int bindScenePanelKey(int keyID, List<Integer> scenesID) {
		// The boxed ids are copied into an int array, so no element may be null.
		int []bindModes = null;
		if (scenesID != null && !scenesID.isEmpty()) {
			bindModes = new int[scenesID.size()];
			for (int i=0; i<scenesID.size(); i++) {
				bindModes[i] = scenesID.get(i);
			}
		}

		// Uses the serial numbers from the last refreshDevInfo; the manager's result is passed
		// back unchanged.
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn,
				keyID, bindModes);
	}

	/**
	 * <br>Description: get the name of the key with the given id, or "" if not found</br>
	 */
	public String getBindItemName(int id) {
		String name = "";

		if (dataList == null) {
			return name;
		}

		// Takes the first item whose id equals the tag.
		for (PanelItemHolderData data : dataList) {
			if (data.getId() == id) {
				name = data.getName();
				break;
			}
		}

		return name;
	}

	public List<Integer> getBindRulesList(int id) {
		List<Integer> rules = null;

		if (dataList == null) {
			return rules;
		}

		// There is no break, so the scan runs to the end and the last item with this id wins; the
		// result is null when none matches or when that item has no rules.
		for (PanelItemHolderData data : dataList) {
			rules = data.getId() == id ? data.getBindRules() : rules;
		}

		return rules;
	}

	public ArrayList<LnkgCustomRuleExport> getCustomRules() {
		return customRules;
	}

	public DevInfo getDev() {
		return dev;
	}

	public int getKeySum() {
		return keySum;
	}

	/**
	 * Looks up the key on the device saved by refreshDevInfo.
	 */
	private ArrayList<Integer> getKeyRules(int tag, Param param) {
		return getKeyRules(masterSn, slaveSn, tag, param);
	}

	/**
	 * <br>Description: get the linkage rules bound to the button, dropping ids that match no known rule or scene</br>
	 */
	private ArrayList<Integer> getKeyRules(long master, long slave, int tag, Param param) {
		ArrayList<Integer> bindRules = LinkageManager.getInstance().getHmScenePanelKeyRules(master, slave, tag);
		// Null or empty lists come back as they are, and the type stays at -1.
		if (bindRules == null || bindRules.size() == 0) {
			return bindRules;
		}

		// check params is match
		for (int i = 0; i < bindRules.size(); i++) {
			int bindRuleId = bindRules.get(i);
			boolean isMatch = false;

			// Each id is tried against linkage rules, then custom rules, then scenes, and the
			// first hit decides, so an id found both as a rule and as a scene counts as a rule.
			if (rules != null) {
				for (int j = 0; j < rules.size(); j++) {
					LnkgRuleExport rule = rules.get(j);
					if (rule.ruleId == bindRuleId) {
						isMatch = true;
						// Overwritten for each id that is kept, so the type ends as that of the
						// last kept id: for [5, 9], with 5 a rule and 9 a scene, it is
						// PANEL_ITEM_BIND_SHORT.
						param.mBindRuleType = PanelItemHolderData.PANEL_ITEM_BIND_RULES;
						break;
					}
				}
			}

			if (!isMatch && customRules != null) {
				for (int j = 0; j < customRules.size(); j++) {
					LnkgCustomRuleExport customRule = customRules.get(j);
					if (customRule.ruleId == bindRuleId) {
						isMatch = true;
						param.mBindRuleType = PanelItemHolderData.PANEL_ITEM_BIND_RULES;
						break;
					}
				}
			}

			if (!isMatch && sceneList != null) {
				for (LnkgSceneMode scene : sceneList) {
					if (scene.bindRuleId == bindRuleId) {
						isMatch = true;
						param.mBindRuleType = PanelItemHolderData.PANEL_ITEM_BIND_SHORT;
						break;
					}
				}
			}

			if (!isMatch) {
				// i is an int, so this removes by index, not by value; stepping i back checks
				// again the element that moved into this slot.
				bindRules.remove(i);
				i--;
			}
		}

		return bindRules;
	}

	public long getMasterSn() {
		return masterSn;
	}

	public List<LnkgRuleExport> getRules() {
		return rules;
	}

	public Slave getSlave() {
		return slave;
	}

	public long getSlaveSn() {
		return slaveSn;
	}

	public List<LnkgSceneMode> getSortedBoundScene() {
		return sceneList;
	}

	public List<PanelItemHolderData> initList(boolean isSet) {
		List<PanelItemHolderData> initList;

		// true builds the control order, false builds the edit order.
		if (isSet) {
			initList = initControlDataList(keySum);
		} else {
			initList = initEditDataList(keySum);
		}

		// Without panel data only the default items come back, and dataList is not updated.
		if (mCpScenePanel == null || panelKeys == null) {
			return initList;
		}

		List<CpScenePanelKey> originalPanelKeys;

		if (isSet) {
			//control view lists all top keys before the bottom keys
			originalPanelKeys = converter();
		} else {
			originalPanelKeys = Arrays.asList(panelKeys);
		}

		if (originalPanelKeys == null) {
			return initList;
		}

		//Obtain scene and rule information
		sceneList = SceneUtils.getSortedBoundScene();
		rules = LinkageManager.getInstance().getRules();
		customRules = LinkageManager.getInstance().getCustomRules();

		// Items and configs are paired by index, so key_conf must not hold more entries than the
		// list built for keySum.
		for (int i=0; i<originalPanelKeys.size(); i++) {
			PanelItemHolderData currentData = initList.get(i);
			CpScenePanelKey currentKey = originalPanelKeys.get(i);
			// reset() sets the type to -1 before each key, so the type of one key does not carry
			// over to the next.
			ArrayList<Integer> bindRules = getKeyRules(currentData.getId(), mRuleType.reset());
			currentData.updateData(currentKey.name, bindRules, mRuleType.mBindRuleType);
		}

		// Only a list filled from key data is kept for the name and rule lookups.
		dataList = initList;
		return initList;
	}

	public boolean refreshDevInfo(int handle, boolean sub) {
		// Clears the previous device first, so a failed lookup leaves nothing of it behind.
		resetDataBeforeRefresh();

		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, sub);

		if (obj == null) {
			// The reset above cleared the panel, so both early exits return false.
			return mCpScenePanel != null;
		}

		if (obj.dev_info == null) {
			return mCpScenePanel != null;
		}

		dev = obj.dev_info;
		masterSn = obj.dev_info.sn;
		slaveSn = obj.sn;
		slave = (Slave)obj;

		// The panel is kept even when the type class is not RFTTenRemoterDev; then keySum stays 0
		// and panelKeys stays null, so initList returns an empty list.
		if(slave.rfdev.dev_priv_data instanceof CpScenePanel) {
			mCpScenePanel = (CpScenePanel)slave.rfdev.dev_priv_data;
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			if (dev != null && dev instanceof RFTTenRemoterDev) {
				remoterDev = (RFTTenRemoterDev) dev;
				remoterDev.restoreServerName(slaveSn, mCpScenePanel);
				keySum = mCpScenePanel.key_num;
				panelKeys = mCpScenePanel.key_conf;
			}
		}

		// true only for a panel whose isTTenDataValid check passes.
		return mCpScenePanel != null && mCpScenePanel.isTTenDataValid();
	}

	/**
	 * <br>Description: before refresh, release the related resources at first</br>
	 */
	public void resetDataBeforeRefresh() {
		// The rule and scene caches are not cleared here; initList reloads them.
		dataList = null;
		dev = null;
		remoterDev = null;
		masterSn = 0;
		slaveSn = 0;
		slave = null;
		keySum = 0;
		mCpScenePanel = null;
		panelKeys = null;
	}

	/**
	 * <br>Description: when key name delete all, set default name based the button tag</br>
	 */
	public String resetName(int tag) {
		String originalName = "";
		int resId = 0;

		// Maps a 1-based tag to its default string; any other tag, including 0, gives an empty
		// string.
		switch (tag) {
			case PanelItemHolderData.PANEL_TAG_ONE_TOP:
				resId = R.string.t10_item_one_top;
				break;
			case PanelItemHolderData.PANEL_TAG_TWO_TOP:
				resId = R.string.t10_item_two_top;
				break;
			case PanelItemHolderData.PANEL_TAG_THREE_TOP:
				resId = R.string.t10_item_three_top;
				break;
			case PanelItemHolderData.PANEL_TAG_FOUR_TOP:
				resId = R.string.t10_item_four_top;
				break;
			case PanelItemHolderData.PANEL_TAG_ONE_BOTTOM:
				resId = R.string.t10_item_one_bottom;
				break;
			case PanelItemHolderData.PANEL_TAG_TWO_BOTTOM:
				resId = R.string.t10_item_two_bottom;
				break;
			case PanelItemHolderData.PANEL_TAG_THREE_BOTTOM:
				resId = R.string.t10_item_three_bottom;
				break;
			case PanelItemHolderData.PANEL_TAG_FOUR_BOTTOM:
				resId = R.string.t10_item_four_bottom;
				break;
			default:
				break;
		}

		if (resId != 0) {
			originalName = CLibApplication.getAppContext().getResources().getString(resId);
		}

		return originalName;
	}

	/**
	 * Stores the name of the key with the given 1-based tag; returns -1 when there is no remoter device.
	 */
	public int setKeyName(int tag, String name) {
		if (remoterDev == null) {
			return -1;
		}

		// Without a slave, handle 0 is passed.
		CommStatInfo commStatInfo = CLib.ClGetCommStatInfo(slave != null ? slave.handle : 0);
		short resetNum = 0;
		// The device reset counter is sent only when the stat info marks it valid; otherwise 0 is
		// sent.
		if (commStatInfo != null && commStatInfo.reset_num_valid) {
			resetNum = commStatInfo.reset_num;
		}

		// Tags start at 1 and the store uses 0-based indexes, so tag 3 is stored at index 2; the
		// store's result is returned as it is.
		int ret = remoterDev.storeKeyName(slaveSn,
                tag - 1, name, resetNum);
		return ret;
	}
}
