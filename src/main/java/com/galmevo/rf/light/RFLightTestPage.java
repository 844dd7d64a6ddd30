package com.galmevo.rf.light;

/**
 * 灯具测试页面: the light's control panel opened on its own, with its title, for trying a lamp.
 */
public class RFLightTestPage extends RFLightControlActivity {
}
