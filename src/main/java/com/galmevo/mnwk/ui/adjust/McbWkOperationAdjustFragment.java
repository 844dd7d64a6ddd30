/*
 * Shows an operation calibration page with a single button that flips the McbWukongSlave's power
 * state. Each tap then shows an on or off alert and plays the matching sound. The page opens only
 * for a McbWukongSlave whose getWkAdjust is non-null.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;

public class McbWkOperationAdjustFragment extends BaseFragment {

	private McbWukongSlave mWkSlave;
	private ClibMcbWkAdjust mAdjust;

	private Button mBtnClick;

	public static void showThisPage(Context context, int dev) {
		SimpleActivity.startFragment(context,
				McbWkOperationAdjustFragment.class, dev);
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		ClibMcbWkAdjust wkAdjust = null;
		if (baseDev instanceof McbWukongSlave) {
			mWkSlave = (McbWukongSlave) baseDev;
			wkAdjust = mWkSlave.getWkAdjust();
			if (wkAdjust !=  null) {
				mAdjust = wkAdjust;
			}
		}
		// Returns false for other device types or when getWkAdjust gives null; in that case
		// mAdjust keeps its previous value.
		return wkAdjust != null;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mnwk_fragment_operation);
	}

	@Override
	protected void initField() {
	}

	@Override
	protected void initView() {
		setTitle(getStringSafely(R.string.mnwk_ope_adjust));

		mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

		mBtnClick.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
				0, 0, getColor(R.color.comm_white_40),
				getColor(R.color.comm_white_10)));
		setOnClickListener(mBtnClick);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// The click is matched by view reference, not by id.
		if (v == mBtnClick) {
			// Toggles from the current value; the alert and the sound read getPower again after
			// setPower.
			mWkSlave.setPower(!mWkSlave.getPower());
			showAlert(getStringSafely(mWkSlave.getPower() ? R.string.cmac_power_turn_on
					: R.string.cmac_power_shutdown));
			// 开机音效 3, 关机音效 2
			CommSoundHelper.getInstance().playSound(
					mWkSlave.getPower() ? 3
							: 2);
		}
	}
}
