/*
 * Translates raw event ids (the cases here run from 2101 to 2211) into this package's public CME_*
 * event codes and turns each event's error number into a result code. Two overridden hooks do the
 * work. doMapEvent picks the CME_* code for an event, and mapError maps its error, using the
 * private login-error table for user creation and login failures. Error cases that come out as 0
 * are handed on to the base mapper. Events with no case in doMapEvent map to -2. The class adds no
 * instance state beyond what its constructor passes to the base class.
 */
package com.galmevo.community.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * @brief 社区事件映射类
 *
 */
public class CmntyEventMapper extends BaseClibEventMapper {

    /** 全部社区信息通知 */
    public static final int CME_INFO_NOTIFY_ALL = 501;
    /** 单条社区信息通知 */
    public static final int CME_CMNTY_INFO_NOTIFY = 502;
    /** 社区创建失败 */
    public static final int CME_CMNTY_CREATE_FAIL = 503;
    /** 社区删除失败 */
    public static final int CME_CMNTY_DEL_FAIL = 504;
    /** 社区改名失败 */
    public static final int CME_CMNTY_EDIT_NAME_FAIL = 505;
    /** 社区添加设备失败 */
    public static final int CME_CMNTY_ADD_DEV_FAIL = 506;
    /** 社区删除设备失败 */
    public static final int CME_CMNTY_DEL_DEV_FAIL = 507;
    /** 社区修改成员权限失败 */
    public static final int CME_CMNTY_MEMBER_EDIT_FAIL = 508;
    /** 社区移除成员失败 */
    public static final int CME_CMNTY_MEMBER_DEL_FAIL = 509;
    /** 成功加入* <p> 失败加入* <p> 社区被回收 */
    public static final int CME_CMNTY_JOIN_OK = 510, CME_CMNTY_JOIN_FAIL = 511, CME_CMNTY_RECYCLED = 512;
    /** 请求二维码成功* <p> 请求二维码失败 */
    public static final int CME_CMNTY_REQ_QRCODE_OK = 513, CME_CMNTY_REQ_QRCODE_FAIL = 514;
    /** 标签添加成功* <p> 标签添加失败 */
    public static final int CME_CMNTY_LABEL_ADD_OK = 515, CME_CMNTY_LABEL_ADD_FAIL = 516;
    /** 标签删除成功* <p> 标签删除失败 */
    public static final int CME_CMNTY_LABEL_DEL_OK = 517, CME_CMNTY_LABEL_DEL_FAIL = 518;
    /** 标签绑定成功* <p> 标签绑定失败 */
    public static final int CME_CMNTY_LABEL_BIND_OK = 519, CME_CMNTY_LABEL_BIND_FAIL = 520;
    /** 用户创建成功* <p> 用户创建失败 */
    public static final int CME_USER_CREATE_OK = 529, CME_USER_CREATE_FAIL = 530;
    /** 用户登录成功 */
    public static final int CME_USER_LOGIN_OK = 531;
    /** 用户登录失败 */
    public static final int CME_USER_LOGIN_FAIL = 532;
    /** 用户退出登录 */
    public static final int CME_USER_LOGOUT_OK = 533;
    /** 用户退出登录失败 */
    public static final int CME_USER_LOGOUT_FAIL = 534;
    /** 用户修改密码成功* <p> 用户修改密码失败 */
    public static final int CME_USER_PWD_MODIFY_OK = 536, CME_USER_PWD_MODIFY_FAIL = 535;
    /** 服务器拒绝连接 */
    public static final int CME_SERVER_REJECT = 544;
    /** 社区创建成功 */
    public static final int CME_CMNTY_CREATE_SUCCESS = 552;
    /** 社区分享成功* <p> 分享添加社区 */
    public static final int CME_CMNTY_SHARE_OK = 554, CME_SHARE_ADD_CMTY = 545;
    /** 快捷添加设备应答 */
    public static final int CME_USER_SAFE_ADD_DEV_RESULT = 555;

    /** 服务器信息 */
    public static final int CME_SERVER_MSG = 543;
    /** 用户昵称改变成功 */
    public static final int CME_USER_NICKNAME_CHANGE_OK = 546,
    /** 用户昵称改变失败 */
    CME_USER_NICKNAME_CHANGE_FAIL = 547;
    /** 社区用户角色改变成功 */
    public static final int CME_USER_ROLE_CHANGE_OK = 548,
    /** 社区用户角色改变失败 */
    CME_USER_ROLE_CHANGE_FAIL = 549;
    /** 用户等待认证 */
    public static final int CME_USER_WAIT_AUTH = 550;
    /** 成员记录变更 */
    public static final int CME_USER_MEMBER_LOG_CHANGED = 551;
    /** 用户等级变更 */
    public static final int CME_USER_LEVEL_CHANGE = 553;

    /** 快捷添加设备结果：成功 */
    public static final int SAFEDEV_RES_NONE = 0;
    /** 快捷添加设备结果：该用户不存在、非法、未登录 */
    public static final int SAVEDEV_RES_USER_ILLEGAL = 5;
    /** 快捷添加设备结果：该设备已经被用户绑定 */
    public static final int SAVEDEV_RES_DEV_BELONG = 4;
    /** 快捷添加设备结果：系统错误 */
    public static final int SAVEDEV_RES_SYSTEMERR = 3;
    /** 快捷添加设备结果：该设备sn码不合法 */
    public static final int SAVEDEV_RES_SN_ILLEGAL = 2;
    /** 快捷添加设备结果：该设备homeid未配置 */
    public static final int SAVEDEV_RES_HOME_ILLEGAL = 1;

    // ================== 用户信息更新 ================== //
    /** 用户信息更新:个性签名 添加/修改 */
    public static final int CME_USER_ADD_OR_MODIFY_DESC = 558;

    /** 用户信息更新:手机号 添加/修改 */
    public static final int CME_USER_ADD_OR_MODIFY_PNONE = 556;

    /** 用户信息更新 : 绑定手机号返回 */
    public static final int CME_USER_BIND_PHONE_RESULT = 557;

    /** 用户信息更新:校验手机号返回 */
    public static final int CME_USER_CHECK_PHONE_REPLY = 559;

    /** 用户信息更新:请求手机短信验证回复 */
    public static final int CME_USER_REQUEST_PHONE_CODE_REPLY = 560;

    /** 用户信息更新:找回手机登录密码回复 */
    public static final int CME_USER_RETRIEVE_PHONE_REPLY = 561;

    /** 用户信息更新:修改登陆密码，修改密码回复 */
    public static final int CME_USER_MODIFY_PHONE_PWD_REPLY = 562;

    /** 用户信息更新:校验手机验证识别码回复 */
    public static final int CME_USER_CHECK_PHONE_CODE_REPLY = 563;
    // =============== END=== 用户信息更新 ================== //

    // Maps the error number of user create/login failures.
    private int mapLnkgLoginErrNo(int errNo) {
        // Only mapError uses this, for event 2120 (user create failure) and event 2122 (login
        // failure). Codes 1, 3 and 5 all collapse to -3. Code 99 and any code not listed fall
        // through to -1, so errNo 6, for example, gives -1. No branch returns 0, so these two
        // events never reach the base mapper's error mapping.
        switch (errNo) {
            case 1:
            case 3:
            case 5:
                return -3;
            case 2:
                return -14;
            case 4:
                return -5;
            case 7:
                return -11;
            case 8:
                return -18;
            case 11:
                return -9;
            case 99:
            default:
                return -1;
        }
    }

    /**
     * tag, min and max go straight to the base mapper unchanged; this subclass declares no
     * instance fields of its own.
     */
    public CmntyEventMapper(String tag, int min, int max) {
        super(tag, min, max);
    }

    /**
     * Keys on the same raw event id as doMapEvent, not on the mapped CME_* code, so the two hooks
     * can be called in either order.
     */
    @Override
    public int mapError(int eventId, int errNo) {
        // Starts at -1 so the two conditional branches (2104 and 2137) return -1 when their test
        // fails, rather than 0, which would defer to the base mapper.
        int err = -1;
        // Each case fixes the error for one raw event id; the default sets 0 so that unlisted
        // events are left to the base class.
        switch (eventId) {
            case 2102:
            case 2105:
            case 2118:
            case 2203:
            case 2205:
            case 2207:
            case 2208:
            case 2209:
            case 2210:
            case 2211:
                // These events report their raw error number as it is, so errNo 7 on event 2205
                // returns 7. An errNo of 0 becomes err 0, though, and is then resolved by the base
                // mapper.
                err = errNo;
                break;
            case 2104:
                // Only a zero errNo becomes -3 here. Any other value keeps the initial -1, so this
                // add-device failure never passes its raw number on.
                if (0 == errNo) {
                    err = -3;
                }
                break;
            case 2111:
            case 2178:
                err = -3;
                break;
            case 2120:
            case 2122:
                // Create and login failures go through the private table, so errNo 2 becomes -14
                // and errNo 11 becomes -9.
                err = mapLnkgLoginErrNo(errNo);
                break;
            case 2132:
                err = -24;
                break;
            case 2133:
                err = -14;
                break;
            case 2137:
                // Only errNo 0x10 maps to -3; every other code on this event returns -1.
                if (0x10 == errNo) {
                    err = -3;
                }
                break;
            case 2151:
                err = -23;
                break;
            case 2154:
                err = -18;
                break;
            case 2176:
                err = -4;
                break;
            case 2177:
                err = -25;
                break;
            case 2180:
                err = -15;
                break;
            case 2181:
                err = -9;
                break;
            default:
                // 0 marks an event that has no error rule in this class.
                err = 0;
                break;
        }

        // The base mapper is consulted only when err is exactly 0. That covers the default case
        // and the pass-through events whose errNo is 0.
        if (err == 0) {
            err = super.mapError(eventId, errNo);
        }

        return err;
    }

    /**
     * Returns the public CME_* constant for one raw event, e.g. 2123 gives CME_USER_LOGIN_OK (531)
     * and 2122 gives CME_USER_LOGIN_FAIL (532).
     */
    @Override
    public int doMapEvent(int eventId, int errNo) {
        int mapId;
        // Several raw events share one public code. 2102 and 2105 both give CME_CMNTY_INFO_NOTIFY.
        // 2111, 2119, 2133 and 2137 all give CME_CMNTY_JOIN_FAIL, and 2113 and 2136 both give
        // CME_CMNTY_REQ_QRCODE_OK. 2132, 2151 and 2154 give CME_SERVER_REJECT. mapError still
        // tells some of these apart, e.g. 2151 yields -23 and 2154 yields -18.
        switch (eventId) {
            case 2101:
                mapId = CME_INFO_NOTIFY_ALL;
                break;

            case 2102:
            case 2105:
                mapId = CME_CMNTY_INFO_NOTIFY;
                break;

            case 2103:
                mapId = CME_CMNTY_DEL_FAIL;
                break;

            case 2104:
                mapId = CME_CMNTY_ADD_DEV_FAIL;
                break;

            case 2106:
                mapId = CME_CMNTY_DEL_DEV_FAIL;
                break;

            case 2107:
                mapId = CME_CMNTY_JOIN_OK;
                break;
            case 2108:
                mapId = CME_CMNTY_MEMBER_EDIT_FAIL;
                break;
            case 2109:
                mapId = CME_CMNTY_MEMBER_DEL_FAIL;
                break;
            case 2110:
                mapId = CME_CMNTY_CREATE_FAIL;
                break;
            case 2111:
                mapId = CME_CMNTY_JOIN_FAIL;
                break;
            case 2113:
                mapId = CME_CMNTY_REQ_QRCODE_OK;
                break;
            case 2116:
                mapId = CME_CMNTY_EDIT_NAME_FAIL;
                break;
            case 2117:
                mapId = CME_CMNTY_CREATE_SUCCESS;
                break;
            case 2118:
                mapId = CME_CMNTY_RECYCLED;
                break;
            case 2119:
                mapId = CME_CMNTY_JOIN_FAIL;
                break;
            case 2120:
                mapId = CME_USER_CREATE_FAIL;
                break;
            case 2121:
                mapId = CME_USER_CREATE_OK;
                break;

            case 2122:
                mapId = CME_USER_LOGIN_FAIL;
                break;

            case 2123:
                mapId = CME_USER_LOGIN_OK;
                break;

            case 2124:
                mapId = CME_USER_LOGOUT_FAIL;
                break;

            case 2125:
                mapId = CME_USER_LOGOUT_OK;
                break;

            case 2130:
                // 2130 maps to CME_USER_PWD_MODIFY_OK (536) and 2131 to CME_USER_PWD_MODIFY_FAIL
                // (535), so in this pair the success code is the larger number.
                mapId = CME_USER_PWD_MODIFY_OK;
                break;

            case 2131:
                mapId = CME_USER_PWD_MODIFY_FAIL;
                break;

            case 2132:
                mapId = CME_SERVER_REJECT;
                break;

            case 2133:
            case 2137:
                mapId = CME_CMNTY_JOIN_FAIL;
                break;

            case 2134:
            case 2135:
                mapId = CME_CMNTY_REQ_QRCODE_FAIL;
                break;

            case 2136:
                mapId = CME_CMNTY_REQ_QRCODE_OK;
                break;

            case 2138:
                mapId = CME_CMNTY_SHARE_OK;
                break;

            case 2139:
                mapId = CME_SHARE_ADD_CMTY;
                break;
            case 2140:
                mapId = CME_CMNTY_LABEL_ADD_OK;
                break;
            case 2141:
                mapId = CME_CMNTY_LABEL_ADD_FAIL;
                break;
            case 2142:
                mapId = CME_CMNTY_LABEL_DEL_OK;
                break;
            case 2143:
                mapId = CME_CMNTY_LABEL_DEL_FAIL;
                break;
            case 2144:
                mapId = CME_CMNTY_LABEL_BIND_OK;
                break;
            case 2145:
                mapId = CME_CMNTY_LABEL_BIND_FAIL;
                break;
            case 2150:
                mapId = CME_SERVER_MSG;
                break;
            case 2151:
            case 2154:
                mapId = CME_SERVER_REJECT;
                break;
            case 2192:
                mapId = CME_USER_WAIT_AUTH;
                break;
            case 2193:
                mapId = CME_USER_LEVEL_CHANGE;
                break;
            case 2198:
                mapId = CME_USER_NICKNAME_CHANGE_OK;
                break;
            case 2199:
                mapId = CME_USER_NICKNAME_CHANGE_FAIL;
                break;
            case 2200:
                mapId = CME_USER_ROLE_CHANGE_OK;
                break;
            case 2201:
                mapId = CME_USER_ROLE_CHANGE_FAIL;
                break;
            case 2202:
                mapId = CME_USER_MEMBER_LOG_CHANGED;
                break;

            case 2203:
                // mapError passes this event's errNo through unchanged, so values such as the
                // SAFEDEV_RES_* and SAVEDEV_RES_* results 1 to 5 keep their number. A 0 is the
                // exception and goes to the base mapper.
                mapId = CME_USER_SAFE_ADD_DEV_RESULT;
                break;

            case 2204:
                // 2204 and 2206 have no case in mapError, so their error numbers come wholly from
                // the base mapper. The phone replies 2205 and 2207 to 2211 instead pass errNo
                // through.
                mapId = CME_USER_ADD_OR_MODIFY_PNONE;
                break;

            case 2205:
                mapId = CME_USER_BIND_PHONE_RESULT;
                break;

            case 2206:
                mapId = CME_USER_ADD_OR_MODIFY_DESC;
                break;

            case 2207:
                mapId = CME_USER_CHECK_PHONE_REPLY;
                break;

            case 2208:
                mapId = CME_USER_REQUEST_PHONE_CODE_REPLY;
                break;

            case 2209:
                mapId = CME_USER_RETRIEVE_PHONE_REPLY;
                break;

            case 2210:
                mapId = CME_USER_MODIFY_PHONE_PWD_REPLY;
                break;

            case 2211:
                mapId = CME_USER_CHECK_PHONE_CODE_REPLY;
                break;

            default:
                // Unlisted events, including gaps such as 2112 or 2126 to 2129, get -2, which is
                // distinct from every CME_* code since all of those are positive.
                mapId = -2;
                break;
        }
        return mapId;
    }
}
