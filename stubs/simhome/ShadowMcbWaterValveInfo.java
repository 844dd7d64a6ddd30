package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbwatervalve.data.McbWaterValveInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's water valve part (the valve behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbWaterValveInfo}: the valve is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mStat:
 * ClibWaterValveStat fields). A simple control sets the field that its action names (on/off,
 * longest watering, watering time, pause time) and reports event 4 (device info changed).
 */
@Implements(McbWaterValveInfo.class)
public class ShadowMcbWaterValveInfo {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** ClibWaterValveStat's fields, by action (McbWaterValveInfo.ACT_SF_*: 1 to 4). */
    private static final String[] FIELDS = {"mOnOff", "mWaterTime", "mOnDurationTime", "mOffDurationTime"};

    @Implementation
    protected static int jniCtrlSimple(int handle, byte type, int value) {
        if (type < 1 || type > FIELDS.length || (type == McbWaterValveInfo.ACT_SF_ONOFF && value != 1 && value != 2)) {
            return RS_PARAM_INVALID;
        }
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        slave.getJSONObject("state").getJSONObject("mStat").put(FIELDS[type - 1], value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
