/*
 * Holds a music action item that is configured from a bundle of device serials and shows a summary
 * text built by LnkgUiMediator. setExtraBundle must run first, because it fills mDevSn, and both
 * updateViewData and the click path read it. A click opens a strip dialog with song and album
 * entries, and the chosen entry opens CmtyLnkgUiTypeMusicFragment with the current music fields
 * and requestCode. checkDataValid accepts only MUSIC_TYPE_SONG or MUSIC_TYPE_ALBUM together with a
 * positive musicId.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeMusicFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyUiTypePadMusicData extends CmtyUiTypeTextData implements
		LnkgUiBunder {

	/**
	 * Device serials taken from the "k.ui_type.dev_sn" long array; null until setExtraBundle
	 * succeeds.
	 */
	private List<Long> mDevSn;

	public int firstMusicId;
	public int musicId;
	public int musicType;
	public int mode;
	public int requestCode;

	private static final int MUSIC_TYPE_SONG = 1;// 歌曲
	private static final int MUSIC_TYPE_ALBUM = 2;// 专辑

	CmtyUiTypePadMusicData(@NonNull BaseFragment fragment) {
		super(fragment);
	}

	@Override
	public int getUiType() {
		return LnkgManifestCfgItemV2.UiType.PAD_MUSIC.ordinal();
	}

	@Override
	public void onClickItem(View v) {
		showChoseTypeDialog();
	}

	@Override
	public boolean setExtraBundle(Bundle configUi) {
		// The parent is called before the early returns, so its fields are set even when this
		// method returns false.
		super.setExtraBundle(configUi);
		if (null == configUi || configUi.isEmpty()) {
			return false;
		}
		long[] sn = configUi.getLongArray("k.ui_type.dev_sn");
		// A missing or zero-length serial array makes the item unusable, so it returns false.
		if (null == sn || 0 >= sn.length) {
			return false;
		}
		mDevSn = SysUtils.Arrays.asList(sn);
		return !mDevSn.isEmpty();
	}

	@Override
	protected boolean checkDataValid() {
		// A musicType such as 0 or 3 fails here whatever musicId holds; type 1 with musicId 0 also
		// fails because of the next check.
		if (musicType != MUSIC_TYPE_ALBUM && musicType != MUSIC_TYPE_SONG) {
			return false;
		}
		return musicId > 0;
	}

	@Override
	protected void updateViewData() {
		super.updateViewData();
		// The description comes from the mediator, which is given the serials, the UI type ordinal
		// and all the music fields.
		desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(),
				musicType, musicId, firstMusicId, mode);
	}

	private void showChoseTypeDialog() {
		StripDialogFragment dialog = DialogFactory.buildStripDialog("",
				new String[] {
						ThemeManager.getString(R.string.lnkg_pad_music_song),
						ThemeManager.getString(R.string.lnkg_pad_music_album) },
				null);
		dialog.setShowCancel(true);
		dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
			@Override
			public void onItemClick(String text) {
				// The click is matched on the displayed text, which is read from the same string
				// resources the dialog was built from; a cancel or any other text opens nothing.
				if (ThemeManager.getString(R.string.lnkg_pad_music_song).equals(
						text)) {
					CmtyLnkgUiTypeMusicFragment.showThisPage(mFragment,
							configName, MUSIC_TYPE_SONG, musicId,
							firstMusicId, mode, SysUtils.Arrays.toLongArray(mDevSn), requestCode);
				} else if (ThemeManager.getString(R.string.lnkg_pad_music_album).equals(
						text)) {
					// 专辑页面类型
					CmtyLnkgUiTypeMusicFragment.showThisPage(mFragment,
							configName, 3, musicId,
							firstMusicId, mode, SysUtils.Arrays.toLongArray(mDevSn), requestCode);
				}
			}
		});
		dialog.show(mFragment);
	}
}
