package com.galmevo.wukit.upgrade;

/**
 * MCB子设备升级接口
 */
public interface McbSlaveUpgrade {
    /**
     * 设置网关固件升级自动下载标记
     *
     * @param autoDownload true自动下载（只有在下载好后才执行升级操作），反之，用户手动操作升级
     */
    void setAutoDownload(boolean autoDownload);

    /**
     * 判断该设备是不是可升级的设备，如果为网关，则需要所有子设备均为可升级状态，那么此网关才可升级，如果是子设备本身，
     * 则直接判断当前子设备即可
     *
     * @param mcbHandle 网关句柄
     * @return boolean true为可升级
     */
    boolean canMcbSlaveUpgrade(int mcbHandle);

    /**
     * 判断指定设备是不是可升级的设备
     *
     * @param mcbHandle 网关句柄
     * @param slaveHandle 子设备句柄
     * @return boolean true为可升级
     */
    boolean canMcbSlaveUpgrade(int mcbHandle, int slaveHandle);

    /**
     * 检查网关及所有子设备是否需要升级
     *
     * @param mcbHandle 网关句柄
     * @return int 检查结果
     */
    int checkUpgrade(int mcbHandle);

    /**
     * 下载可以升级的固件
     *
     * @param mcbHandle 网关句柄
     */
    void downloadImgIfPossible(int mcbHandle);

    /**
     * 网关是否为由网关带动子设备升级的模式
     *
     * @param mcbHandle 网关句柄
     */
    boolean isMcbAutoUpgrade(int mcbHandle);

    /**
     * 网关自身是否准备好升级
     *
     * @param mcbHandle 网关句柄
     * @param slaveHandle 指定设备句柄
     */
    boolean isUpgradeReady(int mcbHandle, int slaveHandle);

    /**
     * 网关是否在升级中
     *
     * @param mcbHandle 网关句柄
     */
    boolean isUpgrading(int mcbHandle);

    /**
     * 指定设备是否在升级中
     *
     * @param mcbHandle 网关句柄
     * @param slaveHandle 指定设备句柄
     */
    boolean isUpgrading(int mcbHandle, int slaveHandle);

    /**
     * @Title: setUpgradeStat
     * @Description: 设置升级状态
     * @param parentHandle 网关句柄
     * @param retErr 错误码
     * @param devHandle 设备句柄
     */
    void setUpgradeStat(int parentHandle, int retErr, int devHandle);

    /**
     * 指定网关升级成功
     *
     * @param mcbHandle 网关句柄
     */
    void setUpgradeSuccess(int mcbHandle);

    /**
     * 设备升级接口
     *
     * @param mcbHandle 网关句柄
     * @param slaveHandle 指定设备句柄
     */
    int upgrade(int mcbHandle, int slaveHandle, int err);
}
