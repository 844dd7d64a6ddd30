package com.galmevo.comm.light.impl;

import android.support.annotation.NonNull;

/**
 * Callers must check for null, since a light may not offer the requested interface.
 */
public interface LightCtrlImplInterface {
    /**
     * 获取灯操作的实现接口.
     * @param cls 实现接口的类
     * @param <T> 泛型
     * @return 返回{@code cls}类实现的接口对象，可能为{@code null}
     */
    public <T> T getLightImpl(@NonNull Class<T> cls);
}
