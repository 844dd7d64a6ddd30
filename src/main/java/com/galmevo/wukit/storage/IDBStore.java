package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * 数据库存储操作的抽象接口
 */
public interface IDBStore extends ISharedPrf {


    /**
     * 添加某一张表的字段（表列给定默认值）
     * @param clazz 类对象，表示待操作的表
     * @param column 列名，不能和表原有的字段重名
     * @param defValue 默认值，已有的数据默认值写入，不能为 null
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean addColumn(@NonNull Class<T> clazz, @NonNull String column, @NonNull Object defValue);

    /**
     * 给出查询范围，获取符合范围内的数据个数
     * @param selector 查找的范围限定
     * @return 返回符合范围类的数据个数，这里不会返回负数，出错时，返回0
     */
    <T extends Serializable> long count(@NonNull Selector selector);

    /**
     * 删除指定的数据
     * @param value 待删除的数据元素
     * @param <T>
     * @return 如果成功删除，则返回true，否则返回false
     */
    <T extends Serializable> boolean delete(@NonNull T value);

    /**
     * 删除指定条件内的数据
     * @param clazz 待删除的数据类，可以通过 clazz 获取数据表名
     * @param where 待删除数据的范围
     * @param <T>
     * @return 如果成功删除返回true，否则返回false
     */
    <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz, @NonNull WhereBuilder where);

    /**
     * 尝试删除一张表，在指定{@code clazz}的类对象，对应的有且只有一张表的情况下才能删除
     * <p>如果存在继承关系则不删除返回false
     * @param clazz 包含所有注解数据的类独享
     * @return true 如果删除成功
     */
    <T extends Serializable> boolean dropTable(@NonNull Class<T> clazz);

    /**
     * 查找数据
     * @param selector 查找的范围限定
     * @return
     */
    <T extends Serializable> List<T> findAll(@NonNull Selector selector);

    /**
     * 查找数据
     * @param clazz 包含所有注解数据的类独享
     * @return
     */
    <T extends Serializable> List<T> findAll(@NonNull Class<T> clazz);

    /**
     * 按照范围查找第首个数据
     * @param selector 查找的范围限定
     * @return
     */
    <T extends Serializable> T findFirst(@NonNull Selector selector);

    /**
     * 保存一个新的数据到仓库中
     * @param value 待保存的数据
     */
    <T extends Serializable> boolean save(@NonNull T value);

    /**
     * 批量保存数据
     * @param value 待保存的数据
     */
    <T extends Serializable> boolean saveAll(@NonNull List<T> value);

    /**
     * 保存或更新某数据，规则如下：
     * <li>默认按主键进行比对，实现数据的更新/追加，
     * <li>无id列或有id列但id=0，则插入，
     * <li>无id列或有id列但id不为0，如果比对存在该id的数据则更新，否则插入。</li>
     * @param value
     */
    <T extends Serializable> boolean saveOrUpdate(@NonNull T value);

    /**
     * 批量插入或更新数据，规则如下：
     * <li>默认按主键进行比对，实现数据的更新/追加，
     * <li>无id列或有id列但id=0，则插入，
     * <li>无id列或有id列但id不为0，如果比对存在该id的数据则更新，否则插入。</li>
     * @param value
     */
    <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> value);



    // ====================== 异步接口定义 ====================

    /**
     * 批量保存数据
     * @param value 待保存的数据
     * @param results 处理的回调
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean saveAll(@NonNull List<T> value, IStoreListener<Boolean> results);

    /**
     * 批量插入或更新数据
     * @param value 待保存的数据
     * @param results 处理的回调
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> value, IStoreListener<Boolean> results);

    /**
     * 删除指定条件内的数据
     * @param clazz 待删除的数据类，可以通过 clazz 获取数据表名
     * @param where 待删除数据的范围
     * @param results 处理的回调
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean deleteAll(@NonNull final Class<T> clazz, @NonNull final WhereBuilder where
            , IStoreListener<Boolean> results);

    /**
     * 查找首个数据
     * @param selector 查找的范围限定
     * @param results 处理的回调
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean findFirst(@NonNull final Selector selector, IStoreListener<T> results);

    /**
     * 查找数据
     * @param selector 查找的范围限定
     * @param results 处理的回调
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean findAll(@NonNull final Selector selector, IStoreListener<List<T>> results);

    /**
     * 查找数据
     * @param clazz 待查找的数据类，可以通过 clazz 获取数据表名
     * @param results 处理的回调
     * @param <T>
     * @return
     */
    <T extends Serializable> boolean findAll(@NonNull final Class<T> clazz, IStoreListener<List<T>> results);
}
