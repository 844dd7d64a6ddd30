package com.galmevo.pdc.jcx;

import com.galmevo.eplug.DevInfoActivity;

/**
 * 电量监测仪的设备信息界面: 通用的设备信息页, 参数"slave_name"、"slave_handle"、"slave_sn"、"slave_type"
 */
public class PdcJCXInfoActivity extends DevInfoActivity {
}
