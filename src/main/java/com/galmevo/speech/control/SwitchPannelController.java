package com.galmevo.speech.control;

/**
 * 开关面板控制器基类
 */
public abstract class SwitchPannelController extends SocketController {

	//继承类编写即可
}
