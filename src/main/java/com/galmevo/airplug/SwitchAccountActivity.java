package com.galmevo.airplug;

/**
 * 切换账号：登录页{@link PhoneLoginActivity}，参数中的"username"与"password"为预填的账号
 */
public class SwitchAccountActivity extends PhoneLoginActivity {
}
