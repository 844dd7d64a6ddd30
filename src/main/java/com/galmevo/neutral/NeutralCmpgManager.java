/*
 * Replaces the parent's about-page navigation: it shows CmpgAppAboutFragment with all three flags
 * false and ignores the bundle.
 */
package com.galmevo.neutral;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.cmpg.CmpgAppAboutFragment;
import com.galmevo.community.CmntyCmpgManager;

public class NeutralCmpgManager extends CmntyCmpgManager {
	@Override
	public void gotoAboutPage(Context context, Bundle bundle) {
		CmpgAppAboutFragment.showThisPage(context, false, false, false);
	}
}
