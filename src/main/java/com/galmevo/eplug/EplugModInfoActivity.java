package com.galmevo.eplug;

/**
 * 添加设备后修改设备信息(昵称、密码)的页面，参数为"handle"与完成后进入的页面"class_name"。
 * 页面即{@link EplugModInfoNewActivity}，设备类型以此名打开
 */
public class EplugModInfoActivity extends EplugModInfoNewActivity {
}
