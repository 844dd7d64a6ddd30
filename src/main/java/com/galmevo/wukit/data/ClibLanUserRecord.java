/*
 * Plain holder of one time-sharing event: event type, user id and timestamp.
 */
package com.galmevo.wukit.data;

/**
 * 用户分时信息
 */
public class ClibLanUserRecord implements Cloneable {
    //事件
    public byte mEventType;
    //操作用户
    public int mUserId;
    //时间戳
    public int mTimeStamp;


    public ClibLanUserRecord() {}

	public static String[] memberSequence() {
		return new String[]{
				"mEventType", "mUserId", "mTimeStamp"
		};
	}

    @Override
    protected ClibLanUserRecord clone() throws CloneNotSupportedException {
        // All fields are primitives, so the field-by-field copy is complete. The method is
        // protected but callable from the same package.
        return (ClibLanUserRecord) super.clone();
    }
}
