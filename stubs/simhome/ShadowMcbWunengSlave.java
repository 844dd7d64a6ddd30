package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's 86 box part (the metering switch behind a gateway), not a
 * rebuild of it. A Robolectric shadow of {@link McbWunengSlave}: the box is a gateway's
 * sub-device of the simulated home (see {@link ShadowMcbGwDev}) with its state
 * (state.mMcbWuneng: ClibMcbWuneng fields, its lines' on bits in mSwitchFlag, its electricity in
 * mElecInfo). A change or a query is reported with event 4 (device info changed).
 */
@Implements(McbWunengSlave.class)
public class ShadowMcbWunengSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** 开关: the box's first line (all its lines switch together). */
    @Implementation
    protected static int jniCtrlPower(int handle, byte onoff, byte bChangeState) {
        JSONObject box = box(handle);
        if (box == null || !ShadowMcbGwDev.isOnline(ShadowMcbGwDev.findSlave(handle))) {
            return box == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        int lines = (1 << box.getIntValue("mGroupNum")) - 1;
        box.put("mSwitchFlag", onoff != 0 ? lines : 0);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 查询电量: the readings in the home are the box's, read again by the app. */
    @Implementation
    protected static int jniQueryElec(int handle) {
        if (box(handle) == null) {
            return RS_NOT_FOUND;
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    private static JSONObject box(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null ? null : slave.getJSONObject("state").getJSONObject("mMcbWuneng");
    }
}
