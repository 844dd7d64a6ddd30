package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.ifunsac.data.ClibApTemplateInfo;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the native SDK library's AC router part (the router and its APs behind it), not a
 * rebuild of it. A Robolectric shadow of {@link IFunsAcDev} whose control natives change the
 * router's state in the simulated home of {@link ShadowClib} (stubs/home.json: the device's
 * state.mRouterStat, a ClibRouterStat by field names: its AC stat, its AP strategies (templates)
 * and its APs) and report it as the native library does, with event 4 (device info changed) for
 * the router's handle. It also serves the router's LAN, hotspot and WAN settings and its
 * repeater (ShadowClib's jniCtrlDHCPConfig, jniCtrlApConfig, jniCtrlWanConfig, jniCtrlRepeatOnoff;
 * state.mDhcpConfig, mApConfig, mWanConfig, mRouterStat.mApAcStat.mRepeatOnoff).
 */
@Implements(IFunsAcDev.class)
public class ShadowIFunsAcDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;

    @Implementation
    protected static int jniSetApMode(int handle, byte mode) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null) {
            return offline(handle);
        }
        acStat(stat).mApMode = mode;
        return save(handle, stat);
    }

    @Implementation
    protected static int jniSetAcMode(int handle, byte mode) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null) {
            return offline(handle);
        }
        acStat(stat).mAcMode = mode;
        return save(handle, stat);
    }

    /** AP改名: the AP of that id (the app passes the AP's id). */
    @Implementation
    protected static int jniSetApName(int handle, byte apId, String apSsid) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null) {
            return offline(handle);
        }
        ClibApItem ap = stat.findApItem(apId);
        if (ap == null) {
            return RS_PARAM_INVALID;
        }
        ap.mApName = apSsid;
        return save(handle, stat);
    }

    /** AP关联策略: the APs take the strategy (0: none). */
    @Implementation
    protected static int jniRelateApTemplate(int handle, byte templateId, byte[] opApData) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null) {
            return offline(handle);
        }
        if (templateId != 0 && stat.findTemplateItem(templateId) == null) {
            return RS_PARAM_INVALID;
        }
        for (byte apId : opApData) {
            ClibApItem ap = stat.findApItem(apId);
            if (ap != null) {
                ap.mTemplateId = templateId;
            }
        }
        return save(handle, stat);
    }

    /** 删除策略: its APs are left without one. */
    @Implementation
    protected static int jniDelApTemplate(int handle, byte templateId) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null) {
            return offline(handle);
        }
        ClibApTemplateItem item = stat.findTemplateItem(templateId);
        if (item == null) {
            return RS_PARAM_INVALID;
        }
        List<ClibApTemplateItem> items = new ArrayList<>(Arrays.asList(stat.mApTemplateInfo.mItems));
        items.remove(item);
        stat.mApTemplateInfo.mItems = items.toArray(new ClibApTemplateItem[0]);
        for (ClibApItem ap : stat.mApItems == null ? new ClibApItem[0] : stat.mApItems) {
            if (ap.mTemplateId == templateId) {
                ap.mTemplateId = 0;
            }
        }
        return save(handle, stat);
    }

    /** 策略: one of a known index replaces it; one of index 0 is new and gets the next free index. */
    @Implementation
    protected static int jniCtrlApTemplateItem(int handle, String className, ClibApTemplateItem item) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null) {
            return offline(handle);
        }
        if (stat.mApTemplateInfo == null) {
            stat.mApTemplateInfo = new ClibApTemplateInfo();
        }
        ClibApTemplateInfo info = stat.mApTemplateInfo;
        List<ClibApTemplateItem> items = new ArrayList<>(info.mItems == null
                ? new ArrayList<ClibApTemplateItem>() : Arrays.asList(info.mItems));
        ClibApTemplateItem old = item.mIndex == 0 ? null : stat.findTemplateItem(item.mIndex);
        if (old != null) {
            items.set(items.indexOf(old), item);
        } else if (items.size() >= info.mMaxCount) {
            return RS_PARAM_INVALID;
        } else {
            byte index = 0;
            for (ClibApTemplateItem each : items) {
                index = (byte) Math.max(index, each.mIndex);
            }
            item.mIndex = (byte) (index + 1);
            items.add(item);
        }
        info.mItems = items.toArray(new ClibApTemplateItem[0]);
        return save(handle, stat);
    }

    /** Puts a whole part of the device's state (e.g. mDhcpConfig), then reports the change. */
    static int putState(int handle, String part, Object value) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        if (dev.getJSONObject("state") == null) {
            dev.put("state", new JSONObject());
        }
        dev.getJSONObject("state").put(part, toJson(value));
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /**
     * 外网设置: the WAN port of the item's index takes its network type, and the port's setting
     * of that type takes the item's addresses, account and DNS.
     */
    static int putWanItem(int handle, ClibWanConfigReqItem item) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online") || dev.getJSONObject("state") == null) {
            return offline(handle);
        }
        ClibWanConfig wan = ShadowClib.fill(new ClibWanConfig(), dev.getJSONObject("state").getJSONObject("mWanConfig"));
        for (ClibWanPhyItem port : wan.mWanPhyItem == null ? new ClibWanPhyItem[0] : wan.mWanPhyItem) {
            if (port.mIndex != item.mIndex) {
                continue;
            }
            port.mNetworkType = item.mNetworkType;
            ClibWanConfigItem config = port.findCurrentConfigItem();
            if (config == null) {
                return RS_PARAM_INVALID;
            }
            JSONObject values = (JSONObject) toJson(item);
            values.remove("mIndex");
            ShadowClib.fill(config, values);
            return putState(handle, "mWanConfig", wan);
        }
        return RS_PARAM_INVALID;
    }

    /** 无线中继开关 */
    static int putRepeat(int handle, boolean enable) {
        ClibRouterStat stat = routerStat(handle);
        if (stat == null || stat.mApAcStat == null || !stat.mApAcStat.mSupportRepeat) {
            return stat == null ? offline(handle) : RS_PARAM_INVALID;
        }
        stat.mApAcStat.mRepeatOnoff = enable;
        return save(handle, stat);
    }

    /** The router's state as the home holds it now, or null when it is not there or offline. */
    private static ClibRouterStat routerStat(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online") || dev.getJSONObject("state") == null) {
            return null;
        }
        return ShadowClib.fill(new ClibRouterStat(), dev.getJSONObject("state").getJSONObject("mRouterStat"));
    }

    private static ClibApAcStat acStat(ClibRouterStat stat) {
        if (stat.mApAcStat == null) {
            stat.mApAcStat = new ClibApAcStat();
        }
        return stat.mApAcStat;
    }

    /** The router as the simulated home holds it (a test turns its "online" off: the router gone from the network). */
    public static JSONObject router(int handle) {
        return ShadowClib.findDev(handle);
    }

    private static int offline(int handle) {
        return ShadowClib.findDev(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    private static int save(int handle, ClibRouterStat stat) {
        return putState(handle, "mRouterStat", stat);
    }

    /** The public fields of an object, nested objects and arrays as JSON (ShadowCommAirconModule's too). */
    static Object toJson(Object from) {
        if (from == null || from instanceof Number || from instanceof Boolean || from instanceof String) {
            return from;
        }
        if (from.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(from); i++) {
                array.add(toJson(Array.get(from, i)));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        for (Field field : from.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    json.put(field.getName(), toJson(field.get(from)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json;
    }
}
