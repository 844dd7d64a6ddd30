package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 程序启动相关接口定义
 */

public interface LauncherInterface {
    /**
     * 加载启动组件
     */
    void loadLauncher(Context context);

    /**
     * 创建启动组件
     */
    void createLauncher(@NonNull String lang);
}
