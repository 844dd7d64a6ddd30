/*
 * Drives a slider between leftPrg and rightPrg, which may be given in either order, and stores the
 * chosen value in curPrg. When the user finishes a drag, the holder passes its seek bar to the
 * item click listener, which leads to onClickItem; there the progress is read back, sent with
 * invokeSetValue and the view is refreshed. checkDataValid requires a title and curPrg within the
 * two bounds, inclusive.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CustomProgressTextSeekBar;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 滑块设备
 */
public class CmtyUiTypeSeekBarData extends CmtyUiTypeBaseChildData {

	/** 左侧描述 */
	public String leftDesc;
	/** 左侧进度 */
	public int leftPrg;
	/** 右侧描述 */
	public String rightDesc;
	/** 右侧进度 */
	public int rightPrg;
	/** 当前进度 */
	public int curPrg;

	CmtyUiTypeSeekBarData(@NonNull BaseFragment fragment) {
		super(fragment);
	}

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_ui_type_child_seekbar;
	}

	@Override
	public void onClickItem(View v) {
		if (v instanceof CustomProgressTextSeekBar) {
			// The progress is read from the bar that the holder passed as the clicked view.
			curPrg = ((CustomProgressTextSeekBar) v).getProgress();
			invokeSetValue(curPrg);
			notifyDataChanged();
		}
	}
	
	@Override
	protected boolean checkDataValid() {
		if (SysUtils.Text.isEmpty(title)) {
			return false;
		}
		// The bounds are sorted first; for example, leftPrg 100, rightPrg 0 and curPrg 30 give a
		// minimum of 0 and a maximum of 100, which is valid.
		int leftMin;
		int rightMax;
		if (leftPrg < rightPrg) {
			leftMin = leftPrg;
			rightMax = rightPrg;
		} else {
			leftMin = rightPrg;
			rightMax = leftPrg;
		}
		// Both ends are inclusive, so curPrg equal to either bound passes.
		return curPrg >= leftMin && curPrg <= rightMax;
	}

	public static class CmtyUiTypeSeekBarHolder extends BaseUiTypeChildHolder<CmtyUiTypeSeekBarData> {

		private TextView mTxtDesc;
		private TextView mTxtLeftDesc;
		private TextView mTxtRightDesc;
		private CustomProgressTextSeekBar mPtsProgress;

		public CmtyUiTypeSeekBarHolder(View itemView) {
			super(itemView);
			mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
			mTxtLeftDesc = (TextView) findViewById(R.id.txt_recv_item_left_desc);
			mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
			mPtsProgress = (CustomProgressTextSeekBar) findViewById(R.id.pts_recv_item_progress);
			mPtsProgress.setThumbStroke(2, ThemeManager.getColor(R.color.comm_black_10));
			mPtsProgress.setIsShowProgressText(false);
			// This fires when a progress change finishes, so the value is sent once per drag.
			mPtsProgress.setProgressChangeFinishListener(new CustomProgressTextSeekBar.CustomHSeekBarProgressListener() {
				@Override
				public void seekBarProgressListener(int curProgress) {
					CmtyUiTypeSeekBarData data = getBindData();
					if (null != data && null != data.mItemClickListener) {
						data.mItemClickListener.onItemClick(mPtsProgress, data);
					}
				}
			});
		}

		@Override
		public void onBindView(CmtyUiTypeSeekBarData item, int position) {
			super.onBindView(item, position);
			// The text is curPrg followed by a percent sign, for example 30 shows "30%", whatever
			// the bounds are.
			mTxtDesc.setText(SysUtils.Text.format("%d%%", item.curPrg));
			// An empty side label is set to GONE instead of being shown blank.
			if (SysUtils.Text.isEmpty(item.leftDesc)) {
				mTxtLeftDesc.setVisibility(View.GONE);
			} else {
				mTxtLeftDesc.setVisibility(View.VISIBLE);
				mTxtLeftDesc.setText(item.leftDesc);
			}
			if (SysUtils.Text.isEmpty(item.rightDesc)) {
				mTxtRightDesc.setVisibility(View.GONE);
			} else {
				mTxtRightDesc.setVisibility(View.VISIBLE);
				mTxtRightDesc.setText(item.rightDesc);
			}
			// Max and min use the larger and smaller bound, matching the order-free check in
			// checkDataValid.
			mPtsProgress.setMaxProgress(Math.max(item.leftPrg, item.rightPrg));
			mPtsProgress.setMinProgress(Math.min(item.leftPrg, item.rightPrg));
			mPtsProgress.setProgress(item.curPrg);
			mPtsProgress.setSeekBarEnable(true);
			// The bar uses the main color only when the item is checked (CHECK_OK); otherwise it
			// is gray.
			mPtsProgress.setBarColor(item.checked == CHECK_OK ? mMainColor : ThemeManager.getColor(R.color.comm_gray));
		}
	}
}
