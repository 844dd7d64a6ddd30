/*
 * Drives a smart-box line picker: four line buttons and an "all" button share one int bit mask,
 * bit n standing for the view tagged n, with unused lines hidden according to a line count.
 * Construction requires the smart-box kit layout and loads white colors, buildAttacer then draws
 * the backgrounds from those colors, and setOnOffRoad or a click changes the mask and calls
 * refreshAllView. Unlike the road picker it hides the line buttons themselves and can take the
 * line count in its constructor.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

/**
 * 常用定时选回路服
 *
 */
public class CommTimerSmartboxAttacher implements View.OnClickListener {

	public static enum SmartboxLayoutStyle {
		WHITE, BLACK
	}

	public static interface SmartboxItemClickListener {
		void itemClick(int onoffRoad);
	}

	private ViewGroup mRootContainer;
	private SmartboxItemClickListener listener;

	private View mRoadOne;
	private View mRoadTwo;
	private View mRoadThree;
	private View mRoadFour;
	private View mRoadAll;
	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;
	private float mStrokeSize = 0.5f;
	private int onoffRoad = 0;
	/**
	 * Line count; 1 to 3 hide buttons, while 4 or any other value keeps all four and a full mask
	 * of 15.
	 */
	private int RoadNum = 0;
	// bit mask of all available lines
	private int AllFlag = 15;

	public CommTimerSmartboxAttacher(ViewGroup rootContainer) {
		mRootContainer = rootContainer;
		if (mRootContainer.getId() == R.id.lil_smartbox_kit_layout) {
			initView();
			setStyle(SmartboxLayoutStyle.WHITE);

		} else {
			throw new IllegalArgumentException("need layout_timer_week_kit xml");
		}

	}
	/**
	 * The count is stored before binding, but no button is hidden until refreshAllView runs
	 * through a click or setOnOffRoad, and setOnOffRoad replaces this count.
	 */
	public CommTimerSmartboxAttacher(ViewGroup rootContainer, int num) {
		mRootContainer = rootContainer;
		// Only the smart-box kit layout holds the view ids initView looks up.
		if (mRootContainer.getId() == R.id.lil_smartbox_kit_layout) {
			RoadNum = num;
			initView();
			setStyle(SmartboxLayoutStyle.WHITE);

		} else {
			throw new IllegalArgumentException("need layout_timer_week_kit xml");
		}

	}
	private View bindOnClickEvent(int id, int tag) {
		View v = mRootContainer.findViewById(id);
		v.setOnClickListener(this);
		v.setTag(tag);
		return v;
	}

	private void initView() {
		mRoadOne = bindOnClickEvent(R.id.tv_smartbox_line_one, 0);
		mRoadTwo = bindOnClickEvent(R.id.tv_smartbox_line_two, 1);
		mRoadThree = bindOnClickEvent(R.id.tv_smartbox_line_three, 2);
		mRoadFour = bindOnClickEvent(R.id.tv_smartbox_line_four, 3);
		// Tag -1 keeps the all view out of the bit arithmetic; the four line tags are the bit
		// indexes 0 to 3.
		mRoadAll = bindOnClickEvent(R.id.tv_smartbox_line_all, -1);
	}

	private void refreshAllView() {
		AllFlag = 15;
		if (RoadNum == 1) {
			// With no row containers here the line buttons themselves are set to GONE.
			mRoadTwo.setVisibility(View.GONE);
			mRoadThree.setVisibility(View.GONE);
			mRoadFour.setVisibility(View.GONE);
			AllFlag = 1;
		} else if (RoadNum == 2) {
			mRoadThree.setVisibility(View.GONE);
			mRoadFour.setVisibility(View.GONE);
			AllFlag = 3;
		} else if (RoadNum == 3) {
			mRoadFour.setVisibility(View.GONE);
			AllFlag = 7;
		} else if (RoadNum == 4) {
			AllFlag = 15;
		}
		// True while the mask is in 0..AllFlag-1, so the all view is selected only from AllFlag up
		// or for a negative mask; with RoadNum 3, mask 7 selects it and mask 6 does not.
		boolean allSelected = (onoffRoad >= 0 && onoffRoad < AllFlag);
		mRoadAll.setSelected(!allSelected);
		setRoadStatus(mRoadOne);
		setRoadStatus(mRoadTwo);
		setRoadStatus(mRoadThree);
		setRoadStatus(mRoadFour);

	}

	private void setItemBackgroudDrawable(View view) {
		view.setBackgroundDrawable(ViewUtils.buildStateListDrawable(null,
				ViewUtils.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize),
				ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize)));

	}

	/**
	 * @Descriptin 设置选中项
	 * @param view
	 */
	private void setRoadStatus(View view) {
		int tag = (Integer) view.getTag();
		// Reads as (1 << tag) & onoffRoad, e.g. tag 3 against mask 8 is selected and against mask
		// 7 is not.
		view.setSelected((1 << tag & onoffRoad) != 0);
	}

	public void buildAttacer() {
		// Backgrounds take the colors set when this runs, so call it after setStyle or
		// setStyleColor and again after any later color change.
		setItemBackgroudDrawable(mRoadOne);
		setItemBackgroudDrawable(mRoadTwo);
		setItemBackgroudDrawable(mRoadThree);
		setItemBackgroudDrawable(mRoadFour);
		setItemBackgroudDrawable(mRoadAll);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_smartbox_line_all) {
			// 全选与全不选切换
			onoffRoad = (onoffRoad >= 0 && onoffRoad < AllFlag) ? AllFlag : 0;
			refreshAllView();
		} else {
			int val = 1 << (Integer) v.getTag();
			v.setSelected(!v.isSelected());
			// The button's new selected state picks OR or AND-NOT on its bit, e.g. tag 2 turned
			// off on mask 7 gives 3.
			onoffRoad = v.isSelected() ? onoffRoad | val : onoffRoad & ~val;
			refreshAllView();
		}
		if (listener != null) {
			// The listener is told after the refresh, with the updated mask.
			listener.itemClick(onoffRoad);
		}
	}

	/**
	 * 设置回路开关状态及回路数
	 * 
	 * @param onoffRoad
	 * @param RoadNum
	 */
	public void setOnOffRoad(int onoffRoad, int RoadNum) {
		this.onoffRoad = onoffRoad;
		this.RoadNum = RoadNum;
		// Without this refresh the new count would hide nothing and the buttons would keep the old
		// mask.
		refreshAllView();
	}

	public void setSmartboxItemClickListener(SmartboxItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 初始化样式
	 * 
	 * @param style
	 */
	public void setStyle(SmartboxLayoutStyle style) {
		Resources resStyle = mRootContainer.getContext().getResources();
		switch (style) {
		case WHITE: {
			setStyleColor(resStyle.getColor(R.color.main_color), resStyle.getColor(R.color.black_15),
					resStyle.getColor(R.color.black_10));
		}break;
		case BLACK: {
			setStyleColor(resStyle.getColor(R.color.main_color),
					resStyle.getColor(R.color.timer_week_selector_bt_stroke),
					resStyle.getColor(R.color.timer_week_selector_bt_bg));
		}break;
		default: break;
		}
	}

	/**
	 * 初始化样式颜色
	 * 
	 * @param main
	 *            主色
	 * @param stroke
	 *            辅色
	 * @param bgcolor
	 *            背景色
	 */
	public void setStyleColor(int main, int stroke, int bgcolor) {
		mMainColor = main;
		mStrokeColor = stroke;
		mBackgroudColor = bgcolor;
	}

}
