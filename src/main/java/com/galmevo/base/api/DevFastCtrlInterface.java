package com.galmevo.base.api;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;

/**
 * 涉及设备快速控制(如:向左滑动的快速控制功能)的处理接口
 */

public interface DevFastCtrlInterface {
    /**
     * 不启用
     */
    int ATTR_NONE = 0;

    /**
     * 开启. 适用于可开可关的设备
     */
    int ATTR_SWITCH_ON = 1 << 0;

    /**
     * 关闭. 适用于可开可关的设备
     */
    int ATTR_SWITCH_OFF = 1 << 1;

    /**
     * 布防
     */
    int ATTR_DEFENCE = 1 << 2;

    /**
     * 撤防
     */
    int ATTR_OFFENCE = 1 << 3;

    /**
     * 绑定
     */
    int ATTR_BIND = 1 << 4;

    /**
     * 熄灭
     */
    int ATTR_LIGHT = 1 << 5;

    /**
     * 编辑设备
     */
    int ATTR_EDIT = 1 << 6;

    /**
     * 删除设备
     */
    int ATTR_DELETE = 1 << 7;

    /**
     * 窥视
     */
    int ATTR_LOOK = 1 << 8;

    /**
     * 电源开关
     */
    int ATTR_EPLUG = 1 << 9;

    /**
     * 自定义属性, 由具体模块自行实现
     */
    int ATTR_CUSTOM = 1 << 10;

    /**
     * 翻转控制
     */
    int ATTR_FLIP = 1 << 11;


    /**
     * 编辑删除属性控制: 删除
     */
    int PARAM_EDIT_DEL = 1 << 1;

    /**
     * 参数为{@code false}
     */
    int PARAM_FALSE = 0;

    /**
     * 参数为{@code true}
     */
    int PARAM_TRUE = 1;


    /**
     * 获取支持的快速控制属性集合. 使用如{@link #ATTR_NONE}, {@link #ATTR_SWITCH_ON}等值
     *
     * @return 支持的快速控制属性
     */
    int getDevAttr();

    /**
     * 快速控制设备
     *
     * @param parent 所在页面
     * @param devAttr 属性值
     * @param param 属性参数
     */
    int ctrlDevAttr(@NonNull BaseFragment parent, int devAttr, int param);
}
