/*
 * Lets the user pick phone contacts to register as phone users on the gateway. On each start, a
 * background ReadContactThread reads device contacts and then SIM entries. It keeps digits only,
 * drops repeated numbers and marks numbers passed in through "selected_number". It hands snapshots
 * to the UI thread every third new row and once at the end. The OK button checks the 16-number
 * limit, sends each chosen user to CLib.ClHpGwConfigPhoneUser and returns the list as the
 * "selected_item" result. Device events refresh the device info and pass it to checkStatus.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HpPhoneUser;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RFGWVaseAddByContactActivity extends BaseActivity implements RFGWVaseItemAdapter.OnVaseItemClickListener {

	private ListView mLvContact = null;
	private RFGWVaseItemAdapter mAdapter = null;
	/**
	 * Numbers already set on the gateway. They mark rows as added and count toward the limit.
	 */
	private List<String> mExistPhoneNumber = new ArrayList<String>();
	private boolean hasPermission = false; // 是否有读取通讯录的权限
	
	private DevInfo mDevInfo = null;
	/**
	 * The list the adapter shows. It is only changed on the UI thread, in refreshAddContact.
	 */
	private List<RFGWVaseItem> mDataSource = new ArrayList<RFGWVaseItem>();
	private ReadContactThread mReadContactThread = null;
	private int mHandle = 0;

	@Override
	protected void CallbackHandler(int event, int result, int err) {
		super.CallbackHandler(event, result, err);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch(event)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// For events 1, 2, 3, 4 and 11, the device is looked up again before checkStatus sees
			// it.
			mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			checkStatus(event, result, mDevInfo);
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvContact = (ListView) subFindViewById(R.id.list_vase_contact);
		// The adapter holds this same list instance, so the list must be changed in place rather
		// than reassigned.
		mAdapter = new RFGWVaseItemAdapter(this, this.mDataSource);
		mAdapter.setOnItemClickListener(this);
		mLvContact.setAdapter(mAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Can call finish() when the device is not found; the rest of onCreate still runs.
		getExtraData();
		setContentView(R.layout.activity_rfgw_vase_add_contact);
		setTitleVisibility(true);
		setTitle(getString(R.string.gw_vase_contact));
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishSelectContact();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh read runs each time the page becomes visible.
		startReadContact();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopReadContact();
	}

	@Override
	public void onVaseItemClick(RFGWVaseItem item, boolean isDisplayBox) {
		item.isSelect = !item.isSelect;
		mAdapter.notifyDataSetChanged();
	}

	private void finishSelectContact() {
		ArrayList<HpPhoneUser> selectUser = new ArrayList<HpPhoneUser>();
		int addedCount = 0;
		for (RFGWVaseItem item : this.mDataSource) {
			// Rows marked as added are sent again with the selected ones. addedCount keeps them
			// from being counted twice against the limit.
			if (item.isAdded || item.isSelect) {
				selectUser.add(item.phoneUser);
				addedCount += item.isAdded ? 1 : 0;
			}
		}
		
		// Existing numbers plus newly chosen ones may not exceed 16; a listed number that is
		// already set counts once. For example, 14 existing plus 3 new is 17, so nothing is sent
		// and the page stays open.
		if (this.mExistPhoneNumber.size() + selectUser.size() - addedCount > 16) 
		{
			AlertToast.showAlert(this, getString(R.string.gw_vase_user_over));
		}else {
			for (HpPhoneUser user : selectUser)
			{
				// The result is only logged; the page closes whatever each call returns.
				int ret = CLib.ClHpGwConfigPhoneUser(mHandle, user.name, user.phome_number);
				Log.Activity.i("zzz ClHpGwConfigPhoneUser contact ret = " + ret + ",name : " + user.name + " ,phone : " + user.phome_number);
			}
			Intent intent = new Intent();
			// An ArrayList goes through the Serializable putExtra overload, so its HpPhoneUser
			// elements must be serializable.
			intent.putExtra("selected_item", selectUser);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void getExtraData() {
		Bundle extra = getIntent().getExtras();
		if (null != extra) 
		{
			mHandle = extra.getInt("handle");
			String[] existData = extra.getStringArray("selected_number");
			// A missing or empty array leaves the list empty, so no row is marked as added.
			if (null != existData && existData.length > 0) 
			{
				mExistPhoneNumber.addAll(Arrays.asList(existData));
			}
			mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			if (null == mDevInfo)
			{
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
				finish();
			}
		}
	}

	private void startReadContact() {
		// Any reader still running is told to stop before a new one starts. Only the newest
		// reader's rows reach mDataSource.
		if (null != mReadContactThread) {
			mReadContactThread.stopThread();
		}
		mReadContactThread = new ReadContactThread();
		mReadContactThread.start();
	}

	private void stopReadContact() {
		if (null != mReadContactThread) {
			mReadContactThread.stopThread();
			mReadContactThread = null;
		}
	}

	private void refreshAddContact(final ReadContactThread reader) {
		// The copy is taken on the reader thread, so the UI works with a fixed snapshot while the
		// reader keeps adding rows.
		final List<RFGWVaseItem> items = new ArrayList<RFGWVaseItem>(reader.mItems);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A reader that was stopped or replaced leaves the list and the page as they are.
				// The current one's rows replace the list here, on the UI thread.
				if (reader != mReadContactThread) {
					return;
				}
				mDataSource.clear();
				mDataSource.addAll(items);
				// hasPermission is only set when the contacts query returns a row. An empty
				// contact list is therefore handled the same way as no access and opens the
				// permission page.
				if (!hasPermission) {
					Intent startPermission = new Intent(
							RFGWVaseAddByContactActivity.this,
							RFGWVaseUnPermissionActivity.class);
					startActivity(startPermission);
					finish();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private class ReadContactThread extends Thread {

		/**
		 * Checked before each contact and each SIM row. A stopped reader still finishes the phone
		 * numbers of the contact it is on.
		 */
		private boolean isRun = true;
		/**
		 * A refresh goes out at new rows 3, 6, 9 and so on, and once more at the end.
		 */
		private static final int THRESHOLD_NOTIFY_DATA = 3;
		/** This reader's rows and numbers. Each reader starts empty, so a restart adds no duplicate rows. */
		private List<RFGWVaseItem> mItems = new ArrayList<RFGWVaseItem>();
		private Set<String> mAddedPhoneNumber = new HashSet<String>();

		private void stopThread() {
			isRun = false;
			Thread.interrupted();
		}

		@Override
		public void run() {
			RFGWVaseItem item;
			int retryCount = 0;
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				while (isRun && cursor.moveToNext()) {
					// Written on the reader thread and read on the UI thread in refreshAddContact.
					hasPermission = true;
					String userName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					if (!TextUtils.isEmpty(userName)) {
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						Cursor phones = contentResolver.query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = " + contactId, null, null);
						while (phones.moveToNext()) {
							String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							// Keeps only digits, so the same number written with spaces, dashes or
							// a plus sign counts as one.
							phoneNumber = phoneNumber.replaceAll("\\D", "");
							// The first name seen for a number wins; later contacts with that
							// number are skipped.
							if (!TextUtils.isEmpty(phoneNumber) && !mAddedPhoneNumber.contains(phoneNumber)) 
							{
								item = RFGWVaseItem.buildContactSelectItem(
										userName, phoneNumber, false, mExistPhoneNumber.contains(phoneNumber));
								mItems.add(item);
								mAddedPhoneNumber.add(phoneNumber);
								retryCount++;
								if(retryCount%THRESHOLD_NOTIFY_DATA==0)
								{
									refreshAddContact(this);
								}
							}
						}
						phones.close();
					}
				}
				cursor.close();
			}

			cursor = contentResolver.query(Uri.parse("content://icc/adn"), null, null, null, null);
			if (cursor != null) {
				while (isRun && cursor.moveToNext()) {
					String userName = cursor.getString(cursor.getColumnIndex("name"));
					String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
					phoneNumber = phoneNumber.replaceAll("\\D", "");

					// SIM rows need both a name and a number. Numbers already found in device
					// contacts are skipped.
					if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNumber)  && !mAddedPhoneNumber.contains(phoneNumber)) 
					{
						item = RFGWVaseItem.buildContactSelectItem(
								userName, phoneNumber, false, mExistPhoneNumber.contains(phoneNumber));
						mItems.add(item);
						mAddedPhoneNumber.add(phoneNumber);
						
						retryCount++;
						if(retryCount%THRESHOLD_NOTIFY_DATA==0)
						{
							refreshAddContact(this);
						}
					}
				}
				cursor.close();
			}

			// Always runs, so the last few rows appear and the permission check happens even with
			// fewer than three new rows.
			refreshAddContact(this);
		}
	}
}
