/*
 * Wi-Fi device info for the pad music device. It carries the playback stat, song list and group
 * list after the inherited digest and common info, in memberSequence order. A replaceable static
 * generator turns an instance into a PadMusicDev by default. clone deep-copies the three pad
 * fields. The appliance data flag is true only while the device is online and its stat reports
 * playing.
 */
package com.galmevo.padmusic.data;

import android.support.annotation.NonNull;

import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class PadMusicInfo extends WifiDevInfo{
	/**
	 * Shared by all instances, so setDevGenerator changes the result of every later
	 * createDevInterface call.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			PadMusicInfo padInfo = (PadMusicInfo) devInfo;
			return new PadMusicDev(padInfo);
		}
	};

	public ClibPadMusicStat mStat;
	public ClibPadMusicItem[] mMusics;
	public ClibPadGroupItem[] mGroups;

	public static String[] memberSequence() {
		return new String[]{"mDigest", "mCommonInfo", "mStat", "mMusics", "mGroups"};
	}

	public static void setDevGenerator(DevGenerator devGenerator) {
		sDevGenerator = devGenerator;
	}

	@Override
	public WifiDevInfo clone() {
		PadMusicInfo info = (PadMusicInfo) super.clone();
		try {
			info.mStat = mStat == null ? null : mStat.clone();

			if(mMusics != null){
				info.mMusics = mMusics.clone();
				for (int i = 0; i < mMusics.length; i++) {
					// The array is cloned first and then each element, so the copy's items stay
					// separate from the original's.
					info.mMusics[i] = mMusics[i].clone();
				}
			}

			if(mGroups != null){
				info.mGroups = mGroups.clone();
				for (int i = 0; i < mGroups.length; i++) {
					info.mGroups[i] = mGroups[i].clone();
				}
			}

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.APPLIANCE;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		data.setData(isOnline() && mStat != null && mStat.isPlaying());
	}
}
