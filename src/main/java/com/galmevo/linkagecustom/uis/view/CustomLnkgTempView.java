package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a temperature rule config item as a text row and edits it through a wheel dialog.
 * getDisplayTemp converts a stored value with MyUtils.fah2centi when the configured unit is
 * TEMP_UINT_CENTI, and shows it unchanged otherwise. A tap goes through onClickItem to
 * showSelectDialog, whose wheel lists range_value in display form. On confirm, the chosen label's
 * position in that list selects the raw range value, which becomes the first stored value while
 * the second is kept.
 */
public class CustomLnkgTempView extends TextItemView {

	public CustomLnkgTempView(LayoutInflater inflater) {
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
			ArrayList<Integer> array = configItemExport.getArraySetValue();
			if (!LnkgCustomUtils.isEmpty(array)) {
				// Only the first stored value is shown, followed by the unit text from MyUtils.
				setTxvValue1(getDisplayTemp(array.get(0)) + MyUtils.getTempUintString(mContext));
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

	public void showSelectDialog(final LnkgCustomRuleConfigItemExport msg, final CallBackInterface cbi) {

	    if (msg == null || msg.config_name == null) return;
	    
	    List<CustomWheelViewHelper.CustomWheelItem> list= new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
	    // The wheel starts at the position that getSetValueIndex reports for the first stored
	    // value.
	    CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem().label(MyUtils.getTempUintString(mContext))
	    .addDataSource(getTemperStrings(msg.config_name.range_value)).wheelIndex(0)
	    .currentValue(msg.getSetValueIndex(msg.getArraySetValue().get(0)));
	    list.add(item);
	    
	    CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            
            @Override
            public void onSure(String... selectedValue) {

                try {
                    if (selectedValue != null && selectedValue.length > 0) {
                        // Labels are built in range_value order, so the label's position picks the
                        // raw value. If two raw values round to the same label, indexOf returns
                        // the first.
                        int index = getTemperStrings(msg.config_name.range_value).indexOf(selectedValue[0]);
                        msg.setConfigValue(msg.config_name.range_value.get(index), msg.getArraySetValue().get(1));
                        msg.checked = true;
                        msg.modifyConfigItemOrder();
                        if (cbi != null) {
                            cbi.doRefreshUI();
                        }
                    }
                } catch (Exception e) {
                    Log.Activity.e("selectedValue to integer err: " + e);
                }
            }
        };
        
	    Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        } else {
            activity = ActivityManagement.getInstance().getLastActivity();
        }
        // The dialog is shown only from a BaseActivity; otherwise the tap has no visible effect.
        if (activity instanceof BaseActivity) {
            CustomWheelViewHelper.showCustomWheelDialog((BaseActivity) activity, 
                msg.config_name != null ? msg.config_name.title : mContext.getString(R.string.cuslink_then_set),
                        list, listener);
        }
		
	}

	/**
	 * Returns null, not an empty list, when values is null or empty.
	 */
	private ArrayList<String> getTemperStrings(List<Integer> values) {
		ArrayList<String> templist = new ArrayList<String>();
		if (LnkgCustomUtils.isEmpty(values)) {
			return null;
		} else {
			for (int i = 0; i < values.size(); i++) {
				templist.add(getDisplayTemp(values.get(i)) + "");
			}
			return templist;
		}
	}

	private StringWheelAdapter getTempAdapter(List<Integer> values) {
		return new StringWheelAdapter(getTemperStrings(values), 0);
	}

	/**
	 * Adding 0.5 before the int cast rounds the converted value, so 24.6 shows as 25 and 24.4 as
	 * 24.
	 */
	public int getDisplayTemp(int old_cdeg) {
		if (Config.getInstance(mContext).getTempUnit() == Config.TEMP_UINT_CENTI) {
			return (int) (MyUtils.fah2centi(old_cdeg) + 0.5);
		} else {
			return old_cdeg;
		}
	}

	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport configItemExport, CallBackInterface cbi) {
		if (configItemExport == null || configItemExport.config_name == null) {
		    return;
		}
		//互斥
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
			// The dialog opens only when values are already stored, since both the wheel's
			// starting position and the confirm step read them.
			if (!LnkgCustomUtils.isEmpty(configItemExport.getArraySetValue())) {
				showSelectDialog(configItemExport, cbi);
			}
		}

	}

}
