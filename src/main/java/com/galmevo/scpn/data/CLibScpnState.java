/*
 * Holds a panel's key array and key count, with named constants for counts two through nine.
 * memberSequence lists the two fields in order, and clone deep-copies the key array so a copy and
 * its source share no CLibScpnKey object.
 */
package com.galmevo.scpn.data;

import com.galmevo.wukit.tools.Log;

/**
 * 与三语场景面板数据结构体相对应：LibScpnStatus，内含键名，键数等
 *
 */
public class CLibScpnState implements Cloneable {
    public static final byte KEY_COUNT_TWO = 0x2;
    public static final byte KEY_COUNT_THREE = 0x3;
    public static final byte KEY_COUNT_FOUR = 0x4;
    public static final byte KEY_COUNT_FIVE = 0x5;
    public static final byte KEY_COUNT_SIX = 0x6;
    public static final byte KEY_COUNT_SEVEN = 0x7;
    public static final byte KEY_COUNT_EIGHT = 0x8;
    public static final byte KEY_COUNT_NINE = 0x9;

    public CLibScpnKey[] mKeys;
    /**
     * Stored separately from mKeys.length; nothing in this class keeps the two in step.
     */
    public int mKeyCount;

    public static String[] memberSequence() {
        return new String[]{
            "mKeys",
            "mKeyCount"

        };
    }

    @Override
    public CLibScpnState clone() throws CloneNotSupportedException {
        CLibScpnState scpnState = null;
        try {
            scpnState = (CLibScpnState) super.clone();
            // 深拷贝
            if (mKeys != null) {
                // Cloning the array alone would copy only references, so the loop below replaces
                // each slot with its own clone.
                scpnState.mKeys = mKeys.clone();
                // Each key is cloned too, so edits to the copy never reach the original; a null
                // element in mKeys stays null in the copy.
                for (int i = 0; i < mKeys.length; ++i) {
                    scpnState.mKeys[i] = mKeys[i] != null ? mKeys[i].clone() : null;
                }
            }
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone CLibScpnState fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return scpnState;
    }
}
