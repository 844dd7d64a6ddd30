/*
 * Shows a rule config item as a text row whose value is the range_desc entry at the stored value's
 * index, and edits the item in CustomLinkageGridSenseActivity. setViewValue fills the row text and
 * sends taps to onClickItem. onClickItem either shows a mutex warning, or launches the activity
 * with the item as a serializable extra and then passes the item to the callback's doSome.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.uis.uiTypes.CustomLinkageGridSenseActivity;

public class CustomLnkgScenceView extends TextItemView {

	public CustomLnkgScenceView(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public void setViewValue(final Object info, final Context context, final CallBackInterface cbi) {
		super.setViewValue(info, context, cbi);
		final LnkgCustomRuleConfigItemExport configItemExport = (LnkgCustomRuleConfigItemExport) info;
		if (configItemExport == null || configItemExport.config_name == null) {
		    return;
		}
		if (configItemExport.checked) {
		    if (configItemExport.getIntSetValue() != null) {
				int index = configItemExport.getSetValueIndex();
				// The caption is set only when the index falls inside range_desc; otherwise the
				// row keeps whatever text the base binding left.
				if (index >= 0 && index < configItemExport.config_name.range_desc.size()) {
					setTxvValue1(configItemExport.config_name.range_desc.get(index));
				}
			}
		} else {
		    setTxvValue1("");
		}
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItem(configItemExport, cbi);
			}
		});
	}
	
	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport configItemExport, CallBackInterface cbi) {
		if (configItemExport == null || configItemExport.config_name == null) {
			return;
		}
		if (configItemExport.config_name.mutex_state == 1) {
			AlertToast.showAlert(
					mContext,
					mContext.getString(R.string.linkage_tip_mutex_config).replace("@",
							configItemExport.config_name.mutex_config_name));
		} else {
			// 如果规则底下有互斥
			if (configItemExport.config_name.mutex_state == 2) {
				configItemExport.modifyConfigItemOrder();
			}
			if (configItemExport.getIntSetValue() != null) {
				// The activity is launched from mContext when that is an Activity, otherwise from
				// the last activity tracked by ActivityManagement.
				Activity activity = null;
				if (mContext instanceof Activity) {
					activity = (Activity) mContext;
				} else {
					activity = ActivityManagement.getInstance().getLastActivity();
				}
				Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.setClass(activity, CustomLinkageGridSenseActivity.class);
				b.putSerializable("serializable_export", configItemExport);
				intent.putExtras(b);
				// Request code 10001 is the code the launching activity receives back with the
				// result.
				activity.startActivityForResult(intent, 10001);
				if (cbi != null) {
					// doSome runs right after the launch, without waiting for the edited result.
					cbi.doSome(configItemExport);
				}
			}
		}
	}

}
