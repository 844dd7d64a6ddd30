/*
 * One cell of a device's mutex matrix, built from an integer or an object with set_value.
 * parseJsonObject reads the cell: 0 means no mutex, 1 means absolute, and set_value holds the
 * values that make a conditional mutex. checkMutex then answers for a (src, dst) item pair,
 * comparing src's value with set_value when the cell is conditional.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

/**
 * 互斥矩阵项, 支持两种互斥关系: 绝对互斥/在一定范围内的条件互斥
 *
 */
public class LnkgManifestMutexItem {
    private static final int ABS_MUTEX_NO = 0;
    private static final int ABS_MUTEX_YES = 1;
    private static final int INVALID_ABS_MUTEX = -1;
    private static final String KEY_SET_VALUE = "set_value";

    //绝对互斥, 为否时 setval != null
    private int mAbsMutex = INVALID_ABS_MUTEX;
    private int mOuterIndex;
    private int mInnerIndex;
    private ArrayList<Integer> mSetValue;

    LnkgManifestMutexItem(int outerIdx, int innerIdx) {
        mOuterIndex = outerIdx;
        mInnerIndex = innerIdx;
    }

    /**
     * 检查互斥
     */
    @JSONField (serialize = false)
    ExcludeType checkMutex(LnkgManifestCfgItemV2 src, LnkgManifestCfgItemV2 dst) {
        // The pair must match this cell's position in the matrix; any other pair gives NONE.
        if (mOuterIndex != src.getIndex() || mInnerIndex != dst.getIndex()) {
            //索引位置数字不对应, 说明不互斥
            return ExcludeType.NONE;
        }

        switch (mAbsMutex) {
            default:
                break;
            case ABS_MUTEX_NO: // 不互斥
                return ExcludeType.NONE;
            case ABS_MUTEX_YES:// 绝对互斥
                return ExcludeType.ABSOLUTE;
        }

        // The cell is conditional when src's array value equals mSetValue according to
        // SysUtils.Arrays.compareObjectList; otherwise there is no mutex.
        if (SysUtils.Arrays.compareObjectList(src.getArrValue(), mSetValue)) {
            //条件下互斥, 达到条件则互斥, 不条件则不互斥
            return ExcludeType.CONDITIONAL;
        } else {
            return ExcludeType.NONE;
        }
    }

    @JSONField (serialize = false)
    void parseJsonObject(Object cfgItem) {
        if (cfgItem instanceof Integer) {
            //直接解析出来的有可能是 Integer 或者 JsonObject
            mAbsMutex = (int) cfgItem;
        } else if (cfgItem instanceof JSONObject) {
            //条件互斥, 解析 set_value 的值
            mSetValue = new ArrayList<>();
            Object setVal = ((JSONObject) cfgItem).get(KEY_SET_VALUE);
            // An object without set_value is treated as no mutex.
            if (setVal == null) {
                mAbsMutex = ABS_MUTEX_NO;
            } else if (setVal instanceof Integer) {
                // A single number is stored as a one-element list, so set_value 2 becomes [2].
                mSetValue.add((int) setVal);
            } else if (setVal instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) setVal;
                for (int i = 0; i < jsonArray.size(); ++i) {
                    mSetValue.add(jsonArray.getIntValue(i));
                }
            }
        }
    }

    public enum ExcludeType {
        NONE,           //不互斥
        ABSOLUTE,       //绝对互斥
        CONDITIONAL,    //条件互斥
    }
}
