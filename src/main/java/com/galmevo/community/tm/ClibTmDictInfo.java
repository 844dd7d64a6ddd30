/*
 * Wraps the native dictionary-cache calls as static methods, each passing the native status
 * through KitRs.clibRsMap before returning it. Instances hold the summaries and data items that
 * getTmDictInfo hands to the native side. clone copies both arrays element by element.
 */
package com.galmevo.community.tm;

import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.Arrays;

public class ClibTmDictInfo implements Cloneable {


    public ClibTmDictSummary[] mSummarys;


    public ClibTmDictData[] mDictItems;


    //-----static------
    public static String[] memberSequence() {
        return new String[]{"mSummarys", "mDictItems"};
    }


    /**
     * 查询字典缓存信息
     */
    public static int getTmDictInfo(ClibTmDictInfo info) {
        // The JNI-form class name of ClibTmDictInfo is passed together with info, and the raw
        // native result is mapped before it is returned.
        int err = jniTmDictGetInfo(JniUtil.toJniClassName(ClibTmDictInfo.class), info);
        return KitRs.clibRsMap(err);
    }


    /**
     * 查询字典摘要信息
     */
    public static int queryTmDictSummary() {
        return KitRs.clibRsMap(jniTmDictQuerySummary());
    }


    /**
     * 查询字典数据
     */
    public static int queryTmDictData(ClibTmDictItem[] items) {
        // items is handed over as given, with the class name naming its element type,
        // ClibTmDictItem.
        int err = jniTmDictQueryData(JniUtil.toJniClassName(ClibTmDictItem.class), items);
        return KitRs.clibRsMap(err);
    }

    /**
     * 修改缓存字典
     */
    public static int setTmDictData(ClibTmDictItem item, ClibTmDictItem value) {
        // item goes in as the native key argument and value as the value argument.
        int err = jniTmDictSetData(JniUtil.toJniClassName(ClibTmDictItem.class), item, value);
        return KitRs.clibRsMap(err);
    }

    private static native int jniTmDictGetInfo(String name, ClibTmDictInfo info);

    private static native int jniTmDictQuerySummary();

    private static native int jniTmDictQueryData(String name, ClibTmDictItem[] items);

    private static native int jniTmDictSetData(String name, ClibTmDictItem key, ClibTmDictItem value);


    @Override
    protected ClibTmDictInfo clone() throws CloneNotSupportedException {
        // Each array is cloned and then each element is cloned in turn, so the copy holds new
        // summary and data objects. Those objects still share their mKeys and mValues byte arrays,
        // because the element clones are shallow.
        ClibTmDictInfo v = (ClibTmDictInfo) super.clone();
        if (mSummarys != null) {
            v.mSummarys = mSummarys.clone();
            for (int i = 0; i < mSummarys.length; i++) {
                v.mSummarys[i] = mSummarys[i].clone();
            }
        }
        if (mDictItems != null) {
            v.mDictItems = mDictItems.clone();
            for (int i = 0; i < mDictItems.length; i++) {
                v.mDictItems[i] = mDictItems[i].clone();
            }
        }
        return v;
    }

    @Override
    public String toString() {
        return "ClibTmDictInfo{"
                + "mSummarys=" + Arrays.toString(mSummarys)
                + ", mDictItems=" + Arrays.toString(mDictItems)
                + "}";
    }
}
