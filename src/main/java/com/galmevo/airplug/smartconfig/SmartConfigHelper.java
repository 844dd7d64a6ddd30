/*
 * Drives one provisioning run. Public calls post messages to a Handler created on the constructing
 * thread, so setting the configurer, starting, stopping and forwarding native events run in queue
 * order on that thread. Start passes the SSID bytes and password to the BaseSmartConfig and begins
 * a LAN search. Found devices go to LanDevCheck, a device that checks OK is logged in by
 * LoginModule, and every outcome reaches the subclass through pumpEvent with
 * SmartConfigEventMapper codes. A TimeCounter ticks during the run. Call setSmartConfiger before
 * startConfig; otherwise the start is reported as failed.
 */
package com.galmevo.airplug.smartconfig;

import com.galmevo.wukit.smartconfig.TimeCounter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.smartconfig.login.ILoginState;
import com.galmevo.airplug.smartconfig.login.LoginModule;
import com.galmevo.airplug.smartconfig.ui.SmartConfigActivity;
import com.galmevo.airplug.smartconfig.way.BaseSmartConfig;
import com.galmevo.airplug.smartconfig.way.impl.ICheckState;
import com.galmevo.airplug.smartconfig.way.impl.IConfigState;
import com.galmevo.airplug.smartconfig.way.impl.ISearchResult;
import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;
import com.galmevo.airplug.smartconfig.way.search.LanDevCheck;
import com.galmevo.airplug.smartconfig.way.search.LanDevSearch;

public abstract class SmartConfigHelper {
	private static final String TAG = "SmartConfig";

	private static final String KEY_SSID = "ssid";
	private static final String KEY_PASSWORD = "password";

	private static final int MSG_WHAT_EVENT         = 1;
	private static final int MSG_WHAT_SET_CONFIGER  = 2;
	private static final int MSG_WHAT_START         = 3;
	private static final int MSG_WHAT_STOP          = 4;

	/**
	 * Passed to LoginModule as its timeout value.
	 */
	public static final int SF_OVER_TIME_LOGIN = 30;

	/**
	 * Set true in the constructor and false by release; once it is false, startConfig and
	 * stopConfig refuse to act, and nothing sets it back.
	 */
	private boolean mIsActive = false;
	/**
	 * Both are compared with TimeCounter ticks in timeCallBack; for duration 60 and wait 20, tick
	 * 40 asks the device to connect and tick 60 ends the run.
	 */
	private int mDurationTime;
	private int mWaitTime;

	/**
	 * Null until the first MSG_WHAT_SET_CONFIGER is handled, which is why the start, stop and
	 * event branches check it.
	 */
	private BaseSmartConfig mSmartConfiger;

	private LanDevSearch mDevSearcher;
	private LanDevCheck mDevChecker;
	private LoginModule mLoginModule;
	private ICallBack mCallBack;
	private TimeCounter mTimeCounter;

	private Handler mWorkHandler;
	private Handler.Callback mWorkPlace = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			Bundle bundle = msg.getData();

			switch (what) {
			case MSG_WHAT_START:
				doStartConfig(bundle);
				break;
			case MSG_WHAT_EVENT:
				// Events that arrive before any configurer is set are dropped.
				if (mSmartConfiger != null) {
					int event = bundle.getInt("event");
					int handle = bundle.getInt("handle");
					int errno = bundle.getInt("errno");

					// Each event goes to all three modules.
					mDevSearcher.eventCallBack(event, handle, errno);
					mDevChecker.eventCallBack(event, handle, errno);
					mLoginModule.eventCallBack(event, handle, errno);
				}
				break;
			case MSG_WHAT_SET_CONFIGER:
				doSetConfiger((BaseSmartConfig) msg.obj);
				break;
			case MSG_WHAT_STOP:
				doStopConfig();
				break;
			}
			// return true, it won't be dispatch any more
			return true;
		}
	};

	/**
	 * Returns false only when no DevInfo matches the handle. Otherwise it finishes
	 * SmartConfigActivity and returns true, but it opens the type-specific next page only for a
	 * supported, online device. The bundle carries the handle under both "dev_handle" and
	 * "handle".
	 */
	public static boolean gotoNextPage(BaseActivity context, int handle) {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, false);
		if (devInfo != null) {
			long sn = devInfo.sn;
			if (ShareData.getDevTypeCallback().isSupportDev(devInfo.sub_type, devInfo.ext_type)) {
				if (devInfo.is_online) {
					Bundle bundle = new Bundle();
					bundle.putInt("dev_handle", devInfo.handle);
					bundle.putLong("dev_sn", sn);
					bundle.putBoolean("is_new_config_dev", true);
					bundle.putInt("handle", devInfo.handle);
					ShareData.getDevTypeCallback()
							.gotoSmartconfigNextPage(devInfo.sub_type, devInfo.ext_type, context, bundle);
					Log.SmartConfig.d("to smart config next page, sn=" + sn);
				} else {
					Log.SmartConfig.e("offline dev sn=," + devInfo.sn
							+ ", sub=" + devInfo.sub_type + ", ext=" + devInfo.ext_type);
				}
			} else {
				Log.SmartConfig.e("not support type, sub=" + devInfo.sub_type + ", ext=" + devInfo.ext_type);
			}
			ActivityManagement.getInstance().finishActivity(SmartConfigActivity.class);
		} else {
			Log.SmartConfig.e("can not find devinfo by handle=" + handle);
			return false;
		}
		return true;
	}

	public SmartConfigHelper() {
		this(null);
	}

	public SmartConfigHelper(ICallBack callBack) {
		// With a null argument, the internal CallBack is used, which routes outcomes to pumpEvent.
		mCallBack = callBack == null ? new CallBack() : callBack;

		// The Handler binds to the constructing thread's Looper, so the constructor must run on a
		// thread that has one.
		mWorkHandler = new Handler(mWorkPlace);

		mDevSearcher = new LanDevSearch();
		// One callback object serves as the listener for every component.
		mDevChecker = new LanDevCheck(mCallBack);
		mLoginModule = new LoginModule(SF_OVER_TIME_LOGIN);
		mTimeCounter = new TimeCounter();

		mLoginModule.setLoginStateCallBack(mCallBack);
		mDevSearcher.setResultCallBack(mCallBack);
		mTimeCounter.setTimeCallBack(mCallBack);

		mIsActive = true;
	}

	/**
	 * The old configurer is detached before it is stopped. Any state it reports then cannot reach
	 * configStateCallBack, where a non-zero state would pump a failure and stop the new run.
	 */
	private void doSetConfiger(BaseSmartConfig smartConfig) {
		if (mSmartConfiger != null) {
			// 取消原先的 Configer 事件回调
			mSmartConfiger.setConfigCallBack(null);
			// 双保险停止原本的配置工具
			mSmartConfiger.stop();
		}
		mSmartConfiger = smartConfig;
		// 装备上新的 Configer 事件回调
		mSmartConfiger.setConfigCallBack(mCallBack);
	}

	private void doStartConfig(Bundle bundle) {
		// The result starts as SC_ERR, so a start with no configurer set is reported as a failure.
		int result = SmartConfigEventMapper.SC_ERR;
		if (mSmartConfiger != null) {
			mDevSearcher.startSearch();

			mSmartConfiger.setWifiInfo(bundle.getByteArray(KEY_SSID), bundle.getString(KEY_PASSWORD));
			result = mSmartConfiger.start();
		}

		if (result != SmartConfigEventMapper.SC_OK) {
			// On failure, this stops the counter that startConfig already started, then pumps
			// FAILED with handle 0.
			mTimeCounter.stop();
			pumpEvent(SmartConfigEventMapper.SC_EVENT_FAILED, 0, SmartConfigEventMapper.SC_ERR);
		}
	}

	/**
	 * Stops the configurer, search, check and login only when a configurer exists; the callers
	 * stop the TimeCounter themselves.
	 */
	private void doStopConfig() {
		if (mSmartConfiger != null) {
			// 全部都停下来，包含登录操作
			mSmartConfiger.stop();
			mDevSearcher.stopSearch();
			mDevChecker.stopCheck();
			mLoginModule.cancel();
		}
	}

	/**
	 * May be called on any thread. Values are copied into a Bundle so the modules handle them on
	 * the handler thread. Events that arrive while no configurer is started are only logged.
	 */
	public void eventCallBack(int event, int handle, int errno) {
		if (mSmartConfiger != null && mSmartConfiger.isStarted()) {
			Message msg = mWorkHandler.obtainMessage(MSG_WHAT_EVENT);
			Bundle bundle = new Bundle();
			bundle.putInt("event", event);
			bundle.putInt("handle", handle);
			bundle.putInt("errno", errno);
			msg.setData(bundle);
			mWorkHandler.sendMessage(msg);
		}
		Log.SmartConfig.d("receive event=" + event + ", handle=" + handle + ", err=" + errno);
	}

	/**
	 * Compares the exact class, so a subclass of configType does not match.
	 */
	public boolean isConfigType(@NonNull Class<?> configType) {
		return mSmartConfiger == null ? false
				: mSmartConfiger.getClass() == configType;
	}

	public boolean isLogin() {
		return !mLoginModule.isInvalid();
	}

	public boolean isReleased() {
		return !mIsActive;
	}

	/**
	 * Receives SmartConfigEventMapper codes. It is called both from the handler thread and from
	 * whatever thread invokes the internal callbacks.
	 */
	public abstract void pumpEvent(int event, int handle, int errno);

	/**
	 * A one-way shutdown. The stop is queued behind any pending messages, so an earlier queued
	 * start still runs before it.
	 */
	public void release() {
		if (!isReleased()) {
			mIsActive = false;
			mWorkHandler.sendEmptyMessage(MSG_WHAT_STOP);
			mTimeCounter.stop();
		}
	}

	/**
	 * Stops the counter; the new values are read on each later tick after startConfig restarts it.
	 */
	public void setConfigTime(int durationTime, int waitTime) {
		mDurationTime = durationTime;
		mWaitTime = waitTime;
		mTimeCounter.stop();
	}

	/**
	 * The swap happens later on the handler thread, but the timer stops immediately on the
	 * caller's thread.
	 */
	public void setSmartConfiger(@NonNull BaseSmartConfig smartConfiger) {
		Message msg = mWorkHandler.obtainMessage(MSG_WHAT_SET_CONFIGER);
		msg.obj = smartConfiger;
		mWorkHandler.sendMessage(msg);
		mTimeCounter.stop();
	}

	/**
	 * Returning true means the start was queued, not that it succeeded; a failure arrives later as
	 * SC_EVENT_FAILED through pumpEvent.
	 */
	public boolean startConfig(byte[] ssid, String password) {
		if (isReleased()) {
			Log.SmartConfig.e("cannot call released instance");
		} else {
			Message msg = mWorkHandler.obtainMessage(MSG_WHAT_START);
			Bundle bundle = new Bundle();
			bundle.putByteArray(KEY_SSID, ssid);
			bundle.putString(KEY_PASSWORD, password);
			msg.setData(bundle);
			mWorkHandler.sendMessage(msg);
			mTimeCounter.start();
			return true;
		}
		return false;
	}

	public void stopConfig() {
		if (isReleased()) {
			Log.SmartConfig.e("cannot call released instance");
		} else {
			mWorkHandler.sendEmptyMessage(MSG_WHAT_STOP);
			mTimeCounter.stop();
		}
	}

	/**
	 * Called on every tick with the elapsed count; it does nothing here, so subclasses can
	 * override it.
	 */
	public void timeUsage(int useTime) {

	}

	/** 内部接口聚合类，本应该独立存储的CallBack接口。                                            */
	public interface ICallBack extends TimeCounter.ITimeCallBack, ILoginState,
			ICheckState, IConfigState, ISearchResult {

	}

	/** 内部接口实现类，生存期为整个SmartConfigHelper的活动周期。                                 */
	private class CallBack implements ICallBack {

		@Override
		public void configStateCallBack(int state) {
			Log.SmartConfig.d("smartConfig callback state=" + state);
			// Any non-zero state counts as failure and queues a stop of the whole run.
			if (state != 0) {
				pumpEvent(SmartConfigEventMapper.SC_EVENT_FAILED, 0, SmartConfigEventMapper.SC_ERR);
				SmartConfigHelper.this.stopConfig();
			}
		}

		@Override
		public void loginCallBack(long sn, int handle, int state) {
			Log.SmartConfig.d("login callback sn=" + sn + ", handle" + handle + ", state=" + state);
			// States 0, 1 and -1 map to success, login over-time and login failed; any other state
			// pumps nothing.
			if (state == 0) {
				pumpEvent(SmartConfigEventMapper.SC_EVENT_SUCCESS, handle, SmartConfigEventMapper.SC_OK);
			} else if (state == 1) {
				pumpEvent(SmartConfigEventMapper.SC_EVENT_FAILED, handle, SmartConfigEventMapper.SC_ERR_LOGIN_OVER_TIME);
			} else if (state == -1) {
				pumpEvent(SmartConfigEventMapper.SC_EVENT_FAILED, handle, SmartConfigEventMapper.SC_ERR_LOGIN_FAILED);
			}
		}

		@Override
		public void resultCallBack(@NonNull FoundLanDev foundDev) {
			Log.SmartConfig.d("search callback found a landev, sn=" + foundDev.getSn());
			// 搜到的设备丢去检查
			mDevChecker.startCheck(foundDev);
		}

		@Override
		public void stateCallBack(@NonNull FoundLanDev foundDev) {
			Log.SmartConfig.d("check callback, sn=" + foundDev.getSn() + ", checkState=" + foundDev.getCheckState().name());
			// A device that checks OK starts login. Search, configuration and the timer then stop,
			// so the over-time branch cannot fire during login. LOGING is pumped with SC_OK in the
			// handle slot.
			if (foundDev.isCheckOkDev()) {
				mLoginModule.login(foundDev.getSn());
				mDevSearcher.stopSearch();
				// 停止配网动作
				mSmartConfiger.stop();
				mTimeCounter.stop();
				pumpEvent(SmartConfigEventMapper.SC_EVENT_LOGING, SmartConfigEventMapper.SC_OK, SmartConfigEventMapper.SC_OK);
			}
		}

		@Override
		public void timeCallBack(int time) {
			Log.SmartConfig.d("config use time " + time + "s");
			timeUsage(time);
			// Equality fires once, at the tick where waiting begins. At or after the duration, the
			// counter stops, and the run fails as over-time only if no login is active; otherwise
			// the result comes from loginCallBack.
			if (time == mDurationTime - mWaitTime) {
				if (mSmartConfiger != null) {
					mSmartConfiger.waitDeviceConnect();
				}
			} else if (time >= mDurationTime) {
				mTimeCounter.stop();
				if (mLoginModule.isInvalid()) {
					stopConfig();
					pumpEvent(SmartConfigEventMapper.SC_EVENT_FAILED, 0, SmartConfigEventMapper.SC_ERR_OVER_TIME);
				} else {
					Log.SmartConfig.d("config logging state, wait for logging");
				}
			}
		}
	}
}
