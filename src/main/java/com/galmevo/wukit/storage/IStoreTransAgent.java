package com.galmevo.wukit.storage;

/**
 * 实现该接口, 可以将不支持写入 Store 中的类型转换为可以写入的类型
 * 1.例如支持 int,String 等类型,不支持写入 double 类型,就可以转换为 String 类型,写入 Store 中
 * 2.例如不支持写入 List<int> 类型,就可以先构建一个由多个可以写入类型组成的对象(int,时间戳),类似于{“int“:xx, "timestamp":xx},然后将这个对象写入 Store 中
 * @param <M> 传入 store 的类型干扰类型
 * @param <V> 传入 store 的类型最终类型
 */
public interface IStoreTransAgent<M, V> extends IStoreAgent<M> {
    /**
     * 转换方法,需要使用者自己书写自己的转换方法
     * @param origin 处理前对象
     * @return 处理后对象
     */
    V doTransfer(M origin);
}
