package com.galmevo.wukit;

/**
 * App兼容接口：定义各App特有的兼容接口
 *
 */
public interface CompatibleInterface {
    /**
     * 处理兼容
     * @param where 当前的兼容点
     */
    void onCompatible(String where);
}
