package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.ClibDevDigest;

/**
 * 过滤器
 */
public interface DevFilter {
    /**
     * 判断设备是否是需要的
     *
     * @param digest 设备摘要信息
     * @return  是：true；否：false
     */
    boolean isMyDev(ClibDevDigest digest);
}
