/*
 * Holds a master gateway's common state: handle, nickname, bind state, upgrade result, bind error,
 * versions and an ability bitmap. The state predicates compare mState with the BMS_ constants, and
 * isAbilityEnable maps a 1-based ability number to one bit of mDevAbility.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbCommInfo implements Cloneable {

    /**
     * Bind error codes, kept in mBindError.
     */
    public static final int BIND_ERR_NONE = 0x00;
    public static final int BIND_ERR_PWD = 0x01;
    public static final int BIND_ERR_OTHER_MASTER = 0x02;

    /**
     * Bind states, kept in mState.
     */
    public static final int BMS_UNBIND = 0x00;
    public static final int BMS_BINDING = 0x01;
    public static final int BMS_BIND_ONLINE = 0x02;
    public static final int BMS_BIND_OFFLINE = 0x03;
    public static final int BMS_BIND_ERROR = 0x04;
    public static final int BMS_REBIND = 0x05;
    public static final int BMS_LOGGING = 0x06; // 登录中

    /*简单控制动作*/
    public final static byte ACTION_SIMPLE_SHUTDOWN = 1;
    public final static byte ACTION_SIMPLE_REBOOT = 2;
    public final static byte ABILITY_BIT_REBOOT = 37;   // 重启能力
    public final static byte ABILITY_BIT_SHUTDOWN = 38; // 关机能力

    // 每个能力字节的位数
    private static final byte ABILITY_LENGTH = 8;


    public static String[] memberSequence() {
        return new String[]{
                "mMasterHandle",
                "mNickName",
                "mState",
                "isUpgradeFailed",
                "mBindError",
                "mOtherMasterSn",
                "mSoftwareVersion",
                "mUpgradeVersion",
                "mStmVersion",
                "mDevAbility",
                "mUpgradeType"
        };
    }

    public int mMasterHandle;
    public String mNickName;
    public int mState;
    public boolean isUpgradeFailed;
    public int mBindError;
    public long mOtherMasterSn;
    public String mSoftwareVersion;
    public String mUpgradeVersion;
    public String mStmVersion;
    public byte[] mDevAbility;
    public int mUpgradeType;   // 升级类型

    /**
     * Shallow copy: mDevAbility is shared with the original.
     */
    @Override
    public ClibMcbCommInfo clone() throws CloneNotSupportedException {
        return (ClibMcbCommInfo) super.clone();
    }

    public int getMasterHandle() {
        return mMasterHandle;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getState() {
        return mState;
    }

    public boolean isUpgradeFailed() {
        return isUpgradeFailed;
    }

    public int getBindError() {
        return mBindError;
    }

    public long getOtherMasterSn() {
        return mOtherMasterSn;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public String getUpgradeVersion() {
        return mUpgradeVersion;
    }

    public boolean isAbilityEnable(byte value) {
        if (mDevAbility == null || mDevAbility.length <= 0) {
            //这里没有main ability(未能查询到gw main abilitu)
            return false;
        }
        // Reboot and shutdown (ABILITY_BIT_REBOOT and ABILITY_BIT_SHUTDOWN) always read false
        // here, whatever the bitmap holds.
        if (37 == value) {
            //重启有放到act ability中
            return false;
        }
        if (38 == value) {
            //关机有放到act ability中
            return false;
        }
        // The last byte holds abilities 1 to 8, the byte before it 9 to 16, and so on. Value 9
        // gives index length minus 2 and bit 0, and value 8 gives index length minus 1 and bit 7.
        // Zero or negative values give index length and so return false.
        int index = mDevAbility.length -
                (byte) Math.ceil((double) value / ABILITY_LENGTH);
        if (index < 0 || index >= mDevAbility.length) {
            return false;
        }
        byte b = mDevAbility[index];
        // 那一位对应的0或1
        byte pos = (byte) ((value - 1) % ABILITY_LENGTH);
        // 左移这么多位，然后取对应的位与；从低位向高位算
        byte c = (byte) (1 << pos);
        // For bit 7 the byte cast makes c negative, but both operands sign-extend the same way, so
        // the AND is non-zero exactly when that bit of b is set.
        return (b & c) != 0;
    }

    /**
     * True for binding, bound online and bound offline. The error, rebind, logging and unbound
     * states do not count.
     */
    public boolean isBelongStat() {
        return mState == BMS_BIND_OFFLINE || mState == BMS_BIND_ONLINE || mState == BMS_BINDING;
    }

    public String getStmVersion() {
        return mStmVersion;
    }

    public boolean isUnbindStat() {
        return mState == BMS_UNBIND;
    }

    public boolean isOnline() {
        return mState == BMS_BIND_ONLINE;
    }

    public boolean isBindingStat() {
        return mState == BMS_BINDING;
    }
}
