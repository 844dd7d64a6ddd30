/*
 * Holds a byte value and its length, in the form passed to the dictionary query and set calls.
 */
package com.galmevo.community.tm;

public class ClibTmDictItem implements Cloneable {

    public short mLength; //!<  值的长度
    public byte[] mValues; //	!<  值


    public static String[] memberSequence() {
        return new String[]{"mLength", "mValues"};
    }

    @Override
    protected ClibTmDictItem clone() throws CloneNotSupportedException {
        return (ClibTmDictItem) super.clone();
    }


    /**
     * Encodes with the default charset and stores the byte count in a short, so text over 32767
     * bytes wraps, e.g. 40000 becomes -25536.
     */
    public ClibTmDictItem setText(String mValues) {
        byte[] src = mValues.getBytes();
        this.mValues = new byte[src.length];
        System.arraycopy(src, 0, this.mValues, 0, src.length);
        this.mLength = (short) src.length;
        return this;
    }
}
