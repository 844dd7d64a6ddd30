/*
 * Stores a validity flag, a timestamp, a type code and a raw byte value for one typed entry.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbTypeItem implements Cloneable {
    public static final int TYPE_MCB_ROLE = 0x01; // 角色
    public static final int TYPE_MCB_RULE = 0x02; // 联动


    public static String[] memberSequence() {
        return new String[] { "mValid", "mTimestamp", "mType", "mValue" };
    }

    @Override
    protected ClibMcbTypeItem clone() throws CloneNotSupportedException {
        return (ClibMcbTypeItem) super.clone();
    }

    public boolean mValid;
    public int mTimestamp;
    public int mType;
    public byte[] mValue;
}
