/*
 * Sends one light control command built from a type, info text and light.
 */
package com.galmevo.comm.light.impl;

import com.galmevo.comm.light.data.BaseLight;

public interface LightSendCmdInterface {
    public int sendLightCtrlCmd(byte type, String info, BaseLight light);
}
