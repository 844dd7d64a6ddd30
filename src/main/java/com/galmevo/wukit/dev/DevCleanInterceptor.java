package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;

/**
 * 设备清理器
 * <p>
 * 自定义实现此类, 实现在删除设备时, 清除或捆绑删除一些
 * 与设备相关的数据
 */
public interface DevCleanInterceptor {

    /**
     * 实现清除数据的具体方法
     *
     * @param dev 被清理的设备
     *
     * @return 是否清除了数据
     */
    boolean cleanupDev(@NonNull DevInterface dev);

    /**
     * 获取该类型的清理器类型
     *
     * @return 清理类型
     */
    @NonNull
    String type();
}
