package com.ixnezo.clib;

/**
 *  五能 86 盒状态
 */

@SuppressWarnings("unused")
public class RFWuneng86BoxStat {

    public byte group_num;          // 按键个数， 目前只支持 1 或者 2
    public int switch_ctrl;         // 单位是 bit.; group_num = 1,  bit0 开关状态;  group_num = 2, bit0 左开关状态; bit1 - 右开关状态;

    public static final byte POWER_OFF = 0;
    public static final byte POWER_ON = 1;

    /**
     * group 是否打开
     *
     * @param index 开关索引
     * @return true - 打开状态
     */
    public boolean isOpen(int index){
        // An index at or above group_num is always closed. Example: with group_num 1, index 1
        // gives false even if bit 1 is set.
        return  group_num > index ? (switch_ctrl & (1<<index)) != 0 : false;
    }
}
