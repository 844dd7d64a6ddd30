package com.galmevo.airplug;

/**
 * 绑定手机的页面(参数"handle")，即绑定信息页{@link BindPhoneInforActivity}
 */
public class BindPhoneTabActivity extends BindPhoneInforActivity {
}
