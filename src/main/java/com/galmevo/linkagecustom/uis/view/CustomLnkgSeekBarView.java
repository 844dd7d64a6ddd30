/*
 * Shows a rule config item as a single seek bar over its range, and handles ranges given high to
 * low by mirroring positions. setViewValue sorts rangeMin and rangeMax into minValue and maxValue,
 * records in inverseValue whether they were swapped, and places the bar at the stored value. When
 * a drag finishes, onClickItem mirrors the bar value back and stores it in the item. So these
 * fields must be set by setViewValue before a drag can commit a correct value.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.SeekBarView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;

public class CustomLnkgSeekBarView extends SeekBarView {

	@SuppressWarnings("unused")
	private int percentage = 0;
	/**
	 * This is true when rangeMin exceeds rangeMax; bar positions then run opposite to stored
	 * values.
	 */
	private boolean inverseValue = false;
	private int maxValue = 0;
	private int minValue = 0;
	private Context ctx;

	public CustomLnkgSeekBarView(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public void setViewValue(final Object info, final Context context, final CallBackInterface cbi) {
		super.setViewValue(info, context, cbi);
		final LnkgCustomRuleConfigItemExport configItemExport = (LnkgCustomRuleConfigItemExport) info;
		if (configItemExport == null || configItemExport.config_name == null) {
		    return;
		}
        // 这个值是反转的
		if (configItemExport.config_name.rangeMin > configItemExport.config_name.rangeMax) {
			inverseValue = true;
			minValue = configItemExport.config_name.rangeMax;
			maxValue = configItemExport.config_name.rangeMin;
		} else {
			inverseValue = false;
			minValue = configItemExport.config_name.rangeMin;
			maxValue = configItemExport.config_name.rangeMax;
		}
		//互斥的只显示，不进行设置
		setSeekbarEnable(configItemExport.config_name.mutex_state == 1 ? false : true);
		//正常的可设置值
		setSeekbarRange(minValue, maxValue);
		setSeekbarDisable(context, configItemExport.checked ? false : true);
		if (configItemExport.getIntSetValue() != null) {
			// A stored value outside the range puts the bar at minValue instead.
			if (configItemExport.getIntSetValue().intValue() < minValue
					|| configItemExport.getIntSetValue().intValue() > maxValue) {
				setSeekbarValue(minValue);
			} else if (inverseValue) {
				setSeekbarValue(maxValue - configItemExport.getIntSetValue().intValue() + minValue);
			} else {
				setSeekbarValue(configItemExport.getIntSetValue());
			}
			if (configItemExport.config_name.ui_type == ViewType.VIEW_TYPE_SEEKBAR.ordinal()) {
				// Counts the bar position from minValue inclusively (mirrored when inverse) over the
				// span plus one, as the rule's summary does. With range 1..100, 50 gives 5000/100 = 50%.
				percentage = ((inverseValue ? maxValue - configItemExport.getIntSetValue().intValue()
						: configItemExport.getIntSetValue().intValue() - minValue) + 1) * 100
						/ (Math.abs(maxValue - minValue) + 1);
				if (configItemExport.checked) {
					seTtxvValue(percentage + "%");
				} else {
					seTtxvValue("");
				}
			} else if (configItemExport.config_name.ui_type == ViewType.VIEW_TYPE_SEEKBAR_DESC.ordinal()) {
				// The descriptive variant labels the two ends of the bar instead of showing a
				// percentage.
				setSeekBarLeftText(configItemExport.config_name.start_desc);
				setSeekBarRightText(configItemExport.config_name.end_desc);
			}
		}
		setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {

			@Override
			public void seekBarProgressListener(int percent) {
				onClickItem(configItemExport, cbi, percent);
			}
		});
		
		setOnCheckBoxClickListener(configItemExport.isPrimeConfig, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (configItemExport != null) {
					// Toggling the checkbox flips checked and reorders the item through
					// modifyConfigItemOrder before the list is refreshed.
					configItemExport.checked = !configItemExport.checked;
					configItemExport.modifyConfigItemOrder();
					if (cbi != null) {
						cbi.doRefreshUI();
					}
				}
			}
		});
	}

	/**
	 * Stores the finished bar value, passed in as percent, as the config value, mirroring it back
	 * when the range is inverted. For example, with the inverted range 10..30 a bar value of 15
	 * stores 25.
	 */
	public void onClickItem(LnkgCustomRuleConfigItemExport configItemExport, CallBackInterface cbi, int percent) {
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
			if (configItemExport.getIntSetValue() != null) {
				// Committing a value also checks the item and passes false to setSeekbarDisable.
				configItemExport.checked = true;
				setSeekbarDisable(ctx, false);
				if (inverseValue) {
					int pp = maxValue - percent + minValue;
					configItemExport.setConfigValue(pp);
				} else {
					configItemExport.setConfigValue(percent);
				}
				if (cbi != null) {
					cbi.doRefreshUI();
				}
			}
		}
	}
}
