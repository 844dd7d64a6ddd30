/*
 * Holds one enable window in its stored form: a week bitmask plus a two-value period. The
 * constructor builds it from the editable export type by passing the mask and both ends through
 * TimeUtils' local-to-UTC helpers. setPeriod fills the period from parsed JSON. checkJson accepts
 * an object only when every key is one of the enum's lowercase names or is allowed by the
 * manifest.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomEnablePeriod implements ILnkgCustomSerializable {
    public int week;
    public LnkgCustomMutexItem period;

    enum JsonKey{
        WEEK, PERIOD
    }

    /**
     * Names are added in values() order, so each key's index equals its enum ordinal, which
     * getKeyString relies on; Locale.ENGLISH keeps "PERIOD" as "period" under any default locale.
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (JsonKey key : JsonKey.values()) {
            final String tName = key.toString();
            keys.add(tName.toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }
	
    private static ArrayList<String> jsonkeys = initKeys();
    public ArrayList<Integer> getPeriod() {
        return this.period.getArraySetValue();
    }
    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    public LnkgCustomEnablePeriod() {
    }

    /**
     * When the export has no period, week stays 0 and period stays null; the mask conversion is
     * also given the start value.
     */
    public LnkgCustomEnablePeriod(LnkgCustomEnablePeriodExport export) {
        if (export.period != null) {
            this.week = TimeUtils.weekLocal2Utc(export.period.getFirstValue(), export.week);
            this.period = new LnkgCustomMutexItem(
                    Integer.valueOf(TimeUtils.daytimeLocal2Utc(export.period.getFirstValue().intValue())),
                    Integer.valueOf(TimeUtils.daytimeLocal2Utc(export.period.getSecondValue().intValue())));
        }
    }

    public static boolean checkJson(JSONObject jsonObject, LnkgCustomManifest manifest) {
        if (null == jsonObject || null == manifest) {
            return false;
        }
        Set<String> keySet = jsonObject.keySet();
        if (null != keySet) {
            for (String key : keySet) {
				if(LnkgCustomEnablePeriod.isUnknownKey(key)){
					if(!manifest.compatibilityKey(key)){
	                    return false;
					}
				}
            }
            return true;
        }
        return false;
    }

    /**
     * A JSONArray supplies the ends from indexes 0 and 1; anything else, null included, gives the
     * whole-day default of 0 to 1439.
     */
    public void setPeriod(Object obj) {
        if(obj instanceof JSONArray){
            JSONArray array =(JSONArray)obj;
            this.period = new LnkgCustomMutexItem(Integer.valueOf(array.getIntValue(0)),
                    Integer.valueOf(array.getIntValue(1)));
        }else {
            this.period = new LnkgCustomMutexItem(Integer.valueOf(0), Integer.valueOf(1439));
        }
    }

}
