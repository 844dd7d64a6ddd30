/*
 * A process-wide registry used by speech control. It maps each ExecutorType to the one
 * WuSpeechController registered for it, and it keeps an ordered list of item builders with no
 * duplicates. Controllers are looked up by the enum ordinal, so there is at most one controller
 * per type. getSpeechItemBuilders hands out a copy of the builder list, so callers cannot change
 * it.
 */
package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音控制的管理器，用于管理ExecutorType --> WuSpeechController的对应关系
 */
public final class SpeechControllerManager {

    // 语音控制附加项的默认容器长度
    private static final int SF_DEF_LIST_SIZE = 5;

    private static SpeechControllerManager sInstance;
    /**
     * Keyed by ExecutorType.ordinal(), so both lookups and removals must use the same enum type.
     */
    private SparseArrayCompat<WuSpeechController> mArray = new SparseArrayCompat<>();

    private List<WuSpeechItemBuilderInterface> mItemsBuilders = new ArrayList<>(SF_DEF_LIST_SIZE);

    private SpeechControllerManager() {
    }

    public static SpeechControllerManager getInstance() {

        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // null check is repeated inside the lock.
        if (sInstance == null) {
            synchronized (SpeechControllerManager.class) {
                if (sInstance == null) {
                    sInstance = new SpeechControllerManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 添加一个语音控制附加项构建器，已存在或为null时忽略
     *
     * @param builder 需要被添加的对象
     */
    public void addSpeechItemBuilderImpl(WuSpeechItemBuilderInterface builder) {
        // Duplicates are detected with equals through List.contains. Builders keep the order in
        // which they were added.
        if (builder != null && !mItemsBuilders.contains(builder)) {
            mItemsBuilders.add(builder);
        }
    }

    /**
     * 从类型获取一个 WuSpeechController 执行器，如果未被查询到，则返回null
     * @param type 执行类型
     * @return 类型对应的执行器
     */
    @Nullable
    public WuSpeechController getController(@NonNull ExecutorType type) {
        return mArray.get(type.ordinal());
    }

    /**
     * 获取所有的语音控制附加项构建器
     *
     * @return 构建器列表的副本
     */
    @NonNull
    public List<WuSpeechItemBuilderInterface> getSpeechItemBuilders() {
        // Returns a new ArrayList, so adding to or removing from the result leaves the registered
        // builders unchanged.
        return new ArrayList<>(mItemsBuilders);
    }

    /**
     * 将 WuSpeechController 和对应的官方执行类型 ExecutorType 注册进来
     * @param controller 执行器
     */
    public void registerController(@NonNull WuSpeechController controller) {
        ExecutorType key = controller.getSpeechExecutorType();
        // Registering another controller that reports the same type replaces the earlier one.
        mArray.put(key.ordinal(), controller);
    }

    /**
     * 将 WuSpeechController 和对应的官方执行类型 ExecutorType 解绑去除
     * @param type 执行类型
     */
    public void unRegisterController(@NonNull ExecutorType type) {
        mArray.remove(type.ordinal());
    }
}
