/*
 * Describes one row of the line management list: its index, fixed name and edited name. The holder
 * writes both names into the row's two text views.
 */
package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.smartbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class LineListData extends BaseHolderData {
	public byte mIndex; // 路数索引
	public String mStaticName; // 静态名字
	public String mEditName; // 路数名字（编辑名字）

	@Override
	public int getLayoutId() {
		// A base value of 0 means no layout was set, so the default line row layout is used.
		final int layoutId = super.getLayoutId();
		return layoutId == 0 ?
				R.layout.sbox_layout_line_manage_tem : layoutId;
	}

	@Override
	public void notifyDataChanged() {
		super.notifyDataChanged();
	}

	/**
	 * 类描述：路数管理数据Holder类
	 */
	public static class LineListHolder extends BaseHolder<LineListData> {
		private TextView mTvStaticName;
		private TextView mTvEditName;

		public LineListHolder(View itemView) {
			super(itemView);
			mTvStaticName = (TextView) findViewById(R.id.sbox_tv_manage_line_static_name);
			mTvEditName = (TextView) findViewById(R.id.sbox_tv_manage_line_name);
		}

		@Override
		public void onBindView(LineListData data, int position) {
			super.onBindView(data, position);

			// A null or empty name leaves the text view's current text unchanged, for both names.
			if (!SysUtils.Text.isEmpty(data.mStaticName)) {
				mTvStaticName.setText(data.mStaticName);
			}
			if (!SysUtils.Text.isEmpty(data.mEditName)) {
				mTvEditName.setText(data.mEditName);
			}
		}
	}
}
