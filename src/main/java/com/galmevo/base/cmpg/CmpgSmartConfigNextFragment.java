/*
 * Lets the user rename a Wi-Fi device after configuration and, when the device allows it, change
 * its password. initView fills the read-only serial and the name field, and decides whether the
 * password field is shown, possibly after a 10-second wait for device info. Pressing OK runs
 * checkInput and then doChangeOk, which sends the native modify calls and marks each requested
 * change START. Kit events then move each change to SUCCESS or FAIL, and doSuccessEvent or
 * doFailedEvent act only once no change is still START. The fragment's own run() is posted as a
 * 30-second timeout that shows a generic failure alert, and doFailedEvent cancels it.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements Runnable so the fragment can post itself as the modify timeout.
 */
public class CmpgSmartConfigNextFragment extends BaseFragment implements KitEventHandler , Runnable {

	private final static int DEF_LOADING_TIME = 10000;
	private final static int DEF_MODIFY_TIME = 30000;
	/**
	 * A submitted password equal to this value is treated as the factory default, and checkInput
	 * stops to ask the user to reset it or ignore the warning.
	 */
	private final static String DEF_PWD = "123456";

	private Runnable mRefreshModifyPwd;

	public enum MOD_STATE {
		NONE, START, SUCCESS, FAIL
	}

	protected WifiDev mWifiDev;

	private boolean mSupportModifyPwd;

	private EditText mEtSn;
	private EditText mEtName;
	private EditText mEtPwd;
	private ImageView mImgVName;

	/**
	 * Fallback byte limit for the name; initView replaces it with the limit the native library
	 * reports for this handle.
	 */
	private int MAX_NICKNAME_LEN = 32;

	/**
	 * Earlier names recorded for this serial, loaded by refreshDevNickName and offered in the
	 * name-picker dialog.
	 */
	private List<NickNameHelper.NameItem> mCacheItems = new LinkedList<>();

	protected Button mBtnOk;

	/**
	 * NONE means the change was not requested, and START means the command was sent and no result
	 * has arrived yet.
	 */
	protected MOD_STATE modNickname = MOD_STATE.NONE;
	protected MOD_STATE modPasswd = MOD_STATE.NONE;

	public static void showThisPage(@NonNull Context context, int handle) {
		SimpleActivity.startFragment(context, CmpgSmartConfigNextFragment.class, handle);
	}
	
	@Override
	protected boolean initDatas() {
		BaseDev dev = getBaseDev();
		if (dev instanceof WifiDev)
			mWifiDev = (WifiDev) dev;
		// Initialization fails only when there is no device; a device that is not a WifiDev leaves
		// mWifiDev null.
		return dev != null;
	}

	@Override
	protected void initField() {
		setTitle(getStringSafely(R.string.bsvw_dev_setting_dev_info));
		// 等待设备信息就绪后再判断是否支持修改密码
		mRefreshModifyPwd = new Runnable() {

			@Override
			public void run() {
				initDatas();
				// A device that supports linkage does not get the password field.
				mSupportModifyPwd = !mWifiDev.isSupportLnkg();
				mEtPwd.setVisibility(mSupportModifyPwd ?
						View.VISIBLE : View.GONE);
				dismissWaitDialog();
			}
		};
	}

	@Override
	protected void initView() {
		mEtSn = (EditText) findViewById(R.id.bsvw_et_sn);
		mEtName = (EditText) findViewById(R.id.bsvw_et_name);
		mEtPwd = (EditText) findViewById(R.id.bsvw_et_pwd);
		mBtnOk = (Button) findViewById(R.id.bsvw_btn_ok);
		mImgVName = (ImageView) findViewById(R.id.imgv_name_org);

		setOnClickListener(mBtnOk);

		mEtSn.setText(BsLogicUtils.Business.formatSn(mWifiDev.getSn()));
		mEtSn.setInputType(InputType.TYPE_NULL);
		
		// This must run before any name check, because checkInput compares UTF-8 byte counts
		// against this limit.
		MAX_NICKNAME_LEN = Clib.jniGetMaxNameLen(mHandle, 0);

		// 刷新名称
		refreshDevNickName();
		// 刷新是否去修改密码
		refreshModifyPwd();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.bsvw_btn_ok) {
			if (checkInput()) {
				doChangeOk();
			}
		} else if(id == R.id.imgv_name_org) {
			NickNameHelper.getHelper().showSeltNameDialog(
					this,
					mCacheItems,
					new StripDialogFragment.OnItemClickListener() {
						@Override
						public void onItemClick(String text) {
							mEtName.setText(text);
							mEtName.setSelection(mEtName.getEditableText().length());
						}
					}
			);
		}
	}
	
	/**
	 * 输入参数检查
	 */
	private boolean checkInput() {
		String name = mEtName.getText().toString().trim();
		String pwd = mEtPwd.getText().toString().trim();

		// The name length is counted in UTF-8 bytes, not characters. With a 32-byte limit, eleven
		// three-byte Chinese characters (33 bytes) are rejected, while 32 ASCII letters pass. The
		// password may be empty only when the device cannot change its password. repkg stays true
		// whenever a message must be shown.
		String msg = "";
		boolean repkg = true;
		try {
			if (TextUtils.isEmpty(name)) {
				// 设备名称不能为空
				msg = getString(R.string.bsvw_nickname_empty);
			} else if (name.getBytes("utf-8").length > MAX_NICKNAME_LEN) {
				// 设备名称过长
				msg = getString(R.string.bsvw_nickname_toolong);
			} else if(!supportModifyPwd() || (supportModifyPwd() && !TextUtils.isEmpty(pwd))) {
				repkg = false;

				// Input that passes but still uses the default password goes to a dialog instead;
				// its Ignore button calls doChangeOk directly, so validation is not repeated.
				if (supportModifyPwd() && DEF_PWD.equals(pwd)) {
					showDefPasswordNotice();
					return false;
				}
			} else {
				// 设备密码不能为空
				msg = getString(R.string.bsvw_passwd_empty);
			}

			if (repkg)
				AlertToast.showAlertCenter(this, msg);

			return repkg == false;

		} catch (UnsupportedEncodingException e) {
			// This runs only if the platform lacks UTF-8, which every Java platform is required to
			// support.
			msg = getString(R.string.bsvw_nickname_invalid);
			AlertToast.showAlertCenter(this, msg);
			return false;
		}
	}

	private void showDefPasswordNotice() {
		final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(getStringSafely(R.string.bsvw_passwd_is_default), 0);
		dialog.setTitle(R.string.bsvw_comm_remind_tips);
		dialog.setNegativeMsg(R.string.bsvw_comm_reset, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset clears the field and focuses it so the user can type a new password.
				mEtPwd.setText("");
				mEtPwd.setFocusableInTouchMode(true);
				mEtPwd.requestFocus();
				dialog.dismiss();
			}
		});
		dialog.setPositiveMsg(R.string.bsvw_comm_ignore, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doChangeOk();
				dialog.dismiss();
			}
		});
		dialog.show(this);
	}
	
	/**
	 * 确定更改（修改设备昵称与密码）
	 */
	private void doChangeOk() {
		String name = mEtName.getText().toString().trim();
		String pwd = mEtPwd.getText().toString().trim();

		// The nickname is sent first. If this native call fails, the page alerts and closes
		// without trying the password.
		int rc = KitRs.clibRsMap(Clib.jniModifyNickname(mHandle, name));
		if (rc != 0) {
			Log.Fragment.e("modify nickname failed,handle=%d, name=%s, ret=%d", mHandle, name, rc);
			showAlert(getStringSafely(R.string.bsvw_comm_settings_nickname_fail));
			finish();
			return;
		} else {
			// START makes the event handlers wait for this result before they report an outcome.
			modNickname = MOD_STATE.START;
		}
		
		// 设备支持修改密码的时候再去修改
		if (supportModifyPwd()) {
			// The password is sent only after the nickname call was accepted, and only if the
			// device supports the change.
			rc = KitRs.clibRsMap(Clib.jniModifyPassword(mHandle, pwd));
			if (rc != 0) {
				Log.Fragment.e("modify pwd failed, ret=%d", rc);
				showAlert(getStringSafely(R.string.bsvw_change_pwd_fail));
				finish();
				return;
			} else {
				modPasswd = MOD_STATE.START;
			}
		}

		UiUtils.View.tryHideSoftInput(getActivity());

		onSendCmdOK();
	}

	protected void onSendCmdOK() {
		// 显示进度对话框
		showWaitDialog("");
		// Any earlier timeout is removed first, so a repeated submit restarts the 30-second window
		// instead of stacking two timers.
		removePost(this);
		postDelay(this, DEF_MODIFY_TIME);
		// 注册KIT事件接收器
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0,
				99);
	}

	@Override
	public boolean onBackPressed() {
		// Back always opens the device control page before the default back handling.
		mWifiDev.gotoControlPage(this, true);
		return super.onBackPressed();
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending refresh of the password field once the page is gone.
		removePost(mRefreshModifyPwd);
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int errno) {
		UiUtils.Dev.logKitEvent(this, event, handle, errno);

		switch (event) {
		// Device info updates only clear cached extension data; they leave both modify states
		// unchanged.
		case UserEventMapper.UE_INFO_NOTIFY:
			// 清理该设备的扩展数据
			ShareData.sExtDataManager.cleanUpDev(mWifiDev);
			break;
		case UserEventMapper.UE_NICKNAME_MODIFY_OK:
			// This guard ensures a repeated nickname success event triggers doSuccessEvent only
			// once.
			if (modNickname != MOD_STATE.SUCCESS) {
				modNickname = MOD_STATE.SUCCESS;
				doSuccessEvent();
			}
			break;
		case UserEventMapper.UE_NICKNAME_MODIFY_FAIL:
			modNickname = MOD_STATE.FAIL;
			doFailedEvent();
			break;
		case UserEventMapper.UE_PWD_MODIFY_OK:
			if (modPasswd != MOD_STATE.SUCCESS) {
				modPasswd = MOD_STATE.SUCCESS;
				onPasswordOk();
			}
			break;
		case UserEventMapper.UE_PWD_MODIFY_FAIL:
			modPasswd = MOD_STATE.FAIL;
			doFailedEvent();
			break;
		}
	}

	/**
	 * Subclasses can hook in here; by default a password success goes through the same completion
	 * check as a nickname success.
	 */
	protected void onPasswordOk() {
		doSuccessEvent();
	}

	/* 错误事件处理 */
	private void doFailedEvent() {
		// A failure waits while the other change is still pending, so the last result to arrive
		// reports every failure together. For example, a nickname FAIL with the password still
		// START returns here; when the password later reports OK, doSuccessEvent sees the FAIL and
		// calls back into this method.
		if (modNickname == MOD_STATE.START || modPasswd == MOD_STATE.START)
			return;

		String msg = "";
		if (modNickname == MOD_STATE.FAIL) {
			msg += getStringSafely(R.string.bsvw_comm_settings_nickname_fail);
		}

		if (modPasswd == MOD_STATE.FAIL) {
			msg += getStringSafely(R.string.bsvw_change_pwd_fail);
		}

		// Cancelling the timeout keeps the generic failure alert from also appearing.
		removePost(this);
		dismissWaitDialog();
		showAlert(msg);
	}

	/* 成功修改昵称与密码事件处理 */
	private void doSuccessEvent() {

		// Completion needs each state to be NONE or SUCCESS. A nickname SUCCESS with the password
		// NONE finishes the page; a nickname SUCCESS with the password START waits here.
		if (!isEffectStat(modNickname) || !isEffectStat(modPasswd)) {
			if (modNickname == MOD_STATE.FAIL || modPasswd == MOD_STATE.FAIL)
				doFailedEvent();
			return;
		}

		// 注销KIT事件接收器
		ShareData.sKitEventDispatcher.unRegisterEvent(this);

		// 跳转页面
		doSwitchPage();
	}

	protected void doSwitchPage() {
		finish();
	}

	private boolean isEffectStat(MOD_STATE state) {
		return state == MOD_STATE.NONE || state == MOD_STATE.SUCCESS;
	}

	private void refreshDevNickName() {
		// 先找组织名称，最后是类型名称
		String name = null;
		// The organisation name is used only when enabled; if it is disabled or empty, the device
		// type's default name is used.
		if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
			NickNameHelper.NameItem item = NickNameHelper.getHelper().findLast(mWifiDev.getSn());
			name = null != item ? item.devName : null;
		}
		if (SysUtils.Text.isEmpty(name)) {
			name = ThemeManager.getString(mWifiDev.getNameRid());
		}
		mEtName.setText(name);
		mEtName.setSelection(mEtName.getEditableText().length());
		// 查询所有该设备的名称
		mCacheItems.clear();
		mCacheItems.addAll(NickNameHelper.getHelper().findAll(mWifiDev.getSn(), false));
		// The name-picker icon is shown, and given its click listener, only when saved names
		// exist.
		if (mCacheItems.isEmpty()) {
			mImgVName.setVisibility(View.GONE);
		} else {
			mImgVName.setVisibility(View.VISIBLE);
			setOnClickListener(mImgVName);
		}
		NickNameHelper.getHelper().smartConfigDev();
	}


	protected void refreshModifyPwd() {
		// Only linkage apps depend on the device's linkage info; other apps always allow a
		// password change.
		if (ShareData.sAppConfigHelper.isLnkgApp()) {
			// If the linkage flag is not yet valid, mRefreshModifyPwd re-reads the device after
			// DEF_LOADING_TIME and decides then, with a wait dialog shown until it does.
			if (mWifiDev.isSupportLnkgValid()) {
				mSupportModifyPwd = !mWifiDev.isSupportLnkg();
				mEtPwd.setVisibility(mSupportModifyPwd ? View.VISIBLE : View.GONE);
			} else {
				// 联动信息尚未有效，等待10秒后再刷新
				postDelay(mRefreshModifyPwd, DEF_LOADING_TIME);
				showWaitDialog("");
			}
		} else {
			// 默认支持修改密码
			mSupportModifyPwd = true;
			mEtPwd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bsvw_layout_smart_config_next);
	}

	@Override
	public void run() {
		// This is the timeout action posted by onSendCmdOK.
		showAlert(getStringSafely(R.string.bsvw_comm_fail));
		dismissWaitDialog();
	}

	/**
	 * checkInput and doChangeOk read the flag through this overridable method, so subclasses can
	 * change whether a password is required and sent.
	 */
	protected boolean supportModifyPwd() {
		return mSupportModifyPwd;
	}
}
