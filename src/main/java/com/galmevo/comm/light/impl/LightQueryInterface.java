/*
 * Declares a single call asking a light to query its status.
 */
package com.galmevo.comm.light.impl;

/**
 * 
 * 灯查询状态
 *
 */
public interface LightQueryInterface {

    public int queryLightStatus();
}
