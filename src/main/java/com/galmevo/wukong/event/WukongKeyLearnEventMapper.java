/*
 * Maps native key-learn results in the range 1200–1299 to application events. As a side effect, it
 * records the mapped result as the helper's last event. Only 1266–1268 produce events: 1266 and
 * 1267 both become the failed event, and mapError tells them apart as busy or timed out.
 */
package com.galmevo.wukong.event;

import android.support.annotation.NonNull;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class WukongKeyLearnEventMapper extends BaseClibEventMapper {
    /** 开始学习模式 */
    public static final int WK_KEY_LEARN_STARTED = 0x0385;
    /** 已收到新按键id */
    public static final int WK_KEY_LEARN_REVEIVED = 0x0386;
    /** 等待接收红外码 */
    public static final int WK_KEY_LEARN_WATING_IR_CODE = 0x0387;
    /** 网关学习红外正常结束 */
    public static final int WK_KEY_LEARN_SUCCESS = 0x0388;
    /** 按键码学习失败 */
    public static final int WK_KEY_LEARN_FAILED = 0x0389;

    /** 终端在学习其它按键 */
    public static final int WK_KEY_LEARN_ERR_BUSY = 0x1;
    /** 学习超时 */
    public static final int WK_KEY_LEARN_ERR_TIME_OUT = 0x2;


    private WukongKeyLearnHelper mHelper;
    public WukongKeyLearnEventMapper(@NonNull WukongKeyLearnHelper helper, String name) {
        super(name);
        addEventRange(1200, 1299);
        mHelper = helper;
    }

    /**
     * Once a result is recorded here, a later setOrModifyKeyInfo call on the same helper is
     * refused, because that method requires the initial last event 900.
     */
    @Override
    public int doMapEvent(int event, int errno) {
        switch (event) {
            // 学习成功
            case 1268:
                mHelper.setLastEvent(WK_KEY_LEARN_SUCCESS);
                return WK_KEY_LEARN_SUCCESS;
            // 学习失败、学习超时
            case 1266:
            case 1267:
                mHelper.setLastEvent(WK_KEY_LEARN_FAILED);
                return WK_KEY_LEARN_FAILED;
            default:
                // 忽略该事件
                return -2;
        }
    }



    @Override
    public int mapError(int event, int errno) {
        switch (event) {
            case 1266:
                return WK_KEY_LEARN_ERR_BUSY;
            case 1267:
                return WK_KEY_LEARN_ERR_TIME_OUT;
        }

        return errno;
    }
}
