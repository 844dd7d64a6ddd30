package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's cben coordinator part (an S0 gateway that drives remote
 * lights), not a rebuild of it. A Robolectric shadow of {@link S0CbenGwInfo}: the coordinator of
 * the simulated home of {@link ShadowClib} (stubs/home.json) lists its remotes in its state's
 * mScmCb2Info.mDevs (ClibScmCb2Dev fields: mId, mFlag bit 0 created, 1 paired, 2 online). A remote
 * is created with the next free id (reported with 2037) and deleted from that list; a simple
 * control keeps each of the remote's four light groups' state in the device's "cbenLamps" (by
 * remote id: on, bright and moon 0-255, rgb), its pairing in mFlag. Changes are reported as the
 * native library does (event 4).
 */
@Implements(S0CbenGwInfo.class)
public class ShadowS0CbenGwInfo {
    /** SDK事件: 设备信息变化, 创建遥控器成功(err: its id) / 失败 */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_CREATE_OK = 2037;
    private static final int EVENT_CREATE_FAIL = 2038;
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    /** mFlag: 已创建, 已配对, 在线 */
    private static final int FLAG_CREATED = 1;
    private static final int FLAG_PAIRED = 2;
    private static final int FLAG_ONLINE = 4;
    /** Simple commands (CbenHelper): pair, on, off, both brightnesses, colour, clear the pairing */
    private static final int ACT_CODE = 0;
    private static final int ACT_ON = 1;
    private static final int ACT_OFF = 2;
    private static final int ACT_LIGHT = 8;
    private static final int ACT_RGB = 11;
    private static final int ACT_CODE_CLEAR = 16;
    /** A remote's light groups (A-D); channel 0xFF is all of them. */
    private static final int GROUPS = 4;

    /** The coordinator's remotes (state.mScmCb2Info.mDevs), or null without that coordinator. */
    private static JSONArray remotes(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject info = dev == null ? null : dev.getJSONObject("state").getJSONObject("mScmCb2Info");
        return info == null ? null : info.getJSONArray("mDevs");
    }

    private static JSONObject remote(JSONArray remotes, int id) {
        for (int i = 0; remotes != null && i < remotes.size(); i++) {
            if ((byte) remotes.getJSONObject(i).getIntValue("mId") == (byte) id) {
                return remotes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The state of a remote's light group (on, bright, moon, rgb) that its controls set. */
    public static JSONObject lamp(int handle, int id, int group) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev.getJSONObject("cbenLamps") == null) {
            dev.put("cbenLamps", new JSONObject());
        }
        JSONObject lamps = dev.getJSONObject("cbenLamps");
        if (lamps.getJSONArray(String.valueOf(id)) == null) {
            JSONArray groups = new JSONArray();
            for (int i = 0; i < GROUPS; i++) {
                groups.add(new JSONObject());
            }
            lamps.put(String.valueOf(id), groups);
        }
        return lamps.getJSONArray(String.valueOf(id)).getJSONObject(group);
    }

    /** 创建遥控器: a remote with the next free id (created, online); 2037 carries its id. */
    @Implementation
    protected static int jniCreateCbenDev(int handle) {
        JSONArray remotes = remotes(handle);
        if (remotes == null) {
            return RS_NOT_FOUND;
        }
        int id = 1;
        while (remote(remotes, id) != null) {
            id++;
        }
        if (id > Byte.MAX_VALUE) {
            ShadowClib.report(EVENT_CREATE_FAIL, handle, 0);
            return RS_OK;
        }
        JSONObject created = new JSONObject();
        created.put("mId", id);
        created.put("mFlag", FLAG_CREATED | FLAG_ONLINE);
        remotes.add(created);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        ShadowClib.report(EVENT_CREATE_OK, handle, id);
        return RS_OK;
    }

    /** 删除遥控器: the coordinator forgets the remote (and its lights' state). */
    @Implementation
    protected static int jniDeleteCbenDev(int handle, byte channel) {
        JSONArray remotes = remotes(handle);
        if (remotes == null || !remotes.removeIf(r -> (byte) ((JSONObject) r).getIntValue("mId") == channel)) {
            return RS_NOT_FOUND;
        }
        JSONObject lamps = ShadowClib.findDev(handle).getJSONObject("cbenLamps");
        if (lamps != null) {
            lamps.remove(String.valueOf(channel));
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /**
     * 遥控器简单控制: the remote's light group (channel; 0xFF all four) takes the command: on, off,
     * both brightnesses (param1, param2), colour (param1-3 red, green, blue); pairing sets or clears
     * the remote's paired flag. Other keys (steps, modes, curtains) keep no state here.
     */
    @Implementation
    protected static int jniCtrlSimpleCbenDev(int handle, byte channel, byte index, byte act,
                                              byte param1, byte param2, byte param3) {
        JSONObject remote = remote(remotes(handle), index);
        if (remote == null) {
            return RS_NOT_FOUND;
        }
        int flag = remote.getIntValue("mFlag");
        if (act == ACT_CODE || act == ACT_CODE_CLEAR) {
            remote.put("mFlag", act == ACT_CODE ? flag | FLAG_PAIRED : flag & ~FLAG_PAIRED);
        }
        for (int group = 0; group < GROUPS; group++) {
            if (channel != (byte) 0xFF && channel != group) {
                continue;
            }
            JSONObject lamp = lamp(handle, index, group);
            if (act == ACT_ON || act == ACT_OFF) {
                lamp.put("on", act == ACT_ON);
            } else if (act == ACT_LIGHT) {
                lamp.put("bright", param1 & 0xFF);
                lamp.put("moon", param2 & 0xFF);
            } else if (act == ACT_RGB) {
                lamp.put("rgb", (param1 & 0xFF) << 16 | (param2 & 0xFF) << 8 | param3 & 0xFF);
            }
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }
}
