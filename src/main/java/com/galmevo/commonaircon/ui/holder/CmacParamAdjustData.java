/*
 * Row data and holder for a titled on/off switch with a description. On bind, the holder shows the
 * on or off image, aligns the description to the end or the start, and shows checkDesc or
 * unCheckDesc depending on the check flag. Tapping the switch flips the data's check flag, reports
 * the new state to the listener, and then notifies that the data changed.
 */
package com.galmevo.commonaircon.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.commonaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmacParamAdjustData extends BaseHolderData {

	public CharSequence title;
	public boolean check;
	public CharSequence checkDesc;
	public CharSequence unCheckDesc;
	public OnCheckListener checkListener;
	
	@Override
	public int getLayoutId() {
		return R.layout.cmac_list_param_adjust_item;
	}
	
	public static class CmacParamAdjustHolder extends BaseHolder<CmacParamAdjustData> {
		/**
		 * Field initializers run right after super(rootView) returns, so findViewById can already
		 * use the root view here.
		 */
		private TextView txtTitle = (TextView) findViewById(R.id.txt_param_adjust_title);
		private ImageView imgVSwitch = (ImageView) findViewById(R.id.imgv_param_adjust_switch);
		private TextView txtSwitch = (TextView) findViewById(R.id.txt_param_adjust_switch);
		
		public CmacParamAdjustHolder(View rootView) {
			super(rootView);
		}

		@Override
		public void onBindView(final CmacParamAdjustData data, int index) {
			super.onBindView(data, index);

			txtTitle.setText(data.title);

			if (data.check) {
				imgVSwitch.setImageResource(R.drawable.cmac_para_adjust_on);
				// The tag records the state shown at bind time, and the click handler reads it
				// back.
				imgVSwitch.setTag(true);
				txtSwitch.setGravity(Gravity.END);
				// An empty or null description clears the text, so a recycled row does not keep
				// old text.
				if (!SysUtils.Text.isEmpty(data.checkDesc)) {
					txtSwitch.setText(data.checkDesc);
				} else {
					txtSwitch.setText("");
				}
			} else {
				imgVSwitch.setImageResource(R.drawable.cmac_para_adjust_off);
				imgVSwitch.setTag(false);
				txtSwitch.setGravity(Gravity.START);
				if (!SysUtils.Text.isEmpty(data.unCheckDesc)) {
					txtSwitch.setText(data.unCheckDesc);
				} else {
					txtSwitch.setText("");
				}
			}

			if (data.checkListener != null) {
				imgVSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag instanceof Boolean) {
							data.check = !data.check;
							// The reported value is the opposite of the tag, which is the new
							// state. data.check is flipped directly, and the two agree as long as
							// the tag still matches the last bind.
							data.checkListener.onCheck(!((Boolean) tag));
							data.notifyDataChanged();
						}
					}
				});
			} else {
				// Clearing the listener keeps a recycled row from running an earlier item's
				// handler.
				imgVSwitch.setOnClickListener(null);
			}
		}
	}
	
	public interface OnCheckListener {
		void onCheck(boolean check);
	}
}
