package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's switch-panel part (the panels, fan lamps and sockets
 * behind a gateway), not a rebuild of it. A Robolectric shadow of {@link SwitchPanelSlave}: a
 * control sets the lines in the panel's state in the simulated home of {@link ShadowClib}
 * (a gateway's slave, see {@link ShadowMcbGwDev}: state.mSwitchPanel.mOnOffStat, bit n for line
 * n+1; a panel has only its mLineNum lines, and a fan lamp's speeds, bits 1 to 3, exclude one
 * another) and reports event 4 (device info changed) for the panel.
 */
@Implements(SwitchPanelSlave.class)
public class ShadowSwitchPanelSlave {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    /** 风扇灯 (SwpnYsDevType: exttype 0x9C/0xB4, extratype 3) 的风速位 */
    private static final int FAN_SPEEDS = 0x0e;

    /** 设置所有回路 */
    @Implementation
    protected static int jniSwpnOnOff(int handle, byte onOffStat) {
        return control(handle, onOffStat & 0xff, 0);
    }

    /** 置位 setMask 的回路, 保留 clrMask 的回路, 其余回路关闭 */
    @Implementation
    protected static int jniSwpnCtrlWithMask(int handle, byte setMask, byte clrMask) {
        return control(handle, setMask & 0xff, clrMask & 0xff);
    }

    private static int control(int handle, int setMask, int keepMask) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject panel = slave.getJSONObject("state").getJSONObject("mSwitchPanel");
        int stat = (panel.getIntValue("mOnOffStat") & keepMask) | setMask;
        JSONObject type = slave.getJSONObject("type");
        boolean fanLamp = (type.getIntValue("mExttype") == 0x9C || type.getIntValue("mExttype") == 0xB4)
                && type.getIntValue("mExtratype") == 3;
        if (fanLamp && (setMask & FAN_SPEEDS) != 0) {
            stat = (stat & ~FAN_SPEEDS) | Integer.lowestOneBit(setMask & FAN_SPEEDS);
        }
        panel.put("mOnOffStat", stat & ((1 << panel.getIntValue("mLineNum")) - 1));
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
