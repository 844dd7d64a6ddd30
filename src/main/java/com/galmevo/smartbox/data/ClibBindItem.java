/*
 * Pairs a remote ID with a key ID; a shallow clone is enough because both fields are ints.
 */
package com.galmevo.smartbox.data;

public class ClibBindItem implements Cloneable{
	public int mRemoteId;
	public int mKeyId;
	
	@Override
	protected ClibBindItem clone() throws CloneNotSupportedException {
		return (ClibBindItem) super.clone();
	}
	
	public static String[] memberSequence(){
		return new String[]{
			"mRemoteId",
			"mKeyId"
		};
	}
}
