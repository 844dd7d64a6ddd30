package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * STAND-IN for the native SDK library's light part (the gateway's lights behind it), not a
 * rebuild of it. A Robolectric shadow of {@link CommLightModule}: a light is a sub-device of a
 * gateway in the simulated home (see {@link ShadowMcbGwDev}); the light part of its state is the
 * object that holds its lamp type (mLampType), e.g. state.mRgbWcInfo. A control takes the whole
 * light state the app sends (power, mode, colour, brightness) into that part, keeping the lamp
 * type, and reports event 4 (device info changed) for each light it reached. A Wi-Fi light
 * (营视灯) is a device of the home whose light state is state.mLight.
 */
@Implements(CommLightModule.class)
public class ShadowCommLightModule {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    /** 遥控器的全部按键 */
    private static final int KEY_ALL = 7;

    /** 单灯控制: the light with this handle. */
    @Implementation
    protected static int jniMcbLightCtrl(int sn, byte mode_id, String clazz, BaseLight light) {
        JSONObject slave = ShadowMcbGwDev.findSlave(sn);
        if (slave == null) {
            return RS_NOT_FOUND;
        }
        return apply(slave, light) ? RS_OK : RS_OFFLINE;
    }

    /** Wi-Fi灯控制 (营视灯): the light part of the device's state (state.mLight) takes the light sent. */
    @Implementation
    protected static int jniYsLightCtrl(int sn, byte mode_id, String clazz, BaseLight light) {
        JSONObject dev = ShadowClib.findDev(sn);
        if (dev == null) {
            return RS_NOT_FOUND;
        }
        if (!dev.getBooleanValue("online")) {
            return RS_OFFLINE;
        }
        dev.getJSONObject("state").getJSONObject("mLight").putAll(toJson(light));
        ShadowClib.report(EVENT_DEV_INFO, sn, 0);
        return RS_OK;
    }

    /** 状态查询: the light reports its state again. */
    @Implementation
    protected static int jniMcbQueryImpl(int sn, int devIdx) {
        JSONObject slave = ShadowMcbGwDev.findSlave(devIdx);
        if (slave == null || ShadowMcbGwDev.findGateway(devIdx).getIntValue("handle") != sn) {
            return RS_NOT_FOUND;
        }
        ShadowClib.report(EVENT_DEV_INFO, devIdx, 0);
        return RS_OK;
    }

    /** 灯组控制: the online lights of the gateway's group. */
    @Implementation
    protected static int jniMcbLightGroupCtrl(int sn, byte group_id, byte mode_id, String clazz, BaseLight light) {
        List<JSONObject> lights = ShadowMcbGwDev.groupSlaves(sn, group_id);
        if (lights == null) {
            return RS_NOT_FOUND;
        }
        for (JSONObject slave : lights) {
            apply(slave, light);
        }
        return RS_OK;
    }

    /** 遥控器控制: the gateway's online lights paired with that remote's key (7: any key). */
    @Implementation
    protected static int jniMcbLightRmtCtrl(int sn, int serial, byte rmt_type, byte mode_id, String clazz, BaseLight light) {
        JSONObject gateway = ShadowClib.findDev(sn);
        if (gateway == null) {
            return RS_NOT_FOUND;
        }
        for (JSONObject slave : ShadowMcbGwDev.slaves(gateway)) {
            JSONArray remotes = slave.getJSONObject("state").getJSONArray("mRemotes");
            for (int i = 0; remotes != null && i < remotes.size(); i++) {
                JSONObject remote = remotes.getJSONObject(i);
                if (remote.getIntValue("mRemoteId") == serial
                        && (rmt_type == KEY_ALL || remote.getIntValue("mKeyId") == rmt_type)) {
                    apply(slave, light);
                    break;
                }
            }
        }
        return RS_OK;
    }

    /** Puts the light sent into the light part of an online light's state, then reports it. */
    private static boolean apply(JSONObject slave, BaseLight light) {
        JSONObject part = lightPart(slave);
        if (part == null || !ShadowMcbGwDev.isOnline(slave)) {
            return false;
        }
        Object lampType = part.get("mLampType");
        part.putAll(toJson(light));
        part.put("mLampType", lampType);
        ShadowClib.report(EVENT_DEV_INFO, slave.getIntValue("handle"), 0);
        return true;
    }

    /** The light part of the sub-device's state (the object with its lamp type), or null. */
    static JSONObject lightPart(JSONObject slave) {
        for (Object part : slave.getJSONObject("state").values()) {
            if (part instanceof JSONObject && ((JSONObject) part).containsKey("mLampType")) {
                return (JSONObject) part;
            }
        }
        return null;
    }

    /** The object's public fields, nested objects as objects (arrays left out). */
    static JSONObject toJson(Object from) {
        JSONObject json = new JSONObject();
        for (Field field : from.getClass().getFields()) {
            try {
                Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(from);
                if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                    json.put(field.getName(), value);
                } else if (value != null && !value.getClass().isArray()) {
                    json.put(field.getName(), toJson(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }
}
