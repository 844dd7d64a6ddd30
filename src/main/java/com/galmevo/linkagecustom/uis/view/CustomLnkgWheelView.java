/*
 * Shows a text row for a rule config item whose value is chosen from a list, and opens a wheel
 * dialog to change it. setViewValue shows the description that matches the current value and
 * installs a click handler that calls onClickItem. That method blocks the edit with a toast while
 * the item is mutex-locked, and otherwise opens showSelectDialog. When the user confirms, the
 * chosen description is mapped back to its value, the item is marked checked and reordered, and
 * the callback refreshes the UI. showSelectDialog1 is a variant that matches by scanning and falls
 * back to the first value.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮子布局
 */
public class CustomLnkgWheelView extends TextItemView {
	public CustomLnkgWheelView(LayoutInflater mInflater) {
		super(mInflater);
	}

	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport data,
							CallBackInterface cb) {
		if (data != null && data.config_name != null) {
			// A mutex_state of 1 rejects the edit, and the tip string's @ placeholder is replaced
			// by the conflicting config's name.
			if (data.config_name.mutex_state == 1) {
				AlertToast.showAlert(mContext, mContext.getString(R.string.linkage_tip_mutex_config)
						.replace("@", data.config_name.mutex_config_name));
			} else {
				if (data.getIntSetValue() != null) {
					showSelectDialog(data, cb);
				}
			}
		}
	}

	@Override
	public void setViewValue(Object o,
							 Context context,
							 final CallBackInterface cb  ) {
		super.setViewValue(o, context, cb);
		final LnkgCustomRuleConfigItemExport export = ((LnkgCustomRuleConfigItemExport)o);

		if (export == null || export.config_name == null) {
			return;
		}

		// An unchecked item shows empty text. A checked one shows range_desc at the current
		// value's index; an index outside range_desc leaves the text as the base class set it.
		if (export.checked) {
			if (export.getIntSetValue() != null) {
				int set_value = export.getSetValueIndex();
				if (set_value >= 0 && set_value < export.config_name.range_desc.size()) {
					setTxvValue1((export.config_name.range_desc.get(set_value)));
				}
			}
		} else {
			setTxvValue1("");
		}

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickItem(export, cb);
			}
		});
	}

	public void showSelectDialog(final LnkgCustomRuleConfigItemExport msg, final CallBackInterface cb) {
		if (msg != null && msg.config_name != null) {
			List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<>();
			itemList.add(CustomWheelViewHelper.buildWheelItem()
							.label(msg.config_name.unit)
							.addDataSource(msg.config_name.range_desc)
							.wheelIndex(0)
							.currentValue(msg.getSetValueIndex())
			);
			CustomWheelViewHelper.OnCustomWheelDialogDefaultListener l = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
				@Override
				public void onSure(String... selectedValue) {
					try {
						if (null != selectedValue && selectedValue.length > 0) {
							// range_desc and range_value are parallel lists: with descriptions
							// [Low, High] and values [1, 2], choosing High finds index 1 and
							// stores 2. A label not in range_desc gives index -1, so the lookup
							// throws and the catch below only logs it, leaving the item unchanged.
							msg.setConfigValue(msg.config_name.range_value.get(msg.config_name.range_desc.indexOf(selectedValue[0])));
							msg.checked = true;
							msg.modifyConfigItemOrder();
							if (cb != null) {
								cb.doRefreshUI();
							}
						}
					} catch (Exception e) {
						Log.Activity.e("selectedValue to integer err: "+e);
					}
				}
			};

			// The dialog needs a BaseActivity. The context is used if it is an Activity, otherwise
			// the last tracked activity, and nothing is shown if neither is a BaseActivity.
			Activity activity = null;
			if (mContext instanceof Activity) {
				activity = (Activity) mContext;
			} else {
				activity = ActivityManagement.getInstance()
						.getLastActivity();
			}

			if (activity instanceof BaseActivity) {
				CustomWheelViewHelper.showCustomWheelDialog((BaseActivity) activity, msg.config_name != null ? msg.config_name.title : mContext.getString(R.string.cuslink_then_set),
						itemList, l);
			}
		}
	}

	public void showSelectDialog1(final LnkgCustomRuleConfigItemExport msg, final CallBackInterface cb) {
		List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		if (msg.config_name.range_desc != null) {
			itemList.add(CustomWheelViewHelper.buildWheelItem().addDataSource(msg.config_name.range_desc)
					.label(msg.config_name.unit)
					.currentValue(msg.getSetValueIndex()));
		}
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener l = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... selectedValue) {
				if (null != selectedValue && selectedValue.length > 0 && !TextUtils.isEmpty(selectedValue[0])) {
					// pos starts at 0, so a label not found in range_desc selects the first value.
					// Unlike showSelectDialog, this path does not call modifyConfigItemOrder.
					int pos = 0;
					for (int i = 0; i < msg.config_name.range_desc.size(); i++) {
						if (msg.config_name.range_desc.get(i).equals(selectedValue[0])) {
							pos = i;
							break;
						}
					}
					msg.setConfigValue(msg.config_name.range_value.get(pos));
					msg.checked = true;
					if (cb != null) {
						cb.doRefreshUI();
					}
				}
			}
		};

		Activity activity = null;
		if (mContext instanceof Activity) {
			activity = (Activity) mContext;
		} else {
			activity = ActivityManagement.getInstance()
					.getLastActivity();
		}

		if (activity instanceof BaseActivity) {
			CustomWheelViewHelper.showCustomWheelDialog((BaseActivity) activity, msg.config_name.title,
					itemList, l);
		}
	}
}
