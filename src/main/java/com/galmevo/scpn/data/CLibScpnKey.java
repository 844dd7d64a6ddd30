/*
 * Holds one panel key's validity flag and name, plus limits for name length and bytes per Chinese
 * character; a shallow clone suffices since both fields are immutable values.
 */
package com.galmevo.scpn.data;

/**
 * 与三语场景面板key相对应结构体：LibScpnKey
 *
 */
public class CLibScpnKey implements Cloneable {
    public static final byte KEY_NAME_MAX_LENGTH = 6;
    public static final int CN_CHAR_LEN = 3;

    public boolean mIsValid;
    public String mName;

    public static String[] memberSequence() {
        return new String[]{
                "mIsValid",
                "mName"
        };
    }

    @Override
    public CLibScpnKey clone() throws CloneNotSupportedException {
        return (CLibScpnKey) super.clone();
    }
}
