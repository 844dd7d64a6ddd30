/*
 * Ties seven day views and an all button inside the week-kit layout to a 7-bit weekday mask. A day
 * click toggles one bit and the all button switches the mask between 0 and 127; refreshAllView
 * then sets every view's selected state from mWeek before the listener hears the new mask.
 * setStyle and setStyleColor only store colours, and buildAttacer must be called afterwards to
 * build the circle backgrounds from them.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

/**
 * 常用定时选星期
 *
 */
public class CommTimerWeekSetAttacher implements View.OnClickListener {

	public static enum WeekLayoutStyle {
		WHITE, BLACK
	}

	public static interface WeekItemClickListener {
		/**
		 * @param week 全部星期的掩码，bit0为周日，bit1~bit6为周一至周六
		 */
		void itemClick(int week);
	}

	/** 全部七天的掩码 */
	private static final int ALL_WEEK = 127;

	private ViewGroup mRootContainer;
	private float mStrokeSize = 0.5f;
	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;
	private int mWeek = 0;
	private WeekItemClickListener listener;

	private View[] mDays;
	private View mViewAll;

	public CommTimerWeekSetAttacher(ViewGroup rootContainer) {
		this.mRootContainer = rootContainer;
		// The root must be the week-kit layout itself, or the constructor throws before any child
		// view is looked up.
		if (mRootContainer.getId() != R.id.lil_week_kit_layout) {
			throw new IllegalArgumentException("need the week kit layout");
		}
		// 周日为bit0，周一至周六为bit1~bit6
		mDays = new View[] { bindOnClickEvent(R.id.tv_sun, 0), bindOnClickEvent(R.id.tv_mon, 1),
				bindOnClickEvent(R.id.tv_tues, 2), bindOnClickEvent(R.id.tv_wedn, 3),
				bindOnClickEvent(R.id.tv_thur, 4), bindOnClickEvent(R.id.tv_fri, 5),
				bindOnClickEvent(R.id.tv_sat, 6) };
		// The tag -1 marks the all button; onClick identifies it by id, so that tag is not used as
		// a shift count there.
		mViewAll = bindOnClickEvent(R.id.tv_all, -1);
		// Only stores the white colours; the backgrounds stay as laid out until buildAttacer runs.
		setStyle(WeekLayoutStyle.WHITE);
	}

	private View bindOnClickEvent(int viewRes, int weekPos) {
		View view = mRootContainer.findViewById(viewRes);
		view.setOnClickListener(this);
		// The tag holds the bit position that the mask uses.
		view.setTag(weekPos);
		return view;
	}

	private void refreshAllView() {
		// The all button shows as selected for 127 or above and for any negative mask;
		// setWeek(255) therefore selects it.
		mViewAll.setSelected(mWeek >= ALL_WEEK || mWeek < 0);
		for (View day : mDays) {
			// Each day reads its bit from its tag; Monday, tag 1, checks the value 2.
			int bit = 1 << (Integer) day.getTag();
			day.setSelected((mWeek & bit) != 0);
		}
	}

	private void setItemBackgroudDrawable(View view) {
		// Colours are read when this runs, so a later style change needs another buildAttacer call
		// to show.
		view.setBackgroundDrawable(ViewUtils.buildStateListDrawable(null,
				ViewUtils.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize)));
	}

	/**
	 * 按当前样式颜色设置各项背景，修改样式后需重新调用
	 */
	public void buildAttacer() {
		for (View day : mDays) {
			setItemBackgroudDrawable(day);
		}
		setItemBackgroudDrawable(mViewAll);
	}

	@Override
	public void onClick(View v) {
		// For all, a mask of 127 or -1 becomes 0 and anything else, such as 5, becomes 127, so a
		// partial selection turns into every day.
		if (v.getId() == R.id.tv_all) {
			// 全选与全不选切换
			mWeek = (mWeek >= ALL_WEEK || mWeek < 0) ? 0 : ALL_WEEK;
		} else {
			int bit = 1 << (Integer) v.getTag();
			// The view's own flipped flag decides whether the bit is set or cleared; with mask 0,
			// tapping Tuesday (tag 2) gives 4.
			v.setSelected(!v.isSelected());
			mWeek = v.isSelected() ? (mWeek | bit) : (mWeek & ~bit);
		}
		refreshAllView();
		// The listener fires only on clicks, after the views have been updated.
		if (listener != null) {
			listener.itemClick(mWeek);
		}
	}

	/**
	 * 设置选中的星期，不回调监听
	 */
	public void setWeek(int week) {
		// Any value is stored as it is, with refreshAllView reflecting it.
		this.mWeek = week;
		refreshAllView();
	}

	public void setWeekItemClickListener(WeekItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Both styles share the main colour and differ only in stroke and background, and neither
	 * shows until buildAttacer runs.
	 */
	public void setStyle(WeekLayoutStyle style) {
		Resources resStyle = mRootContainer.getContext().getResources();
		switch (style) {
		case WHITE:
			setStyleColor(resStyle.getColor(R.color.main_color), resStyle.getColor(R.color.black_15),
					resStyle.getColor(R.color.black_10));
			break;
		case BLACK:
			setStyleColor(resStyle.getColor(R.color.main_color),
					resStyle.getColor(R.color.timer_week_selector_bt_stroke),
					resStyle.getColor(R.color.timer_week_selector_bt_bg));
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the three colours only; nothing is redrawn here.
	 */
	public void setStyleColor(int main, int stroke, int bgcolor) {
		mMainColor = main;
		mStrokeColor = stroke;
		mBackgroudColor = bgcolor;
	}
}
