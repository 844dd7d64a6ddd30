/*
 * Single callback that navigates from the given fragment to a configuration page.
 */
package com.galmevo.base.api;

import com.galmevo.base.ui.BaseFragment;

public interface ConfigDevGenerator {
    void gotoSmartConfigPage(BaseFragment configFrag);
}
