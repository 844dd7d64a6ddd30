package com.galmevo.airplug;

import com.galmevo.linkage.user.LnkgUserRetrievePwdActivity;

/**
 * 输入手机号取回(重设)密码的页面，即{@link LnkgUserRetrievePwdActivity}
 */
public class PhoneInputNumActivity extends LnkgUserRetrievePwdActivity {
}
