/*
 * Static page shown after a failed QR scan: it displays its layout under the scan title and has no
 * data or actions of its own.
 */
package com.galmevo.base.cmpg;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;

public class CmpgScanQrFailedFragment extends BaseFragment {

	public static void showThisPage(BaseFragment src) {
		// Opened with no extras, so initField has nothing to read.
		SimpleActivity.startFragment(src.getContext(), CmpgScanQrFailedFragment.class, null);
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void initField() {
	}

	@Override
	protected void initView() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.zxing_scan_qr));
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bsvw_layout_scan_qr_code_fail);
	}

}
