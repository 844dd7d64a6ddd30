package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.sos.dev.SosSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's SOS button part (the button behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link SosSlave}: the button is a gateway's sub-device of
 * the simulated home (see {@link ShadowMcbGwDev}) with its state (state.mState: CLibSosState
 * fields); stopping the alarm clears state.mState.mIsAlarm and reports event 4 (device info
 * changed). Its alarm push mode and period go through the common control of
 * {@link ShadowMacbeeSlave}.
 */
@Implements(SosSlave.class)
public class ShadowSosSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    @Implementation
    protected static int jniStopAlarm(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        if (!ShadowMcbGwDev.isOnline(slave)) {
            return RS_OFFLINE;
        }
        slave.getJSONObject("state").getJSONObject("mState").put("mIsAlarm", false);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
