package com.galmevo.mcbgw.data;

import com.galmevo.wukit.data.DevInfoInterface;

import java.util.List;

/**
 * Mcb设备信息生成器，可在本模块外提供设备信息并将其添加到整机设备中
 */
public interface McbIInfoGenerator {

    /**
     * 获取Mcb gw下的用户自定义设备信息
     *
     * @param mcbGw mcb gw中的原始数据
     * @return 设备信息列表
     */
    List<DevInfoInterface> getDevInfoInterfaces(McbGwInfo mcbGw);

}
