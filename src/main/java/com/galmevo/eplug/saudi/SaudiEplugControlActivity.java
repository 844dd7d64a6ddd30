package com.galmevo.eplug.saudi;

import com.galmevo.eplug.EPlugCtrlNewActivity;

/**
 * 沙特插座的控制页，即插座控制页{@link EPlugCtrlNewActivity}
 */
public class SaudiEplugControlActivity extends EPlugCtrlNewActivity {
}
