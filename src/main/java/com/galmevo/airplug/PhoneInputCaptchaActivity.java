package com.galmevo.airplug;

import com.galmevo.linkage.user.LnkgUserRegisterActivity;

/**
 * 手机号注册(输入验证码)页面，即联动用户的注册页{@link LnkgUserRegisterActivity}
 */
public class PhoneInputCaptchaActivity extends LnkgUserRegisterActivity {
}
