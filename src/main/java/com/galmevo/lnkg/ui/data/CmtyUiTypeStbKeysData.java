/*
 * Builds a grid of set-top box remote keys from key info that the mediator returns for the
 * configured device serials. setExtraBundle must run first: it stores the infrared id and the
 * supported key items. updateDataView then rebuilds the grid from the valid items whose ids are in
 * the static default set, and it selects the button matching mValue. mValue packs the key id in
 * the low bits and the infrared id shifted left by 16; both the default selection and a user
 * selection are built this way before being sent.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 机顶盒按键点击数据层
 */
public class CmtyUiTypeStbKeysData extends CmtyUiTypeGridData {

	private static final byte KEY_STV_ONOFF = 0x0C;
	private static final byte KEY_STV_MUTE = 0x21;
	private static final byte KEY_STV_VOLUP = 0x0F;
	private static final byte KEY_STV_VOLDOWN = 0x10;
	private static final byte KEY_STV_CHUP = 0x0D;
	private static final byte KEY_STV_CHDOWN = 0x0E;
	/**
	 * Used as the initial capacity of both key lists.
	 */
	private static final int DEF_KEY_SIZE = 6;// 默认情况下展示的按键个数
	/** 当前值（低16位表示按键id，高16位表示ir id） */
	public int mValue;
	/** 所有支持的按键项 */
	private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);
	/** 默认展示的遥控器按键 id */
	private static List<Byte> sDefaultKeyIds = new ArrayList<>(DEF_KEY_SIZE);
	/** 红外 id */
	private int mIrId;

	CmtyUiTypeStbKeysData(@NonNull BaseFragment fragment) {
		super(fragment);
		initDefaultKey();
	}

	private void initDefaultKey() {
		// The list is static, so a later instance returns here and adds no duplicates.
		if (!sDefaultKeyIds.isEmpty()) {
			return;
		}
		sDefaultKeyIds.add(KEY_STV_ONOFF);
		sDefaultKeyIds.add(KEY_STV_VOLUP);
		sDefaultKeyIds.add(KEY_STV_VOLDOWN);
		sDefaultKeyIds.add(KEY_STV_MUTE);
		sDefaultKeyIds.add(KEY_STV_CHUP);
		sDefaultKeyIds.add(KEY_STV_CHDOWN);
	}

	@Override
	public int getUiType() {
		return LnkgManifestCfgItemV2.UiType.STB_KEY.ordinal();
	}

	@Override
	public boolean setExtraBundle(Bundle configUi) {
		super.setExtraBundle(configUi);
		if (null == configUi || configUi.isEmpty()) {
			return false;
		}
		long[] sn = configUi.getLongArray("k.ui_type.dev_sn");
		if (null == sn || 0 >= sn.length) {
			return false;
		}
		LnkgUiDataBase data = LnkgUiMediator.getInstance().uiDataRequest(SysUtils.Arrays.asList(sn), this);
		// Only an LnkgKeyInfo result provides keys; any other result, or null, leaves mIrId and
		// mKeyItems unchanged.
		if (null != data && data instanceof LnkgKeyInfo) {
			LnkgKeyInfo info = (LnkgKeyInfo) data;
			mIrId = info.getIrId();
			mKeyItems.addAll(info.getKeyItems());
		}
		// Returns true only when at least one key item has been collected.
		return !mKeyItems.isEmpty();
	}

	@Override
	protected boolean checkDataValid() {
		// The default set is filled before the parent validation runs.
		initDefaultKey();
		return super.checkDataValid();
	}

	@Override
	protected void updateDataView() {
		super.updateDataView();
		// The grid is cleared and rebuilt on every update, so its buttons follow mKeyItems and the
		// default set.
		mGridItems.clear();
		for (LnkgKeyItem data : mKeyItems) {
			// Invalid items and keys outside the default set are left out of the grid.
			if (!data.valid || !sDefaultKeyIds.contains(data.getKeyId())) {
				continue;
			}
			mGridItems.add(buildItem(data.keyId));
		}
		setValueSelected();
	}

	@Nullable
	private GridItem buildItem(short keyId) {
		GridItem item = null;
		switch (keyId) {
		case KEY_STV_ONOFF:
			item = GridItem.buildKeyPower();
			break;
		case KEY_STV_MUTE:
			item = GridItem.buildKeyMute();
			break;
		case KEY_STV_VOLUP:
			item = GridItem.buildKeyVolUp();
			break;
		case KEY_STV_VOLDOWN:
			item = GridItem.buildKeyVolDown();
			break;
		case KEY_STV_CHUP:
			item = GridItem.buildKeyChUp();
			break;
		case KEY_STV_CHDOWN:
			item = GridItem.buildKeyChDown();
			break;
		default:
			break;
		}

		if (null != item) {
			item.setKeyId(keyId);
		}
		return item;
	}

	private void setValueSelected() {
		// Earlier selections are cleared first, so at most the buttons matching this value end up
		// selected.
		clearSelectedItem();
		if (!isChecked()) {
			// 未选中时不设置
			return;
		}
		// 取低 8 位作为按键 id 比较
		byte value = (byte) (mValue & 0xFF);
		boolean isSelted = false;
		for (GridItem item : mGridItems) {
			if (item.getKeyId() != value) {
				continue;
			}
			item.selected = true;
			isSelted = true;
		}
		// If nothing matches and the grid has buttons, the first one is selected, and its packed
		// value is stored and reported through invokeSetDefValue; an empty grid selects nothing.
		if (!isSelted && !mGridItems.isEmpty()) {
			GridItem item = mGridItems.get(0);
			item.selected = true;
			// Example: key id 15 with mIrId 3 gives 15 | (3 << 16) = 196623.
			mValue = (item.getKeyId() | (mIrId << 16));
			invokeSetDefValue(mValue);
		}
	}

	@Override
	protected void onSeltPosition(GridItem in) {
		// A user pick is packed the same way as the default and sent through invokeSetValue
		// instead of invokeSetDefValue.
		mValue = in.getKeyId() | (mIrId << 16);
		invokeSetValue(mValue);
	}
}
