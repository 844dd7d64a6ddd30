package com.galmevo.ifmt.dev.impl;

/**
 * <p>红外/磁力二合一控制接口.</p>
 */

public interface IfmtCtrlInterface {
    /**
     * 设置布撤防
     *
     * @param guardOn true 则布防, false 则撤防
     * @return
     */
    int setGuard(boolean guardOn);
}
