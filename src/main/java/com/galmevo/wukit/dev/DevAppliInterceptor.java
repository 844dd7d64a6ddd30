package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * 家电设备拦截器
 * <p>
 * 通过拦截设备或更改家电信息,
 * 更改家电的设备类型使其更正确
 */
public interface DevAppliInterceptor {

    /**
     * 判断子设备是否拦截
     *
     * @param dii 子设备信息
     * @return TRUE 拦截, FALSE 不拦截
     */
    boolean interceptDevInfo(@NonNull DevInfoInterface dii);
}
