package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;

import java.util.BitSet;

/**
 * 用于表示家电大分类的数据
 * <p>
 * 默认情况下使用{@link DevAppliType}进行设备分类
 * 如果需要对设备进行更细粒度的分类: 设备是否掉线, 在线等
 * 则通过{@link DevAppliTypeData#getData} 及 {@link DevAppliTypeData#getExtraData}获取
 * 并使用{@link DevAppliTypeData#isDefDataValid} 及{@link  DevAppliTypeData#isExtraDataValid}判断
 */
public final class DevAppliTypeData {
    // 默认数据索引
    private static final int DEF_DATA_IDX = 0;
    // 扩展数据索引
    private static final int DEF_EXTRA_DATA_IDX = 1;
    // bitset 数据有效位掩码偏移
    private static final int DE_BITSET_MASK_OFFSET = 16;
    // bitset 长度
    private static final int DEF_BITSET_LENGTH = 32;
    private DevAppliType mType;
    private long mSn;
    private long mMasterSn;
    /**
     * Bits 0 and 1 hold the default and extra values, and bits 16 and 17 flag that each was set.
     * For example, setData(false) leaves bit 0 clear but sets bit 16, so isDefDataValid() is true.
     */
    private BitSet mData;

    private DevAppliTypeData(@NonNull DevAppliType type, long masterSn, long sn) {
        this.mType = type;
        this.mMasterSn = masterSn;
        this.mSn = sn;
        // 32 is only an initial size. The BitSet starts all clear, so both values read false and
        // both read as not set.
        this.mData = new BitSet(DEF_BITSET_LENGTH);
    }

    //*******************************************************
    //***************** 下面是包内方法 *********************
    //*******************************************************

    static DevAppliTypeData build(@NonNull DevAppliType type, long masterSn, long sn) {
        return new DevAppliTypeData(type, masterSn, sn);
    }

    /**
     * 判断指定索引的数据是否有效
     *
     * @param idx 索引
     * @return boolean true: data is valid
     * false: data is invaild
     * @see DevAppliTypeData#DEF_DATA_IDX
     * @see DevAppliTypeData#DEF_EXTRA_DATA_IDX
     */
    private boolean isValidData(int idx) {
        // The flag for index idx sits 16 bits higher: 16 for the default value, 17 for the extra
        // value.
        return mData.get(DE_BITSET_MASK_OFFSET + idx);
    }

    /**
     * 设置bit数据值(包括update标识)
     *
     * @param idx  数据索引
     * @param data 数据
     * @see DevAppliTypeData#DEF_DATA_IDX
     * @see DevAppliTypeData#DEF_EXTRA_DATA_IDX
     */
    private void setBitData(int idx, boolean data) {
        // The value bit alone cannot tell a stored false from never set, hence the separate flag
        // bit.
        mData.set(idx, data);
        // 标记数据有效
        mData.set(DE_BITSET_MASK_OFFSET + idx, true);
    }

    //*******************************************************
    //***************** 下面是包内方法 *********************
    //*******************************************************

    BitSet getBitData() {
        // Returns the live BitSet, so changes made by the caller alter this instance.
        return mData;
    }

    boolean getData() {
        return mData.get(DEF_DATA_IDX);
    }

    boolean getExtraData() {
        return mData.get(DEF_EXTRA_DATA_IDX);
    }


    long getMasterSn() {
        return mMasterSn;
    }

    long getSn() {
        return mSn;
    }

    DevAppliType getType() {
        return mType;
    }

    /**
     * 默认数据是否有效
     *
     * @return boolean true:有效 false:无效
     */
    boolean isDefDataValid() {
        return isValidData(DEF_DATA_IDX);
    }

    /**
     * 扩展数据是否有效
     *
     * @return boolean true:有效 false:无效
     */
    boolean isExtraDataValid() {
        return isValidData(DEF_EXTRA_DATA_IDX);
    }

    /**
     * 是否有效
     */
    boolean isValid() {
        // True once either setter has run, whatever value it stored.
        return isDefDataValid() || isExtraDataValid();
    }

    /**
     * 设置默认数据值
     *
     * @param data 数据
     */
    public void setData(boolean data) {
        setBitData(DEF_DATA_IDX, data);
    }

    /**
     * 设置扩展数据值
     *
     * @param data 数据
     */
    public void setExtraData(boolean data) {
        setBitData(DEF_EXTRA_DATA_IDX, data);
    }
}
