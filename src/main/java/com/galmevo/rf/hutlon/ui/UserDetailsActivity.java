/*
 * Looks up the user named by the index and createId extras in the lock info of the slave found by
 * the handle. It lists the descriptions of every entry whose pindex is that index, and redraws on
 * resume and on some callback events. Changing the portrait is a chain of steps. The picked image
 * is copied into the cache and PhotoIconCutActivity is started with that file. The path it returns
 * is posted to the lock, and is_need_force_refresh_user is set.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One user of the lock: portrait, name and the fingerprints, passwords and cards that open the
 * lock as this user. A tap on the portrait picks a picture, which is cut and sent to the lock
 * as the user's new portrait.
 */
public class UserDetailsActivity extends BaseActivity {
	private static final int REQUEST_PICK_PHOTO = 1;
	private static final int REQUEST_CUT_PHOTO = 2;

	private int handle = 0;
	/**
	 * mIndex and mCreateId must both match for the user to be found; mIndex also selects the
	 * entries listed under it.
	 */
	private short mIndex = 0;
	private short mCreateId = 0;
	private Slave mSlave = null;
	private HtlUserManageStat mUser = null;

	private ImageView mIvPortrait;
	private TextView mTvName;
	private List<String> mLocks = new ArrayList<String>();
	private ArrayAdapter<String> mLockAdapter;

	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			// getShort yields 0 when a key is missing.
			mIndex = extras.getShort("index");
			mCreateId = extras.getShort("createId");
		}
	}

	/** Finds the user and the ways in that belong to it; false when the lock no longer has it. */
	private boolean initDevInfo() {
		mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// False also when the slave's private data is not HtlLockInfo, for instance when the
		// handle belongs to another device type.
		if (mSlave == null || mSlave.rfdev == null || !(mSlave.rfdev.dev_priv_data instanceof HtlLockInfo)) {
			return false;
		}
		HtlUserManageStat[] users = ((HtlLockInfo) mSlave.rfdev.dev_priv_data).user_manage;
		if (users == null) {
			return false;
		}
		// Reset before the scan, so a user gone since the last call leaves mUser null and the
		// result false.
		mUser = null;
		mLocks.clear();
		for (HtlUserManageStat user : users) {
			// Entries with create_id 0 are skipped: they are neither matched nor listed.
			if (user.create_id == 0) {
				continue;
			}
			if (user.index == mIndex && user.create_id == mCreateId) {
				mUser = user;
			}
			// The user's own entry and those hung under it are its ways in.
			if (user.pindex == mIndex) {
				mLocks.add(HtlHelper.getLockDesc(this, user.create_id));
			}
		}
		// The listed entries are kept even when no user matched.
		return mUser != null;
	}

	private void refreshUI() {
		// When the user is no longer found, the screen keeps its last values.
		if (!initDevInfo()) {
			return;
		}
		checkStatus(0, handle, mSlave);
		mTvName.setText(HtlHelper.getUserShowName(this, mUser));
		HtlHelper.setUserProtrait(this, mSlave.sn, mUser.pic_id, mUser.index, mIvPortrait);
		mLockAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.page_user_details);
		setTitle(HtlHelper.getUserShowName(this, mUser));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mIvPortrait = (ImageView) subFindViewById(R.id.iv_user_details_portrait);
		mTvName = (TextView) subFindViewById(R.id.tv_user_details_name);
		ListView lvLocks = (ListView) subFindViewById(R.id.lv_user_details_locks);
		// The adapter wraps mLocks itself, so the refill in initDevInfo shows after
		// notifyDataSetChanged.
		mLockAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLocks);
		lvLocks.setAdapter(mLockAdapter);
		setSubViewOnClickListener(mIvPortrait);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v == mIvPortrait) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, no returned data or a lost slave ends the portrait chain here.
		if (resultCode != RESULT_OK || data == null || mSlave == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
			String path = copyToCache(data.getData());
			if (path == null) {
				AlertToast.showAlert(this, getString(R.string.htl_cut_photo_load_fail));
				return;
			}
			Intent intent = new Intent(this, PhotoIconCutActivity.class);
			intent.putExtra("sn", mSlave.sn);
			// mIndex is a short, so the cutting page must read it as a short extra.
			intent.putExtra("index", mIndex);
			intent.putExtra("path", path);
			intent.putExtra("handle", handle);
			startActivityForResult(intent, REQUEST_CUT_PHOTO);
		} else if (requestCode == REQUEST_CUT_PHOTO) {
			String path = data.getStringExtra("path");
			// The cutting page returns the path of the cut picture; without one nothing is sent.
			// Below, the index is masked with 0xFFFF, so a negative short such as -1 is passed as
			// 65535.
			if (path != null) {
				// The lock now shows the uploaded picture (pic id SPECIAL_USER_PIC_INDEX) for this
				// user; the cached address of the old one is dropped.
				HtlHelper.removeProtraitUrl(mSlave.sn, mIndex & 0xFFFF);
				HtlHelper.postUserProtrait(mSlave.sn, (byte) HtlHelper.SPECIAL_USER_PIC_INDEX, new File(path));
				HtlHelper.is_need_force_refresh_user = true;
			}
		}
	}

	/** Copies the picked picture to a file, which the cutting page reads; null on failure. */
	private String copyToCache(Uri uri) {
		// One fixed file name in the cache dir, so each pick overwrites the previous copy.
		File file = new File(getCacheDir(), "htl_portrait_pick.jpg");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream; the loop also stops on a zero-length read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.Activity.e("copy picked picture failed: " + e.getMessage());
			return null;
		} finally {
			// Close errors are only printed, and the path returned above still stands.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		// These events only re-fetch the slave and its status; the user and list are left as they
		// are.
		case 1:
		case 2:
		case 3:
		case 11:
			mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (mSlave != null) {
				checkStatus(event, obj_handle, mSlave);
			}
			break;
		case 4:
		// These events rebuild the user and its list of ways in.
		case 1297:
			refreshUI();
			break;
		default:
			break;
		}
	}
}
