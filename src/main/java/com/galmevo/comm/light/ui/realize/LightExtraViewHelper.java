/*
 * Turns taps on the light control's extra buttons into device commands, and picks which button
 * shows as selected. The style chosen in the constructor fixes the labels and a parallel list of
 * byte values: four brightness levels for white-only lights, or three mode ids for warm/cold
 * lights. The device interfaces arrive later through updateWcInterface or updateCInterface. Until
 * the matching one is set, taps send nothing and refresh selects no button. Call bindLightView
 * before refresh so the buttons exist.
 */
package com.galmevo.comm.light.ui.realize;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.CommLightBaseFragment;
import com.galmevo.view.custom.light.LightControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description extraView各种交互操作
 */

public class LightExtraViewHelper implements LightControlView.ExtraViewClickListener {
	// 暖光、自然光、冷白光风格
	public static final int STYLE_WC = 0;
	// 白光风格
	public static final int STYLE_WHITE_ONLY = 1;

	private int mStyle;
	private String[] mExtraItems;
	/**
	 * Holds one value per label in mExtraItems, at the same index, so a button index maps straight
	 * to its value.
	 */
	private List<Byte> mValueItems;
	private static final byte LIGHT_100 = 100;
	private static final byte LIGHT_75 = 75;
	private static final byte LIGHT_50 = 50;
	private static final byte LIGHT_25 = 25;
	private static final int INVALID_IDX = -1;

	private boolean mWcModeLightEnable = true;
	private CommLightBaseFragment mBaseFragment;
	private LightWcInterface mWcImpl;
	private LightCInterface mCImpl;

	public LightExtraViewHelper(@NonNull CommLightBaseFragment impl, int style) {
		mBaseFragment = impl;
		mStyle = style;
		mValueItems = new ArrayList<>();
		if (style == STYLE_WHITE_ONLY) {
			mExtraItems = new String[]{"25%", "50%", "75%", "100%"};
			mValueItems.add(LIGHT_25);
			mValueItems.add(LIGHT_50);
			mValueItems.add(LIGHT_75);
			mValueItems.add(LIGHT_100);
		} else {
			mExtraItems = new String[]{
					getString(R.string.cmlt_light_warm),
					getString(R.string.cmlt_light_nature),
					getString(R.string.cmlt_light_white)};
			mValueItems = new ArrayList<>();
			// 暖光、自然光、冷白光对应的模式id
			mValueItems.add((byte) 11);
			mValueItems.add((byte) 9);
			mValueItems.add((byte) 10);
		}
	}

	public void bindLightView(@NonNull LightControlView view) {
		view.initExtraView(mExtraItems, this);
	}

	public void refresh(@NonNull LightControlView view) {
		// When no button applies, -1 is passed on as the selected id.
		view.setExtraViewSelectedById(getExtraViewId());
	}

	@Override
	public void onClickItem(int index, String text) {
		// Only one branch can run, because each check needs its own style and its own non-null
		// interface.
		if (isStyleWc()) {
			onClickWcItem(index);
		} else if (isStyleWhite()) {
			onClickCItem(index);
		}

		// Runs even when nothing was sent, such as when the index is out of range or no interface
		// is set yet.
		CommSoundHelper.getInstance().playSound(7);
		mBaseFragment.onCmdHappened();
		mBaseFragment.refreshPageUi();
	}

	private int getExtraViewId() {
		// Example: coldLight 100, cold 50 and mode id 9 give index 1, the natural-light button. A
		// mode id missing from the list also gives -1.
		if (isStyleWc()) {
			// 开启模式亮度时，必须得冷光100才显示
			if (mWcModeLightEnable && mWcImpl.getColdLight() != LIGHT_100) {
				return INVALID_IDX;
			}
			byte cold = mWcImpl.getCold();
			// Only a cold value of 0, 50 or 100 lets a button show as selected.
			if (cold != 0 && cold != LIGHT_50 && cold != LIGHT_100) {
				return INVALID_IDX;
			}
			return mValueItems.indexOf(mWcImpl.getModeId());
		} else if (isStyleWhite()) {
			return mValueItems.indexOf(mCImpl.getLightValue());
		}

		return INVALID_IDX;
	}

	private boolean isStyleWc() {
		return mStyle == STYLE_WC && mWcImpl != null;
	}

	private boolean isStyleWhite() {
		return mStyle == STYLE_WHITE_ONLY && mCImpl != null;
	}

	private void onClickWcItem(int index) {
		// An out-of-range index is ignored without sending anything.
		if (index >= 0 && index < mValueItems.size()) {
			mWcImpl.setModeId(mValueItems.get(index));
		}
	}

	private void onClickCItem(int index) {
		if (index >= 0 && index < mValueItems.size()) {
			mCImpl.setLightValue(mValueItems.get(index));
		}
	}

	public void updateWcInterface(@NonNull LightWcInterface impl) {
		mWcImpl = impl;
	}

	public void updateCInterface(@NonNull LightCInterface impl) {
		mCImpl = impl;
	}

	/**
	 * When false, getExtraViewId no longer needs cold light at 100 before it marks a button.
	 */
	public void setWcModeLightEnable(boolean enable) {
		mWcModeLightEnable = enable;
	}

	private String getString(int resId) {
		return ThemeManager.getString(resId);
	}
}
