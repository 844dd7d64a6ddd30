/*
 * Shows one entry for each line of a smart box, labels each from CommonDict by the slave's serial
 * number and line index, and opens a screen for the line that is tapped. The type extra picks that
 * screen: 1 opens the rename screen and any other value opens the pair manager, each given the
 * line index as group_id. refreshData must find the smart box data before the layout is set,
 * because initSubView builds nothing without it.
 */
package com.galmevo.rf.smartbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class SmartboxRenameActivity extends BaseActivity {
	private KndSmartBoxInfo mSmartInfo;
	private DevInfo dev;
	/**
	 * 1 selects rename mode; a missing extra gives -1, which selects pair manager mode.
	 */
	private int type;
	private int handle;
	private Slave slave;
	private SoundUtls soundUtls;

	private LinearLayout container1, container2, container3, container4;
	private TextView name1, name2, name3, name4;

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
		type = getIntent().getIntExtra("type", -1);
	}

	/**
	 * Opens the rename or pair manager screen for the given line.
	 */
	private void onClickView(int fla) {
		// name_type 0 marks a line, as opposed to 1 for a remote and 2 for a key, which the pair
		// manager's rows pass.
		Intent intent = new Intent();
		if (type == 1) {
			intent.setClass(this, SmartboxSigleRenameActivity.class);
		} else {
			intent.setClass(this, SmartboxPairManagerActivity.class);
		}
		intent.putExtra("group_id", fla);
		intent.putExtra("name_type", 0);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	private void refresh() {
		if (refreshData()) {
			refreshUI();
		}
	}

	private boolean refreshData() {
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null
					&& slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo) {
				mSmartInfo = (KndSmartBoxInfo) slave.rfdev.dev_priv_data;
			}
		}
		// Both must be present; an mSmartInfo cached by an earlier call does not count once the
		// slave is gone.
		return slave != null && mSmartInfo != null;
	}

	private void refreshUI() {
		if (mSmartInfo != null) {
			// An empty stored name leaves the label's existing text unchanged; indexes 0 to 3
			// match the line indexes sent by onClickView.
			String name1 = CommonDict.getName(slave.sn, 0);
			if (!TextUtils.isEmpty(name1)) {
				this.name1.setText(name1);
			}
			String name2 = CommonDict.getName(slave.sn, 1);
			if (!TextUtils.isEmpty(name2)) {
				this.name2.setText(name2);
			}
			String name3 = CommonDict.getName(slave.sn, 2);
			if (!TextUtils.isEmpty(name3)) {
				this.name3.setText(name3);
			}
			String name4 = CommonDict.getName(slave.sn, 3);
			if (!TextUtils.isEmpty(name4)) {
				this.name4.setText(name4);
			}
		}
	}

	@Override
	protected void CallbackHandler(int type, int arg1, int arg2) {
		super.CallbackHandler(type, arg1, arg2);
		switch (type) {
		case 4:
			refresh();
			break;
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		// The tap is handled only when clickInTime(300L) returns false; each container maps to the
		// line index of its position.
		if (!AppTimerManager.clickInTime(300L)) {
			if (view == container1) {
				onClickView(0);
			} else if (view == container2) {
				onClickView(1);
			} else if (view == container3) {
				onClickView(2);
			} else if (view == container4) {
				onClickView(3);
			}
		}
	}

	@Override
	protected void initSubView() {
		// Without smart box data no views are looked up, so the container and name fields stay
		// null.
		if (mSmartInfo == null) {
			return;
		}
		container1 = (LinearLayout) findViewById(R.id.ll_list_smartbox_contaner1);
		container2 = (LinearLayout) findViewById(R.id.ll_list_smartbox_contaner2);
		container3 = (LinearLayout) findViewById(R.id.ll_list_smartbox_contaner3);
		container4 = (LinearLayout) findViewById(R.id.ll_list_smartbox_contaner4);
		name1 = (TextView) findViewById(R.id.textview_list_smartbox_name1);
		name2 = (TextView) findViewById(R.id.textview_list_smartbox_name2);
		name3 = (TextView) findViewById(R.id.textview_list_smartbox_name3);
		name4 = (TextView) findViewById(R.id.textview_list_smartbox_name4);
		// group_num below 4 hides trailing containers: 3 hides the fourth, 2 the third and fourth,
		// and 1 all but the first; any other value leaves all four shown.
		if (mSmartInfo.group_num == 3) {
			container4.setVisibility(View.GONE);
		} else if (mSmartInfo.group_num == 2) {
			container4.setVisibility(View.GONE);
			container3.setVisibility(View.GONE);
		} else if (mSmartInfo.group_num == 1) {
			container4.setVisibility(View.GONE);
			container3.setVisibility(View.GONE);
			container2.setVisibility(View.GONE);
		}
		setOnClickListner(container1, container2, container3, container4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sound pool is created here and released in onDestroy; the null check there covers
		// nothing beyond this line.
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);

		getExtraData();
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.activity_smartbox_line);
		if (type == 1) {
			setTitle(getString(R.string.smartbox_line_rename_simple));
		} else {
			setTitle(getString(R.string.smartbox_pair_manager));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the names each time the screen returns, so renames made on the line screens show
		// up.
		refresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
