/*
 * Translates native event codes into this module's email events 2001 to 2006 and, for the send and
 * verify failures, into fixed error codes, deferring every other error to BaseClibEventMapper.
 */
package com.galmevo.aprivate.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class PrivEventMapper extends BaseClibEventMapper {

    public static final int PRIV_EMAIL_SEND_VCODE_OK   = 2001;
    public static final int PRIV_EMAIL_SEND_VCODE_FAIL = 2002;

    public static final int PRIV_EMAIL_VERIFY_VCODE_OK   = 2003;
    public static final int PRIV_EMAIL_VERIFY_VCODE_FAIL = 2004;

    public static final int PRIV_EMAIL_UNBIND_OK = 2005;
    public static final int PRIV_EMAIL_NOTIFY = 2006;

    public PrivEventMapper(String tag, int start, int end) {
        super(tag, start, end);
    }

    @Override
    public int doMapEvent(int clibEvent, int clibError) {
        int gwEvent;
        // Several native codes collapse into one event: 2176, 2177 and 2178 all become
        // PRIV_EMAIL_SEND_VCODE_FAIL, while 2182 and 2183 both become PRIV_EMAIL_NOTIFY.
        switch (clibEvent) {
            case 2175:
                gwEvent = PRIV_EMAIL_SEND_VCODE_OK;
                break;
            case 2176:
            case 2177:
            case 2178:
                gwEvent = PRIV_EMAIL_SEND_VCODE_FAIL;
                break;
            case 2179:
                gwEvent = PRIV_EMAIL_VERIFY_VCODE_OK;
                break;
            case 2180:
            case 2181:
                gwEvent = PRIV_EMAIL_VERIFY_VCODE_FAIL;
                break;
            case 2182:
            case 2183:
                gwEvent = PRIV_EMAIL_NOTIFY;
                break;
            case 2186:
                gwEvent = PRIV_EMAIL_UNBIND_OK;
                break;
            default:
                // not handled by this mapper
                gwEvent = -2;
                break;
        }
        return gwEvent;
    }

    @Override
    public int mapError(int clibEvent, int clibError) {
        int gwError = 0;
        // Only the five failure events get fixed codes; e.g. event 2177 maps to event 2002 with
        // error -25, whatever clibError was.
        switch (clibEvent) {
            case 2176:
                gwError = -4;
                break;
            case 2177:
                gwError = -25;
                break;
            case 2178:
                gwError = -3;
                break;
            case 2180:
                gwError = -15;
                break;
            case 2181:
                gwError = -9;
                break;
            default:
                break;
        }
        // Zero means no override, so events such as 2175 fall back to the base mapping with the
        // original clibError.
        return gwError == 0 ? super.mapError(clibEvent, clibError) : gwError;
    }

}
