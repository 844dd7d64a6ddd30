/*
 * Shows and edits the SMS alarm settings of a gateway device, identified by the "handle" extra:
 * the push switch, the SMS language and the list of contact phone numbers. refreshUI reads the
 * device's current settings and users into mDataSource and the views, and device events trigger
 * the same refresh through cmdHandler. Clicks and results from the add-contact screens are turned
 * into commands passed to cmdHandler.onHappened, whose doFirst and doLast callbacks both end in
 * sendSMD, which calls the native library. Contacts picked by hand or from the address book are
 * merged into the local list by phone number.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HpPhoneUser;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFHpGwInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 花瓶网关短信报警推送界面
 */
public class RFGWVaseAlarmSmsActivity extends BaseActivity implements RFGWVaseItemAdapter.OnVaseItemClickListener {
	/** 切换报警短信推送开关 */
	private static final int CMD_PUSH_SWITCH = 1;
	/** 切换短信语言为中文 */
	private static final int CMD_LANGUAGE_CHINESE = 2;
	/** 切换短信语言为英文 */
	private static final int CMD_LANGUAGE_ENGLISH = 3;
	/** 删除一个联系人 */
	private static final int CMD_PHONE_DELETE = 4;
	/** 插入/修改一个联系人 */
	private static final int CMD_PHONE_SELECT = 5;

	/** 请求手动添加联系人 */
	public static final int REQUEST_CODE_BY_MANUAL = 34;
	/** 请求从联系人列表添加联系人 */
	public static final int REQUEST_CODE_BY_CONTACT = 51;


	private RelativeLayout mRlEmptyView = null;

	private ListView mLvVaseContact = null;
	private CheckBox mChbPush = null;
	private TextView mTxtContactTip = null;

	private LinearLayout mLlLanguage = null;
	private LinearLayout mLllanguageItem = null;
	private LinearLayout mLlLanguageChinese = null;
	private LinearLayout mLlLanguageEnglish = null;

	private ImageView mImgVChinese = null;
	private ImageView mImgVEnglish = null;
	private ImageView mImgVLanguage = null;
	private TextView mTxtSelectedLanguage = null;

	private RFHpGwInfo mHpGwInfo = null ;

	private DevInfo	mDevInfo			= null;
	private int handle		= 0;
	private boolean languageEnglish = false;

	private RFGWVaseItemAdapter mAdapter = null;
	private List<RFGWVaseItem> mDataSource = new ArrayList<RFGWVaseItem>();


	/**
	 * Routes queued commands to sendSMD and refresh requests to refreshUI; onStop releases it.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int cmd, Object object) {
			sendSMD(cmd, object);
		}

		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int cmd, Object object) {
			sendSMD(cmd, object);
		}

	};

	@Override
	protected void CallbackHandler(int MsgType, int para1, int para2) {
		super.CallbackHandler(MsgType, para1, para2);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + MsgType);
		// For these event types it re-reads the device for the current handle, lets checkStatus
		// handle the event, then asks cmdHandler to refresh, which ends in refreshUI.
		switch(MsgType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
				checkStatus(MsgType, para1, mDevInfo);
				cmdHandler.doCmdRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int viewId = v.getId();
		// The language header opens or closes the language dropdown and tints its icon to match.
		if (viewId == R.id.ll_vase_language){
			if (mLllanguageItem.getVisibility() == View.VISIBLE){
				mImgVLanguage.setColorFilter(getResources().getColor(R.color.label_icon_color));
				mLllanguageItem.setVisibility(View.GONE);
			}else{
				mImgVLanguage.setColorFilter(getResources().getColor(R.color.main_color));
				mLllanguageItem.setVisibility(View.VISIBLE);
			}
		}else if (viewId == R.id.ll_vase_language_item_chinese){
			// The screen is updated first so the check mark moves before the device confirms the
			// change.
			languageEnglish = false;
			showLanguage();
			cmdHandler.onHappened(CMD_LANGUAGE_CHINESE, null);
		}else if (viewId == R.id.ll_vase_language_item_english){
			languageEnglish = true;
			showLanguage();
			cmdHandler.onHappened(CMD_LANGUAGE_ENGLISH, null);
		}else if (viewId == R.id.rl_vase_empty_view){
			gotoSelectContactPage();
		}else if (viewId == R.id.chb_vase_push){
			// Sends the checkbox state after the click has already toggled it, so checked is the
			// new value.
			boolean checked = mChbPush.isChecked();
			cmdHandler.onHappened(CMD_PUSH_SWITCH, checked);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvVaseContact = (ListView) subFindViewById(R.id.list_vase_ring);
		mChbPush = (CheckBox) subFindViewById(R.id.chb_vase_push);
		mTxtContactTip = (TextView) subFindViewById(R.id.txt_vase_contact_tip);

		mLlLanguage = (LinearLayout) subFindViewById(R.id.ll_vase_language);
		mLllanguageItem = (LinearLayout) subFindViewById(R.id.ll_vase_language_item_root);
		mLlLanguageChinese = (LinearLayout) subFindViewById(R.id.ll_vase_language_item_chinese);
		mLlLanguageEnglish = (LinearLayout) subFindViewById(R.id.ll_vase_language_item_english);
		mImgVLanguage = (ImageView) subFindViewById(R.id.imgv_vase_language_item);
		mTxtSelectedLanguage = (TextView) subFindViewById(R.id.txt_vase_language_item);
		mImgVChinese = (ImageView) subFindViewById(R.id.imgv_vase_language_item_chinese);
		mImgVEnglish = (ImageView) subFindViewById(R.id.imgv_vase_language_item_english);

		mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_vase_empty_view);
		// The list shows mRlEmptyView while the adapter is empty, and tapping that view opens the
		// add-contact page.
		mLvVaseContact.setEmptyView(mRlEmptyView);

		mLllanguageItem.setVisibility(View.GONE);

		setSubViewOnClickListener(mLlLanguage);
		setSubViewOnClickListener(mLlLanguageChinese);
		setSubViewOnClickListener(mLlLanguageEnglish);
		setSubViewOnClickListener(mRlEmptyView);
		setSubViewOnClickListener(mChbPush);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one with no Intent leaves the list untouched.
		if (RESULT_OK != resultCode || data == null){
			return;
		}
		if (requestCode == REQUEST_CODE_BY_MANUAL){
			// 处理手动输入的用户
			HpPhoneUser phoneUser = (HpPhoneUser) data.getSerializableExtra("phone_user");
			boolean same = false;
			Iterator<RFGWVaseItem> iterator = mDataSource.iterator();
			RFGWVaseItem item = null ;
			while (iterator.hasNext()){
				item = iterator.next();
				// A hand-typed number already in the list only renames that row instead of adding
				// a duplicate.
				if (item.phoneUser != null && item.phoneUser.phome_number == phoneUser.phome_number){
					item.content = phoneUser.name ;
					same = true;
					break;
				}
			}
			if (!same){
				item = RFGWVaseItem.buildContactListItem(phoneUser);
				mDataSource.add(item);
			}
		}else if (requestCode == REQUEST_CODE_BY_CONTACT){
			// 处理从通讯录添加的用户
			Serializable serializable = data.getSerializableExtra("selected_item");
			// The address-book screen returns an ArrayList of HpPhoneUser; numbers already present
			// are skipped.
			if (serializable != null && serializable instanceof ArrayList){
				ArrayList<HpPhoneUser> pusers = (ArrayList<HpPhoneUser>) serializable;
				RFGWVaseItem item = null;
				for(HpPhoneUser phoneUser : pusers){
					if (hasExistPhoneUser(phoneUser)){
						continue;
					}
					item = RFGWVaseItem.buildContactListItem(phoneUser);
					mDataSource.add(item);
				}
			}
		}
		// Both request codes end here; CMD_PHONE_SELECT is passed to cmdHandler after the list is
		// redrawn.
		notifyDataChanged();
		cmdHandler.onHappened(CMD_PHONE_SELECT, null);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The handle must be read before refreshUI, which looks the device up by it.
		getExtraData();
		setContentView(R.layout.activity_rfgw_vase_alarm_sms);

		setTitleVisibility(true);
		setTitle(getString(R.string.gw_vase_sms_push_alarm));
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSelectContactPage();
			}
		});
		refreshUI();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cmdHandler.releaseAll();
	}

	@Override
	public void onVaseItemClick(RFGWVaseItem item, boolean selectMode) {
		// Every item click from the adapter is treated as a delete request; selectMode is not
		// consulted.
		cmdHandler.onHappened(CMD_PHONE_DELETE, item);
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			handle = bundle.getInt("handle");
		}
	}

	private void gotoSelectContactPage(){
		// Adding is refused once the device already reports 16 or more users; the count comes from
		// the device data, not from mDataSource.
		if (mHpGwInfo != null && mHpGwInfo.users != null && mHpGwInfo.users.length >= 16 ){
			AlertToast.showAlert(RFGWVaseAlarmSmsActivity.this, getString(R.string.gw_vase_user_over));
		}else{
			Bundle bundle = new Bundle();
			// The numbers already in the list go to the add dialog under "selected_number".
			bundle.putStringArray("selected_number", getAllAddedPhone());
			UIHelper.showVaseGwAddContactDialog(RFGWVaseAlarmSmsActivity.this, handle, bundle);
		}
	}

	private void notifyDataChanged(){
		// The adapter is built on the first call and wraps mDataSource itself, so later calls only
		// need notifyDataSetChanged.
		if (mAdapter == null){
			mAdapter = new RFGWVaseItemAdapter(this, mDataSource);
			mLvVaseContact.setAdapter(mAdapter);
			mAdapter.setOnItemClickListener(this);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		if (mDataSource.isEmpty()){
			mTxtContactTip.setText(getString(R.string.gw_vase_no_contact));
		}else{
			mTxtContactTip.setText(getString(R.string.gw_vase_have_contact));
		}
	}

	private boolean hasExistPhoneUser(HpPhoneUser phoneUser){
		// Matching is by phone number only; the name is ignored.
		for (RFGWVaseItem item : mDataSource){
			if (item.phoneUser != null && item.phoneUser.phome_number == phoneUser.phome_number){
				return true;
			}
		}
		return false;
	}

	private String[] getAllAddedPhone(){
		List<String> phoneList = new ArrayList<>();
		for (RFGWVaseItem item : mDataSource){
			if (item == null || item.phoneUser == null){
				continue;
			}
			// Numbers are turned into strings so they can be passed as a String array; rows
			// without a phoneUser are skipped.
			phoneList.add("" + item.phoneUser.phome_number);
		}
		return phoneList.toArray(new String[phoneList.size()]);
	}

	/**
	 * Loads the device's gateway info into mHpGwInfo and rebuilds mDataSource from its user list.
	 * The list is replaced only when the device reports at least one user. Returns whether
	 * mHpGwInfo is set.
	 */
	private boolean initData(){
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (mDevInfo != null && mDevInfo.com_udp_info != null){
			RFDevGwInfo devGwInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
			if (devGwInfo != null) mHpGwInfo = devGwInfo.hpinfo;
		}
		if (mHpGwInfo != null && mHpGwInfo.users != null && mHpGwInfo.users.length > 0){
			mDataSource.clear();
			for (HpPhoneUser phoneUser : mHpGwInfo.users){
				mDataSource.add(RFGWVaseItem.buildContactListItem(phoneUser));
			}
		}
		return mHpGwInfo != null;
	}

	private void refreshUI(){
		if (initData()){
			// sms_lang 1 is English, matching the byte that CMD_LANGUAGE_ENGLISH sends; any other
			// value shows Chinese.
			languageEnglish = mHpGwInfo.sms_lang == 1;
			mChbPush.setChecked(mHpGwInfo.support_sms);
			showLanguage();
			notifyDataChanged();
		}else{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
	}

	/**
	 * 发送命令到设备
	 * @param cmd	 命令
	 * @param object object
	 */
	private void sendSMD(int cmd, Object object){
		// These three commands read mHpGwInfo, so they stop with an offline alert when no gateway
		// info has been loaded.
		if (mHpGwInfo == null && (cmd == CMD_PUSH_SWITCH || cmd == CMD_LANGUAGE_CHINESE || cmd == CMD_LANGUAGE_ENGLISH)){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		switch(cmd){
			case CMD_PUSH_SWITCH:
				boolean checked = false;
				if (object instanceof Boolean) checked = (boolean) object;
				// The push flag is sent together with the language the device currently has, so
				// only the switch changes.
				int ret = CLib.ClHpGwConfigSms(handle, checked, mHpGwInfo.sms_lang);
				Log.Activity.i("zzz ClHpGwConfigSms ret = " + ret + " ,checked : " + checked );
				break;
			case CMD_LANGUAGE_CHINESE:
				// Language changes resend the current push flag with the new language byte, 0 for
				// Chinese and 1 for English.
				ret = CLib.ClHpGwConfigSms(handle, mHpGwInfo.support_sms, (byte) 0);
				Log.Activity.i("zzz ClHpGwConfigSms chinese ret = " + ret);
				break;
			case CMD_LANGUAGE_ENGLISH:
				ret = CLib.ClHpGwConfigSms(handle, mHpGwInfo.support_sms, (byte) 1);
				Log.Activity.i("zzz ClHpGwConfigSms english ret = " + ret);
				break;
			case CMD_PHONE_DELETE:
				if (object instanceof RFGWVaseItem){
					RFGWVaseItem item = (RFGWVaseItem) object;
					ret = CLib.ClHpGwDeletePhoneUser(handle, item.phoneUser.phome_number);
					Log.Activity.i("zzz ClHpGwDeletePhoneUser ret：" + ret + " ," + item.toString());
					// A row is removed locally only when the native call returns 0; otherwise it
					// stays and a failure alert is shown.
					if (ret != 0){
						AlertToast.showAlert(this, getString(R.string.gw_Vase_delete_fail));
					}else{
						mDataSource.remove(item);
						notifyDataChanged();
					}
				}
				break;
		}
	}

	/**
	 * Shows the chosen language name and moves the check mark between the two options according to
	 * languageEnglish.
	 */
	private void showLanguage(){
		if (languageEnglish){
			mTxtSelectedLanguage.setText("English");
			mImgVEnglish.setVisibility(View.VISIBLE);
			mImgVChinese.setVisibility(View.INVISIBLE);
		}else{
			mTxtSelectedLanguage.setText("简体中文");
			mImgVChinese.setVisibility(View.VISIBLE);
			mImgVEnglish.setVisibility(View.INVISIBLE);
		}
	}
}
