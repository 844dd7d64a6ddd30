/*
 * Shows a three-column grid of choices built from the serialized export passed in the intent, one
 * cell per entry in range_desc, each with an image from image_array when it has one. The entry at
 * export.getSetValueIndex() starts highlighted, and its range_value becomes setValue. Tapping a
 * cell clears every highlight, highlights that cell and takes its range_value. The OK title button
 * returns setValue as a one-element integer list under "key.arr" with result code 10002.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;

import java.util.ArrayList;
import java.util.List;

/****************************************************
 * 使用gridView的uitype选择界面
 ****************************************************/
public class CustomLinkageGridSenseActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private BitmapUtils bitmapUtil;
	private GridView mGridView;
	private GridAdapter mGridAdapter;
	private List<ScenceItem> mScenceItems;
	private static final int DF_GRID_COLUMN_NUM = 3;
    /**传进来的export，用于获取数据显示*/
	private LnkgCustomRuleConfigItemExport export = null;

	/**
	 * Sent back on OK. It starts as the value of the preselected cell, or 0 when none is selected.
	 */
	private int setValue = 0;

	/**---------------------------------------------
	 * 								数据管理
	 *---------------------------------------------**/
	private void getExtraData() {
		// 获取参数
		Bundle bundle = getIntent().getExtras();
		// Without extras, export stays null, and onCreate then finishes the page.
		if (bundle != null) {
			export = (LnkgCustomRuleConfigItemExport) bundle.getSerializable("serializable_export");
		}
	}

	private void initDataAndRefreshShow(){
		mScenceItems = new ArrayList<ScenceItem>();
		// There is one cell per description, while image_array and range_value may be shorter; for
		// example, three descriptions with two images leaves the third cell without an icon.
		for (int i = 0; i < export.config_name.range_desc.size(); i++) {
			ScenceItem item;
			if(export.config_name.image_array != null && export.config_name.image_array.size() > i){
				item = new ScenceItem(export.config_name.image_array.get(i),export.config_name.range_desc.get(i));
			}else{
				item = new ScenceItem(null,export.config_name.range_desc.get(i));
			}
			// Only the index reported by getSetValueIndex is marked; if no index matches, no cell
			// is highlighted and setValue keeps its starting 0.
			if(i == export.getSetValueIndex()){
				item.isSelect = true;
				if (export.config_name.range_value != null && export.config_name.range_value.size() > i) {
					setValue = export.config_name.range_value.get(i);
				}
			}else{
				item.isSelect = false;
			}
			mScenceItems.add(item);
		}
		// updateData only copies items into the adapter's list, so the notify is what makes the
		// grid redraw.
		mGridAdapter.updateData(mScenceItems);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Called before a tapped cell is marked, so that at most one cell carries the highlight.
	 */
	private void clearSelect(){
		if (mScenceItems != null) {
			for (ScenceItem item : mScenceItems){
				item.isSelect = false;
			}
		}
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
	}

	/**---------------------------------------------
	 * 								类重载函数/回调函数
	 *---------------------------------------------**/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();//获取外部数据
		// Later code reads these fields without null checks, so all three must be present before
		// any view is built.
		if (export == null || export.config_name == null || export.config_name.range_desc == null) {
			finish();
			return;
		}
		bitmapUtil = BitmapUtils.getInstance(this);
    	mGridView = new GridView(this);
		setContentView(mGridView);
		
		setTitle(getString(R.string.v3_layout_mode));
		mGridAdapter = new GridAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setNumColumns(DF_GRID_COLUMN_NUM);
		// A transparent selector means selection shows only through the text background set in
		// bindView.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(this);
		
		// This must follow the adapter setup, because it calls updateData on mGridAdapter.
		initDataAndRefreshShow();
		
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<Integer> intArr = new ArrayList<Integer>();

				intArr.clear();
				intArr.add(Integer.valueOf(setValue));

				bundle.putIntegerArrayList("key.arr", intArr);
				intent.putExtras(bundle);
				// The caller gets the chosen value in the same "key.arr" and 10002 form that the
				// light page uses.
				setResult(10002, intent);
				finish();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mScenceItems != null ) {
			clearSelect();

			// The position indexes both range_value and mScenceItems, because both were filled in
			// the same order.
			setValue = export.config_name.range_value.get(position);

			// clearSelect has just set every flag false, so this toggle always ends true and
			// leaves the tapped cell as the only highlight.
			mScenceItems.get(position).isSelect = !mScenceItems.get(position).isSelect;
			mGridAdapter.updateData(mScenceItems);
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	/**---------------------------------------------
	 * 								内部类与内部接口
	 *---------------------------------------------**/
	/******************************************************
	 * 适配器
	 *****************************************************/
	private class GridAdapter extends BaseAdapter {
		private List<ScenceItem> mItems;
		public GridAdapter() {
			mItems = new ArrayList<ScenceItem>();
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems == null ? null : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				KeyItemHolder holder = new KeyItemHolder(parent);
				convertView = holder.getItemView();
				convertView.setTag(holder);
			}
			KeyItemHolder holder = (KeyItemHolder) convertView.getTag();
			// Recycled views keep their holder in the tag, so every bind resets icon, text and
			// background for the new position.
			holder.bindView(mItems.get(position));
			return convertView;
		}
		
        public void updateData(List<ScenceItem> extraitems) {
        	// The list contents are replaced but the ScenceItem objects are shared, so flag
        	// changes made through mScenceItems appear on the next refresh.
        	mItems.clear();
            mItems.addAll(extraitems);
        }
	}
	
	/****************************************************
	 * 视图Holder
	 ****************************************************/
	private class KeyItemHolder {
		private ImageView mIvIcon;
		private TextView mTvText;

		private View itemView;

		public KeyItemHolder(ViewGroup parent) {
			// The parent supplies layout params, and GridView attaches the returned view itself.
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_scence1, parent, false);
			mIvIcon = (ImageView) itemView.findViewById(R.id.imv_type);
			mTvText = (TextView) itemView.findViewById(R.id.txv_name);
		}

		public void bindView(ScenceItem item) {
			// Clearing the image when there is no icon stops a recycled view from keeping the
			// previous cell's picture.
			if (item.iconPath != null) {
				bitmapUtil.display(mIvIcon, item.iconPath);
			} else {
				mIvIcon.setImageDrawable(null);
			}
			
			if (!TextUtils.isEmpty(item.text)) {
				mTvText.setText(item.text);
			} else {
				mTvText.setText("");
			}
			
			// A selected cell gets a darker translucent black behind its text (alpha 0x9A instead
			// of 0x33).
			if (item.isSelect) {
				mTvText.setBackgroundColor(0x9A000000);
			} else {
				mTvText.setBackgroundColor(0x33000000);
			}
		}

		public View getItemView(){
			return itemView;
		}
	}

	// 场景触发条件 项
	public static class ScenceItem {
		public ScenceItem(String icon, String text){
			this.iconPath = icon;
			this.text = text;
		}
		public String iconPath;
		public String text;

		public boolean isSelect;
	}



}
