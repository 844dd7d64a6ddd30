/*
 * Builds fastjson shortcut configs for a gateway's light groups and decides whether group members
 * are close enough in state to share one setting. buildGroupJson writes the gateway sn under
 * "gwsn" and the group ids under "gid". findDevSnsByGroupInfo(JSONObject) reads those same keys
 * back and resolves member sns through the gateway's group list. buildLightGroupThenResultJson
 * turns the first member's RFLightState into five result entries. CompareMaxMin collects member
 * states through update and then answers isValid with a tolerance rule chosen by lamp_type, while
 * the static is* pairs compare the mode ranges of two states.
 */
package com.galmevo.linkage.datas;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.RFLightDev;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>联动灯组快捷配置辅助类
 */
public class LnkgLightGroupShortcutHelper {
    /**
     * 根据已选设备Sn和灯组Id构造JsonObject
     */
    public static JSONObject buildGroupJson(long sn, int... groupId) {
        JSONObject shortcut = new JSONObject();
        shortcut.put("gwsn", sn);
        // Varargs lets one id or several share this path, and they are stored together as one
        // array under "gid".
        shortcut.put("gid", LinkageDeviceStatusRevertHelper.buildJsonArray(groupId));

        return shortcut;
    }

    /**
     * 满足, 执行结果快捷配置构建. 所有设备状态采用第一个灯的状态
     */
    public static JSONArray buildLightGroupThenResultJson(LnkgShortcutGroup group) {
        JSONArray jsonArray = new JSONArray();
        // The early exits return an empty array rather than null.
        if (group == null || group.devs == null || group.devs.isEmpty()) {
            return jsonArray;
        }
        // Only the first member is read, and its state stands for the whole group. A member
        // without a readable state also ends in an empty array.
        RFLightState lightState = RFLightDev.getLightState(group.devs.get(0));
        if (lightState == null) {
            return jsonArray;
        }
        // Brightness and colour are packed into one int, as mapLightAndColorToJson shows.
        int brightRgb = mapLightAndColorToJson(lightState.l,
                lightState.r, lightState.g, lightState.b);

        JSONObject powerJson = LinkageDeviceStatusRevertHelper.buildConfig("power",
                mapPowerToJson(lightState.power));
        JSONObject modIdJson = LinkageDeviceStatusRevertHelper.buildConfig("mod_id",
                // 开关类型的灯模式置为0, 而非当前的模式
                lightState.isSwitchStyle() ? 0 : lightState.modeId);
        JSONObject brightRgbJson = LinkageDeviceStatusRevertHelper.buildConfig("bright_rgb", brightRgb);
        JSONObject colorTempJson = LinkageDeviceStatusRevertHelper.buildConfig("color temp", lightState.cold);
        // The "bright" entry takes action, not the brightness l that went into bright_rgb.
        JSONObject lightJson = LinkageDeviceStatusRevertHelper.buildConfig("bright", lightState.action);

        // Entries come out in a fixed order: power, mod_id, bright_rgb, color temp, bright.
        return LinkageDeviceStatusRevertHelper.buildJsonArray(powerJson, modIdJson, brightRgbJson, colorTempJson, lightJson);
    }

    public static boolean isRgbBelt(RFLightState light, RFLightState cp) {
        // 彩光带不比较模式
        return true;
    }

    public static boolean isRgbOnly(RFLightState light, RFLightState cp) {
        // && binds tighter than ||, so this is true when both modes are in 1..7 or both are 65 or
        // above. For example, 3 and 7 match, but 7 and 8 do not.
        return light.modeId >= 1
                && light.modeId <= 7
                && cp.modeId >= 1
                && cp.modeId <= 7
                || light.modeId >= 65
                && cp.modeId >= 65;
    }

    public static boolean isCOnly(RFLightState light, RFLightState cp) {
        // 冷光源的灯不比较模式
        return true;
    }

    /**
     * Matches when both modes fall in the same one of three bands: 1..7, 8..11, or 65 and above.
     * Modes 5 and 9 fail because their bands differ.
     */
    public static boolean isCOrRgb(RFLightState light, RFLightState cp) {
        // 比较冷光源的灯和RGB灯
        return (light.modeId >= 1
                && light.modeId <= 7
                && cp.modeId >= 1
                && cp.modeId <= 7)
                || (light.modeId >= 8
                && light.modeId <= 11
                && cp.modeId >= 8
                && cp.modeId <= 11)
                || (light.modeId >= 65
                && cp.modeId >= 65);
    }

    /**
     * Only the 8..11 band counts, so any other pair fails, including two modes of 65 or above.
     */
    public static boolean isWc(RFLightState light, RFLightState cp) {
        // 比较冷暖灯
        return light.modeId >= 8
                && light.modeId <= 11
                && cp.modeId >= 8
                && cp.modeId <= 11;
    }

    /**
     * Here 1..11 is a single band, so modes 5 and 9 match, unlike isWcWithRgb. A pair at 65 or
     * above also matches.
     */
    public static boolean isWcAndRgb(RFLightState light, RFLightState cp) {
        return light.modeId >= 1
                && light.modeId <= 11
                && cp.modeId >= 1
                && cp.modeId <= 11
                || light.modeId >= 65
                && cp.modeId >= 65;
    }

    /**
     * Uses the same three separate bands as isCOrRgb: 1..7, 8..11, and 65 and above.
     */
    public static boolean isWcWithRgb(RFLightState light, RFLightState cp) {
        // 冷暖灯和RGB灯比较
        return (light.modeId >= 1
                && light.modeId <= 7
                && cp.modeId >= 1
                && cp.modeId <= 7)
                || (light.modeId >= 8
                && light.modeId <= 11
                && cp.modeId >= 8
                && cp.modeId <= 11)
                || (light.modeId >= 65
                && cp.modeId >= 65);
    }

    /**
     * Compares the r field, not the mode. An r outside 1..3 never matches, even when both values
     * are equal.
     */
    public static boolean isWcLayer(RFLightState light, RFLightState cp) {
        // 两灯的r值同为1、2或3
        return (light.r == 1 && cp.r == 1)
                || (light.r == 2 && cp.r == 2)
                || (light.r == 3 && cp.r == 3);
    }

    /**
     * 记录灯组成员各项数值的极值, 极值差不超过阈值时有效
     *
     * {@link CompareMaxMin#isLValid} 亮度的极值差最大阈值,
     * {@link CompareMaxMin#L_C_ERROR}{@link CompareMaxMin#isColdValid} 色温的极值差最大阈值,
     * {@link CompareMaxMin#RGB_ERROR}{@link CompareMaxMin#isRgbValid} 颜色的极值差最大阈值
     */
    public static class CompareMaxMin {
        /**
         * Brightness and colour temperature may spread by at most 5, and each RGB channel by at
         * most 10.
         */
        static final int L_C_ERROR = 5;
        static final int RGB_ERROR = 10;

        /**
         * Each min starts at the top of its range (0xff for channels, 100 for l and cold) and each
         * max at 0, so the first update sets both to that value. Before any update max - min is
         * negative and every spread check passes.
         */
        int rMin = 0xff, rMax = 0;
        int gMin = 0xff, gMax = 0;
        int bMin = 0xff, bMax = 0;
        int lMin = 100, lMax = 0;
        int coldMin = 100, coldMax = 0;

        CompareMaxMin() {}

        void updateR(int r) {
            // Keeps the running extremes. For example, r values 100, 112 and 104 leave rMin 100
            // and rMax 112, a spread of 12, which is above RGB_ERROR.
            rMin = rMin > r ? r : rMin;
            rMax = rMax >= r ? rMax : r;
        }

        void updateG(int g) {
            gMin = gMin > g ? g : gMin;
            gMax = gMax >= g ? gMax : g;
        }

        void updateB(int b) {
            bMin = bMin > b ? b : bMin;
            bMax = bMax >= b ? bMax : b;
        }

        void updateL(int l) {
            lMin = lMin > l ? l : lMin;
            lMax = lMax >= l ? lMax : l;
        }

        void updateCold(int cold) {
            coldMin = coldMin > cold ? cold : coldMin;
            coldMax = coldMax >= cold ? coldMax : cold;
        }

        void updateRGB(RFLightState light) {
            updateR(light.r);
            updateG(light.g);
            updateB(light.b);
        }

        /**
         * Adds one member's channels, brightness and colour temperature. Members are fed in before
         * isValid, and their order does not change the extremes.
         */
        public void update(RFLightState light) {
            updateRGB(light);
            updateL(light.l);
            updateCold(light.cold);
        }

        private boolean isRgbValid() {
            return rMax - rMin <= RGB_ERROR && gMax - gMin <= RGB_ERROR && bMax - bMin <= RGB_ERROR;
        }

        /**
         * Checks only the blue channel's spread; the r==2 and r==3 layers use it.
         */
        private boolean isBValid() {
            return bMax - bMin <= RGB_ERROR;
        }

        private boolean isLValid() {
            return lMax - lMin <= L_C_ERROR;
        }

        private boolean isColdValid() {
            return coldMax - coldMin <= L_C_ERROR;
        }

        private boolean isRgbBeltValid() {
            return isRgbValid() && isLValid() && isColdValid();
        }

        private boolean isCOnlyValid() {
            return isLValid();
        }

        /**
         * The passed light only selects the rule through its mode, while the spreads come from the
         * updated members. Modes 1..7 need RGB and brightness within tolerance, 65 and above pass
         * unchecked, and other modes fail.
         */
        private boolean isRgbOnlyValid(RFLightState light) {
            if (light.modeId >= 1
                    && light.modeId <= 7) {
                return isRgbValid() && isLValid();
            }
            return light.modeId >= 65;
        }

        /**
         * Modes 1..7 check RGB and brightness, while 8..11 and 65 upward pass without a check.
         */
        private boolean isCOrRgbValid(RFLightState light) {
            if (light.modeId >= 1
                    && light.modeId <= 7) {
                return isRgbValid() && isLValid();
            }
            return (light.modeId >= 8
                    && light.modeId <= 11)
                    || light.modeId >= 65;
        }

        /**
         * Modes 8..11 check only the colour temperature spread here, whereas isCOrRgbValid lets
         * them pass outright.
         */
        private boolean isWcWithRgbValid(RFLightState light) {
            if (light.modeId >= 1
                    && light.modeId <= 7) {
                return isRgbValid() && isLValid();
            } else if (light.modeId >= 8
                    && light.modeId <= 11) {
                return isColdValid();
            }
            return light.modeId >= 65;
        }

        /**
         * Any mode outside 8..11 is invalid for this rule.
         */
        private boolean isWcValid(RFLightState light) {
            if (light.modeId >= 8
                    && light.modeId <= 11) {
                return isColdValid();
            }
            return false;
        }

        /**
         * The r field picks the layer rule. r 1 checks colour temperature, r 2 checks blue and
         * brightness, and r 3 checks blue, brightness and colour temperature; other values are
         * invalid.
         */
        private boolean isWcLayerValid(RFLightState light) {
            if (light.r == 1) {
                return isColdValid();
            } else if (light.r == 2) {
                return isBValid() && isLValid();
            } else if (light.r == 3) {
                return isBValid() && isLValid() && isColdValid();
            }
            return false;
        }

        /**
         * Modes 1..11 need every channel, brightness and colour temperature within tolerance.
         */
        private boolean isWcAndRgbValid(RFLightState light) {
            if (light.modeId >= 1
                    && light.modeId <= 11) {
                return isRgbValid() && isLValid() && isColdValid();
            }
            return light.modeId >= 65;
        }

        /**
         * 根据lamp_type选择对应的极值判断
         */
        public boolean isValid(RFLightState light) {
            boolean valid = false;
            // Lamp type 5 always passes and unknown types fail. For example, type 1 with modeId 9
            // goes to isWcWithRgbValid and checks only coldMax - coldMin <= 5.
            switch (light.lamp_type) {
                case 1:
                    valid = isWcWithRgbValid(light);
                    break;
                case 2:
                    valid = isWcValid(light);
                    break;
                case 3:
                    valid = isWcAndRgbValid(light);
                    break;
                case 4:
                    valid = isWcLayerValid(light);
                    break;
                case 5:
                    valid = true;
                    break;
                case 6:
                    valid = isCOnlyValid();
                    break;
                case 7:
                    valid = isCOrRgbValid(light);
                    break;
                case 8:
                    valid = isRgbOnlyValid(light);
                    break;
                case 9:
                    valid = isRgbBeltValid();
                    break;
                default:
                    valid = false;
            }
            return valid;
        }
    }

    /**
     * Color.rgb sets alpha to 0xff; the mask drops it and the brightness takes the top byte. For
     * example, l 50 with r 255, g 0, b 0 gives 0x32FF0000.
     */
    private static int mapLightAndColorToJson(int lightGate, int r, int g, int b) {
        int rgb = Color.rgb(r, g, b);
        return (rgb & 0x00ffffff) | (lightGate << 24);
    }

    private static int mapPowerToJson(boolean on) {
        return on ? 1 : 0;
    }

    /**
     * 根据网关sn和灯组id列表查找所有灯组成员的sn
     */
    static long[] findDevSnsByGroupInfo(JSONObject linkageConfig) {
        // Null means no usable config: a null object, no "gwsn", or no "gid" array. With a "gid"
        // array present the result is non-null, though possibly empty.
        long[] devSns = null;

        if (linkageConfig == null) {
            return devSns;
        }

        Long gwSn = linkageConfig.getLong("gwsn");
        if (gwSn == null) {
            return devSns;
        }

        JSONArray gids = linkageConfig.getJSONArray("gid");
        if (gids != null) {
            List<Long> sns = new ArrayList<>();
            // The gateway is looked up once and reused for every group id.
            DevInfo dev = LinkageManager.getInstance().findDevBySn(gwSn);
            for (int i = 0; i < gids.size(); i++) {
                int gid = gids.getIntValue(i);
                long[] listSns = findDevSnsByGroupInfo(dev, gid);
                // Sns are appended group by group, so a device in two listed groups appears twice.
                // Ids with no matching group add nothing.
                if (listSns != null && listSns.length > 0) {
                    for (Long sn : listSns) {
                        sns.add(sn);
                    }
                }
            }
            // The collected list is unboxed into a primitive array to match the return type.
            devSns = new long[sns.size()];
            for (int i = 0; i < sns.size(); i++) {
                devSns[i] = sns.get(i);
            }
        }

        return devSns;
    }

    public static long[] findDevSnsByGroupInfo(long sn, int groupId) {
        // Resolves the gateway by its sn, then searches that gateway's groups.
        return findDevSnsByGroupInfo(LinkageManager.getInstance().findDevBySn(sn), groupId);
    }

    /**
     * 查找网关下指定id且有成员的灯组, 返回其成员的sn
     */
    public static long[] findDevSnsByGroupInfo(DevInfo dev, int gid) {
        long[] devSns = null;

        RFDevGwInfo gwInfo = RFDevGwInfo.getRFGwInfo(dev);
        if (gwInfo == null || gwInfo.getGroups(dev) == null) {
            return devSns;
        }
        for (RFDevGroupInfo group : gwInfo.getGroups(dev)) {
            // Takes the first group with this id that has a member array; a group with the id but
            // a null array is passed over. The group's own array is returned, so writing to it
            // changes the group.
            if (group.group_id == gid && group.dev_sn != null) {
                devSns = group.dev_sn;
                break;
            }
        }
        return devSns;
    }
}
