package com.galmevo.wukit;

import com.galmevo.wukit.data.ClassCopyInfo;

import java.util.ArrayList;

/**
 * 各模块需实现该类，
 *
 */
public interface ModuleInterface {
    /**
     * Each module provides its name, init returning an error code, run, release, compatibility
     * handling and its native-registered classes.
     */
    String moduleName();
    /**
     * 初始化模块
     *
     * @return {@link Errors}
     */
    int init();

    /**
     * 模块启动
     */
    void run();

    /**
     * 模块释放;
     */
    void release();

    /**
     * App自定义代码自动切换；
     *
     * @param where 当前的兼容点
     */
    void procCompatible(String where);

    /**
     * 获取在native层Jni注册的Class数组
     *
     * @return class的list列表
     */
    ArrayList<ClassCopyInfo> getJniClass();
}
