/*
 * Holds the int id and two type codes of a found remote; with only primitive fields, the inherited
 * shallow clone gives a full copy.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbSearchRmt implements Cloneable {
    public static final int SF_RMT_TYPE_LIGHT = 1;
    public static final int SF_RMT_TYPE_CURTAIN = 2;

    public static String[] memberSequence() {
        return new String[] {"mRemoteId", "mExtType", "mRemoteType"};
    }

    @Override
    protected ClibMcbSearchRmt clone() throws CloneNotSupportedException {
        return (ClibMcbSearchRmt)super.clone();
    }

    public int mRemoteId;
    public int mExtType;
    public int mRemoteType;
}
