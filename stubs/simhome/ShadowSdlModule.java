package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.data.ClibSdlPixPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's SDL part (the SDL gateway's own light), not a rebuild of
 * it. A Robolectric shadow of {@link SdlModule}: an SDL gateway of the simulated home (see
 * {@link ShadowClib}) keeps what its light shows in "sdl": the colour sent to it (led, 0x00RRGGBB,
 * 0 off) and the point lit in real time (point: x, y, z, rgb). A control changes them and reports
 * event 4 (device info changed) for the gateway. Natives not written here answer 0 (done).
 */
@Implements(SdlModule.class)
public class ShadowSdlModule {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    /** What the added SDL gateway's light shows now (led, point), or null. */
    public static JSONObject sdl(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        return dev == null ? null : dev.getJSONObject("sdl");
    }

    private static int change(int handle, String key, Object value) {
        JSONObject sdl = sdl(handle);
        if (sdl == null) {
            return RS_NOT_FOUND;
        }
        if (!ShadowClib.findDev(handle).getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        sdl.put(key, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** 灯色控制: the gateway's light shows the colour (0: off). */
    @Implementation
    protected static int jniSdlLedCtrl(int handle, int ctrlCmd) {
        return change(handle, "led", ctrlCmd & 0xFFFFFF);
    }

    /** 实时点控制: the point is lit on the gateway, which the caller passes as netCtrl. */
    @Implementation
    protected static int jniSdlCubeCenterRtcExt(int sn, int channel, int mapTimes, int mapPolicy,
                                                int netCtrl, String className, ClibSdlPixPoint point, int type) {
        JSONObject lit = new JSONObject();
        lit.put("x", point.mX);
        lit.put("y", point.mY);
        lit.put("z", point.mZ);
        lit.put("rgb", point.mRgb);
        return change(netCtrl, "point", lit);
    }
}
