package com.galmevo.speech.control;

/**
 * 智能开关控制器基类
 */
public abstract class SmartSwitchController extends SwitchPannelController {

	//写继承类即可
}
