package com.galmevo.comm.light.impl;

/**
 * 模式控制
 */
public interface LightModeInterface {
    /**
     * 获取模式ID
     * 
     * @return 返回模式ID
     */
    public byte getModeId();

    /**
     * 设置模式ID
     * 
     * @param modeId 模式ID
     *
     * @return 非0表示 发送操作成功
     */
    public int setModeId(byte modeId);
}
