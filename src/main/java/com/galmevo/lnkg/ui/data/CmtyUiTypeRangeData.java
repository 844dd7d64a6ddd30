/*
 * Lets the user pick one range out of several on a sectioned slider. rangeDesc holds one label per
 * range, and rangeValue holds the boundaries, which is one more entry than the labels. Index i
 * therefore stands for the span from rangeValue[i] to rangeValue[i+1]. When a drag ends, the
 * holder sends the slider to the item click listener, which leads to onClickItem; there the slider
 * progress is read, the span is sent through invokeSetValue and the view is refreshed.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CustomSeekBarSection;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyUiTypeRangeData extends CmtyUiTypeBaseChildData {

	/** 范围描述 */
	public List<String> rangeDesc;
	/** 范围值 */
	public List<Integer> rangeValue;
	/** 当前范围索引 */
	public int currentIndex;

	CmtyUiTypeRangeData(@NonNull BaseFragment fragment) {
		super(fragment);
	}

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_ui_type_child_range;
	}

	@Override
	public void onClickItem(View v) {
		if (v instanceof CustomSeekBarSection) {
			// The new index comes from the slider itself, which was passed in as the clicked view.
			currentIndex = ((CustomSeekBarSection) v).getProgress();
			// Example: with rangeValue [0, 10, 20], index 1 sends (10, 20); an index of 2 or more
			// sends nothing, but the change is still notified.
			if (currentIndex >= 0 && currentIndex < rangeValue.size() - 1) {
				invokeSetValue(rangeValue.get(currentIndex), rangeValue.get(currentIndex + 1));
			}
			notifyDataChanged();
		}
	}

	@Override
	protected boolean checkDataValid() {
		if (SysUtils.Arrays.isEmpty(rangeDesc)) {
			return false;
		}
		if (SysUtils.Arrays.isEmpty(rangeValue)) {
			return false;
		}
		// rangeValue 比 rangeDesc 多一个值
		if (rangeDesc.size() != rangeValue.size() - 1) {
			return false;
		}
		return currentIndex >= 0 && currentIndex < rangeDesc.size();
	}

	/**
	 * 自定义UiType范围 ViewHolder
	 */
	public static class CmtyUiTypeRangeHolder extends BaseUiTypeChildHolder<CmtyUiTypeRangeData> {

		private TextView mTxtDesc;
		private CustomSeekBarSection mSbsProgress;

		public CmtyUiTypeRangeHolder(View itemView) {
			super(itemView);
			mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
			mSbsProgress = (CustomSeekBarSection) findViewById(R.id.sbs_recv_item_progress);
			mSbsProgress.setSectionEnable(true);
			mSbsProgress.setOnProgressChangedListener(new CustomSeekBarSection.OnProgressChangedListener() {
				
				@Override
				public void onChanged(CustomSeekBarSection section, boolean fromUser,
						boolean isEnd) {
					// Only a finished user drag is forwarded, so setProgress called during binding
					// does not send a value.
					if (fromUser && isEnd) {
						CmtyUiTypeRangeData data = getBindData();
						if (null != data && null != data.mItemClickListener) {
							data.mItemClickListener.onItemClick(section, data);
						}
					}
				}
			});
		}

		@Override
		public void onBindView(CmtyUiTypeRangeData item, int position) {
			super.onBindView(item, position);
			// Invalid data skips the slider and text setup; the lines below would index rangeDesc
			// with currentIndex.
			if (!item.checkDataValid()) {
				return;
			}
			// The maximum is the label count minus one, so each slider step is a label index.
			mSbsProgress.setMaxProgress(item.rangeDesc.size() - 1);
			mTxtDesc.setText(SysUtils.Text.stringNotNull(item.rangeDesc.get(item.currentIndex)));
			mSbsProgress.setProgress(item.currentIndex);
			// The main color is used only when the item is checked (CHECK_OK); otherwise the bar
			// is gray.
			mSbsProgress.setProgressColor(item.checked == CHECK_OK ? mMainColor : ThemeManager.getColor(R.color.comm_gray));
		}
	}
}
