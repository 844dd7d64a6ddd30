/*
 * Defines category ids for devices other than air conditioners, plus one key enum each for TV,
 * set-top box, network box and IPTV. Ordinals come from declaration order, so inserting or
 * reordering constants shifts the ordinal of every constant after the change.
 */
package com.galmevo.mcbbldirt.data;

/**
 * 数字机顶盒，机顶盒的常量
 */
public class ClibIrtvConst {
    ///< 未定义设备
    public static final byte CATEGORY_ID_CUSTOM = -1;
    ///< 电视
    public static final byte CATEGORY_ID_TV = 2;
    ///< 数字机顶盒
    public static final byte CATEGORY_ID_STB = 3;
    ///< 网络盒子
    public static final byte CATEGORY_ID_BOX = 4;
    ///< IPTV
    public static final byte CATEGORY_ID_IPTV = 5;

    /**
     * 电视按键
     */
    public enum TvKey {
        /**
         * Ordinal 0. Each key enum in this class starts with a constant named IV_KEY_NONE, so
         * ordinal 0 means no key in all four enums.
         */
        IV_KEY_NONE,       ///< 无
        IV_KEY_POWER,      ///< 开关
        IV_KEY_MUTE,       ///< 静音
        IV_KEY_UP,         ///< 上
        IV_KEY_DOWN,       ///< 下
        IV_KEY_LEFT,       ///< 左
        IV_KEY_RIGHT,      ///< 右
        IV_KEY_OK,         ///< 确定
        IV_KEY_VOL_UP,     ///< 音量+
        IV_KEY_VOL_DOWN,   ///< 音量-
        IV_KEY_BACK,       ///< 返回
        IV_KEY_INPUT,      ///< 输入源
        IV_KEY_MENU,       ///< 菜单
        IV_KEY_HOME,       ///< Home
        IV_KEY_SET,        ///< 设置
        /**
         * NUM_0 to NUM_9 take ordinals 15 to 24 here, so digit d has ordinal 15 + d. For example,
         * NUM_7 is 22.
         */
        IV_KEY_NUM_0,      ///< 0
        IV_KEY_NUM_1,      ///< 1
        IV_KEY_NUM_2,      ///< 2
        IV_KEY_NUM_3,      ///< 3
        IV_KEY_NUM_4,      ///< 4
        IV_KEY_NUM_5,      ///< 5
        IV_KEY_NUM_6,      ///< 6
        IV_KEY_NUM_7,      ///< 7
        IV_KEY_NUM_8,      ///< 8
        IV_KEY_NUM_9,      ///< 9
    }

    /**
     * Set-top box keys. There are 25 constants, laid out like TvKey except that page up and page
     * down take the two slots where TvKey has HOME and SET.
     */
    public enum StbKey {
        IV_KEY_NONE,       ///< 无
        STB_KEY_POWER,     ///< 开关
        STB_KEY_MUTE,      ///< 静音
        STB_KEY_UP,        ///< 上
        STB_KEY_DOWN,      ///< 下
        STB_KEY_LEFT,      ///< 左
        STB_KEY_RIGHT,     ///< 右
        STB_KEY_OK,        ///< 确定
        STB_KEY_VOL_UP,    ///< 音量+
        STB_KEY_VOL_DOWN,  ///< 音量-
        STB_KEY_BACK,      ///< 返回
        STB_KEY_INPUT,     ///< 输入源
        STB_KEY_MENU,      ///< 菜单
        /**
         * Ordinals 13 and 14. In TvKey the same ordinals belong to HOME and SET.
         */
        STB_KEY_UP_PAGE,   ///< 上一页
        STB_KEY_DOWN_PAGE, ///< 下一页
        /**
         * As in TvKey, digit d has ordinal 15 + d.
         */
        STB_KEY_NUM_0,     ///< 0
        STB_KEY_NUM_1,     ///< 1
        STB_KEY_NUM_2,     ///< 2
        STB_KEY_NUM_3,     ///< 3
        STB_KEY_NUM_4,     ///< 4
        STB_KEY_NUM_5,     ///< 5
        STB_KEY_NUM_6,     ///< 6
        STB_KEY_NUM_7,     ///< 7
        STB_KEY_NUM_8,     ///< 8
        STB_KEY_NUM_9,     ///< 9
    }

    /**
     * Network box keys. There are only 22 constants because MUTE and INPUT are absent, so later
     * keys sit lower than in TvKey. For example, UP is ordinal 2 here but 3 in TvKey.
     */
    public enum BoxKey {
        IV_KEY_NONE,       ///< 无
        BOX_KEY_POWER,     ///< 开关
        BOX_KEY_UP,        ///< 上
        BOX_KEY_DOWN,      ///< 下
        BOX_KEY_LEFT,      ///< 左
        BOX_KEY_RIGHT,     ///< 右
        BOX_KEY_OK,        ///< 确定
        BOX_KEY_VOL_UP,    ///< 音量+
        BOX_KEY_VOL_DOWN,  ///< 音量-
        BOX_KEY_BACK,      ///< 返回
        BOX_KEY_MENU,      ///< 菜单
        BOX_KEY_HOME,      ///< Home
        /**
         * Digits start earlier here, so digit d has ordinal 12 + d. For example, NUM_0 is 12.
         */
        BOX_KEY_NUM_0,     ///< 0
        BOX_KEY_NUM_1,     ///< 1
        BOX_KEY_NUM_2,     ///< 2
        BOX_KEY_NUM_3,     ///< 3
        BOX_KEY_NUM_4,     ///< 4
        BOX_KEY_NUM_5,     ///< 5
        BOX_KEY_NUM_6,     ///< 6
        BOX_KEY_NUM_7,     ///< 7
        BOX_KEY_NUM_8,     ///< 8
        BOX_KEY_NUM_9,     ///< 9
    }

    /**
     * IPTV keys. The order matches StbKey one for one, with 25 constants, so each key has the same
     * ordinal as its set-top box counterpart.
     */
    public enum IptvKey {
        IV_KEY_NONE,       ///< 无
        IPTV_KEY_POWER,     ///< 开关
        IPTV_KEY_MUTE,      ///< 静音
        IPTV_KEY_UP,        ///< 上
        IPTV_KEY_DOWN,      ///< 下
        IPTV_KEY_LEFT,      ///< 左
        IPTV_KEY_RIGHT,     ///< 右
        IPTV_KEY_OK,        ///< 确定
        IPTV_KEY_VOL_UP,    ///< 音量+
        IPTV_KEY_VOL_DOWN,  ///< 音量-
        IPTV_KEY_BACK,      ///< 返回
        IPTV_KEY_INPUT,     ///< 输入源
        IPTV_KEY_MENU,      ///< 菜单
        IPTV_KEY_UP_PAGE,   ///< 上一页
        IPTV_KEY_DOWN_PAGE, ///< 下一页
        IPTV_KEY_NUM_0,     ///< 0
        IPTV_KEY_NUM_1,     ///< 1
        IPTV_KEY_NUM_2,     ///< 2
        IPTV_KEY_NUM_3,     ///< 3
        IPTV_KEY_NUM_4,     ///< 4
        IPTV_KEY_NUM_5,     ///< 5
        IPTV_KEY_NUM_6,     ///< 6
        IPTV_KEY_NUM_7,     ///< 7
        IPTV_KEY_NUM_8,     ///< 8
        IPTV_KEY_NUM_9,     ///< 9
    }
}
