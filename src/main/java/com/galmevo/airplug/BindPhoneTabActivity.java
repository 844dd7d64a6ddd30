package com.galmevo.airplug;

/**
 * 绑定手机的页面(参数"handle")：向设备申请绑定的手机列表，即{@link BindPhoneApplyListActivity}，
 * 点击一项进入其绑定信息页{@link BindPhoneInforActivity}
 */
public class BindPhoneTabActivity extends BindPhoneApplyListActivity {
}
