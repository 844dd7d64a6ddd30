package com.galmevo.lnkg.ui.module.data.impl;

import java.util.List;

/**
 * 简述：关心的从设备列表的接口
 */
public interface TpCareSnListInterface {

    /**
     * 更新关心的设备列表
     * @param snList 设备 sn 列表
     */
    void updateDevSnList(List<Long> snList);

}
