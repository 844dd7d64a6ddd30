/*
 * Translates UE event ids from the 2000s and 2400s into output codes 1701 to 1755, and decides how
 * each event's error code is passed on. doMapEvent is a flat lookup that ignores param and returns
 * -2 for unknown ids. mapError passes the code through, rewrites it for the four ids 2071 to 2074
 * via doMapQswError, or defers to BaseClibEventMapper. The two steps are independent, so an id can
 * be mapped by doMapEvent yet still take the base class's error handling, as 2002 and 2417 do.
 */
package com.galmevo.wukit.event;

/**
 * <p>
 * UE事件的映射转换
 *
 */
public class CommUeEventMapper extends BaseClibEventMapper {
    /**
     * name, start and end go unchanged to BaseClibEventMapper.
     */
    public CommUeEventMapper(String name, int start, int end) {
        super(name, start, end);
    }

    /**
     * Rewrites an error code for the four ids that mapError routes here, each with its own table;
     * any other event returns error unchanged.
     */
    private int doMapQswError(int event, int error) {
        switch (event) {
            // 2073 maps 1 to -1, 2 to -36 and 3 to -10. The inner break only leaves the inner
            // switch, so any other code, 0 included, comes back as 0.
            case 2073:{
                switch (error) {
                    case 1 :
                        return -1;
                    case 2 :
                        return -36;
                    case 3 :
                        return -10;
                    default:
                        break;
                }
                // Reached for any 2073 code other than 1, 2 or 3, for example 4 or -1.
                return 0;
            }
            // Only 1 becomes -1 and every other code, even 0, becomes -36, so error 0 for 2071
            // yields -36.
            case 2071 :
            case 2072 :
                return error == 1 ? -1 : -36;
            // Success stays 0 and any non-zero code collapses to -1; for example 7 gives -1.
            case 2074 :
                return error == 0 ? 0 : -1;
            default:
                break;
        }
        // Fallback for events not handled above, which mapError never reaches because it sends
        // only 2071 to 2074.
        return error;
    }
    @Override
    public int doMapEvent(int event, int param) {
        // A single switch with no state, and param is never read, so the same id always yields the
        // same code.
        switch (event) {
            // 定时相关事件
            case 2002:
                return CommUeEventMapper.COM_UE_TIMER_ADD_FAIL;
            case 2003:
                return CommUeEventMapper.COM_UE_TIMER_DEL_FAIL;
            case 2004:
                return CommUeEventMapper.COM_UE_TIMER_CONFLICT;
            // Backup ids 2015 to 2022 map in order onto 1704 to 1711, except the two progress
            // events, which cross: 2021 gives 1711 and 2022 gives 1710.
            case 2015:
                return CommUeEventMapper.COM_UE_BACKUP_ADD_OK;
            case 2016:
                return CommUeEventMapper.COM_UE_BACKUP_MODIFY;
            case 2017:
                return CommUeEventMapper.COM_UE_BACKUP_EXPORT_OK;
            case 2018:
                return CommUeEventMapper.COM_UE_BACKUP_EXPORT_FAIL;
            case 2019:
                return CommUeEventMapper.COM_UE_BACKUP_IMPORT_OK;
            case 2020:
                return CommUeEventMapper.COM_UE_BACKUP_IMPORT_FAIL;
            case 2021:
                return CommUeEventMapper.COM_UE_BACKUP_EXPORT_PROGRESS;
            case 2022:
                return CommUeEventMapper.COM_UE_BACKUP_IMPORT_PROGRESS;
            // Backup query results 2411 to 2414 map in order onto 1712 to 1715.
            case 2411:
                return CommUeEventMapper.COM_UE_BACKUP_QUERY_LIST_OK;
            case 2412:
                return CommUeEventMapper.COM_UE_BACKUP_QUERY_LIST_FAIL;
            case 2413:
                return CommUeEventMapper.COM_UE_BACKUP_QUERY_DATA_OK;
            case 2414:
                return CommUeEventMapper.COM_UE_BACKUP_QUERY_DATA_FAIL;
            // Music ids 2026 to 2028 map in order onto 1725 to 1727.
            case 2026:
                return CommUeEventMapper.COM_UE_MUSIC_CREATE_RET;
            case 2027:
                return CommUeEventMapper.COM_UE_MUSIC_ITEM_UPDATE;
            case 2028:
                return CommUeEventMapper.COM_UE_MUSIC_GROUP_UPDATE;
            // These two run backwards: 2039 gives 1724 while 2044 gives 1723.
            case 2039:
                return CommUeEventMapper.COM_UE_HLS_LOCK_ITEM;
            case 2044:
                return CommUeEventMapper.COM_UE_HLS_LOCK_CNT;
            // Lock ids are not in order: 2032 gives 1716, 2035 gives 1718, 2033 gives 1717, 2034
            // gives 1719 and 2036 gives 1720.
            case 2032:
                return CommUeEventMapper.COM_UE_HMLOCK_NEED_LOGIN;
            case 2035:
                return CommUeEventMapper.COM_UE_HMLOCK_MOD_USER_PWD;
            case 2033:
                return CommUeEventMapper.COM_UE_HMLOCK_ADMIN_LOGIN;
            case 2034:
                return CommUeEventMapper.COM_UE_HMLOCK_ADD_PWD_USER;
            case 2036:
                return CommUeEventMapper.COM_UE_HMLOCK_TEMP_PWD;
            // 2037 and 2038 give 1728 and 1729.
            case 2037:
                return CommUeEventMapper.COM_UE_CBEN_CREATE_DEV_SUCC;
            case 2038:
                return CommUeEventMapper.COM_UE_CBEN_CREATE_DEV_FAIL;
            // 2042 and 2043 give 1721 and 1722, while 2041 jumps to 1739.
            case 2042:
                return CommUeEventMapper.COM_UE_RMT_SEARCH_START;
            case 2043:
                return CommUeEventMapper.COM_UE_RMT_RECEIVE_RET;
            case 2041:
                return CommUeEventMapper.COM_UE_DEV_IRT_CUSTOM_WAIT_IR;
            // 2046 gives 1730, and 2056 and 2057 give 1731 and 1732.
            case 2046:
                return CommUeEventMapper.COM_UE_UNION_CTRL_RET;
            case 2056:
                return CommUeEventMapper.COM_UE_HK_QUERY_RET;
            case 2057:
                return CommUeEventMapper.COM_UE_HK_CONFIG_RET;
            // 2049 to 2053 map in order onto 1734 to 1738.
            case 2049:
                return CommUeEventMapper.COM_UE_BLD_IRT_CREATE_DEV;
            case 2050:
                return CommUeEventMapper.COM_UE_BLD_IRT_LIST_RET;
            case 2051:
                return CommUeEventMapper.COM_UE_BLD_IRT_MATCH_START;
            case 2052:
                return CommUeEventMapper.COM_UE_BLD_IRT_KEY_RET;
            case 2053:
                return CommUeEventMapper.COM_UE_BLD_IRT_CONFIG_RET;
            // 2064 to 2068 map in order onto 1742 to 1746.
            case 2064:
                return CommUeEventMapper.COM_UE_KK_ROLE_PROG;
            case 2065:
                return CommUeEventMapper.COM_UE_KK_RULE_PROG;
            case 2066:
                return CommUeEventMapper.COM_UE_KK_ROLE_FAIL;
            case 2067:
                return CommUeEventMapper.COM_UE_KK_RULE_FAIL;
            case 2068:
                return CommUeEventMapper.COM_UE_KK_DEV_POS;
            // 2075 and 2076 give 1747 and 1748.
            case 2075:
                return CommUeEventMapper.COM_UE_GHJ_HIS_ITEM;
            case 2076:
                return CommUeEventMapper.COM_UE_GHJ_HIS_CHANGED;
            // 2070 to 2074 map onto 1749 to 1753 by id even though the cases are listed out of
            // order: 2071 gives 1750, 2072 gives 1751 and 2073 gives 1752.
            case 2070:
                return CommUeEventMapper.COM_UE_QSWIR_DEV_CREATE_OK;
            case 2072:
                return CommUeEventMapper.COM_UE_QSWIR_EXT_CREAT_FAIL;
            case 2071:
                return CommUeEventMapper.COM_UE_QSWIR_DEV_CREATE_FAIL;
            case 2073:
                return CommUeEventMapper.COM_UE_QSWIR_START_LEARN;
            case 2074:
                return CommUeEventMapper.COM_UE_QSWIR_LEARN_RET;
            // 2077 and 2078 give 1754 and 1755.
            case 2077:
                return CommUeEventMapper.COM_UE_BLD_LOCK_UNLOCK_RET;
            case 2078:
                return CommUeEventMapper.COM_UE_BLD_LOCK_TEMP_PWD_RET;
            // 2417 and 2418 give 1740 and 1741, values that sit between the infrared codes and the
            // remote codes.
            case 2417:
                return CommUeEventMapper.COM_UE_DICT_SUMMARY;
            case 2418:
                return CommUeEventMapper.COM_UE_DICT_DATA;
            default:
                break;
        }
        // Any id without a case, for example 2001 or 2040, returns -2.
        return -2;
    }

    /**
     * Chooses per event whether errcode passes through, is rewritten, or is left to the base
     * class's mapError.
     */
    @Override
    public int mapError(int event, int errcode) {
        switch (event) {
            // These ids hand errcode back untouched; for example 2015 with 5 returns 5.
            case 2015:
            case 2021:
            case 2022:
            case 2026:
            case 2033:
            case 2034:
            case 2035:
            case 2036:
            case 2037:
            case 2043:
            case 2046:
            case 2049:
            case 2052:
            case 2056:
            case 2057:
            case 2064:
            case 2065:
            case 2066:
            case 2067:
            case 2070:
            case 2076:
            case 2077:
            case 2078:
                return errcode;
            // The 2071 to 2074 group gets its own tables; for example 2073 with error 2 returns
            // -36.
            case 2071:
            case 2072:
            case 2073:
            case 2074:
                return doMapQswError(event, errcode);
            default:
                break;
        }
        // All other ids use the base class's handling, including ids that doMapEvent translates,
        // such as 2002 and 2016.
        return super.mapError(event, errcode);
    }

    /**
     * 添加定时失败
     */
    public static final int COM_UE_TIMER_ADD_FAIL = 1701;

    /**
     * 删除定时失败
     */
    public static final int COM_UE_TIMER_DEL_FAIL = 1702;

    /**
     * 时间冲突
     */
    public static final int COM_UE_TIMER_CONFLICT = 1703;

    /**
     * 添加备份账号成功
     */
    public static final int COM_UE_BACKUP_ADD_OK = 1704;

    /**
     * 修改备份账号成功
     */
    public static final int COM_UE_BACKUP_MODIFY = 1705;

    /**
     * 备份账号数据成功
     */
    public static final int COM_UE_BACKUP_EXPORT_OK = 1706;

    /**
     * 备份账号数据失败
     */
    public static final int COM_UE_BACKUP_EXPORT_FAIL = 1707;

    /**
     * 恢复账号数据成功
     */
    public static final int COM_UE_BACKUP_IMPORT_OK = 1708;

    /**
     * 恢复账号数据失败
     */
    public static final int COM_UE_BACKUP_IMPORT_FAIL = 1709;

    /**
     * 备份进度
     */
    public static final int COM_UE_BACKUP_EXPORT_PROGRESS = 1711;

    /**
     * 恢复进度
     */
    public static final int COM_UE_BACKUP_IMPORT_PROGRESS = 1710;

    /**
     * 查询备份账号列表成功
     */
    public static final int COM_UE_BACKUP_QUERY_LIST_OK = 1712;

    /**
     * 查询备份账号列表失败
     */
    public static final int COM_UE_BACKUP_QUERY_LIST_FAIL = 1713;

    /**
     * 查询备份账号数据成功
     */
    public static final int COM_UE_BACKUP_QUERY_DATA_OK = 1714;

    /**
     * 查询备份账号数据失败
     */
    public static final int COM_UE_BACKUP_QUERY_DATA_FAIL = 1715;

    /**
     * 音乐App登录返回
     */
    public static final int COM_UE_MUSIC_CREATE_RET = 1725;

    /**
     * 音乐App项实时更新
     */
    public static final int COM_UE_MUSIC_ITEM_UPDATE = 1726;

    /**
     * 音乐App分组实时更新
     */
    public static final int COM_UE_MUSIC_GROUP_UPDATE = 1727;

    /**
     * 霍尔智能锁需要重新登录
     */
    public static final int COM_UE_HMLOCK_NEED_LOGIN = 1716;

    /**
     * 智能锁管理员登录
     */
    public static final int COM_UE_HMLOCK_ADMIN_LOGIN = 1717;

    /**
     * 智能锁添加密码用户
     */
    public static final int COM_UE_HMLOCK_ADD_PWD_USER = 1719;

    /**
     * 智能锁修改用户密码
     */
    public static final int COM_UE_HMLOCK_MOD_USER_PWD = 1718;

    /**
     * 霍尔智能锁门锁列表事件
     */
    public static final int COM_UE_HLS_LOCK_ITEM = 1724;

    /**
     * 霍尔智能锁门锁列表计数事件
     */
    public static final int COM_UE_HLS_LOCK_CNT = 1723;

    /**
     * 霍尔智能锁生成临时密码返回
     */
    public static final int COM_UE_HMLOCK_TEMP_PWD = 1720;

    /**
     * 务联网搜索设备开始
     */
    public static final int COM_UE_RMT_SEARCH_START = 1721;

    /**
     * 务联网设置灵敏度成功
     */
    public static final int COM_UE_RMT_RECEIVE_RET = 1722;

    /**
     * 循环定时创建设备成功
     */
    public static final int COM_UE_CBEN_CREATE_DEV_SUCC = 1728;

    /**
     * 循环定时创建设备失败
     */
    public static final int COM_UE_CBEN_CREATE_DEV_FAIL = 1729;

    /**
     * 物联电器 副属性设置提示
     */
    public static final int COM_UE_UNION_CTRL_RET = 1730;

    /**
     * 运动相机智能查询返回
     */
    public static final int COM_UE_HK_QUERY_RET = 1731;

    /**
     * 运动相机智能配置返回
     */
    public static final int COM_UE_HK_CONFIG_RET = 1732;

    /**
     * 运动相机离线返回
     */
    public static final int COM_UE_HK_OFFLINE = 1733;

    /**
     * 红外转发器建立设备结果
     */
    public static final int COM_UE_BLD_IRT_CREATE_DEV = 1734;

    /**
     * 红外转发器下列表项结果
     */
    public static final int COM_UE_BLD_IRT_LIST_RET = 1735;

    /**
     * 红外转发器启动自定义页面匹配返回
     */
    public static final int COM_UE_BLD_IRT_MATCH_START = 1736;

    /**
     * 红外转发器自定义匹配学习返回
     */
    public static final int COM_UE_BLD_IRT_KEY_RET = 1737;

    /**
     * 红外转发器自定义学习，配置返回
     */
    public static final int COM_UE_BLD_IRT_CONFIG_RET = 1738;

    /**
     * 开关 红外进度返回
     */
    public static final int COM_UE_DEV_IRT_CUSTOM_WAIT_IR = 1739;

    /**
     * 响应手机学习遥控器返回
     */
    public static final int COM_UE_KK_ROLE_PROG = 1742;

    /**
     * 遥控器添加到开关联动返回
     */
    public static final int COM_UE_KK_RULE_PROG = 1743;

    /**
     * 遥控器添加到开关失败
     */
    public static final int COM_UE_KK_ROLE_FAIL = 1744;

    /**
     * 添加开关到开关遥控器失败
     */
    public static final int COM_UE_KK_RULE_FAIL = 1745;

    /**
     * 设备定位返回
     */
    public static final int COM_UE_KK_DEV_POS = 1746;

    /**
     * 历史记录
     */
    public static final int COM_UE_GHJ_HIS_ITEM = 1747;

    /**
     * 历史记录变化
     */
    public static final int COM_UE_GHJ_HIS_CHANGED = 1748;

    /**
     * 全品类遥控器创建设备成功
     */
    public static final int COM_UE_QSWIR_DEV_CREATE_OK = 1749;

    /**
     * 全品类遥控器创建设备失败
     */
    public static final int COM_UE_QSWIR_DEV_CREATE_FAIL = 1750;

    /**
     * 全品类遥控器创建或添加子设备失败
     */
    public static final int COM_UE_QSWIR_EXT_CREAT_FAIL = 1751;

    /**
     * 全品类遥控器学习返回
     */
    public static final int COM_UE_QSWIR_LEARN_RET = 1753;

    /**
     * 全品类遥控器开始学习
     */
    public static final int COM_UE_QSWIR_START_LEARN = 1752;

    /**
     * 智能锁通知开锁指令执行结果
     */
    public static final int COM_UE_BLD_LOCK_UNLOCK_RET = 1754;

    /**
     * 智能锁通知临时密钥请求结果
     */
    public static final int COM_UE_BLD_LOCK_TEMP_PWD_RET = 1755;

    /**
     * 字典序列概要信息
     */
    public static final int COM_UE_DICT_SUMMARY = 1740;

    /**
     * 字典序列数据
     */
    public static final int COM_UE_DICT_DATA = 1741;
}
