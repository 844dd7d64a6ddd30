package com.galmevo.ytlock.dev;

/**
 * YtLockSlave issues the native calls. YtLockBranchSlave forwards each call to every slave in its
 * group.
 */
public interface IYtLockCtrl {
    /**
     * 开关锁控制接口（控制请求下发后可用于刷新 view）
     * @param open true开锁, false关锁
     * @param pwd 开关锁密码
     * @return CLIB_RS_OK开关锁成功
     */
    int setLock(boolean open, int pwd);

    /**
     * 布防接口（控制请求下发后可用于刷新 view）
     * @param guard true布防, false撤防
     * @return CLIB_RS_OK布防成功
     */
    int setGuard(boolean guard);

    /**
     * 修改开关门密码接口
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @return clibrs
     */
    int modifyPassword(int oldPwd, int newPwd);

    /**
     * 设置开关门密码
     * @param pwd 密码
     * @return clibrs
     */
    int createPassword(int pwd);
}
