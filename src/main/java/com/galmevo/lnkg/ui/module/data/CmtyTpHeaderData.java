/*
 * Describes the first row of the trigger list: a title, an optional name field and a grid of
 * device images, each flagged selected or not. The images and flags are two parallel lists that
 * addImagePath and clearImagePathList change together, so index i of one matches index i of the
 * other. The holder writes every text change back into the bound data, which is where the fragment
 * reads the name. CenterItemDecoration centres a partly filled last grid row.
 */
package com.galmevo.lnkg.ui.module.data;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class CmtyTpHeaderData extends BaseHolderData {
	public String mTitle;
	public boolean mHasEditView;
	/**
	 * Name typed by the user; getEditName returns empty text instead of null.
	 */
	private String mName;

	private List<String> mImagePath = new ArrayList<>();
	private List<Boolean> mImageSelected = new ArrayList<>();

	public static final int MAX_GRID_ITEM = 5; // 每行最大单元格数量

	public CmtyTpHeaderData() {

	}

	public void addImagePath(String imgPath, boolean selected) {
		mImagePath.add(imgPath);
		mImageSelected.add(selected);
	}

	public void clearImagePathList() {
		mImagePath.clear();
		mImageSelected.clear();
	}

	public void setEditName(String name) {
		this.mName = name;
	}

	public String getEditName() {
		return mName != null ? mName : "";
	}

	@Override
	public int getLayoutId() {
		// The edit layout is used when mHasEditView is set; otherwise the layout without the name
		// field is used.
		return mHasEditView ? R.layout.lnkg_item_tp_header_edit :
				R.layout.lnkg_item_tp_header_no_edit;
	}

	public static class CmtyTpHeaderHolder extends BaseHolder<CmtyTpHeaderData> {

		private ClearableLinedEditText mEditText;
		private TextView mTvTitle;
		private BaseRecyclerAdapter mAdapter;
		private RecyclerView mRecycler;

		public CmtyTpHeaderHolder(View itemView) {
			super(itemView);
			mEditText = (ClearableLinedEditText) findViewById(R.id.cmty_tp_item_edit);
			mTvTitle = (TextView) findViewById(R.id.cmty_tp_item_title);
			mRecycler = (RecyclerView) findViewById(R.id.cmty_tp_item_list);
			mAdapter = SimpleAdapterHelper.recyclerAdapter();
			initEditView();

			GridLayoutManager manager = new GridLayoutManager(itemView.getContext(),
					CmtyTpHeaderData.MAX_GRID_ITEM);
			manager.setOrientation(GridLayoutManager.VERTICAL);
			manager.setAutoMeasureEnabled(true);
			mRecycler.setLayoutManager(manager);
			mRecycler.setAdapter(mAdapter);
			mRecycler.setItemAnimator(null);
			mRecycler.addItemDecoration(new CenterItemDecoration());
			mRecycler.setFocusable(false);
			mRecycler.setFocusableInTouchMode(false);
		}

		private void initEditView() {
			// Setup is skipped when the item view has no view with the edit id.
			if (mEditText == null) {
				return;
			}

			mEditText.setClearImgTint(0x99FFFFFF);
			mEditText.setInputGravity(true);
			mEditText.setShowLenLimit(false);
			mEditText.setLimitInputLength(false);
			mEditText.setColorBackground(Color.TRANSPARENT);
			mEditText.setColorInput(Color.WHITE);
			mEditText.setColorInputHint(0x99FFFFFF);
			// Keeps the bound data in step with the field so the fragment can read the typed name;
			// changes are ignored while nothing is bound.
			mEditText.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
				@Override
				public void onChanged(String oldText, String newText) {
					CmtyTpHeaderData data = getBindData();
					if (data != null) {
						data.setEditName(newText);
					}
				}
			});
			mEditText.setHint(
					ThemeManager.getString(R.string.lnkg_modl_set_input_lkg_name));
		}

		@Override
		public void onBindView(CmtyTpHeaderData data, int position) {
			super.onBindView(data, position);
			mTvTitle.setText(data.mTitle != null ? data.mTitle : "");

			// The image grid is rebuilt from both parallel lists on each bind, and each image
			// takes the selected flag at its own index.
			List<BaseHolderData> imgDatas = new ArrayList<>(data.mImagePath.size());
			for (int i = 0; i < data.mImagePath.size(); i++) {
				CmtyTpHeaderItemData itemData = new CmtyTpHeaderItemData();
				itemData.mImgPath = data.mImagePath.get(i);
				itemData.mSelected = data.mImageSelected.get(i);
				imgDatas.add(itemData);
			}

			mAdapter.updateAndNotifyData(imgDatas);

			if (mEditText != null) {
				// The field is refilled from the data on each bind, so a recycled holder shows
				// this row's name.
				mEditText.setInputText(data.getEditName());
			}
		}
	}

	/**
	 * Gives every cell a margin on all sides and moves the cells of an incomplete last row right
	 * by half the width of the missing cells.
	 */
	public static class CenterItemDecoration extends RecyclerView.ItemDecoration {
		private int mMargin;
		private int mItemSize;

		public CenterItemDecoration() {
			mMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_4);
			mItemSize = ThemeManager.getDimens(R.dimen.cmty_item_tp_header_item_height);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			outRect.set(mMargin, mMargin, mMargin, mMargin);

			int itemCount = parent.getAdapter().getItemCount();
			// With 7 items, lastCnt is 2 and lastStartPos is 5, so positions 5 and 6 form the
			// short last row; a count that is a multiple of 5 shifts nothing.
			int lastCnt = itemCount % MAX_GRID_ITEM;
			int position = parent.getChildAdapterPosition(view);
			int lastStartPos = itemCount / MAX_GRID_ITEM * MAX_GRID_ITEM;

			outRect.set(mMargin, mMargin, mMargin, mMargin);
			if (lastCnt != 0 && position >= lastStartPos) {
				// 最后一行不满时居中显示
				int itemTotal = mItemSize + mMargin * 2;
				// A cell spans the item size plus two margins. With item 40 and margin 4 that is
				// 48, so left = (5*48 - 2*48)/2 + 4 = 76.
				outRect.left = (MAX_GRID_ITEM * itemTotal - lastCnt * itemTotal) / 2 + mMargin;
			}
		}
	}
}
