package com.galmevo.wukit.upgrade;

public class UpgradeManager {
    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static UpgradeManager mInstance = new UpgradeManager();
    /**
     * Stays null until registerMcbSlaveUpgrade() and after unregisterMcbSlaveUpgrade(). Every use
     * checks for null: queries then return false, setters do nothing, and upgradeMcbSlave()
     * returns -1.
     */
    private McbSlaveUpgrade mMcbSlvUpgradeHelper = null;
    private DevUpgradeHelper mDevUpgradeHelper = DevUpgradeHelper.getInstance();

    private UpgradeManager() {

    }

    public static UpgradeManager getInstance() {
        return mInstance;
    }

    public boolean canMcbAutoUpgrade(int handle) {
        return mMcbSlvUpgradeHelper != null &&
                mMcbSlvUpgradeHelper.isMcbAutoUpgrade(handle);
    }

    /**
     * 判断某个M主控是否为处于可升级状态
     *
     * @param handle M主控设备句柄
     * @return 是或否
     */
    public boolean canMcbSlaveUpgrade(int handle) {
        return mMcbSlvUpgradeHelper != null &&
                mMcbSlvUpgradeHelper.canMcbSlaveUpgrade(handle);
    }

    /**
     * 判断某个M主控是否存在可升级状态的M子设备
     *
     * @param mcbHandle M主控设备句柄
     * @param index M子设备在M主控设备中的索引
     * @return 是或否
     */
    public boolean canMcbSlaveUpgrade(int mcbHandle, int index) {
        return mMcbSlvUpgradeHelper != null &&
                mMcbSlvUpgradeHelper.canMcbSlaveUpgrade(mcbHandle, index);
    }

    public boolean canUpgrade(int handle) {
        return mDevUpgradeHelper.isUpgradeReadyForUi(handle);
    }

    /**
     * 检查设备是否有升级固件
     *
     * @param handle 设备句柄
     * @return 检查结果
     */
    int checkUpgrade(int handle) {
        // The M controller check runs first, but its result is discarded. Only the Wi-Fi device
        // helper's result is returned.
        if (mMcbSlvUpgradeHelper != null) {
            mMcbSlvUpgradeHelper.checkUpgrade(handle);
        }
        return mDevUpgradeHelper.checkUpgrade(handle);
    }

    /**
     * 尝试下载M主控固件
     * @param mcbHandle M主控设备句柄
     */
    void downloadMcbSlaveImgIfPossible(int mcbHandle) {
        if (mMcbSlvUpgradeHelper != null) {
            mMcbSlvUpgradeHelper.downloadImgIfPossible(mcbHandle);
        }
    }

    /**
     * 获取升级进度
     *
     * @param handle 设备句柄
     * @return 升级进度
     */
    public int getUpgradeProgress(int handle) {
        return mDevUpgradeHelper.getUpgradeProgress(handle);
    }

    /**
     * 某个M主控是否处于升级中
     *
     * @param mcbhandle M主控设备句柄
     * @return 是或否
     */
    public boolean isUpgradingMcbSlave(int mcbhandle) {
        return mMcbSlvUpgradeHelper != null &&
                mMcbSlvUpgradeHelper.isUpgrading(mcbhandle);
    }

    /**
     * 某个M主控下的M子设备是否处于升级中
     *
     * @param mcbhandle M主控设备句柄
     * @param index     M子设备在M主控设备中的索引
     * @return 是或否
     */
    public boolean isUpgradingMcbSlave(int mcbhandle, int index) {
        return mMcbSlvUpgradeHelper != null &&
                mMcbSlvUpgradeHelper.isUpgrading(mcbhandle, index);
    }

    /**
     * Wifi设备是否处于升级中
     *
     * @param handle 设备句柄
     * @return 是或否
     */
    public boolean isWifiDevUpgrading(int handle) {
        return mDevUpgradeHelper.isUpgrading(handle);
    }

    /**
     * 注册M主控升级接口
     *
     * @param slvupgrade M主控升级接口
     */
    public void registerMcbSlaveUpgrade(McbSlaveUpgrade slvupgrade) {
        mMcbSlvUpgradeHelper = slvupgrade;
    }

    /**
     * The same flag goes to both helpers. When no M controller helper is registered, only the
     * device helper gets it.
     */
    void setAutoDownload(boolean isAuto) {
        if (mMcbSlvUpgradeHelper != null) {
            mMcbSlvUpgradeHelper.setAutoDownload(isAuto);
        }
        mDevUpgradeHelper.setAutoDownload(isAuto);
    }

    /**
     * 设置M子设备升级状态
     *
     * @param mcbhandle M主控设备句柄
     * @param index     M子设备在M主控设备中的索引
     * @param state     M子设备升级状态
     */
    public void setMcbSlaveUpgradeStat(int mcbhandle, int index, int state) {
        if (mMcbSlvUpgradeHelper != null) {
            mMcbSlvUpgradeHelper.setUpgradeStat(mcbhandle, index, state);
        }
    }

    /**
     * 设置设备升级成功
     *
     * @param handle M主控设备句柄
     */
    public void setUpgradeSuccess(int handle) {
        if (mMcbSlvUpgradeHelper != null) {
            mMcbSlvUpgradeHelper.setUpgradeSuccess(handle);
        }
    }

    /**
     * 注销M主控升级接口
     */
    public void unregisterMcbSlaveUpgrade() {
        // Any M controller upgrade still in progress is no longer reachable through this manager
        // after this call.
        mMcbSlvUpgradeHelper = null;
    }

    /**
     * 升级设备
     *
     * @param handle 设备句柄
     * @return 升级结果
     */
    public int upgrade(int handle) {
        return mDevUpgradeHelper.upgrade(handle);
    }

    /**
     * 升级M主控和子设备
     *
     * @param mcbhandle M主控设备句柄
     * @param index     M子设备在M主控设备中的索引
     * @return -1表示未注册M主控升级接口, 否则为升级接口的返回值
     */
    public int upgradeMcbSlave(int mcbhandle, int index, int flag) {
        // -1 is returned only when no helper is registered. Any other value comes straight from
        // the helper.
        return mMcbSlvUpgradeHelper != null ?
                mMcbSlvUpgradeHelper.upgrade(mcbhandle, index, flag) : -1;
    }
}
