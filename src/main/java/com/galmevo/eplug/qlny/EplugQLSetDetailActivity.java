package com.galmevo.eplug.qlny;

import com.galmevo.airplug.SystemSettingsActivity;

/**
 * QL插座的功能设置页，参数"handle"与入口类型"set_type"，即{@link SystemSettingsActivity}
 */
public class EplugQLSetDetailActivity extends SystemSettingsActivity {
}
