/*
 * Holds an IR device id and an ordered list of key items for key-based linkage UIs, with integer
 * constants naming the UI types this model serves.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用类通用类型联动键值定义
 * <p>
 *     1、遥控器、STB、WK、BLD;<br/>
 *     2、其他以UI类型区分
 * </p>
 *
 */
public class LnkgKeyInfo extends LnkgUiDataBase {

	public static final int TYPE_UI_WK_KEY = 14;

	public static final int TYPE_UI_STB_KEY = 15;

	public static final int TYPE_UI_TV_KEY = 16;

	public static final int TYPE_UI_BS_KEY = 17;

	public static final int TYPE_UI_IR_KEY = 20;

	public static final int TYPE_UI_6IN1_IR_KEY = 29;
	
	public static final int TYPE_UI_BLD_IR_KEY = 30;

	public int mIrId;
	public List<LnkgKeyItem> mKeyItems = new ArrayList<>();

	public void setIrId(int irId) { this.mIrId = irId; }
	public int getIrId() { return mIrId; }
	public void addKeyItems(LnkgKeyItem keyItem) {
		// The field is public and may be set to null, so both accessors recreate an empty list
		// before use.
		if (mKeyItems == null) {
			mKeyItems = new ArrayList<>();
		}
		mKeyItems.add(keyItem);
	}
	public List<LnkgKeyItem> getKeyItems() {
		if (mKeyItems == null) {
			mKeyItems = new ArrayList<>();
		}
		// Returns the stored list itself, so changes made by the caller alter this object.
		return mKeyItems;
	}
}
