/*
 * Mutable record of one device scene: a validity flag, a scene id, a fade percentage byte and an
 * array of colour and time rules, exposed through plain getters and setters. Cloning copies the
 * object first and then reassigns mRules from SysUtils.Arrays.copy of the original array.
 */
package com.galmevo.lnkg.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibDeviceScene implements Cloneable {
	
	/** 免打扰模式标识ID */
	public static final int DEF_SCENE_ID1 = 5;
	/** 报警模式标识ID */
	public static final int DEF_SCENE_ID2 = 6;
	public boolean mValid;
	public int mSceneId;
	public byte mFadePercent;
	public ClibDeviceSceneRule[] mRules;

	/**
	 * Field names in declaration order of the public members; keep this list in step if a field is
	 * renamed, added or reordered.
	 */
	public static String[] memberSequence() {
		return new String[] { "mValid", "mSceneId", "mFadePercent", "mRules", };
	}

	@Override
	public ClibDeviceScene clone() throws CloneNotSupportedException {
		// super.clone copies every field, including the rules array reference, which the next line
		// replaces.
		ClibDeviceScene clibDeviceScene = (ClibDeviceScene) super.clone();
		clibDeviceScene.mRules = SysUtils.Arrays.copy(mRules);
		return clibDeviceScene;
	}

	public byte getFadePercent() {
		return mFadePercent;
	}

	public ClibDeviceSceneRule[] getRules() {
		return mRules;
	}

	public int getSceneId() {
		return mSceneId;
	}

	public boolean isValid() {
		return mValid;
	}

	public void setFadePercent(byte mFadePercent) {
		this.mFadePercent = mFadePercent;
	}

	public void setRules(ClibDeviceSceneRule[] mRules) {
		this.mRules = mRules;
	}

	public void setSceneId(int mSceneId) {
		this.mSceneId = mSceneId;
	}

	public void setValid(boolean mValid) {
		this.mValid = mValid;
	}
	
}
