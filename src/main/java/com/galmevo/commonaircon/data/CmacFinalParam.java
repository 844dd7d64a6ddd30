/*
 * Collects the byte codes shared by the air-conditioner data classes: operating modes, the Celsius
 * set-point range, wind speeds, wind directions and child-lock modes, plus a check that treats two
 * id values as invalid. The mode codes are not in table order: heat is 4, wind is 3 and dehumidify
 * is 2. The set-point range runs from 16 to 30 in steps of 1, which gives 15 values.
 */
package com.galmevo.commonaircon.data;

/** @ingroup ClibCmacFinalParam*/
public final class CmacFinalParam {

    // =====================================//
    /** 自动 */
    public final static byte MODE_AUTO = 0;
    /** 制冷 */
    public final static byte MODE_COLD = 1;
    /** 制暖 */
    public final static byte MODE_HOT = 4;
    /** 送风 */
    public final static byte MODE_WIND = 3;
    /** 除湿 */
    public final static byte MODE_AREF = 2;
    // =====================================//

    /** 摄氏温度位数最大值（摄氏度）**/
    public final static byte TEMP_HIGHEST = 30;
    /** 摄氏温度位数最低值（摄氏度）**/
    public final static byte TEMP_LOWEST = 16;
    /** 摄氏温度位数最小步长 **/
    public final static byte TEMP_STEP = 1;
    /** 摄氏温度整数位 (摄氏度) **/
    public final static byte TEMP_DIGIT = 0;
    /** 自动风力 */
    public final static byte WIND_AUTO = 0;
    /** 高风 */
    public final static byte WIND_HIGH = 1;
    /** 中风 */
    public final static byte WIND_MIDD = 2;
    /** 低风 */
    public final static byte WIND_LOW = 3;

    /** 自动指定风向 */
    public final static byte WIND_DIR_AUTO = 0;
    /** 1档指定风向 */
    public final static byte WIND_DIR_1 = 1;
    /** 2档指定风向 */
    public final static byte WIND_DIR_2 = 2;
    /** 3档指定风向 */
    public final static byte WIND_DIR_3 = 3;

    /** 儿童锁 - 关闭 */
    public final static byte CHILD_LOCK_NONE = 0;
    /** 儿童锁 - 全部锁 */
    public final static byte CHILD_LOCK_ALL = 1;
    /** 儿童锁 - 开关机锁 */
    public final static byte CHILD_LOCK_ONOFF = 2;

    /**
     * 判断均为“无效ID”
     */
    public static boolean invalidIrtId(int id) {
        // Returns true only for 0 and -1; for example, 5 gives false and -1 gives true.
        return 0 == id || -1 == id;
    }

}
