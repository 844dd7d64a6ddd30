/*
 * Records one tag button, the kind of tag it is, and whether it is the current tag.
 */
package com.galmevo.music.ui.module;

import android.widget.Button;

public class SongTag {
	public static final int SINGLE = 0;
	public static final int SONGER = 1;
	public static final int ABLUM = 2;
	/**
	 * Expected to hold one of SINGLE, SONGER or ABLUM.
	 */
	public int mType;
	public Button mBtnTag;
	public boolean mIsNow;
	
	public SongTag(int type, Button btnTag, boolean isNow) {
		mType = type;
		mBtnTag = btnTag;
		mIsNow = isNow;
	}
}
