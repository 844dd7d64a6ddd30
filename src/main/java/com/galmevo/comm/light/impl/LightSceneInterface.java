package com.galmevo.comm.light.impl;

/**
 * 场景类接口，针对新协议灯，用于场景选择和控制
 *
 */
public interface LightSceneInterface extends LightModeInterface {
    /**
     * 场景是否支持色温(变化)
     * @return true 色温控制
     * <br>false 非色温控制
     */
    public boolean isSupportWc();
    
    /**
     * 当前灯是否支持新场景
     * @return true 支持新场景
     */
    public boolean isSupportNewScene();
    
    /**
     * Scene brightness is kept apart from the white, color temperature and color brightness
     * values.
     */
    public byte getSceneLight();
    
    public int setSceneLight(byte light);

}
