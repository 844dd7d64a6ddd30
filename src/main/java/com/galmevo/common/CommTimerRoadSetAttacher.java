/*
 * Turns a fixed layout of four road buttons plus an "all" button into a multi-select control whose
 * whole state is one int bit mask, where bit n set means the road view tagged n is chosen. The
 * constructor checks the root id, binds clicks and loads the white colors, then buildAttacer
 * paints the circle backgrounds and setOnOffRoad supplies the mask and road count. Each click or
 * setOnOffRoad updates the mask and runs refreshAllView to hide unused rows and resync selection;
 * clicks then pass the new mask to the listener.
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
public class CommTimerRoadSetAttacher implements View.OnClickListener {

	public static enum RoadLayoutStyle {
		WHITE, BLACK
	}

	public static interface RoadItemClickListener {
		void itemClick(int onoffRoad);
	}

	private ViewGroup mRootContainer;
	private RoadItemClickListener listener;

	private View mRoadOne;
	private View mRoadTwo;
	private View mRoadThree;
	private View mRoadFour;
	private View mRoadAll;

	private int mMainColor;
	private int mStrokeColor;
	private int mBackgroudColor;
	private float mStrokeSize = 0.5f;
	/**
	 * Selection bit mask; bit n belongs to the view given tag n in initView.
	 */
	private int onoffRoad = 0;
	/**
	 * Number of roads in use; only 1, 2 and 3 hide rows, any other value keeps all four.
	 */
	private int RoadNum = 0;
	// bit mask of all available roads
	private int AllFlag = 15;
	/**
	 * Row containers around the road views; refreshAllView hides these rather than the clickable
	 * views.
	 */
	private View relRoadOne;
	private View relRoadTwo;
	private View relRoadThree;
	private View relRoadFour;

	public CommTimerRoadSetAttacher(ViewGroup rootContainer) {
		mRootContainer = rootContainer;
		// Any other root is rejected because initView looks every child up by id inside this
		// layout.
		if (mRootContainer.getId() == R.id.lil_road_kit_layout) {
			initView();
			// Only stores colors; nothing is drawn until buildAttacer runs.
			setStyle(RoadLayoutStyle.WHITE);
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
		relRoadOne = mRootContainer.findViewById(R.id.rel_road_one);
		relRoadTwo = mRootContainer.findViewById(R.id.rel_road_two);
		relRoadThree = mRootContainer.findViewById(R.id.rel_road_three);
		relRoadFour = mRootContainer.findViewById(R.id.rel_road_four);
		mRoadOne = bindOnClickEvent(R.id.tv_road_one, 0);
		mRoadTwo = bindOnClickEvent(R.id.tv_road_two, 1);
		mRoadThree = bindOnClickEvent(R.id.tv_road_three, 2);
		mRoadFour = bindOnClickEvent(R.id.tv_road_four, 3);
		// Tags double as bit indexes for setRoadStatus and onClick; -1 marks the all view, which
		// is never passed to setRoadStatus.
		mRoadAll = bindOnClickEvent(R.id.tv_road_all, -1);
	}

	private void refreshAllView() {
		// The available-roads mask is recomputed on every refresh, e.g. RoadNum 2 gives 3 (bits 0
		// and 1) and RoadNum 3 gives 7.
		AllFlag = 15;
		if (RoadNum == 1) {
			relRoadTwo.setVisibility(View.GONE);
			relRoadThree.setVisibility(View.GONE);
			relRoadFour.setVisibility(View.GONE);
			AllFlag = 1;
		} else if (RoadNum == 2) {
			relRoadThree.setVisibility(View.GONE);
			relRoadFour.setVisibility(View.GONE);
			AllFlag = 3;
		} else if (RoadNum == 3) {
			relRoadFour.setVisibility(View.GONE);
			AllFlag = 7;
		}
		// True while the mask lies in 0..AllFlag-1, so the all view ends up selected only when the
		// mask reaches AllFlag or is negative; with RoadNum 2, mask 3 selects it and mask 1 does
		// not.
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
		// Shift binds tighter than &, so this tests bit tag of the mask, e.g. tag 2 against mask 5
		// (binary 101) is selected.
		view.setSelected((1 << tag & onoffRoad) != 0);
	}

	public void buildAttacer() {
		// Uses the colors held at call time, so setStyle or setStyleColor must come first, and a
		// later color change shows only after calling this again.
		setItemBackgroudDrawable(mRoadOne);
		setItemBackgroudDrawable(mRoadTwo);
		setItemBackgroudDrawable(mRoadThree);
		setItemBackgroudDrawable(mRoadFour);
		setItemBackgroudDrawable(mRoadAll);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_road_all) {
			// 全选与全不选切换
			onoffRoad = (onoffRoad >= 0 && onoffRoad < AllFlag) ? AllFlag : 0;
			refreshAllView();
		} else {
			int val = 1 << (Integer) v.getTag();
			// The toggled view state decides whether the bit is set or cleared, e.g. tag 1 on mask
			// 1 gives 3.
			v.setSelected(!v.isSelected());
			onoffRoad = v.isSelected() ? onoffRoad | val : onoffRoad & ~val;
			refreshAllView();
		}
		if (listener != null) {
			// Runs after the refresh, so the listener gets the mask already updated by this click.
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
		// The refresh applies the new road count to row visibility and makes every button match
		// the given mask.
		refreshAllView();
	}

	public void setRoadItemClickListener(RoadItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 初始化样式
	 * 
	 * @param style
	 */
	public void setStyle(RoadLayoutStyle style) {
		Resources resStyle = mRootContainer.getContext().getResources();
		switch (style) {
		case WHITE: {
			setStyleColor(resStyle.getColor(R.color.main_color), resStyle.getColor(R.color.black_15),
					resStyle.getColor(R.color.black_10));
		}
			break;
		case BLACK: {
			setStyleColor(resStyle.getColor(R.color.main_color),
					resStyle.getColor(R.color.timer_week_selector_bt_stroke),
					resStyle.getColor(R.color.timer_week_selector_bt_bg));
		}
			break;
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
