package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.DevStateInfo;

/**
 * Kit层设备接口
 * <p>
 * 由{@link DevGenerator}生成, 提供了该类的设备基础接口实现
 * </p>
 **/
public interface DevInterface {
    /**
     * 获取设备句柄
     *
     * @return 设备句柄
     */
     int getHandle();

    /**
     * 该设备是否已经授权成功
     *
     * @return 设备是否已经授权成功
     */
     boolean isAuthorized();

    /**
     * 获取昵称
     *
     * @return 返回昵称
     */
     String getNickName();

    /**
     * 获取支路ID
     *
     * @return 返回支路ID
     */
     String branchId();

    /**
     * 获取设备状态信息
     *
     * @return 返回设备状态信息
     */
     DevStateInfo getStateInfo();

    /**
     * 获取设备序列号
     *
     * @return 返回设备序列号
     */
     long getSn();

    /**
     * 设备是否在线
     *
     * @return 返回在线状态
     */
    boolean isOnline();

    /**
     * 设备是否支持联动
     *
     * @return 返回支持联动状态
     */
    boolean isSupportLnkg();


}
