/*
 * After the parent builds its views, hides the cmty_menu_fag_rl layout but keeps its space, and
 * skips this if the view is absent.
 */
package com.galmevo.neutral.ui;

import android.view.View;

import com.galmevo.community.ui.menu.CmtyMenuFragment;
import com.galmevo.neutral.R;

public class NeutralMenuFragment extends CmtyMenuFragment {
	@Override
	protected void initView() {
		super.initView();
		View serviceLayout = findViewById(R.id.cmty_menu_fag_rl);
		if (serviceLayout != null) {
			serviceLayout.setVisibility(View.INVISIBLE);
		}
	}
}
