/*
 * Translates native library event ids into this module's own HE_ ids, which run from 1101 to 1118.
 * doMapEvent switches on the incoming id, and the name and bounds given to the constructor are
 * passed to BaseClibEventMapper.
 */
package com.galmevo.htllock;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class HtlLockEventMapper extends BaseClibEventMapper {

    public static final String DEF_MAPPER_NAME = "htl_lock_event_mapper";

    /**
     * Ids come in OK/FAIL pairs per action; open-lock and query-pin have only an OK id.
     */
    public static final int HE_LOGIN_OK = 1101;
    public static final int HE_LOGIN_FAIL = 1102;
    public static final int HE_SET_NAME_OK = 1103;
    public static final int HE_SET_NAME_FAIL = 1104;
    public static final int HE_SET_PIC_OK = 1105;
    public static final int HE_SET_PIC_FAIL = 1106;
    public static final int HE_SET_PIN_OK = 1107;
    public static final int HE_SET_PIN_FAIL = 1108;
    public static final int HE_SET_BIND_OK = 1109;
    public static final int HE_SET_BIND_FAIL = 1110;
    public static final int HE_SET_UNBIND_OK = 1111;
    public static final int HE_SET_UNBIND_FAIL = 1112;
    public static final int HE_SET_NOTICE_OK = 1113;
    public static final int HE_SET_NOTICE_FAIL = 1114;
    public static final int HE_SET_REMIND_OK = 1115;
    public static final int HE_SET_REMIND_FAIL = 1116;
    public static final int HE_OPEN_LOCK_OK = 1117;
    public static final int HE_QUERY_PIN_OK = 1118;

    /**
     * McbHtlLockModule builds this with the bounds 1200 and 1299.
     */
    public HtlLockEventMapper(int minStart, int maxEnd) {
        super(DEF_MAPPER_NAME, minStart, maxEnd);
    }

    // maps clib event ids to module event ids, -2 when unknown
    @Override
    public int doMapEvent(int eid, int userParam) {
        int uid = -2;
        switch (eid) {
            // Ids 1218 to 1231 map in order onto the login, name, pic, bind, unbind, notice and
            // remind pairs, so 1224 becomes HE_SET_BIND_OK (1109). The HE_ numbering puts the pin
            // pair between pic and bind instead.
            case 1218:
                uid = HE_LOGIN_OK;
                break;
            case 1219:
                uid = HE_LOGIN_FAIL;
                break;
            case 1220:
                uid = HE_SET_NAME_OK;
                break;
            case 1221:
                uid = HE_SET_NAME_FAIL;
                break;
            case 1222:
                uid = HE_SET_PIC_OK;
                break;
            case 1223:
                uid = HE_SET_PIC_FAIL;
                break;
            case 1224:
                uid = HE_SET_BIND_OK;
                break;
            case 1225:
                uid = HE_SET_BIND_FAIL;
                break;
            case 1226:
                uid = HE_SET_UNBIND_OK;
                break;
            case 1227:
                uid = HE_SET_UNBIND_FAIL;
                break;
            case 1228:
                uid = HE_SET_NOTICE_OK;
                break;
            case 1229:
                uid = HE_SET_NOTICE_FAIL;
                break;
            case 1230:
                uid = HE_SET_REMIND_OK;
                break;
            case 1231:
                uid = HE_SET_REMIND_FAIL;
                break;
            // Ids 1232 to 1236 have no case and reach the default. Ids 1237 to 1240 map to the pin
            // and lock events, so 1237 gives HE_SET_PIN_OK (1107).
            case 1237:
                uid = HE_SET_PIN_OK;
                break;
            case 1238:
                uid = HE_SET_PIN_FAIL;
                break;
            case 1239:
                uid = HE_OPEN_LOCK_OK;
                break;
            case 1240:
                uid = HE_QUERY_PIN_OK;
                break;
            default:
                break;
        }
        return uid;
    }
}
