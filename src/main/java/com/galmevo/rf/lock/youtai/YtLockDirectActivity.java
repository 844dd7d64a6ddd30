package com.galmevo.rf.lock.youtai;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * The youtai lock's directions for use, from the home page's menu.
 */
public class YtLockDirectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_ytlock_direct);
		setTitle(getString(R.string.ytlock_more_menu_direct));
	}
}
