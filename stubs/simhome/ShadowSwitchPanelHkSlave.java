package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * STAND-IN for the native SDK library's linked-key part (panels of one gateway whose keys work
 * together), not a rebuild of it. A Robolectric shadow of {@link SwitchPanelHkSlave}: each panel
 * of the simulated home (a gateway's slave, see {@link ShadowMcbGwDev}) keeps its keys' links in
 * state.mHkKeys (ClibSwitchHkKey fields: a key mKeyId and the keys mDevKeyId of the panels mDevSn
 * that it drives), and state.mHkKeyBind marks the keys already in a link (bit n-1 for key n). A
 * query answers with event 2056 (links read); a new link is kept and reported with event 4
 * (device info changed) for each linked-key panel of the gateway.
 */
@Implements(SwitchPanelHkSlave.class)
public class ShadowSwitchPanelHkSlave {
    /** SDK事件: 设备信息变化, 联动查询结束 (CommUeEventMapper: 1731) */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_HK_QUERY_RET = 2056;
    /** 按键联动面板 (SwitchPanelHkDevType) */
    private static final int EXT_TYPE_HK = 242;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;

    @Implementation
    protected static int jniQueryDhxHukong(int handle, byte key) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        ShadowClib.report(EVENT_HK_QUERY_RET, handle, 0);
        return RS_OK;
    }

    /** 配置按键联动: the key's links replace its former ones. */
    @Implementation
    protected static int jniConfigDhxHukong(int handle, String type, ClibSwitchHkKey key) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        if (slave == null || !ShadowMcbGwDev.isOnline(slave)) {
            return slave == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONArray keys = keys(slave);
        keys.removeIf(item -> ((JSONObject) item).getIntValue("mKeyId") == key.mKeyId);
        JSONObject saved = new JSONObject();
        saved.put("mValid", key.mValid);
        saved.put("mKeyId", key.mKeyId);
        JSONArray sns = new JSONArray();
        JSONArray keyIds = new JSONArray();
        for (int i = 0; key.mDevSn != null && i < key.mDevSn.length; i++) {
            sns.add(key.mDevSn[i]);
            keyIds.add(key.mDevKeyId[i]);
        }
        saved.put("mDevSn", sns);
        saved.put("mDevKeyId", keyIds);
        keys.add(saved);

        List<JSONObject> panels = ShadowMcbGwDev.slaves(ShadowMcbGwDev.findGateway(handle));
        panels.removeIf(panel -> panel.getJSONObject("type").getIntValue("mExttype") != EXT_TYPE_HK);
        for (JSONObject panel : panels) {
            int bind = 0;
            for (JSONObject owner : panels) {
                for (Object item : keys(owner)) {
                    JSONObject link = (JSONObject) item;
                    if (!link.getBooleanValue("mValid") || link.getJSONArray("mDevSn").isEmpty()) {
                        continue;
                    }
                    if (owner == panel) {
                        bind |= 1 << (link.getIntValue("mKeyId") - 1);
                    }
                    for (int i = 0; i < link.getJSONArray("mDevSn").size(); i++) {
                        if (link.getJSONArray("mDevSn").getLongValue(i) == panel.getLongValue("sn")) {
                            bind |= 1 << (link.getJSONArray("mDevKeyId").getIntValue(i) - 1);
                        }
                    }
                }
            }
            panel.getJSONObject("state").put("mHkKeyBind", bind);
            ShadowClib.report(EVENT_DEV_INFO, panel.getIntValue("handle"), 0);
        }
        return RS_OK;
    }

    private static JSONArray keys(JSONObject panel) {
        JSONObject state = panel.getJSONObject("state");
        if (state.getJSONArray("mHkKeys") == null) {
            state.put("mHkKeys", new JSONArray());
        }
        return state.getJSONArray("mHkKeys");
    }
}
