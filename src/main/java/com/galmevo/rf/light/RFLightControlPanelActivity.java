/*
 * Deprecated activity with an empty body; its behaviour all comes from BaseActivity.
 */
package com.galmevo.rf.light;

import com.galmevo.airplug.BaseActivity;

@Deprecated
public class RFLightControlPanelActivity extends BaseActivity {
}
