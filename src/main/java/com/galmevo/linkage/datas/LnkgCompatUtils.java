/*
 * Rewrites linkage data for two device cases. convertRFLightSceneConfig edits an rflamp command's
 * configs list in place: it removes the mod_id, color temp and bright entries and, when a mod id
 * was present, replaces any rgb_l entry with one config chosen by that mod id. doSlfCompatTrans
 * replaces the contents of a list of RfSn entries with one merged RfSn per switch line, reading
 * each slave's RFSwitchStat through UserManager, and returns the largest group count seen. The
 * private helpers read that switch state and test mod ids against the fixed mode lists.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 联动引擎兼容性辅助类
 *
 * <p></p>
 * <ul> 支持下列项目的联动数据兼容处理：
 * <li> 1: 雷兔灯，特殊处理（解决模组和色温问题）
 * <li> 2: 双火线，历史遗留的包装成兔子灯去转发的设备
 * </>
 *
 */
class LnkgCompatUtils {
    private static final String DEVICE_RFLAMP = "rflamp";
    private static final String KEY_CONFIGS = "configs";
    private static final String KEY_CONFIG_NAME = "config_name";
    private static final String KEY_SET_VALUE = "set_value";
    private static final String KEY_MOD_ID = "mod_id";
    private static final String KEY_COLOR_TEMP = "color temp";
    private static final String KEY_BRIGHT = "bright";
    private static final String KEY_RGB_L = "rgb_l";
    private static final String KEY_DEVICE = "device";
    static final String SLF_MANIFEST_NAME = "single_line_fire";
    /**
     * Written as the rgb_l value when the mod id is 7 and the command carried no usable rgb_l
     * config.
     */
    private static final int RGB_L_DEF = 0x64FFFFFF;

    private static final int SLF_LINE_1 = 1;
    private static final int SLF_LINE_2 = 2;
    private static final int SLF_LINE_DEFAULT = 4;
    /**
     * Mod ids that add an rgb_mode config; WC_MODE_RANGE below lists the ids that add a wc_mode
     * config instead.
     */
    private static final Integer[] RGB_MODE_RANGE = new Integer[] {1, 2, 3, 4, 5, 6, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47};
    private static final Integer[] WC_MODE_RANGE = new Integer[] {8, 9, 10, 11};


    /**
     * 处理所有情景联动指令的兼容，特殊处理以下情况：
     * <p>
     *     (1) 雷兔灯兼容兔子灯处理
     * </p>
     * @param hub 联动指令实体
     */
    static void convertRFLightSceneConfig(JSONObject hub) {
        if (hub != null) {
            String device = hub.getString(KEY_DEVICE);
            JSONArray configs = hub.getJSONArray(KEY_CONFIGS);
            // Only commands for device rflamp that have a configs array are changed; anything else
            // is left as is.
            if (DEVICE_RFLAMP.equals(device) && configs != null) {
                Integer modId = null, rgbL = null;
                JSONObject rgbLObj = null;
                for (int j = 0; j < configs.size(); j++) {
                    try {
                        JSONObject config = configs.getJSONObject(j);
                        String name = config.getString(KEY_CONFIG_NAME);

                        if (KEY_MOD_ID.equals(name) || KEY_COLOR_TEMP.equals(name) || KEY_BRIGHT.equals(name) || KEY_RGB_L.equals(name)) {
                            Integer value = config.getInteger(KEY_SET_VALUE);
                            boolean delSrcRLExcept = false;
                            // Entries without an integer set_value stay in the list and are
                            // otherwise ignored.
                            if (TextUtils.isEmpty(name) || value == null) {
                                continue;
                            }

                            // 雷兔灯，将模组的arm改成新模组字段
                            if (KEY_MOD_ID.equals(name)) {
                                modId = value;
                                delSrcRLExcept = true;
                            } else if (KEY_COLOR_TEMP.equals(name) || KEY_BRIGHT.equals(name)) {
                                delSrcRLExcept = true;
                            } else if (KEY_RGB_L.equals(name)) {
                                rgbLObj = config;
                                rgbL = value;
                            }

                            if (delSrcRLExcept) {
                                // Stepping j back after a removal makes sure the next entry, which
                                // has shifted into slot j, is not skipped.
                                configs.remove(j);
                                j--;
                            }
                        }
                    } catch (Exception e) {
                        // A malformed entry is printed and skipped, and the loop continues with
                        // the next index.
                        e.printStackTrace();
                    }
                }

                // Without a mod_id, the rgb_l entry is left untouched. With one, rgb_l is removed
                // and at most one replacement config is appended: mod id 3 appends rgb_mode 3, mod
                // id 7 appends rgb_l with the old value or the default, mod id 9 appends wc_mode
                // 9, and any other id appends nothing.
                if (modId != null) {
                    if (rgbLObj != null) {
                        configs.remove(rgbLObj);
                    }

                    // RGB模组，添加rgb_mode配置
                    if (isInRgbMode(modId)) {
                        configs.add(LinkageDeviceStatusRevertHelper.buildConfig("rgb_mode", modId));
                    } else if (modId == 7) {
                        configs.add(LinkageDeviceStatusRevertHelper
                                .buildConfig(KEY_RGB_L, rgbL != null ? rgbL : RGB_L_DEF));
                    } else if (isInWcMode(modId)) {
                        configs.add(LinkageDeviceStatusRevertHelper.buildConfig("wc_mode", modId));
                    }
                }
            }
        }
    }



    /**
     * 特殊处理双火线转换
     * <p>
     *    1：去除重复sn，因为双火线设备被添加多次
     * </p>
     *
     * @param desc 设备摘要信息列表
     *
     * @return 最大的双火线开关数
     */
    public static int doSlfCompatTrans(ArrayList<Object> desc) {
        int groupNum = 0;
        // Null or empty input is left unchanged, and 0 is returned.
        if (desc != null && !desc.isEmpty()) {
            Map<Integer, RfSn> lhx = new HashMap<Integer, RfSn>();
            Iterator<Object> iter = desc.iterator();
            while (iter.hasNext()) {
                Object next = iter.next();
                if (next instanceof RfSn) {
                    final RfSn rfSn = (RfSn) next;
                    for (final Long slaveSn : rfSn.slave_sn) {
                        // Each slave of each RfSn entry is looked up by its pair of master sn and
                        // slave sn.
                        final Slave s = UserManager.sharedUserManager().findSlaveBySnPair(rfSn.master_sn, slaveSn);
                        final RFSwitchStat stat = getSlfSwitchStat(s);

                        // 初始化双火线默认值
                        int slfHandle = SLF_LINE_DEFAULT;
                        int slfMax = SLF_LINE_DEFAULT;
                        if (stat != null && stat.group_num != 0) {
                            slfHandle = stat.group_num > SLF_LINE_2 ? SLF_LINE_DEFAULT : stat.group_num;
                        }

                        if (stat != null)	{
                            // slfMax is the raw group_num, with 0 or a missing stat counting as 4;
                            // for example, slaves with group_num 2, 3 and 0 give 2, 3 and 4, so 4
                            // is returned.
                            slfMax = stat.group_num == 0 ? SLF_LINE_DEFAULT : stat.group_num;
                        }

                        groupNum = (slfMax > groupNum ? slfMax : groupNum);
                        RfSn rtv = null;

                        // 雷兔灯和双火线同一ext_type, 雷兔灯默认双火线扩展
                        if (isSpecialLhxDev(s, slfHandle)) {
                            rtv = lhx.get(slfHandle);
                            if (rtv == null) {
                                rtv = new RfSn(rfSn.master_sn, slaveSn, slfHandle);
                                lhx.put(slfHandle, rtv);
                            } else {
                                rtv.addSlave(slaveSn);
                            }
                        } else {
                            rtv = lhx.get(SLF_LINE_DEFAULT);
                            if (rtv == null) {
                                rtv = new RfSn(rfSn.master_sn, slaveSn);
                                lhx.put(SLF_LINE_DEFAULT, rtv);
                            } else {
                                rtv.addSlave(slaveSn);
                            }
                        }
                    }
                }
            }

            // The list is emptied here, so entries that were not RfSn are dropped; only the merged
            // per-line entries are added back, in the map's key iteration order.
            desc.clear();

            Iterator<Integer> iterLine = lhx.keySet().iterator();
            while (iterLine.hasNext()) {
                desc.add(lhx.get(iterLine.next()));
            }
        }
        return groupNum;
    }


    /**
     * 得到双火线对应的数据
     * @param slave 双火线设备
     * @return 双火线开关数据
     */
    private static RFSwitchStat getSlfSwitchStat(Slave slave) {
        // Returns the slave's private data only when it is an RFSwitchStat, and null otherwise.
        return (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat) ? (RFSwitchStat) slave.rfdev.dev_priv_data : null;
    }


    /**
     * 是否处于RGB模式
     * @param modId 模组ID
     * @return 是否处于RGB模式
     */
    private static boolean isInRgbMode(Integer modId) {
        // Searches the fixed list linearly, comparing with Integer.equals.
        return Arrays.asList(RGB_MODE_RANGE).contains(modId);
    }

    /**
     * 是否处于暖冷模式
     * @param modId 模组ID
     * @return 是否处于暖冷模式
     */
    private static boolean isInWcMode(Integer modId) {
        return Arrays.asList(WC_MODE_RANGE).contains(modId);
    }

    /**
     * 雷兔灯特殊排除,该设备只有2排火线能用
     * @param slave 设备
     * @param slfHandle 路数
     * @return 是否是特殊的雷兔灯设备
     */
    private static boolean isSpecialLhxDev(Slave slave, int slfHandle) {
        // 106: 双火线设备的ext_type
        return slave != null
                && slave.ext_type == Slave.RF_EXT_TYPE_LHX
                && (SLF_LINE_1 == slfHandle || SLF_LINE_2 == slfHandle);
    }
}
