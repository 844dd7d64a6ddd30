package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.dev.BathHeaterSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's bath heater part (behind a gateway), not a rebuild of it.
 * A Robolectric shadow of {@link BathHeaterSlave}: the bath heater is a gateway's sub-device of the
 * simulated home (see {@link ShadowMcbGwDev}) whose state.mStat holds ClibBathHeaterStat's fields;
 * each command changes one of them and reports event 4 (device info changed).
 */
@Implements(BathHeaterSlave.class)
public class ShadowBathHeaterSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** The switched field of each command (ClibBathHeaterStat.ACT_BTHH_*), by its code. */
    private static final String[] FIELDS = {"mLight", "mWind", null, "mGasEnable", "mSmartWait", "mAutoBath"};

    /** 控制: a switch command sets its field to value != 0; heat takes bit 0 and bit 1, temp the degrees. */
    @Implementation
    protected static int jniCtrlSimpleSlave(int hdl, byte cmd, int value) {
        JSONObject slave = ShadowMcbGwDev.findSlave(hdl);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        if (!ShadowMcbGwDev.isOnline(slave)) {
            return RS_OFFLINE;
        }
        JSONObject stat = slave.getJSONObject("state").getJSONObject("mStat");
        if (cmd == ClibBathHeaterStat.ACT_BTHH_HEAT) {
            stat.put("mHeat1", (value & 1) != 0);
            stat.put("mHeat2", (value & 2) != 0);
        } else if (cmd == ClibBathHeaterStat.ACT_BTHH_TEMP) {
            if (value < ClibBathHeaterStat.TEMP_MIN || value > ClibBathHeaterStat.TEMP_MAX) {
                return RS_PARAM_INVALID;
            }
            stat.put("mTemp", value);
        } else if (cmd >= 0 && cmd < FIELDS.length) {
            stat.put(FIELDS[cmd], value != 0);
        } else {
            return RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_DEV_INFO, hdl, 0);
        return RS_OK;
    }
}
