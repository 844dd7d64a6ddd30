package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Set;

/**
 * Key-value contract shared by the file and preferences stores. The synchronous methods return a
 * default, an empty array or an empty set for missing or unreadable data instead of throwing. Each
 * listener overload, in IStoreInterface, runs its synchronous counterpart as an IStoreAgent
 * through StoreThreadHelper. Rejected arguments, including a missing listener, return false, and
 * nothing is scheduled. Because a task reads the store's state only when it runs, a directory
 * change made after submitting can affect where it reads or writes.
 */
public interface ISharedPrf {

    /**
     * 通过键获取一个值，如果没有获取到，使用默认值，
     * <li>如果使用的是 {@link SharedStoreImpl} 元方法，
     * 支持的类型为：基本数据类型java.lang.Byte, Short, Char,    Integer, Long, Float, Double, Boolean,其他相关类型：       String, Byte[], byte[],  Set<String><li>
     * 其他保存类型，暂时不保存，内部自动转换使用默认值
     * <li>如果使用的是 {@link FileStoreImpl}  元方法，则支持任何版本为Serializable的保存类型<li>
     *
     * @param fileNameOrKey 保存的文件名，或者存储的键，不能为空
     * @param defaultValue 默认数据，对于 {@link SharedStoreImpl}, 只会用来推断数据类型，对于 {@link FileStoreImpl} 还用来比对
     * @param <T>
     * @return 存储仓库或首选项中的数据，如果没有存储或存储异常，则为默认值
     */
    @NonNull
    <T extends Serializable> T take(@NonNull String fileNameOrKey, @NonNull T defaultValue);

    /**
     * 通过键异步获取一个值，如果没有获取到，使用默认值
     * @param fileNameOrKey 保存的文件名，或者存储的键，不能为空
     * @param defaultValue 默认数据
     * @param listener 处理的监听器，不能为null
     * @param <T>
     * @return 该任务是否已经运行
     */
    @NonNull
    <T extends Serializable> boolean take(@NonNull String fileNameOrKey, @NonNull T defaultValue
            , IStoreListener<T> listener);

    /**
     * 删除指定的虚拟文件/存储的键
     * @param fileNameOrKey 待删除的虚拟文件名/存储的键
     * @return
     */
    boolean remove(@NonNull String fileNameOrKey);

    /**
     * 删除指定的虚拟文件/存储的键
     * @param fileNameOrKey 待删除的虚拟文件名/存储的键
     * @param listener 处理的监听器
     * @return 该任务是否已经运行
     */
    boolean remove(@NonNull String fileNameOrKey, IStoreListener<Boolean> listener);

    /**
     * 存储一个值，该值使用虚拟文件/存储的键存储，如果已存在同名内容则覆盖
     *
     * <li>如果使用的是 {@link SharedStoreImpl} 元方法，
     * 支持的类型为：基本数据类型java.lang.Byte, Short, Char,    Integer, Long, Float, Double, Boolean,其他相关类型：       String, Byte[], byte[],  Set<String><li>
     * 其他保存类型，暂时不保存，内部自动转换使用默认值
     * <li>如果使用的是 {@link FileStoreImpl}  元方法，则支持任何版本为Serializable的保存类型<li>
     *
     * @param fileNameOrKey 虚拟文件名/存储的键，不能为空
     * @param value 待保存的值，不能为空
     * @param <T>
     * @return 保存成功返回true，否则返回false
     */
    <T extends Serializable> boolean save(@NonNull String fileNameOrKey, @NonNull T value);

    /**
     * 存储一个值，该值使用虚拟文件/存储的键存储，如果已存在同名内容则覆盖
     *
     * <li>如果使用的是 {@link SharedStoreImpl} 元方法，
     * 支持的类型为：基本数据类型java.lang.Byte, Short, Char,    Integer, Long, Float, Double, Boolean,其他相关类型：       String, Byte[], byte[],  Set<String><li>
     * 其他保存类型，暂时不保存，内部自动转换使用默认值
     * <li>如果使用的是 {@link FileStoreImpl}  元方法，则支持任何版本为Serializable的保存类型<li>
     *
     * @param fileNameOrKey 虚拟文件名/存储的键，不能为空
     * @param value 待保存的值，不能为空
     * @param listener 处理的监听器，不能为null，其中 onProgress 回调中，
     *                 { @link FileStoreImpl } 不会产生进度回调，
     *                 { @link SharedStoreImpl } 只有 sp 为多文本时，会回调其进度
     * @param <T>
     * @return 该任务是否已经运行
     */
    <T extends Serializable> boolean save(@NonNull String fileNameOrKey, @NonNull T value
            , IStoreListener<Boolean> listener);

    /**
     * 文件存储模块，保存一个流到存储仓库中
     * @param fileNameOrKey 虚拟文件名/存储的键
     * @return 保存成功返回true，否则返回false
     */
    @NonNull
    boolean saveBytes(@NonNull String fileNameOrKey, @NonNull byte[] buff);

    /**
     * 文件存储模块，保存一个流到存储仓库中
     * @param fileNameOrKey 虚拟文件名/存储的键
     * @param buff 待保存的数据
     * @param listener 处理的监听器，不能为null，其中 onProgress 回调中，
     *                 { @link FileStoreImpl } 不会产生进度回调，
     *                 { @link SharedStoreImpl } 只有 sp 为多文本时，会回调其进度
     * @return 该任务是否已经运行
     */
    boolean saveBytes(@NonNull String fileNameOrKey, @NonNull byte[] buff, IStoreListener<Boolean> listener);

    /**
     * 文件存储模块，从存储仓库中读取一个流
     * <li>注意1：如果数据不存在，则是一个 byte[0] 的数组</li>
     * <li>注意2：上法会隐藏读取失败为空的情况，因此可以使用 {@link #take(String, Serializable)} 方法作为替代</li>
     * @param fileNameOrKey 虚拟文件名/存储的键
     * @return
     */
    @NonNull
    byte[] takeBytes(@NonNull String fileNameOrKey);

    /**
     * 文件存储模块，从存储仓库中读取一个流
     * @param fileNameOrKey 虚拟文件名/存储的键
     * @param listener 处理的监听器
     * @return 该任务是否已经运行
     */
    boolean takeBytes(@NonNull String fileNameOrKey, IStoreListener<byte[]> listener);

    /**
     * 获取所有的键
     * @return Set&lt;String&gt;
     */
    @NonNull
    Set<String> takeAllKeys();

    /**
     * 获取所有的键
     * @param listener 处理的监听器
     * @return 该任务是否已经运行
     */
    boolean takeAllKeys(IStoreListener<Set<String>> listener);

    /**
     * 清除所有存储的虚拟文件
     */
    boolean clearAll();

    /**
     * 清除所有存储的虚拟文件
     * @param listener 处理的监听器
     * @return 该任务是否已经运行
     */
    boolean clearAll(IStoreListener<Boolean> listener);

    /**
     * 是否打开调试信息
     * @param debugEnable 是否启用调试模式
     * @return
     */
    boolean configDebug(boolean debugEnable);
}
