package com.galmevo.history.api;

import java.util.List;

/**
 * <pre>
 *     Name    : 历史记录数据引擎操作接口
 * </pre>
 */
public interface IHisRecdUI<T extends BaseHisRecdItem> {
    /**
     * 强制开始启动一次历史记录查询，这个命令会强行重置所有的状态，从头开始查询历史记录
     * 使用前请确保已经调用过 setQueryCount 接口，默认值是 32767 条。
     * @return true:开始启动成功,
     *         false:启动失败
     */
    public boolean startForceQuery();

    /**
     * 启动一次普通的历史记录查询，从上次知晓的断点开始尝试查询历史记录。
     * 使用前请确保已经调用过 setQueryCount 接口，默认值是 32767 条。
     * @return true:开始启动成功
     *         false:启动失败
     */
    public boolean startSingleQuery();

    /**
     * 停止自动或者停止手动查询历史记录.
     * @return 是否成功.
     */
    public boolean stopQuery();

    /**
     * 该接口可以设置最大存储的记录数量
     * @param count 要存储的最大数量
     * @return true:设置成功
     *         false:设置失败
     */
    public boolean setSaveCount(int count);

    /**
     * 该接口可以设置最多查询到的历史记录条目数
     * @param maxQueryCount 最多查询的条目数
     * @return true:设置成功
     *         false:设置失败
     */
    public boolean setQueryCount(int maxQueryCount);

    /**
     * 获取待读数量
     * @return 待读数量
     */
    public int getUnReadCount();

    /**
     * 清除未读数,所有未读都清零
     * @return 是否清除成功
     */
    public boolean clearUnReadCount();

    /**
     * 返回当前所有缓存中的历史记录列表
     * @return 历史记录数据对象列表
     */
    public List<T> getAllHisItems();

    /**
     * 清除所有的历史记录
     * @return 是否清除成功
     */
    public boolean clearHisItems();

    /**
     * 获取当前最新的历史记录数据项
     * @return 历史记录数据项
     */
    public T getLastHisItem();
}
