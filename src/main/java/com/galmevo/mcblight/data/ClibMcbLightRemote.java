package com.galmevo.mcblight.data;

/**
 * One remote binding of a light: the remote id and the key on that remote.
 */
public class ClibMcbLightRemote implements Cloneable {

    // 遥控器按键id
    public static final byte SF_REMOTE_KEY_A = 0x00;
    public static final byte SF_REMOTE_KEY_B = 0x01;
    public static final byte SF_REMOTE_KEY_C = 0x02;
    public static final byte SF_REMOTE_KEY_D = 0x03;
    /**
     * Not contiguous with A to D; KEY_NAME has entries only for ids 0 to 3, so this id has no
     * name.
     */
    public static final byte SF_REMOTE_KEY_ALL = 0x07;

    /**按键名称*/
    public static final String[] KEY_NAME = new String[]{
            "A",
            "B",
            "C",
            "D",
    };

    public int mRemoteId;
    public byte mKeyId;

    public static String[] memberSequence() {
        return new String[]{
                "mRemoteId",
                "mKeyId",
        };
    }

    /**
     * A shallow copy is enough because all instance fields are primitives.
     */
    @Override
    public ClibMcbLightRemote clone() throws CloneNotSupportedException {
        return (ClibMcbLightRemote) super.clone();
    }

    // 遥控器id
    public int getRemoteId() {
        return this.mRemoteId;
    }

    // 遥控器上按键id
    public byte getKeyId() {
        return this.mKeyId;
    }

    @Override
    public String toString() {
        return "mRmtId=" + getRemoteId() + ", keyId=" + getKeyId();
    }
}
