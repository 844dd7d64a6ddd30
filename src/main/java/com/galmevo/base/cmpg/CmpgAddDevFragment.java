/*
 * Adds a device from a serial number (SN) and password, typed in or passed in as a scanned SN,
 * then waits for kit events to decide whether the add worked. OnClickLogin validates the input,
 * doLoginAction calls addDev and starts a 30 s timeout, and onKitEventReceived turns matching
 * events into doSuccessAction or a reset. mIsHandling, mLoginDevSn and mSuccDev hold the pending
 * add, and mHandler runs the timeout or the 1 s success check. Events are only received between
 * onStart and onStop, which also repost or clear the timers. SnTextWatcher splits the SN field
 * into groups of four digits.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 添加设备页面(通过手动输入SN号来添加设备)
 * 
 * @see BaseFragment
 */
public class CmpgAddDevFragment extends BaseFragment implements KitEventHandler{
	/**
	 * 页面跳转用的 扫码得到的SN, Long类型, 默认为0
	 */
	public static final String KEY_SCAN_SN = "add.dev.scan.sn";
	/**
	 * 超时时间: 30秒
	 */
	public static final long DEF_OVER_TIME = 30000;
	/**
	 * 设备的初始密码
	 */
	public static final String DEF_PASSWORD = "123456";
	/** 等待设备更新信息的时延(ms) */
	private static final int WAIT_DEV_VER_DELAY = 1000;

	/**
	 * 输入 SN 或者 名字 的 Edittext
	 */
	private EditText mEdtName = null;
	/**
	 * 输入密码的Edittext
	 */
	private EditText mEdtPwd = null;
	/**
	 * 添加按钮
	 */
	private Button mBtnAdd = null;

	/**
	 * 扫码得到的SN
	 */
	protected long mScanSn = 0;
	/**
	 * 登陆设备的SN
	 */
	protected long mLoginDevSn = 0;
	/**
	 * 是否正在处理
	 */
	protected boolean mIsHandling = false;
	/**
	 * 是否添加的探测设备
	 */
	protected boolean mAddProbeDev = false;
	/** 登录成功的设备 */
	private WifiDev mSuccDev;
	/**
	 * Holds both mOverTimeTask and mDelayCheckTask, so removeCallbacksAndMessages(null) in onStop
	 * and doSuccessAction cancels whichever is pending.
	 */
	private Handler mHandler = new Handler();

	/**
	 * A null bundle is replaced by an empty Bundle before the page is started.
	 */
	public static void showThisPage(Context context, Bundle bundle) {
		Bundle args = bundle == null ? new Bundle() : bundle;
		SimpleActivity.startFragment(context, CmpgAddDevFragment.class, args);
	}

	@Override
	protected void initField() {
		// A value of 0 means no scanned SN, and handleScanDev then leaves the SN field editable.
		mScanSn = mExtra.getLong(KEY_SCAN_SN);

		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_comm_add_device));
	}

	@Override
	protected void initView() {
		mEdtName = (EditText) findViewById(R.id.edt_add_dev_sn_or_name);
		mEdtPwd = (EditText) findViewById(R.id.edt_add_dev_pwd);
		mBtnAdd = (Button) findViewById(R.id.btn_add_dev_add);
		setOnClickListener(mBtnAdd);

		// IME "Go" on the password field hides the keyboard and runs the same login path as the
		// add button.
		mEdtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					UiUtils.View.tryHideSoftInput(getContext(), mBtnAdd);
					OnClickLogin();
					return true;
				}
				return false;
			}
		});

		// 监听 密码 和 SN 的输入, 没有数据就不允许点击添加按钮
		mEdtName.addTextChangedListener(new EmptyTextWatcher());
		// Each watcher checks both fields, so the button follows whichever field changed. The SN
		// watcher is added after the empty-check watcher.
		mEdtPwd.addTextChangedListener(new EmptyTextWatcher());
		// 监听SN EdiText, 输入之后, 自动格式化SN, 每四位添加一个空格
		mEdtName.addTextChangedListener(new SnTextWatcher(mEdtName));
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bsvw_layout_cmpg_add_dev);
	}

	@Override
	public void onStart() {
		super.onStart();
		// If an add was pending when the page stopped, onStop cleared its timer, so it is reposted
		// here: the 1 s check if login already succeeded, otherwise a fresh full 30 s timeout.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
		if (mIsHandling) {
			if (mSuccDev != null) {
				mHandler.postDelayed(mDelayCheckTask, WAIT_DEV_VER_DELAY);
			} else {
				mHandler.postDelayed(mOverTimeTask, DEF_OVER_TIME);
			}
		}
		handleScanDev();
	}

	@Override
	public void onStop() {
		super.onStop();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		// Clears both tasks; onStart reposts the right one if mIsHandling is still set.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mOverTimeTask);
		super.onDestroy();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		// mBtnAdd is the only view registered for clicks in this class.
		OnClickLogin();
	}
	
	@Override
	public boolean onBackPressed() {
		// Leaving while an add is pending deletes the device that was just added and clears
		// mIsHandling.
		if (mIsHandling) {
			// 有添加事件返回处理, 尝试移除设备
			delAddedDev();
		}
		return super.onBackPressed();
	}

	/**
	 * 扫一扫带过来的数据，根据数据显示界面元素
	 */
	private void handleScanDev() {
		// This runs on every onStart. While an add is still pending the fields are left as they
		// are, so the device is not added again.
		if (mIsHandling) {
			return;
		}
		if (mScanSn != 0) {
			mEdtName.setText(String.valueOf(mScanSn));
			mEdtName.setEnabled(false);

			// 如果是联动通用设备 则自动填充密码 并开始登录
			if (isAddLinkageLanDev()) {
				// Linkage devices are added with DEF_PASSWORD and no user input. mAddProbeDev
				// makes a login failure count as a failed add and makes info/add-finish events be
				// skipped.
				mLoginDevSn = mScanSn;
				mEdtPwd.setText(DEF_PASSWORD);
				mEdtPwd.setVisibility(View.INVISIBLE);
				mBtnAdd.setVisibility(View.INVISIBLE);
				mAddProbeDev = true;
				OnClickLogin();
			} else {
				// 焦点自行跳转
				mEdtPwd.requestFocus();
				UiUtils.View.tryShowSoftInput(getContext(), mEdtPwd, 500);
			}
		} else {
			mEdtName.setEnabled(true);
			mEdtName.requestFocus();
		}
	}

	/**
	 * 根据通用设备探测指令查找设备是否为联动通用设备
	 * @return 是否为联动通用局域网设备，默认否
	 */
	private boolean isAddLinkageLanDev() {
		// The first probe device whose SN equals mScanSn decides the result: it must support
		// linkage and have home id 0. No match, or an empty list, gives false.
		List<ProbeDev> probeDevs = UiShareData.sApiFactory.getProbeDevs();
		if (SysUtils.Arrays.isEmpty(probeDevs)) {
			return false;
		}
		for (ProbeDev probeDev : probeDevs) {
			if (probeDev.getSn() != mScanSn) {
				continue;
			}
			return probeDev.isSupportLnkg()
					&& probeDev.getHomeId() == 0;
		}
		return false;
	}

	/**
	 * 点击登陆按钮的操作
	 */
	private void OnClickLogin(){
		// A second press while an add is pending only repeats the "logging in" message.
		if (mIsHandling) {
			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login));
			return;
		}

		String nameStr = mEdtName.getText().toString();
		if (!BsLogicUtils.Business.isValidSn(nameStr)) {
			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_input_sn));
			return;
		}

		String pwdStr = mEdtPwd.getText().toString();
		if (SysUtils.Text.isEmpty(pwdStr)) {
			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_input_pwd));
			return;
		}

		// The SN field holds spaces added by SnTextWatcher, e.g. "1234 5678 9", which become
		// 123456789 here.
		mLoginDevSn = Long.valueOf(nameStr.replaceAll(" ", ""));
		doLoginAction(mLoginDevSn, pwdStr);
		UiUtils.View.tryHideSoftInput(getContext(), mEdtPwd);
	}

	/**
	 * 执行登陆动作开，启登陆定时器，等待登陆结果
	 */
	private void doLoginAction(long sn, String pwd){
		// Checks mLoginDevSn, which the callers set to the same value as sn. A known device is
		// reported as existing and nothing is added.
		if (UiShareData.sApiFactory.getDev(mLoginDevSn) != null) {
			mIsHandling = false;
			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_exist));
			return;
		}

		// A return of 0 counts as accepted. Only then does the page wait for events, with the
		// timeout as the fallback.
		if (UiShareData.sApiFactory.addDev(sn, pwd) == 0) {
			// 登陆操作执行成功，开启定时器，到定时后则认为本次添加失败
			mHandler.postDelayed(mOverTimeTask, DEF_OVER_TIME);

			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login));
			mIsHandling = true;
			// 清空登录记录
			mSuccDev = null;
		} else {
			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login_failure));
		}
	}

	/**
	 * 删除已经添加成功的设备
	 * @return true for 成功删除， false for 删除失败
	 */
	protected boolean delAddedDev() {
		// mIsHandling is cleared whenever an SN is recorded, even if delDev then fails. The result
		// is true only when delDev returns 0.
		if (mLoginDevSn != 0) {
			mIsHandling = false;
			int ret = UiShareData.sApiFactory.delDev(mLoginDevSn);
			if (ret == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理添加成功事件，延时后检查设备并决定是否打开控制页面
	 * @param dev 登录成功的设备
	 */
	protected void doSuccessAction(@NonNull WifiDev dev) {
		// Later success events only swap the reference. The task already queued reads mSuccDev
		// when it runs.
		if (mSuccDev != null) {
			// 已经记录了登录记录，那么只需要更新下设备对象的引用
			mSuccDev = dev;
			return;
		}

		mSuccDev = dev;
		// 登录成功，移除定时器
		mHandler.removeCallbacksAndMessages(null);
		// 延时后再进行后续操作，等待设备数据更新
		mHandler.postDelayed(mDelayCheckTask, WAIT_DEV_VER_DELAY);
	}

	/**
	 * 检查登陆成功后设备的版本是否为低版本设备，如果是则需要获取数据/判断数据有效性/跳转控制页面
	 */
	private Runnable mDelayCheckTask = new Runnable() {
		@Override
		public void run() {
			// The page is finished before the device is re-read by handle. Only a low-version
			// WifiDev that is online with valid data goes on to its control page; offline or
			// invalid ones get a toast.
			mHandler.removeCallbacks(mOverTimeTask);
			showAlert(ThemeManager.getString(R.string.bsvw_add_dev_login_success));
			finish();

			BaseDev baseDev = UiShareData.sApiFactory.getDev(mSuccDev.getHandle());
			if (!(baseDev instanceof WifiDev)) {
				return;
			}
			mSuccDev = (WifiDev) baseDev;
			if (!mSuccDev.isDevVersionLow()) {
				// 不是低版本, 不做处理
				return;
			}
			if (!mSuccDev.isOnline() || !mSuccDev.checkDataValid()) {
				// 设备不在线或数据无效时提示正在获取数据
				AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_obtain_data));
				return;
			}
			mSuccDev.gotoControlPage(CmpgAddDevFragment.this, true);
		}
	};

	/**
	 * Runs if no success arrives within DEF_OVER_TIME. The partly added device is deleted and the
	 * page closes.
	 */
	private Runnable mOverTimeTask = new Runnable() {
		@Override
		public void run() {
			delAddedDev();
			showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_fail));
			mIsHandling = false;
			finish();
		}
	};

	/**
	 * 设置界面可点击<br> 清一些开关标志
	 */
	protected void setPageEnable() {
		// Clears the pending add so the user can try again.
		mLoginDevSn = 0;
		mIsHandling = false;
		mBtnAdd.setEnabled(true);
		mHandler.removeCallbacks(mOverTimeTask);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int error) {
		UiUtils.Dev.logKitEvent(this, event, handle, error);

		// Logging happens before filtering, so ignored events are still logged.
		if(ignoreKitEvent(handle)){
			return;
		}

		WifiDev dev = null;
		BaseDev baseDev;

		switch (event) {
			case UserEventMapper.UE_LOGIN_FAIL:
				if (mAddProbeDev) {
					// 探测设备登陆出错则认为添加失败
					delAddedDev();
					showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_fail));
					finish();
					return;
				}

				// Looks up by the pending SN first, then by the event handle. If neither is found,
				// the pending add is dropped.
				baseDev = UiShareData.sApiFactory.getDev(mLoginDevSn);
				if (baseDev == null) {
					baseDev = UiShareData.sApiFactory.getDev(handle);
				}

				if (baseDev == null) {
					delAddedDev();
					setPageEnable();
					return;
				}

				// 只处理正在登陆的设备
				if (baseDev.getSn() == mLoginDevSn) {
					// Error codes -14 and -18 go to doSuccessAction instead of being shown as a
					// failure.
					if (error == -14 || error == -18) {
						if (baseDev instanceof WifiDev) {
							doSuccessAction((WifiDev) baseDev);
						}
						return;
					}
					showAlert(ThemeManager.getString(R.string.bsvw_add_lan_dev_fail));
					setPageEnable();
				}
				break;

			case UserEventMapper.UE_INFO_NOTIFY:
			case UserEventMapper.UE_ADD_DEV_FINISH:
					if (mAddProbeDev) {
						break;
					}

					baseDev = UiShareData.sApiFactory.getDev(handle);
					// Only a WifiDev with the pending SN is handled.
					if (!(baseDev instanceof WifiDev) || baseDev.getSn() != mLoginDevSn){
						break;
					}
					dev = (WifiDev) baseDev;
					// 只处理已登陆或指定状态码的设备
					int lastError = dev.getLastError();
					// Success needs a logged-in device or lastError of -14 or 0. For example, not
					// logged in with lastError -18 returns without success.
					if (!dev.isLogin() && lastError != -14 && lastError != 0) {
						return;
					}
					doSuccessAction(dev);
					break;

			case UserEventMapper.UE_DEV_LOGIN_OFFLINE:
			case UserEventMapper.UE_DEV_LOGIN_ONLINE:
				// Looked up by the pending SN, not by the event handle.
				baseDev = UiShareData.sApiFactory.getDev(mLoginDevSn);
				if (!(baseDev instanceof WifiDev)) {
					return;
				}
				dev = (WifiDev) baseDev;
				if (dev.isLogin()) {
					doSuccessAction(dev);
				}
				break;

			case UserEventMapper.UE_DEL_DEV_FINISH:
				// Reached only while mIsHandling is set, since ignoreKitEvent drops every event
				// otherwise.
				setPageEnable();
				break;

			default:
				break;
		}
    }

	/**
	 * 是否忽略收到的底层事件 <br>
	 * 
	 * @return  true 为忽略，false 为正常处理
	 */
	protected boolean ignoreKitEvent(int handle) {
		// Events are dropped unless an add is pending, or when the handle maps to a known device
		// with another SN. An unknown handle passes through.
		if (!mIsHandling) {
			return true;
		}

		BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
		if (baseDev != null && baseDev.getSn() != mLoginDevSn) {
			return true;
		}
		return false;
	}

	/*
	 * 设置editText变化监听
	 */
	private class EmptyTextWatcher extends DefaultTextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(mEdtName.getText()) || TextUtils.isEmpty(mEdtPwd.getText())) {
				mBtnAdd.setEnabled(false);
			} else {
				mBtnAdd.setEnabled(true);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			super.onTextChanged(s, start, before, count);
			if (mIsHandling) {
				// While an add is pending, inserted text (count > 0) clears mIsHandling. Deletions
				// leave it set.
				mIsHandling = count <= 0;
			}
		}
	}

	/**
	 *   自定义一个SnTextWatcher用来调整EditText中间的空格间隔，每四位添加一个空格
	 */
	private static class SnTextWatcher extends DefaultTextWatcher {
		/**
		 * Lengths before and after the change are compared to decide whether a reformat pass is
		 * needed.
		 */
		private int beforeTextLength = 0;
		private int onTextLength = 0;
		/**
		 * Also stops recursion: the setText in afterTextChanged re-enters the watcher, and the
		 * nested onTextChanged sees true and resets it.
		 */
		private boolean isChanged = false;

		private int location = 0;
		private char[] tempChar;
		/**
		 * Emptied in beforeTextChanged and refilled with the new text in onTextChanged, so
		 * afterTextChanged works on a copy.
		 */
		private StringBuffer buffer = new StringBuffer();
		private int spaceCountBefore = 0;

		private EditText mEditText;
		private SnTextWatcher(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (isChanged) {
				// 得到输入框最后指针所在的位置
				location = mEditText.getSelectionEnd();
				// 剔除所有空格
				for (int i = 0; i < buffer.length();) {
					if (buffer.charAt(i) == ' ') {
						// 如果是空格就删除
						buffer.deleteCharAt(i);
					} else {
						i++;
					}
				}
				// 发生改变之中的所有空格数量
				int spaceCountAfter = 0;
				// 进行空格位置重新布局
				for (int i = 0; i < buffer.length(); i++) {
					// 4位数跟9位数的前一位输入空格
					if (i == 4 || i == 9 || i == 14 || i == 19) {
						buffer.insert(i, ' ');
						spaceCountAfter++;
					}
				}
				// 当新输入的数据之后变成新的空格
				if (spaceCountAfter > spaceCountBefore) {
					// 指针按新增的空格数向后移动
					location += (spaceCountAfter - spaceCountBefore);
				}
				// 将字符串数值放入数组中
				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				// For example, deleting the last digit of "1234 5" leaves a selection end of 5 but
				// text "1234", so the cursor becomes 4.
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}
				// 重新添加改变的数据
				mEditText.setText(str);
				Editable editable = mEditText.getText();
				// 将指针重新指定到上次标志的位置
				Selection.setSelection(editable, location);
				isChanged = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 改变前总字符
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			// 已存在的空格为0
			spaceCountBefore = 0;
			// 计算空格数量
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					spaceCountBefore++;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onTextLength = s.length();
			// 改变的后总字符
			buffer.append(s.toString());
			// Formatting is skipped when the length is unchanged, when the text has at most 3
			// characters, or in the nested pass caused by setText.
			if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
				isChanged = false;
			} else {
				isChanged = true;
			}
		}
	}

}
