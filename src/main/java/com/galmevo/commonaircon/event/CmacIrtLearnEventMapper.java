/*
 * Translates the raw infrared-learning events 2005 and 2006 into module events 1901–1904. It
 * chooses the result from the error code only, not from the event number.
 */
package com.galmevo.commonaircon.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class CmacIrtLearnEventMapper extends BaseClibEventMapper {
    public static final int IR_LEARN_EVENT_MIN          = 1900;
    /**
     * The module numbers do not follow error-code order: error code 0 (save success) maps to 1902,
     * and error code 1 (save failed) maps to 1901.
     */
    public static final int IR_LEARN_EVENT_SAVE_FAILED  = IR_LEARN_EVENT_MIN + 1;
    public static final int IR_LEARN_EVENT_SAVE_SUCCESS = IR_LEARN_EVENT_MIN + 2;
    public static final int IR_LEARN_EVENT_LEARN_SUCCESS = IR_LEARN_EVENT_MIN + 3;
    public static final int IR_LEARN_EVENT_LEARN_FAILED = IR_LEARN_EVENT_MIN + 4;

    /**学习结果错误码*/
    private static final int IRT_ERR_SAVE_SUCCESS = 0;
    private static final int IRT_ERR_SAVE_FAILED = 1;
    private static final int IRT_ERR_LEARN_SUCCESS = 2;
    private static final int IRT_ERR_LEARN_FAILED = 3;

    public CmacIrtLearnEventMapper(String mapperName) {
        super(mapperName);
        addEventRange(2005, 2006);
    }

    @Override
    public int doMapEvent(int event, int ecode) {
        // Any error code outside 0–3, for example 4, leaves the result at -2.
        int clibEvent = -2;
        switch (ecode){
            case IRT_ERR_SAVE_SUCCESS:
                clibEvent = IR_LEARN_EVENT_SAVE_SUCCESS;
                break;
            case IRT_ERR_SAVE_FAILED:
                clibEvent = IR_LEARN_EVENT_SAVE_FAILED;
                break;
            case IRT_ERR_LEARN_SUCCESS:
                clibEvent = IR_LEARN_EVENT_LEARN_SUCCESS;
                break;
            case IRT_ERR_LEARN_FAILED:
                clibEvent = IR_LEARN_EVENT_LEARN_FAILED;
                break;
        }
        return clibEvent;

    }
}
