/*
 * Holds a device's infrared state: whether the IR mode can switch and which mode is current, the
 * paired code ID, the paired panels, the learned keys, and snapshot learning support together with
 * the last learned key. mLearntKey is meaningful only while mLearntDataValid is true. clone gives
 * a copy that shares no panel, key or learned-key object with the original.
 */
package com.galmevo.wukong.data;

/**
 * 空调红外
 *
 */
public class ClibWukongIr implements Cloneable {

    /**极简模式操作*/
    public  static final byte IR_MODE_CLOUD = 0;
    /**风模式模式操作*/
    public  static final byte IR_MODE_WIND  = 1;
    /**最大学习按键数*/
    public  static final int MAX_LEARN_KEY_NUM = 20;
    /**开空悟空，不支持二键模式*/
    public static final byte IR_MODE_ONOFF = 0x02;
    /**快照学码*/
    public static final byte FLAG_LEARN_CODE = 0x21;
    /**快照学码匹配成功*/
    public static final byte FLAG_LEARN_SUCCESS_CODE = 0x29;
    /**快照学到的码*/
    public static final byte FLAG_SHOTCUT = 0x10;

    /**是否可以切换模式*/
    public boolean mCanSwitchIrMode;
    /**当前运行模式*/
    public byte mCurIrMode;
    /**当前匹配的红外ID*/
    public short mCurPairId;
    /**匹配的电器面板*/
    public ClibWukongIrPanel[] mPairPanels;
    /**学习到的按键列表*/
    public ClibWukongIrKey[] mLearnKeys;
    /**是否支持快照学码*/
    public boolean mIsSupportSnapshotLearn;
    /**表示学习到的红外是否有效，mLearntKey字段数据是否合法*/
    public boolean mLearntDataValid;
    /**学到的红外的信息*/
    public ClibWukongLearntKey mLearntKey;

    /**
     * Lists the eight instance field names in declaration order; the static constants are not
     * listed.
     */
    public static String[] memberSequence() {
        return new String[] {"mCanSwitchIrMode", "mCurIrMode", "mCurPairId", "mPairPanels", "mLearnKeys", "mIsSupportSnapshotLearn", "mLearntDataValid", "mLearntKey"};
    }

    @Override
    public ClibWukongIr clone() throws CloneNotSupportedException {
        ClibWukongIr result = (ClibWukongIr) super.clone();
        if (mPairPanels != null) {
            result.mPairPanels = mPairPanels.clone();
            for (int i = 0; i < mPairPanels.length; i++) {
                // Like the key loop below, this clones each element without a null check, so array
                // entries must be non-null.
                result.mPairPanels[i] = mPairPanels[i].clone();
            }
        }
        if (mLearnKeys != null) {
            result.mLearnKeys = mLearnKeys.clone();
            for (int i = 0; i < mLearnKeys.length; i++) {
                result.mLearnKeys[i] = mLearnKeys[i].clone();
            }
        }
        // mLearntKey may be null, and it then stays null in the copy.
        result.mLearntKey = mLearntKey == null ? null : mLearntKey.clone();
        return result;
    }

    public byte getCurIrMode() {
        return mCurIrMode;
    }
    public short getCurPairId() {
        return mCurPairId;
    }
    public ClibWukongIrKey[] getLearnKeys() {
        return mLearnKeys;
    }
    public boolean isCanSwitchIrMode() {
        return mCanSwitchIrMode;
    }
}
