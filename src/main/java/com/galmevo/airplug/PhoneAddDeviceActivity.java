package com.galmevo.airplug;

/**
 * 手机用户添加已联网的设备：输入设备序列号与密码，即{@link DeviceLoginActivity}
 */
public class PhoneAddDeviceActivity extends DeviceLoginActivity {
}
