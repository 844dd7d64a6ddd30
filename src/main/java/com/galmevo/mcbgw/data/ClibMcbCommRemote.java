/*
 * Pairs a remote id with one of its key ids in a cloneable record; toString renders both as text.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbCommRemote implements Cloneable{
    public static String[] memberSequence() {
        return new String[] {
                "mRemoteId",
                "mKeyId"
        };
    }

    public int mRemoteId;
    public byte mKeyId;

    /**
     * This shallow copy is complete, since both fields are primitives.
     */
    @Override
    public ClibMcbCommRemote clone() throws CloneNotSupportedException {
        return (ClibMcbCommRemote) super.clone();
    }

    public int getRemoteId() {
        return mRemoteId;
    }

    public byte getKeyId() {
        return mKeyId;
    }

    @Override
    public String toString() {
        return "mRmtId=" + getRemoteId() + ", keyId=" + getKeyId();
    }
}
