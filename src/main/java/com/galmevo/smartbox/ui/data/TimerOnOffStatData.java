/*
 * Supplies the bottom row of the timer screen, where the user picks which lines a timer switches.
 * The holder wraps the row's kit layout in a SmartboxTimerAttacher, created and styled once on the
 * first bind. Each bind then sets the row height from the line count, the click listener and the
 * current mask. setStyle recolours the row background and title for the three known style values.
 */
package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.ui.SmartboxTimerAttacher;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 定时界面底部组件数据
 */

public class TimerOnOffStatData extends BaseHolderData {
	/**
	 * Bit mask of selected lines passed to the attacher; bit 0 is line one.
	 */
	public int mOnoffStat = 0; //开关状态
	public int mLineNum = 0; //当前线路数量
	public SmartboxTimerAttacher.SmartboxItemClickListener mItemClickListener; //状态设置栏路数点击事件
	public boolean isStyleWhite;

	@Override
	public int getLayoutId() {
		return R.layout.sbox_layout_timer_onoff_item;
	}

	private static final int LINE_TWO = 2;

	public static class TimerOnOffStatHolder extends BaseHolder<TimerOnOffStatData> {
		private RelativeLayout mLayoutLine;
		private TextView mTvTitle;
		private SmartboxTimerAttacher mTimerAttacher;
		public TimerOnOffStatHolder(View itemView) {
			super(itemView);
			mLayoutLine = null;
			mTvTitle = (TextView) findViewById(R.id.sbox_tv_timer_line_title);
			mLayoutLine = (RelativeLayout) findViewById(R.id.sbox_line_kit_layout);
		}


		@Override
		public void onBindView(TimerOnOffStatData data, int position) {
			super.onBindView(data, position);

			// Created once per holder, so the isStyleWhite value of the first bound data fixes the
			// button colours. setStyle must come before buildAttacher for those colours to be
			// applied.
			if (mTimerAttacher == null) {
				mTimerAttacher = new SmartboxTimerAttacher(mLayoutLine);
				mTimerAttacher.setStyle(data.isStyleWhite ?
						SmartboxTimerAttacher.SboxLayoutStyle.WHITE : SmartboxTimerAttacher.SboxLayoutStyle.BLACK);
				mTimerAttacher.buildAttacher();
			}
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			// More than two lines need two rows: 3 or 4 lines get the two-row height, and 1 or 2
			// lines get the one-row height.
			params.height = ThemeManager.getDimens(data.mLineNum > LINE_TWO ?
					R.dimen.sbox_line_kit_layout_h_2_rows : R.dimen.sbox_line_kit_layout_h_1_row);
			itemView.setLayoutParams(params);
			mTimerAttacher.setSmartboxItemClickListener(data.mItemClickListener);
			// Called last so the attacher refreshes with the new count and mask; this does not
			// fire the listener set just before.
			mTimerAttacher.setOnOffRoad(data.mOnoffStat, data.mLineNum);
		}

		@Override
		public void setStyle(byte style) {
			super.setStyle(style);
			// Styles 0 and 1 share the white look, 2 is the black look, and any other value leaves
			// the colours unchanged.
			switch (style) {
				case 0:
				case 1:
					itemView.setBackgroundColor(ThemeManager.getColor(
							com.galmevo.timer.R.color.comm_item_white));
					mTvTitle.setTextColor(ThemeManager.getColor(
							com.galmevo.timer.R.color.comm_black_85));
					break;
				case 2:
					itemView.setBackgroundColor(ThemeManager.getColor(
							com.galmevo.timer.R.color.comm_item_black));
					mTvTitle.setTextColor(ThemeManager.getColor(
							com.galmevo.timer.R.color.comm_white_85));
					break;
				default:break;
			}
		}
	}
}
