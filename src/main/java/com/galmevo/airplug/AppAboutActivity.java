package com.galmevo.airplug;

/**
 * 关于页面，即{@link AppAboutNewActivity}，未启用新关于页的配置以此名打开
 */
public class AppAboutActivity extends AppAboutNewActivity {
}
