/*
 * Data class for the whole lamp dictionary: a long time value plus lists of LampInfo and
 * GroupInfo, mapped by fastjson to the keys "time", "lamps" and "groups".
 */
package com.ixnezo.utils.dict.LampDict.CbLampData;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class LampDictInfo {
    private static final String KEY_TIME = "time";
    private static final String KEY_LAMPS = "lamps";
    private static final String KEY_GROUPS = "groups";

    @JSONField(name = KEY_TIME)
    public long time;
    @JSONField(name = KEY_LAMPS)
    public ArrayList<LampInfo> lamps;
    @JSONField(name = KEY_GROUPS)
    public ArrayList<GroupInfo> groups;

    public LampDictInfo() {
    }

    public LampDictInfo(long time, ArrayList<LampInfo> lamps, int unused, ArrayList<GroupInfo> groups) {
        this.time = time;
        this.lamps = lamps;
        this.groups = groups;
    }

    @Override
    public String toString() {
        return "LampDictInfo{" +
                "time=" + time +
                ", lamps=" + lamps +
                ", groups=" + groups +
                '}';
    }
}
