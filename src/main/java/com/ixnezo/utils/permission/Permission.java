/*
 * Holds the constants PermissionManager uses to decide whether the current user may perform an
 * action. Three sets of values work together: byte masks in which each bit grants one role, level
 * values describing a user's role in a community, and int operation codes grouped in blocks of one
 * hundred. PermissionManager keys its map by the operation codes and stores a mask for each, then
 * reads the user's level for a community and tests the one bit that matches that level. Nothing
 * here holds state or runs logic.
 */
package com.ixnezo.utils.permission;

/**
 * 权限操作
 *
 */

public class Permission {
    //内部操作权限位定义
    static final byte SU_PERMISSION = 0x01;
    /**
     * Masks are combined with bitwise OR, so one mask may grant several roles at once.
     */
    static final byte ADMIN_PERMISSION = 0x02;
    /**
     * PermissionManager tests this bit for users at LEVEL_USER, so the member bit (0x04) and the
     * member level (0x01) are different numbers.
     */
    static final byte MEMBER_PERMISSION = 0x04;
    /**
     * 0x01 | 0x02 = 0x03: super user and admin pass, members do not; most operation codes are
     * mapped to this mask.
     */
    static final byte SU_AND_ADMIN_PERMISSION = 0x03;
    /**
     * 0x01 | 0x02 | 0x04 = 0x07: every role passes the bit test.
     */
    static final byte ALL_GRANTED_PERMISSION = 0x07;

    /**
     * Levels are plain ordinal values, not bit masks; PermissionManager compares them in a switch
     * and never ANDs them with a mask. LEVEL_NONE matches no case there, so such a user is denied
     * whenever checking is enabled.
     */
    public final static byte LEVEL_NONE = 0x00;
    public final static byte LEVEL_USER = 0x01;
    public final static byte LEVEL_ADMIN = 0x02;
    /**
     * LEVEL_SU equals SU_AND_ADMIN_PERMISSION numerically, yet it selects only bit 0x01 when
     * checked; comparing a level directly with a mask has no meaning.
     */
    public final static byte LEVEL_SU = 0x03;

    /**
     * Operation codes must be greater than this; checkPermission throws IllegalArgumentException
     * for any code <= 0.
     */
    public static final int MIN_VALUE =                      0; //最小值

    /**
     * Each block starts at a multiple of 100 and its codes are base plus a small offset, e.g.
     * DELETE_COMMUNITY = 0 + 1. A base is not an operation code itself, and this first base equals
     * MIN_VALUE, which checkPermission rejects.
     */
    private static final int COMMUNITY_PERM_BASE =           0; //社区/家庭操作起始位置
    /**
     * Codes are HashMap keys in PermissionManager, so each must be unique across all blocks; two
     * equal codes would make the later put overwrite the earlier mask.
     */
    public static final int DELETE_COMMUNITY =               0x0001;       //删除该社区/家庭
    public static final int EDIT_COMMUNITY =                 0x0002;       //编辑社区/家庭属性（SU）
    public static final int EDIT_MEMBER =                    0x0003;       //编辑成员属性
    public static final int DELETE_MEMBER =                  0x0004;       //删除成员
    /**
     * The four codes above are mapped to SU_PERMISSION alone, while sharing is mapped to
     * SU_AND_ADMIN_PERMISSION so admins pass as well.
     */
    public static final int SHARE_COMMUNITY =                0x0005;       //分享社区（SU+ADMIN）

    private static final int DEVICE_PERM_BASE =             100; //设备通用操作起始位置
    /**
     * Add, delete and edit of devices are all mapped to SU_AND_ADMIN_PERMISSION, so a LEVEL_USER
     * member is refused them.
     */
    public static final int ADD_DEVICE =                    101;//添加设备
    public static final int DELETE_DEVICE =                 102;//删除设备
    public static final int EDIT_DEVICE =                   103;//修改设备

    private static final int SCENE_PERM_BASE =              200; //情景模式操作起始位置
    public static final int ADD_SCENE_MODE =                201;//添加情景模式
    public static final int DELETE_SCENE_MODE =             202;//删除情景模式
    public static final int EDIT_SCENE_MODE =               203;//编辑情景模式

    private static final int TAGS_PERM_BASE =                300; //标签操作起始位置
    public static final int ADD_TAGS =                       301;//添加标签
    public static final int DELETE_TAGS =                    302;//删除标签
    public static final int EDIT_TAGS =                      303;//修改标签
    /**
     * Offsets 4 and 5 of this block are free; light group codes sit in the tag block at 306 to 308
     * rather than in a block of their own.
     */
    public static final int ADD_LIGHT_GROUP =                306;//添加灯分组
    public static final int DELETE_LIGHT_GROUP =             307;//删除灯分组
    public static final int EDIT_LIGHT_GROUP =               308;//修改灯份组

    private static final int LNKG_PERM_BASE =               400; //联动相关操作起始位置
    public static final int ADD_LINKAGE_RULE =              401;//添加联动规则
    public static final int DELETE_LINKAGE_RULE =           402;//删除联动规则
    public static final int EDIT_LINKAGE_RULE =             403;//修改联动规则
    public static final int TRY_LINKAGE_RULE =              405;//体验联动规则
    public static final int ENABLE_DSIABLE_RULE =           406;//暂停/启用联动规则

    private static final int HISTORY_PERM_BASE =                   500; //历史相关操作起始位置
    /**
     * The 500 block holds this single code at base + 1.
     */
    public static final int VIEW_HISTORY =                   501;

    private static final int OTHER_PERM_BASE =                  600;//其它权限
    public static final int AUTH_H5_LOGIN =                  602;//第三方H5登陆
    public static final int PAUSE_ALARM =                    603;//暂停报警

    /**
     * Reboot, shutdown, upgrade, timer and reset form their own block, apart from the 100 block
     * for adding, deleting and editing devices.
     */
    private static final int DEV_COMM_PERM_BASE =             700; //设备通用权限
    public static final int REBOOT_DEVICE =                   701;//重启设备
    public static final int SHUTDOWN_DEVICE =                 702;//关机
    public static final int UPGRADE_DEVICE =                  703;//固件升级
    public static final int EDIT_TIMER =                      704;//编辑定时器
    public static final int RESET_DEVICE =                    705; //重置设备

    /**
     * The WK block uses offsets 1 to 13, ending at 813, well before the next base at 900.
     */
    private static final int WK_PERM_BASE =                   800;//WK控制模块
    public static final int WK_LEARN_KEY =                    801;//遥控器学习
    public static final int WK_EDIT_SNAPSHOT =                802;
    public static final int WK_CLEAR_PERIOD_ELEC =            803;
    public static final int WK_SMART_CTRL =                   804;
    public static final int WK_CHILD_LOCK =                   805;
    public static final int WK_LED_CTRL =                     806;
    public static final int WK_ELE_MANAGE =                   807;
    public static final int WK_PARAM_ADJUST =                 808;
    public static final int WK_MATCH_RC =                     809;
    public static final int WK_ONOFF_ADJUST =                 810;
    public static final int WK_DIR_ADAPT =                    811;//遥控器上下左右键适应键盘
    public static final int WK_RC_PANNEL_MATCH =              812;//手机是否显示匹配遥控器按钮
    public static final int WK_SEL_PAN_TYPE =                 813;

    /**
     * From here on each block holds a single code at base + 1, one block per device type.
     */
    private static final int GATEWAY_PERM_BASE =                     1000;//网关模块
    public static final int GW_PERMISSION =                             1001;//网关模块

    private static final int LIGHT_PERM_BASE =                     1100;//灯模块
    public static final int LIGHT_PERMISSION =                             1101;//灯模块

    private static final int HM_RC_PERM_BASE =                          1200;//开灵慧眼
    public static final int HM_RC_PERMISSION =                             1201;//开灵慧眼

    private static final int CAMERA_PERM_BASE =                          1300;//摄像头设备
    public static final int CAMERA_PERMISSION =                             1301;//摄像头设备

    private static final int BOLT_PERM_BASE =                          1400;//空开设备
    public static final int BOLT_PERMISSION =                           1401;//空开设备

    private static final int MAGNET_PERM_BASE =                          1500;//门铃设备
    public static final int MAGNET_PERMISSION =                             1501;//门铃设备

    private static final int SMART_BOX_PERM_BASE =                          1600;//智能魔盒
    public static final int SMART_BOX_PERMISSION =                            1601;//智能魔盒

    private static final int PIR_PERM_BASE =                          1700;//人体传感器
    public static final int PIR_PERMISSION =                           1701;//人体传感器

    private static final int HTL_LOCK_PERM_BASE =                     1800;//智能门锁
    public static final int HTL_LOCK_PERMISSION =                     1801;//智能门锁

    private static final int HEATING_PERM_BASE =                     1900;//分户模块
    public static final int HEATING_PERMISSION =                     1901;//分户模块

    private static final int SOS_PERM_BASE =                     2000;//SOS按钮
    public static final int SOS_PERMISSION =                     2001;//SOS按钮


    private static final int CURTAIN_PERM_BASE =                     2100;//遮阳窗帘
    public static final int CURTAIN_PERMISSION =                     2101;//遮阳窗帘

    private static final int CH2O_PERM_BASE =                     2200;//甲醛检测仪
    public static final int CH2O_PERMISSION =                     2201;//甲醛

    private static final int SCENE_PANNEL_PERM_BASE =                     2300;//场景面板
    public static final int SCENE_PANNEL_PERMISSION =                     2301;//场景面板

    private static final int SWITCH_PANNEL_PERM_BASE =                     2400;//开关面板
    public static final int SWITCH_PERMISSION =                     2401;//开关面板

    private static final int THERMOST_PERM_BASE =                     2500;//温控器
    public static final int THERMOST_PERMISSION =                     2501;//温控器

    private static final int LINKON_PERM_BASE =                     2600;//联网模块
    public static final int LINKON_PERMISSION =                     2601;

    private static final int SOUND_LIGHT_PERM_BASE =                     2700;//声光报警器模块
    public static final int SOUND_LIGHT_PERMISSION =                     2701;

    private static final int JD_3IN1_PERM_BASE =                     2800;//照明设备模块
    public static final int JD_3IN1_PERMISSION =                     2801;

    private static final int JD_4IN1_PERM_BASE =                     2900;//照明设备模块
    public static final int JD_4IN1_PERMISSION =                     2901;

    private static final int IRT_PERM_BASE =                     3000;
    public static final int IRT_PERMISSION =                     3001;

    private static final int IFANBOX_PERM_BASE =                     3100;
    public static final int IFANBOX_PERMISSION =                     3101;

    private static final int SENSOR_6IN1_PERM_BASE =                     3200;
    public static final int SENSOR_6IN1_PERMISSION =                     3201;

    private static final int T10_PERM_BASE =                     3300;
    public static final int T10_PERMISSION =                     3301;

    private static final int PIR_MAGNET_2IN1_PERM_BASE =                     3400;
    public static final int PIR_MAGNET_2IN1_PERMISSION =                     3401;
  
    /**
     * Declared last, but 900 fills the gap between the 800 and 1000 blocks; only the values must
     * stay unique, the order of declarations does not matter.
     */
    private static final int EPLUG_PERM_BASE =                     900;
    /**
     * Adding a device block means choosing an unused hundred, defining base + 1 and registering
     * that code with its mask in PermissionManager's static map, since checking a code that has no
     * entry throws.
     */
    public static final int EPLUG_PERMISSION =                     901;
    
}
