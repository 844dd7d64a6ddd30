/*
 * Lets the user pick one or more output paths on a grid of keys and returns them as a bitmask,
 * where bit i stands for path i+1. The path count and the starting mask arrive as extras. When
 * there is more than one path, an extra All key comes first. Each tap changes setValue, the whole
 * key list is rebuilt from it, and the OK button returns the mask with RESULT_CODE.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ixnezo.customview.GridKeyView;
import com.ixnezo.customview.GridKeyView.KeyItem;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 多路选择界面
 * 支持全选
 */
public class CustomLinkageGridKeyActivity extends BaseActivity {

	private GridKeyView mGridKeyView;
	private List<KeyItem> mKeyItemList;

	//支持的路数
	private int dhxPath = 1;
	//控制值
	private int setValue = 0;

	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return;
		} else {
			// A missing KEY_VALUE gives 0, which shows a single key, the same as one path. Only
			// the first element of KEY_ARRAY is used.
			this.dhxPath = bundle.getInt(CommonData.KEY_VALUE);
			ArrayList<Integer> values =  bundle.getIntegerArrayList(CommonData.KEY_ARRAY);
			if (values != null && values.size() > 0) {
				setValue = values.get(0);
			}
		}
	}

	private void initDataAndRefreshShow() {
		mKeyItemList = new ArrayList<KeyItem>();
		// With 4 paths there are 5 keys, All and then 1 to 4; with one path there is a single key
		// labelled 1.
		int keyCount = dhxPath > 1? dhxPath + 1 : 1;
		for (int i = 0; i < keyCount; i++) {
			KeyItem keyItem;
			if (dhxPath > 1 && i == 0) {
				keyItem = new KeyItem(this.getString(R.string.timer_road_all));

				if (isSelectAll()) {
					keyItem.isSelect = true;
				} else {
					keyItem.isSelect = false;
				}
			} else {
				// The label equals the path number, and its bit is one lower: key 3 of 4 paths
				// tests bit 2.
				int value = dhxPath > 1? i : i + 1;
				keyItem = new KeyItem(value + "");

				if (isSelect(value - 1)) {
					keyItem.isSelect = true;
				} else {
					keyItem.isSelect = false;
				}
			}

			mKeyItemList.add(keyItem);
		}

		mGridKeyView.updataData(mKeyItemList);
		mGridKeyView.refresh();
	}

	//索引是否已经选中
	private boolean isSelect(int index) {
		if ((setValue & 1 << index) != 0) {
			return true;
		} else {
			return false;
		}
	}

	//是否全选
	private boolean isSelectAll() {
		for (int i = 0; i < this.dhxPath; i++) {
			if ((setValue & 1 << i) == 0) {
				return false;
			}
		}
		return true;
	}

	private void setIndexSelect(int index, boolean state) {
		if (state) {
			// Only the one bit changes: setting index 2 turns 0x01 into 0x05.
			setValue = setValue | (1 << index);
		} else {
			setValue = setValue & (~(1 << index));
		}
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getExtraData();

		mGridKeyView = new GridKeyView(LayoutInflater.from(
				this.getApplicationContext()));
		this.setContentView(mGridKeyView.itemRoot);

		this.setTitle(this.getString(R.string.rf_dhx_page_title));

		this.initDataAndRefreshShow();

		// 注册格子view的条目点击事件
		mGridKeyView.setItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Tapping "All" clears the whole mask or sets exactly the low dhxPath bits.
				// With 4 paths the mask becomes 0x0f.
				if (dhxPath > 1 && position == 0) {
					//第一是全选路
					if (mKeyItemList.get(position).isSelect) {
						// The All key is selected only when every path bit is set, so this tap
						// clears every bit.
						setValue = 0;
					} else {
						setValue = 0;
						for (int i = 0; i < dhxPath; i++) {
							setIndexSelect(i, true);
						}
					}
				} else {
					if (dhxPath > 1) {
						// Toggles the tapped key's bit, offset by one because All sits at position
						// 0.
						setIndexSelect(position - 1,  true != (mKeyItemList.get(position).isSelect));
					} else {
						setIndexSelect(position,  true != (mKeyItemList.get(position).isSelect));
					}
				}

				// Rebuilding from setValue also updates the All key after single toggles.
				initDataAndRefreshShow();
			}
		});

		this.addTitleButton(this.getString(R.string.common_ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				Bundle bundle = new Bundle();
				ArrayList<Integer> values = new ArrayList<Integer>();
				values.clear();
				// The mask goes back as a one-element list under KEY_ARRAY, the same form
				// getExtraData reads.
				values.add(setValue);
				bundle.putIntegerArrayList(CommonData.KEY_ARRAY, values);
				intent.putExtras(bundle);
				setResult(CommonData.RESULT_CODE, intent);
				finish();
			}
		});
	}
}
