/*
 * Describes the multi-sensor sub-device type. It declares the subtype, the extended type and four
 * hardware-variant byte codes, and passes the icon tables to DevType unchanged.
 */
package com.galmevo.multisensor6.dev;

import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 多功能六合一子设备类型
 *
 */
public class McbMul6DevType extends DevType {
    public static final int SUBTYPE_6IN1_SENSOR = 30;

    /**
     * 多功能六合一子类型
     */
    public static final int EXTTYPE_6IN1_SENSOR = 125;

    /////////////////////////////////////
    ///// 多功能六合一硬件类型定义 START ////
    /////////////////////////////////////
    /**
     * 标准版
     */
    public static final byte HW_TYPE_STANDARD = 0x00;
    /**
     * 强化可燃气体
     */
    public static final byte HW_TYPE_ENHANCED_DANGEROUS_GAS = 0x01;
    /**
     * 强化有害气体
     */
    public static final byte HW_TYPE_ENHANCED_HARMFUL_GAS = 0x02;
    /**
     *至尊版
     */
    public static final byte HW_TYPE_SUPREME = 0x03;
    ///////////////////////////////////
    ///// 多功能六合一硬件类型定义 END ////
    ///////////////////////////////////

    public McbMul6DevType(int[] iconMatchlist, int[][] ttIconList) {
        super(iconMatchlist, ttIconList);
    }

    /**
     * Each call returns a new McbMul6Info, so device info objects are not shared between devices
     * of this type.
     */
    @Override
    public DevInfoInterface createDevInfo() {
        return new McbMul6Info();
    }
}
