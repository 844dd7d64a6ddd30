package com.galmevo.comm.light.impl;

/**
 * 七彩灯层切换接口
 * 
 * 
 */
public interface LightLayerInterface extends LightWcInterface {
    /**
     * 获取七彩灯的当前的显示是色温层还是颜色层
     * @return 当前显示层
     */
    public byte getCurrentLayer();

    /**
     * 设置七彩灯当前显示层
     * @param layer - 色温层或颜色层
     */
    public int setCurrentLayer(byte layer);

}
