package com.galmevo.speech.control;

/**
 * 迷你空调控制器基类
 */
public abstract class MiniAirConController extends AirConController {
}
