/*
 * Holds one row of a device-binding list: a title, whether the right-side description shows, a
 * handle, a check state and two listeners. BindDevHolder fills the row from this data. A tap on
 * the check icon toggles the check state and reports it to mCheckListener. A tap on the try text
 * is forwarded to mTryListener. Either tap does nothing when the matching listener is null.
 */
package com.galmevo.curtain.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.curtain.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckStateGroupData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;

public class BindDevData extends BaseHolderData implements ICheckStateSet {
	public String mTitle;
	public boolean mShowRightDesc;
	public int mHandle;
	public IItemClickListener mTryListener;
	public ICheckListener mCheckListener;
	// 选择状态
	public CheckState mChecked = CheckState.ALL_UNCHECKED;

	@Override
	public void setCheckListener(ICheckListener listener) {
		mCheckListener = listener;
	}

	@NonNull
	@Override
	public CheckState getChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(
			@NonNull CheckState checked) {
		mChecked = checked;
	}

	@Override
	public int getLayoutId() {
		// Uses the base layout id when it is set; a 0 from the base class falls back to the
		// bind-device item layout.
		int layoutId = super.getLayoutId();
		return layoutId == 0 ? R.layout.crtn_bind_dev_item : layoutId;
	}

	public void setTryListener(IItemClickListener tryListener) {
		this.mTryListener = tryListener;
	}

	@Override
	public void notifyDataChanged() {
		super.notifyDataChanged();
	}

	public static class BindDevHolder extends BaseHolder<BindDevData> {
		private TextView mTvTitle = null;
		private TextView mTvDesc = null;
		private TextView mTvRightDesc = null;
		private ImageView mIvCheck = null;
		
		public BindDevHolder(View itemView) {
			super(itemView);
			mTvTitle = (TextView) findViewById(R.id.tv_curtain_bind_dev_item_title);
			mTvDesc = (TextView) findViewById(R.id.tv_curtain_bind_dev_item_desc);
			mTvRightDesc = (TextView) findViewById(R.id.tv_curtain_bind_dev_item_right_desc);
			mIvCheck = (ImageView) findViewById(R.id.iv_curtain_bind_dev_item_check);

			// set defaut
			mTvDesc.setText(R.string.crtn_bind_dev_try);
			mTvRightDesc.setText(R.string.crtn_no_select_type);

			mTvDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTryClick(v);
				}
			});

			mIvCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheckClick();
				}
			});
		}

		private void onCheckClick() {
			BindDevData data = getBindData();
			// Without a check listener the tap is ignored and the state is not toggled.
			if (data == null || data.mCheckListener == null) {
				return;
			}

			// ALL_CHECKED becomes ALL_UNCHECKED and any other state becomes ALL_CHECKED. The
			// listener is told only after the data holds the new state.
			data.setChecked(data.getChecked() == CheckState.ALL_CHECKED
					? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
			data.mCheckListener.onChecked(data);
		}

		private void onTryClick(View v) {
			BindDevData data = getBindData();
			if (data == null || data.mTryListener == null) {
				return;
			}

			data.mTryListener.onItemClick(v, data);
		}

		@Override
		public void onBindView(BindDevData bindData, int position) {
			super.onBindView(bindData, position);

			// A null title leaves whatever text the view already shows.
			if (bindData.mTitle != null) {
				mTvTitle.setText(bindData.mTitle);
			}
			// INVISIBLE keeps the right description's space, so the row layout does not shift.
			mTvRightDesc.setVisibility(bindData.mShowRightDesc ? View.VISIBLE : View.INVISIBLE);
			// 设置资源
			mIvCheck.setImageLevel(SimpleCheckStateGroupData.getCheckIcLevel(bindData.mChecked));
		}
	}
}
