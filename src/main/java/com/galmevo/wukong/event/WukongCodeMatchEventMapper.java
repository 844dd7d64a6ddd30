/*
 * Translates native code-match events in the range 1200–1299 into application event ids and error
 * codes. The event pump calls doMapEvent to pick the outgoing id and mapError to pick its error
 * number. Start, stop and match failures all become one failed event and are told apart only by
 * the error code. For a match failure, the error comes from the helper's cached match state, which
 * the helper's own hook refreshes on the same native event.
 */
package com.galmevo.wukong.event;

import android.support.annotation.NonNull;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class WukongCodeMatchEventMapper extends BaseClibEventMapper {
    /** 匹配成功 */
    public static final int CODE_MATCH_EVENT_OK = 0x0326;
    /** 匹配失败 */
    public static final int CODE_MATCH_EVENT_FAILED = 0x0327;

    public static final int CODE_MATCH_EVENT_NEXT_STEP = 0x0328;

    /** 等待红外信号 */
    public static final int CODE_MATCH_ERR_CM_WAIT_IR_SINGLE = 1;
    /** 正在匹配中 */
    public static final int CODE_MATCH_ERR_CM_PROCESS_MATCHING = 2;
    /** 等待服务器码库 */
    public static final int CODE_MATCH_ERR_CM_WAIT_SERVER_CODE = 3;
    /** 无匹配结果 */
    public static final int CODE_MATCH_ERR_CM_NO_RESULT = 4;
    /** 网络异常 */
    public static final int CODE_MATCH_ERR_CM_DEV_NET_ERROR = 5;
    /** 终端睡眠（对码超时） */
    public static final int CODE_MATCH_ERR_CM_TO_DEV_TIME_OUT = 0x0010;

    /**
     * Error codes sent with CODE_MATCH_EVENT_FAILED when starting or stopping fails. Their values
     * lie above the match-state codes 1–5 and 0x0010, so the two sets don't overlap.
     */
    public static final int CODE_MATCH_ERR_START_FAILED = 0X0101;
    public static final int CODE_MATCH_ERR_STOP_FAILED = 0X0102;

    private static final int CODE_MATCH_EVENT_BEGIN = 0x0320;
    /** 初始化对码模块 */
    public static final int CODE_MATCH_EVENT_INIT_ENV = 0x0321;
    /** 已收到网关对码 */
    public static final int CODE_MATCH_EVENT_RECEIVE_IRT_CODE = 0x0322;
    /** 开始对码 */
    public static final int CODE_MATCH_EVENT_START = 0x0323;
    /** 对码状态改变 */
    public static final int CODE_MATCH_EVENT_STATE_CHANGED = 0x0324;
    /** 对码过程被停止 */
    public static final int CODE_MATCH_EVENT_STOP_OK = 0x0325;


    private WukongCodeMatchHelper mHelper;
    /**
     * The helper is kept so that mapError can read the current match error. The base constructor
     * receives 1200 and 1299 as this mapper's event range, which is the same range the helper's
     * hook registers for.
     */
    public WukongCodeMatchEventMapper(@NonNull WukongCodeMatchHelper helper, String name) {
        super(name, 1200, 1299);
        mHelper = helper;
    }

    @Override
    public int doMapEvent(int event, int errno) {
        // Five native ids map one to one onto success-path events. For example, 1213 becomes
        // CODE_MATCH_EVENT_OK (0x0326).
        switch (event) {
            case 1209:
                return CODE_MATCH_EVENT_RECEIVE_IRT_CODE;
            case 1210:
                return CODE_MATCH_EVENT_START;
            case 1211:
                return CODE_MATCH_EVENT_STATE_CHANGED;
            case 1212:
                return CODE_MATCH_EVENT_STOP_OK;
            case 1213:
                return CODE_MATCH_EVENT_OK;
            // 启动失败、停止失败、匹配失败
            case 1257:
            case 1258:
            case 1259:
                return CODE_MATCH_EVENT_FAILED;
            // Any other id in the range yields -2. CODE_MATCH_EVENT_INIT_ENV is never produced
            // here, because the helper dispatches it itself after a successful start.
            default:
                // 忽略该事件
                return -2;
        }
    }

    @Override
    public int mapError(int event, int errno) {
        // Only the three failure ids get a replaced error. For 1259, the value is read under the
        // helper's state lock from the state the hook last fetched.
        switch (event) {
            case 1257:
                return CODE_MATCH_ERR_START_FAILED;
            case 1258:
                return CODE_MATCH_ERR_STOP_FAILED;
            case 1259:
                return mHelper.getCodeMatchErrNo();
        }

        // Every other event keeps the native error number unchanged.
        return errno;
    }
}
