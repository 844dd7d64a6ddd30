/*
 * Base for device type descriptors matched by parallel arrays: the subtype at index i may list
 * allowed extension types at extTypes[i], and a null list accepts any extension type. For subtypes
 * {3, 5} and extTypes {{1, 2}, null}, isMyType(5, 9, x) and isMyType(3, 2, x) are true and
 * isMyType(3, 4, x) is false; the extra type is not checked.
 */
package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * 设备类型
 */
public abstract class DevType {
    public static final int UNKOWN_SUBTYPE = 0xff;
    public static final int UNKOWN_EXTTYPE = 0xff;

    private final int[] mSubType;
    private final int[][] mExtType;

    public DevType(int[] subTypes, int[][] extTypes) {
        mSubType = subTypes;
        mExtType = extTypes;
    }

    public abstract DevInfoInterface createDevInfo();

    /**
     * By default extraType is ignored and the abstract factory is used; subclasses may override
     * this to vary by extra type.
     */
    public DevInfoInterface createDevInfo(int extraType) {
        return createDevInfo();
    }

    /**
     * Gives the position of extType within its subtype's list, or -1 when the subtype, the list or
     * the value is absent; with subtypes {3, 5} and extTypes {{1, 2}, null}, (3, 2) gives 1.
     */
    int getExtTypeIdx(int subType, int extType) {
        int subIdx = getSubTypeIdx(subType);

        if (subIdx == -1 || mExtType == null || mExtType.length <= subIdx
                || mExtType[subIdx] == null) {
            return -1;
        }

        for (int i = 0; i < mExtType[subIdx].length; i++) {
            if (mExtType[subIdx][i] == extType) {
                return i;
            }
        }

        return -1;
    }

    int getSubTypeIdx(int subType) {
        if (mSubType == null) {
            return -1;
        }


        for (int i = 0; i < mSubType.length; i++) {
            if (mSubType[i] == subType) {
                return i;
            }
        }

        return -1;
    }

    public boolean isMyType(int subType, int extType, int extraType) {
        if (mSubType == null){
            return false;
        }

        for (int i = 0; i < mSubType.length; i++) {
            if (subType == mSubType[i]) {
                //  无需判断其他
                if (mExtType == null || mExtType[i] == null) {
                    return true;
                }


                for (int j = 0; j < mExtType[i].length; j++) {
                    if (extType == mExtType[i][j]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
