/*
 * Answers pairing questions about curtain devices by scanning the device list held by the shared
 * API factory. findAllBindableDev and findBindDev both skip non-curtain, offline and excluded
 * devices, then test each remaining device's ClibCurtain data. getMagicNumber turns a long magic
 * into an int, returning 0 (INVALID_MAGIC) on failure, which is the same value findBindDev treats
 * as unbound. getRoundTenPercent rounds positions up to tens and is used by
 * ClibCurtain.getPercent.
 */
package com.galmevo.curtain;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘设备工具类
 *
 */
public class CurtainDevUtils {
    /**
     * Magic values at or below this mean no binding, and getMagicNumber returns this value when
     * parsing fails.
     */
    private static final int INVALID_MAGIC = 0;

    /**
     * 查找所有可绑定设备列表
     * @param excludeHandle 绑定设备的handle
     * @param excludeDevType 被绑定设备类型
     * @return 复合要求的窗帘/窗纱设备列表
     */
    public static List<BaseDev> findAllBindableDev(int excludeHandle, byte excludeDevType) {
        List<BaseDev> devs = new ArrayList<BaseDev>();

        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();
        // The excluded handle's transport decides the candidates. A WiFi handle only matches
        // WifiCurtainDev, a Macbee slave handle only matches McbCurtainSlave, and a handle that is
        // neither yields an empty list.
        boolean isWifiDev = BsLogicUtils.Business.isWiFiDevHandle(excludeHandle);
        boolean isMcbDev = BsLogicUtils.Business.isMacbeeSlaveHandle(excludeHandle);

        for (BaseDev dev : allDevs) {
            if (!isCurtainDev(dev)) {
                continue;
            }

            if (!dev.isOnline() || dev.getHandle() == excludeHandle) {
                continue;
            }

            if ((isWifiDev && (dev instanceof WifiCurtainDev)) ||
                (isMcbDev && (dev instanceof McbCurtainSlave))) {
                ClibCurtain curtainData = ((CurtainDev) dev).getCurtainData();
                // The byte device type widens to int for isBindable. Curtains with no curtain data
                // are left out.
                if (curtainData != null && curtainData.isBindable(excludeDevType)) {
                    devs.add(dev);
                }
            }
        }

        return devs;
    }

    /**
     * 查找绑定设备
     *
     * @param exludeHandle 忽略设备的 handle
     * @param magic        被绑设备的特征码
     * @param devType      被绑设备类型
     * @return 绑定设备
     */
    public static BaseDev findBindDev(int exludeHandle, int magic, byte devType) {
        if (magic <= INVALID_MAGIC) {
            // 说明没绑
            return null;
        }
        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();
        // Returns the first match in getDevs order. If two curtains report the same magic and
        // type, only the earlier one is found.
        for (BaseDev dev : allDevs) {
            if (!isCurtainDev(dev)) {
                continue;
            }

            if (!dev.isOnline() || dev.getHandle() == exludeHandle) {
                continue;
            }

            ClibCurtain curtainData = ((CurtainDev) dev).getCurtainData();
            if (curtainData == null) {
                continue;
            }

            if (curtainData.isBoundTo(magic, devType)) {
                return dev;
            }
        }

        return null;
    }

    /**
     * 获取设备的窗帘数据
     *
     * @param handle 设备handle
     * @return 窗帘设备返回其窗帘数据, 其它返回null
     */
    public static ClibCurtain getCurtainData(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (isCurtainDev(dev)) {
            return ((CurtainDev) dev).getCurtainData();
        }
        return null;
    }

    /**
     * 将数值向上转换为10的整数倍(如92%-->100%,99%-->100%)
     *
     * @param src 原始的百分比数值
     * @return 10的整数倍的百分比数据
     */
    public static int getRoundTenPercent(int src) {
        // For example, 92 becomes 92 + (10 − 2) = 100 and 31 becomes 40. Multiples of ten and
        // values outside 0..100 are returned as they are.
        if (src >= 0 && src <= 100 && src % 10 != 0) {
            // 向上取整到下一档
            src = src + (10 - (src % 10));
        }

        return src;
    }

    /**
     * 根据特征码的Long型数据拿到最终的int型数字(去掉前3位)
     *
     * @param longMagic 大Long型的特征码数值
     * @return 小int型的特征码数值, 解析失败返回0
     */
    public static int getMagicNumber(long longMagic) {
        String magicStr = Long.toString(longMagic);
        int magicInt;
        try {
            // For example, 123456789 gives "456789" and then 456789. "123" leaves an empty string
            // and NumberFormatException, "12" throws StringIndexOutOfBoundsException, and a
            // remainder beyond int range also fails; each of these returns 0. A negative value
            // loses its minus sign together with its first two digits, so -12345 gives 345.
            magicInt = Integer.parseInt(magicStr.substring(3, magicStr.length()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            magicInt = INVALID_MAGIC;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            magicInt = INVALID_MAGIC;
        }
        return magicInt;
    }


    /**
     * 判断是否是窗帘设备
     * @param dev BaseDev实例
     * @return 窗帘设备返回true, 其它返回false
     */
    private static boolean isCurtainDev(BaseDev dev) {
        return (dev instanceof CurtainDev);
    }
}
