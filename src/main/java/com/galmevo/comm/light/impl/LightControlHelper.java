package com.galmevo.comm.light.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;

import java.io.Serializable;

/**
 * 灯的控制辅助接口
 * <p>
 * 灯在控制子设备和组合型设备有一定的区别，继承自此接口，单独列出灯独有的功能,方便控制。
 *
 */
public interface LightControlHelper extends LightCtrlImplInterface, LightSendCmdInterface, Serializable {
    /**
     * This interface extends Serializable, so every field of an implementation must be
     * serializable or transient.
     */
    String KEY_LIGHT_HELPER = "key.light.ctrl.helper";

    /**
     * 获取灯控制器辅助类的名称
     * @return 返回辅助类名称，不为{@code null}
     */
    @NonNull
    public String getName();

    /**
     * 获取灯控制器辅助类的key名称
     * @return 不为{@code null}
     */
    @NonNull
    public String getKeyName();

    /**
     * 获取主要控制的灯对象
     * @return 返回灯对象
     */
    @Nullable
    public BaseDev getPrimDev();

    /**
     * 是否有设置页面
     * @return 返回界面class，{@code null}表示无设置页面
     */
    Class<? extends BaseFragment> getSettingClass();

    boolean gotoControlPage(@NonNull BaseFragment fragment);

    /**
     * 是否为多路控制器
     * @return {@code true}为多路控制器，{@code false}为非多路
     */
    public boolean isMultCtrl();

    /**
     * 是否为局域网子设备
     * @return {@code true}为局域网子设备，否则{@code false}
     */
    public boolean isLanDev();

    public LightControlHelper createData();
}
