/*
 * Shows a device's keys as cells in a three-by-three grid, lets the user pick one key, and then
 * opens the rule-choice page for the bindings of that key. initDatas looks up the slave device by
 * handle, and initView binds every cell and sets each one's click listener. refreshPageUi(true)
 * runs initUiButton, which picks the layout from the key count, tags the shown keys with ids 1..n
 * and builds mIvKeys in the same order. refreshUiButton fills in the icons and does nothing until
 * initUiButton has built mIvKeys. A click records the cell's tag in mSelectKeyId, and the
 * title-bar "next" button uses that id to index the key bind list.
 */
package com.galmevo.scpn.ui.cp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.dialog.toast.AlertToast;

import java.util.List;

public class ScpnCpSelectKeyFragment extends BaseFragment {
	private ScpnCpSlave mSlave;
	/**
	 * Icon views of the usable keys in key-id order, so index i - 1 holds the icon of key id i; it
	 * stays null until initUiButton runs with a key count from 2 to 9.
	 */
	private ImageView[] mIvKeys;
	
	private TextView mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow21, mTvKeyRow22, mTvKeyRow23, mTvKeyRow31, mTvKeyRow32, mTvKeyRow33;
	private ImageView mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33;
	private View mVKeyContainerRow1, mVKeyContainerRow2, mVKeyContainerRow3;
	private View mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow31, mVKeyRow32, mVKeyRow33;
	private View mVRow1Line12, mVRow1Line23, mVLine12, mVRow2Line12, mVRow2Line23, mVLine23, mVRow3Line12, mVRow3Line23;
	
	/**
	 * -1 means no key is selected yet; otherwise it holds the tag (1..n) of the last clicked cell.
	 */
	private byte mSelectKeyId = -1;

	private void setVisibleOrGone(boolean visible, @NonNull View... views) {
		for (View view : views) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	private void setSelector(@DrawableRes int drawableId, @NonNull View... views) {
		for (View view : views) {
			view.setBackgroundResource(drawableId);
		}
	}
	
	/**
	 * A disabled cell stays VISIBLE, so it keeps its slot and the row spacing, but its icon and
	 * text are hidden and setEnabled(false) stops it acting as a key; it fills gaps such as the
	 * bottom middle cell when there are five keys.
	 */
	private void setEnable(boolean enable, @NonNull View... views) {
		for (View view : views) {
			view.setEnabled(enable);
			view.findViewById(R.id.icon).setVisibility(enable ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.text).setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Numbers the views 1..n in argument order, so the order of the arguments defines the key ids
	 * and must match the order of mIvKeys. The byte is boxed to Byte, which
	 * baseViewOnClickListerCallBack casts back. Example with four keys: 11→1, 12→2, 31→3, 32→4.
	 */
	private void setTagAsKeyId(@NonNull View... views) {
		for (byte i = 1; i <= views.length; i++) {
			View view = views[i - 1];
			view.setTag(i);
		}
	}
	
	/**
	 * Selection is single: every cell is cleared before the clicked one is marked.
	 */
	private void clearSelect() {
		mVKeyRow11.setSelected(false);
		mVKeyRow12.setSelected(false);
		mVKeyRow13.setSelected(false);
		mVKeyRow21.setSelected(false);
		mVKeyRow22.setSelected(false);
		mVKeyRow23.setSelected(false);
		mVKeyRow31.setSelected(false);
		mVKeyRow32.setSelected(false);
		mVKeyRow33.setSelected(false);
	}
	
	/**
	 * Every cell, container and divider is first reset to visible and enabled, because an earlier
	 * call may have hidden or disabled some of them. Each case then hides what its layout does not
	 * use and gives corner or edge backgrounds to the outer cells. A count outside 2..9 leaves all
	 * nine cells shown, untagged, and leaves mIvKeys as it was.
	 */
	private void initUiButton() {
		if (mSlave == null) {
			return;
		}
		
		// 设置可见性
		setVisibleOrGone(true, mVKeyContainerRow1, mVKeyContainerRow2, mVKeyContainerRow3, 
				mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, 
				mVKeyRow31, mVKeyRow32, mVKeyRow33, 
				mVRow1Line12, mVRow1Line23, mVLine12, 
				mVRow2Line12, mVRow2Line23, mVLine23, 
				mVRow3Line12, mVRow3Line23);
		// 设置所有可用
		setEnable(true, mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow31, mVKeyRow32, mVKeyRow33);
		// 根据不同的按钮数量, 选择布局和背景
		switch (mSlave.getKeyCount()) {
		// Two keys form a single column: cell 11 is key 1 and cell 31 is key 2, and row 2 and the
		// other columns are hidden.
		case 2:
			setVisibleOrGone(false, mVKeyRow12, mVKeyRow13, mVKeyContainerRow2, mVKeyRow32, mVKeyRow33);
			setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVLine12, mVRow3Line12, mVRow3Line23);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleftright, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleftright, mVKeyRow31);
			setTagAsKeyId(mVKeyRow11, mVKeyRow31);
			mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow31};
			break;
		// Three keys form one column across all three rows (11, 21, 31), and every in-row divider
		// is hidden.
		case 3:
			setVisibleOrGone(false, mVKeyRow12, mVKeyRow13, mVKeyRow22, mVKeyRow23, mVKeyRow32, mVKeyRow33);
			setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVRow2Line12, mVRow2Line23, mVRow3Line12, mVRow3Line23);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleftright, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow21);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleftright, mVKeyRow31);
			setTagAsKeyId(mVKeyRow11, mVKeyRow21, mVKeyRow31);
			mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow21, mIvKeyRow31};
			break;
		// Four keys form a 2×2 block from rows 1 and 3 and columns 1 and 2, and row 2 is hidden.
		case 4:
			setVisibleOrGone(false, mVKeyRow13, mVKeyContainerRow2, mVKeyRow33);
			setVisibleOrGone(false, mVRow1Line23, mVLine12, mVRow3Line23);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow12);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow32);
			setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow31, mVKeyRow32);
			mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow31, mIvKeyRow32};
			break;
		// Five keys: the top row holds keys 1–3, and the bottom row has key 4 at 31 and key 5 at
		// 33. The bottom middle cell is disabled rather than hidden, so the two bottom keys stay
		// under the outer columns.
		case 5:
			setVisibleOrGone(false, mVKeyContainerRow2);
			setEnable(false, mVKeyRow32);
			setVisibleOrGone(false, mVLine12);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow32);
			setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow31, mVKeyRow33);
			mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow31, mIvKeyRow33};
			break;
		// Six keys fill rows 1 and 3 completely (ids 1–3 on top, 4–6 below), and row 2 is hidden.
		case 6:
			setVisibleOrGone(false, mVKeyContainerRow2);
			setVisibleOrGone(false, mVLine12);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow32);
			setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, 
					mVKeyRow31, mVKeyRow32, mVKeyRow33);
			mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, 
					mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
			break;
		// Seven keys: rows 1 and 2 are full (ids 1–6), and the bottom corners are disabled, so
		// cell 32 becomes key 7.
		case 7:
			setEnable(false, mVKeyRow31, mVKeyRow33);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, 
					mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
			setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, 
					mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
			mIvKeys = new ImageView[] {mIvKeyRow11,  mIvKeyRow12, mIvKeyRow13, 
					mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow32};
			break;
		// Eight keys form a ring with the centre cell disabled, and the ids skip it: 21→4, 23→5,
		// 31→6, 32→7, 33→8.
		case 8:
			setEnable(false, mVKeyRow22);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, 
					mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
			setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow23,
					mVKeyRow31, mVKeyRow32, mVKeyRow33);
			mIvKeys = new ImageView[] {mIvKeyRow11,  mIvKeyRow12, mIvKeyRow13, 
					mIvKeyRow21, mIvKeyRow23,
					mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
			break;
		case 9:
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
			setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, 
					mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
			setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, 
					mVKeyRow21, mVKeyRow22, mVKeyRow23, 
					mVKeyRow31, mVKeyRow32, mVKeyRow33);
			mIvKeys = new ImageView[] {mIvKeyRow11,  mIvKeyRow12, mIvKeyRow13, 
					mIvKeyRow21, mIvKeyRow22, mIvKeyRow23,
					mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
			break;
		default:
			break;
		}
		
		// Key labels are never shown on this page, whatever the key count.
		setVisibleOrGone(false, 
				mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, 
				mTvKeyRow21, mTvKeyRow22, mTvKeyRow23, 
				mTvKeyRow31, mTvKeyRow32, mTvKeyRow33);
	}
	
	/**
	 * Sets each key's icon from the slave by key id. A resource id of 0 leaves the current image
	 * in place.
	 */
	private void refreshUiButton() {
		if (mSlave == null || mIvKeys == null) {
			return;
		}
		
		for (byte i = 1; i <= mIvKeys.length; i++) {
			int keyIcon = mSlave.getKeyIconResId(i);
			if (keyIcon != 0) {
				mIvKeys[i - 1].setImageResource(keyIcon);
			}
		}
	}

	/**
	 * The "next" button needs a selection and shows a toast when there is none. It loads bind
	 * infos for the gateway serial (0L when the slave has no master) and the slave serial, with
	 * one entry per shown key. The list is indexed by key id - 1, so selecting key 3 reads entry
	 * 2. If the list is null, too short, or that entry is null, the button does nothing.
	 */
	private void addTitleBtnNext() {
		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (-1 == mSelectKeyId) {
					AlertToast.showShortAlert(getContext(), getStringSafely(R.string.scpn_cp_selkey_none_btn_select_tips));
					return;
				}
				if (mSlave == null || mIvKeys == null) {
					return;
				}
				
				McbGwDev mcbGwDev = mSlave.getMaster();
				List<LnkgRuleBindInfo> bindInfos = LnkgRuleBindInfo.getKeyBindInfos(
						(mcbGwDev != null) ? mcbGwDev.getSn() : 0L, mSlave.getSn(), mIvKeys.length, false);
				if (bindInfos != null && mSelectKeyId - 1 < bindInfos.size() && bindInfos.get(mSelectKeyId - 1) != null) {
					LnkgRuleBindInfo.gotoRuleChosePage(ScpnCpSelectKeyFragment.this, mHandle, mSelectKeyId, 
							bindInfos.get(mSelectKeyId - 1).getBindRuleIds(), ScpnCpNameFragment.class.getName());
				}
			}
		});
	}

    /**
     * 显示当前页面
     * @param handle 设备句柄
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bn = new Bundle();
        bn.putInt("bf.k.handle", handle);

        SimpleActivity.startFragment(context, ScpnCpSelectKeyFragment.class, bn);
    }
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// The tag is set only by setTagAsKeyId, so it is a Byte from 1 to n for cells numbered in
		// the current layout.
		mSelectKeyId = (Byte)v.getTag();
		clearSelect();
		v.setSelected(true);
	}

	@Override
	protected boolean initDatas() {
		// If the lookup fails now, a slave found earlier is kept, so this returns false only when
		// no slave has ever been found.
		ScpnCpSlave slave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
		if (slave != null) {
			mSlave = slave;
			return true;
		} else {
			return mSlave == null ? false : true;
		}
	}

	@Override
	protected void initField() {
		addTitleBtnNext();
	}

	@Override
	protected void initView() {
		// Only looks up views here. Which cells are visible, enabled and numbered is decided later
		// by initUiButton, once the slave's key count is known.
		setTitle(getStringSafely(R.string.bsvw_comm_edit));
		
		// 行1
		mVKeyContainerRow1 = findViewById(R.id.scpn_cp_selkey_key_container_row1);
		// Each key cell contains children with R.id.icon and R.id.text, which setEnable and
		// refreshUiButton also rely on.
		mVKeyRow11 = findViewById(R.id.scpn_cp_selkey_key1_1);
		mVKeyRow12 = findViewById(R.id.scpn_cp_selkey_key1_2);
		mVKeyRow13 = findViewById(R.id.scpn_cp_selkey_key1_3);
		mVRow1Line12 = findViewById(R.id.scpn_cp_selkey_line1_center1_2);
		mVRow1Line23 = findViewById(R.id.scpn_cp_selkey_line1_center2_3);
		mIvKeyRow11 = (ImageView) findViewById(mVKeyRow11, R.id.icon);
		mIvKeyRow12 = (ImageView) findViewById(mVKeyRow12, R.id.icon);
		mIvKeyRow13 = (ImageView) findViewById(mVKeyRow13, R.id.icon);
		mTvKeyRow11 = (TextView) findViewById(mVKeyRow11, R.id.text);
		mTvKeyRow12 = (TextView) findViewById(mVKeyRow12, R.id.text);
		mTvKeyRow13 = (TextView) findViewById(mVKeyRow13, R.id.text);
		
		// 行1/行2的连接线
		mVLine12 = findViewById(R.id.scpn_cp_selkey_line_center1_2);
		
		// 行2
		mVKeyContainerRow2 = findViewById(R.id.scpn_cp_selkey_key_container_row2);
		mVKeyRow21 = findViewById(R.id.scpn_cp_selkey_key2_1);
		mVKeyRow22 = findViewById(R.id.scpn_cp_selkey_key2_2);
		mVKeyRow23 = findViewById(R.id.scpn_cp_selkey_key2_3);
		mVRow2Line12 = findViewById(R.id.scpn_cp_selkey_line2_center1_2);
		mVRow2Line23 = findViewById(R.id.scpn_cp_selkey_line2_center2_3);
		mIvKeyRow21 = (ImageView) findViewById(mVKeyRow21, R.id.icon);
		mIvKeyRow22 = (ImageView) findViewById(mVKeyRow22, R.id.icon);
		mIvKeyRow23 = (ImageView) findViewById(mVKeyRow23, R.id.icon);
		mTvKeyRow21 = (TextView) findViewById(mVKeyRow21, R.id.text);
		mTvKeyRow22 = (TextView) findViewById(mVKeyRow22, R.id.text);
		mTvKeyRow23 = (TextView) findViewById(mVKeyRow23, R.id.text);
		
		// 行2/行3的连接线
		mVLine23 = findViewById(R.id.scpn_cp_selkey_line_center2_3);
		
		// 行3
		mVKeyContainerRow3 = findViewById(R.id.scpn_cp_selkey_key_container_row3);
		mVKeyRow31 = findViewById(R.id.scpn_cp_selkey_key3_1);
		mVKeyRow32 = findViewById(R.id.scpn_cp_selkey_key3_2);
		mVKeyRow33 = findViewById(R.id.scpn_cp_selkey_key3_3);
		mVRow3Line12 = findViewById(R.id.scpn_cp_selkey_line3_center1_2);
		mVRow3Line23 = findViewById(R.id.scpn_cp_selkey_line3_center2_3);
		mIvKeyRow31 = (ImageView) findViewById(mVKeyRow31, R.id.icon);
		mIvKeyRow32 = (ImageView) findViewById(mVKeyRow32, R.id.icon);
		mIvKeyRow33 = (ImageView) findViewById(mVKeyRow33, R.id.icon);
		mTvKeyRow31 = (TextView) findViewById(mVKeyRow31, R.id.text);
		mTvKeyRow32 = (TextView) findViewById(mVKeyRow32, R.id.text);
		mTvKeyRow33 = (TextView) findViewById(mVKeyRow33, R.id.text);
		
		// 设置按键监听器
		setOnClickListener(mVKeyRow11, mVKeyRow12, mVKeyRow13, 
				mVKeyRow21, mVKeyRow22, mVKeyRow23, 
				mVKeyRow31, mVKeyRow32, mVKeyRow33);
	}
	
	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		refreshUiButton();
	}
	
	@Override
	protected void refreshPageUi(boolean initUi) {
		// The grid layout is built before the base refresh runs, so mIvKeys and the key tags exist
		// when the icons are loaded.
		if (initUi) {
			initUiButton();
		}
		super.refreshPageUi(initUi);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.scpn_cp_layout_fragment_select_key);
	}
}
