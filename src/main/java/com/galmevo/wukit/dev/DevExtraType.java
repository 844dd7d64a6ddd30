/*
 * Extends DevType matching with a third key. Once the base type and index match, isMyType looks up
 * the allowed extra-type list stored at the type's position and the index's position, and requires
 * the given extra type to be in that list. A null list matches only UNKOWN_EXTRATYPE, and a
 * missing row or cell rejects the match.
 */
package com.galmevo.wukit.dev;

/**
 * 用于给设备添加额外的拓展类型
 * 例如: 该类型设备处于在线状态, 撤防和设防, 常用于方便分类该类型设备状态.
 * <p>
 * 该类型和正常的{@link DevType}协同工作, 实现类似叠加的效果, 当且仅当两个类型兼容
 * 才认为是当前符合的类型. 只有在对{@link DevExtraType#isMyType(int, int, int)}
 * 方法判断时, 两个类型都兼容时认为匹配成功
 **/
public abstract class DevExtraType extends DevType {
    public static final int UNKOWN_EXTRATYPE = 0;

    /** 扩展类型 */
    private int[][][] mExtraType;

    /**
     * 传入外部带有额外类型, 只在内部校验时比对
     *
     * @param types 设备类型
     * @param indexes 额外参数类型
     * @param extraTypes 额外类型, 填充到每个类型索引
     */
    public DevExtraType(int[] types, int[][] indexes, int[] extraTypes) {
        super(types, indexes);
        // With null types or indexes, mExtraType stays null, so isMyType rejects every call the
        // base class accepts.
        if (types == null || indexes == null) {
            return ;
        }
        int[][][] extraType = new int[types.length][][];
        for (int i = 0; i < types.length; i++) {
            // Types beyond the index rows keep a null row and never match.
            if (i >= indexes.length) {
                continue;
            }
            extraType[i] = new int[indexes[i].length][];
            for (int j = 0; j < indexes[i].length; j++) {
                // Every cell shares the same extraTypes array: with extraTypes {2, 3}, any matched
                // type and index accepts extra type 2 or 3.
                extraType[i][j] = extraTypes;
            }
        }
        mExtraType = extraType;
    }

    /**
     * 自行扩展动态额外参数类型
     */
    public DevExtraType(int[] types, int[][] indexes, int[][][] extraTypes) {
        super(types, indexes);
        mExtraType = extraTypes;
    }


    @Override
    public boolean isMyType(int type, int idx, int extraType) {
        if (!super.isMyType(type, idx, extraType)) {
            return false;
        }
        int typeIdx = getSubTypeIdx(type);
        int indexIdx = getExtTypeIdx(type, idx);
        if (typeIdx == -1 || indexIdx == -1) {
            return false;
        }

        if (mExtraType == null ||
                mExtraType.length <= typeIdx) {
            return false;
        }
        int[][] extTypes = mExtraType[typeIdx];
        if (extTypes == null ||
                extTypes.length <= indexIdx) {
            return false;
        }
        return checkExtraType(mExtraType[typeIdx][indexIdx], extraType);
    }

    private boolean checkExtraType(int[] extraTypes, int type) {
        // A null list accepts only UNKOWN_EXTRATYPE, which is 0.
        if (extraTypes == null
                && type == UNKOWN_EXTRATYPE) {
            return true;
        }
        if (extraTypes == null) {
            return false;
        }
        for (int extType : extraTypes) {
            if (extType == type) {
                return true;
            }
        }
        return false;
    }
}
