/*
 * List row shown when no trigger device rows are available, made of a title and a grid of device
 * images drawn in black style without selection state. The holder sets up a grid of
 * CmtyTpHeaderData.MAX_GRID_ITEM columns with the header's centering decoration. It rebuilds all
 * image items from mImagePath on every bind.
 */
package com.galmevo.lnkg.ui.module.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class CmtyTpEmptyData extends BaseHolderData {
	public String mTitle;
	public List<String> mImagePath;

	public CmtyTpEmptyData() {

	}

	/**
	 * A null image list counts as empty, so onBindView binds no images instead of failing.
	 */
	public int getImageSize() {
		return mImagePath != null ? mImagePath.size() : 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_tp_empty_data;
	}

	public static class CmtyTpEmptyHolder extends BaseHolder<CmtyTpEmptyData> {

		private TextView mTvTitle;
		private BaseRecyclerAdapter mAdapter;
		private RecyclerView mRecycler;

		public CmtyTpEmptyHolder(View itemView) {
			super(itemView);
			mTvTitle = (TextView) findViewById(R.id.cmty_tp_item_title);
			mRecycler = (RecyclerView) findViewById(R.id.cmty_tp_item_list);
			mAdapter = SimpleAdapterHelper.recyclerAdapter();
			// For example, 7 images give grid rows of 5 and 2, and the decoration centres the
			// short row of 2.
			GridLayoutManager manager = new GridLayoutManager(itemView.getContext(),
					CmtyTpHeaderData.MAX_GRID_ITEM);
			manager.setOrientation(GridLayoutManager.VERTICAL);
			manager.setAutoMeasureEnabled(true);
			mRecycler.setLayoutManager(manager);
			mRecycler.setAdapter(mAdapter);
			// With no item animator, rebinding swaps images without change animations, and turning
			// off focus keeps the nested grid from taking focus.
			mRecycler.setItemAnimator(null);
			mRecycler.addItemDecoration(new CmtyTpHeaderData.CenterItemDecoration());
			mRecycler.setFocusable(false);
			mRecycler.setFocusableInTouchMode(false);
		}

		@Override
		public boolean drawDecoration(Canvas cv, RecyclerView parent, int bottom, Paint paint) {
			return true;
		}

		@Override
		public void onBindView(CmtyTpEmptyData data, int position) {
			super.onBindView(data, position);
			// A null title is shown as empty text.
			mTvTitle.setText(data.mTitle != null ? data.mTitle : "");

			List<BaseHolderData> imgDatas = new ArrayList<>(data.getImageSize());
			for (int i = 0; i < data.getImageSize(); i++) {
				CmtyTpHeaderItemData itemData = new CmtyTpHeaderItemData();
				itemData.mBlackStyle = true;
				itemData.mImgPath = data.mImagePath.get(i);
				imgDatas.add(itemData);
			}

			mAdapter.updateAndNotifyData(imgDatas);
		}
	}
}
