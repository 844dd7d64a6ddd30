package com.galmevo.bolt.dev;

/**
 * 门锁接口<br>
 * 该类主要用于区分Slave和Branch，Slave既可以控制自己，也可以使用功能控制
 */
public interface IMcbBoltCtrl {
    /**
     * 门锁功能控制<br>
     * @param open   true为开，false为关
     * @return 返回设置结果
     */
    public int ctrlLock(boolean open);
}
