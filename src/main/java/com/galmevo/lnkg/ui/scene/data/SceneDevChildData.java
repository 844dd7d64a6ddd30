/*
 * Represents one device entry inside an expandable scene device list, with a title, a description,
 * a tinted icon and a check state, and binds it to a row with a check icon. Tapping the check icon
 * flips the stored state and reports the item to the listener given through setCheckListener.
 * Without a listener, the tap does nothing. The holder draws this row's divider itself, inset from
 * the left, unless the item is marked as the last of its group.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

public class SceneDevChildData extends BaseHolderData implements ICheckStateSet {

	public long masterSn;
	public long slaveSnOrGid;
	@ColorInt
	public int mIconColor;
	@DrawableRes
	public int mIconRid;
	public String mTitle;
	public CharSequence mDesc;
	public BaseDev mDev;
	/**
	 * Starts unchecked. The check icon shows the state through the drawable level taken from
	 * getLevel().
	 */
	private CheckState mCheckState = CheckState.ALL_UNCHECKED;
	/**
	 * 是否为所在组中的最后一个元素，一般当组是展开模式时使用
	 */
	public boolean mGroupLastItem;


	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_scene_child;
	}

	@NonNull
	@Override
	public CheckState getChecked() {
		return mCheckState;
	}

	/**
	 * True only for ALL_CHECKED. Any other CheckState counts as not checked.
	 */
	public boolean isChecked() {
		return getChecked() == CheckState.ALL_CHECKED;
	}

	@Override
	public void setCheckListener(@NonNull ICheckListener listener) {
		mCheckListener = listener;
	}

	private ICheckListener mCheckListener;

	@Override
	public void setChecked(@NonNull CheckState state) {
		mCheckState = state;
	}


	public static class SceneDevChildHolder extends BaseHolder<SceneDevChildData>
			implements View.OnClickListener {

		private ImageView mIvIcon;
		private ImageView mIvCheck;
		private TextView  mTvName;
		private TextView  mTvDesc;

		public SceneDevChildHolder(View itemView) {
			super(itemView);
			mIvIcon  = findViewById(R.id.cmty_scene_iv_child_icon);
			mIvCheck = findViewById(R.id.cmty_scene_iv_child_check);
			mTvName  = findViewById(R.id.cmty_scene_tv_child_name);
			mTvDesc  = findViewById(R.id.cmty_scene_tv_child_desc);

			mIvCheck.setOnClickListener(this);
		}

		@Override
		public boolean drawDecoration(Canvas c, RecyclerView parent, int index, Paint paint) {
			SceneDevChildData data = getBindData();
			// The last item of a group falls back to the base decoration, so only inner rows get
			// the inset line below them.
			if (data != null && data.mGroupLastItem) {
				return super.drawDecoration(c, parent, index, paint);
			}

			// 子项的底部增加一条分割线，内缩响应的距离，并向下偏移分割线宽度的一半位置
			View childAt = parent.getChildAt(index);
			int bottom = childAt.getBottom();
			// The line is pushed down by half the stroke width: a 2 px stroke drawn 1 px below the
			// bottom edge covers bottom to bottom+2, lying wholly under the row.
			float offset = paint.getStrokeWidth() / 2;
			float left = childAt.getLeft() + ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_72);
			float right = childAt.getRight();
			c.drawLine(left, bottom + offset, right, bottom + offset, paint);
			return true;
		}

		@Override
		public void onBindView(SceneDevChildData data, int position) {
			super.onBindView(data, position);

			mIvCheck.setImageLevel(data.mCheckState.getLevel());
			mTvName.setText(SysUtils.Text.stringNotNull(data.mTitle));
			// A null description becomes an empty string, so a recycled row does not keep the
			// previous text.
			mTvDesc.setText(data.mDesc != null ? data.mDesc : "");

			// SRC_IN keeps the drawable's shape and paints it entirely in mIconColor.
			mIvIcon.setColorFilter(data.mIconColor, PorterDuff.Mode.SRC_IN);
			mIvIcon.setImageResource(data.mIconRid);
		}

		@Override
		public void onClick(View v) {
			final SceneDevChildData data = getBindData();
			if (data == null || data.mCheckListener == null) {
				return ;
			}

			// Only ALL_UNCHECKED turns into ALL_CHECKED, and any other state becomes
			// ALL_UNCHECKED. The icon is not redrawn here, only on the next bind.
			data.setChecked((data.getChecked() == CheckState.ALL_UNCHECKED)
					? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
			data.mCheckListener.onChecked(data);
		}
	}
}
