/*
 * Shows the light's scene modes as a list and switches the light to a mode when an item is tapped.
 * refreshPageUi builds one SceneData per mode from the title array and the two color tables, marks
 * the row matching the light's current mode id and hands the list to the base list. Mode ids are
 * list positions plus one. A tap turns the light on with that mode through ctrlMode and, when the
 * result is zero, moves the selection mark in place. Status events (code 4) re-run initDatas and
 * rebuild the list, and events arrive only between onCompatResume and onCompatPause.
 */
package com.galmevo.ledelight.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.ui.data.SceneData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景模式fragment
 *
 */
public class LedeLightSceneFragment extends BaseListFragment
		implements IItemClickListener<BaseHolderData>, KitEventHandler {
	private LedeLightDev mLedeLightDev = null;

	/**
	 * Bottom-bar colors for each scene row, indexed by position; the first row has six colors and
	 * each other row has two.
	 */
	private int[][] mBarColors = new int[][]{
			{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF},
			{0xFF000000, 0xFFFF00FF},
			{0xFF000000, 0xFF84C1FF},
			{0xFF331400, 0xFF331400},
			{0xFFFE0000, 0xFFFE0000},
			{0xFF90FF9F, 0xFF90FF9F},
			{0xFF0000FE, 0xFF0000FE},
			{0xFFB0CFC9, 0xFFB0CFC9},
			{0xFFFF7F00, 0xFFFF7F00},
	};
	/**
	 * One icon tint per scene position, aligned by index with mBarColors and mItemTitles.
	 */
	private int[] mImgColors = new int[]{
			0xFFFF0000, 0xFFFF00FF, 0xFF84C1FF, 0xFF331400, 0xFFFE0000, 0xFF90FF9F, 0xFF0000FE, 0xFFB0CFC9, 0xFFFF7F00
	};
	private String[] mItemTitles = null;

	/**
	 * Mode id last read from the light's state. Its initial 0 selects no row, because row ids
	 * start at 1.
	 */
	private int mModeIndex = 0;
	private List<SceneData> mDataSource = new ArrayList<>();

	@Override
	protected boolean initDatas() {
		// When the handle does not resolve to a LedeLightDev this returns false, and mLedeLightDev
		// keeps whatever value it had before.
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		if (baseDev instanceof LedeLightDev) {
			mLedeLightDev = (LedeLightDev) baseDev;
			if (mShowTitle) {
				mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mLedeLightDev));
			}
			return true;
		}
		return false;
	}

	@Override
	protected void initField() {
		mItemTitles = ThemeManager.getStringArray(R.array.wlgt_light_scene);
		setImmerseTitle(false);
		setImmerseTab(false);
	}

	@Override
	protected void initView() {
		super.initView();
		setBackgroundColor(0xFF000000);
		setItemAnimator(null);
	}

	@Override
	public void onItemClick(View view, BaseHolderData holderData) {
		// A non-integer tag and an offline device both lead to the offline alert.
		if (!(holderData.extraObj instanceof Integer) || !mLedeLightDev.isOnline()) {
			showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
			return;
		}

		int mode = (int) holderData.extraObj;
		ClibLedeLight light = mLedeLightDev.getLedeLight();
		if (light == null) {
			return;
		}

		LedeLightStat stat = light.getStat();
		if (stat == null) {
			return;
		}
		// Sets power on and the mode on the stat object returned by getStat before sending; only a
		// zero result from ctrlMode moves the selection mark.
		stat.setOnoff(true);
		stat.setModeId(mode);
		int rs = mLedeLightDev.ctrlMode(stat);
		if (rs == 0) {
			// Converts the mode id back to a position: tapping the third row sends mode 3 and
			// selects index 2.
			modifySelectIndex(mode -1);
			CommSoundHelper.getInstance().playSound(1);
		}
		Log.Tools.i("control lede mode,result : " + rs);
	}

	/**
	 * Updates and notifies only rows whose flag actually changes. An index outside the list clears
	 * every selected row and selects none.
	 */
	private void modifySelectIndex(int modeIndex) {
		for (int i = 0; i < mDataSource.size(); i++) {
			boolean select = mDataSource.get(i).isSelect;
			// 没变化则不继许修改
			if (i == modeIndex && !select) {
				mDataSource.get(i).isSelect = true;
			} else if (i != modeIndex && select) {
				mDataSource.get(i).isSelect = false;
			} else {
				continue;
			}
			mDataSource.get(i).notifyDataChanged();
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		ShareData.sKitEventDispatcher.registerEvent(this,
				mHandle,
				0,
				99);
	}

	@Override
	public void onKitEventReceived(int kitEvent, int para1, int para2) {
		UiUtils.Dev.logKitEvent(this, kitEvent, para1, para2);
		if (kitEvent == 4) {
			// 状态改变,刷新页面/列表
			refreshPageUi(true);
		}
	}

	@Override
	protected void refreshPageUi(boolean reInitDatas) {
		// When re-init is requested and the device no longer resolves, the whole refresh is
		// skipped.
		if (reInitDatas && !initDatas()) {
			return;
		}
		super.refreshPageUi(reInitDatas);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Relies on mLedeLightDev having been set by a successful initDatas. If the light or its
		// state is missing, mModeIndex keeps its last value.
		ClibLedeLight light = mLedeLightDev.getLedeLight();
		if (light != null) {
			LedeLightStat stat = light.getStat();
			if (stat != null) {
				mModeIndex = stat.getModeId();
			}
		}

		mDataSource.clear();
		// The row count is the shortest of the three arrays; with nine colors and, for example,
		// eight titles, eight rows are built.
		int minSize = Math.min(mBarColors.length, mItemTitles.length);
		minSize = Math.min(minSize, mImgColors.length);
		for (int i = 0; i < minSize; i++) {
			SceneData data = new SceneData();
			data.title = mItemTitles[i];
			data.imgColorFilter = mImgColors[i];
			data.bottomColors = mBarColors[i];
			data.isSelect = (i + 1) == mModeIndex;
			data.extraObj = i + 1;
			data.mItemClickListener = this;
			mDataSource.add(data);
		}
		updateListDatas(mDataSource);
	}
}
