package com.galmevo.community.api;

/**
 * 装置账户有效性校验接口
 */
public interface AccountValidInterface {
    /**
     * 校验当前用户账号是否失效
     * @return true为用户账号有效，false为账号失效
     */
    boolean checkAccountValid();
}
