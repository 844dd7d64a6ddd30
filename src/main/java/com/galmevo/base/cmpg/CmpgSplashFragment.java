/*
 * Splash page that asks for storage permission, then starts app loading and polls once a second
 * until initNecessaryData reports ready. When ready, it opens the main page no sooner than three
 * seconds after the page started. gotoNextPage runs once permission is held, either right away or
 * after the user returns from the settings screen. It hands off to doPostToMainPage, which may
 * first wait on a policy dialog. Navigation is skipped if kit event 10003 arrived, which sets
 * mPreventToMain; the page listens for that event only while resumed.
 */
package com.galmevo.base.cmpg;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public class CmpgSplashFragment extends BaseFragment implements KitEventHandler {
	private final static int SF_DEF_DELAY_POST_TIME = 3000;
	private final static int SF_POST_CHECK_INTERVAL = 1000;
	/**
	 * Number of failed readiness checks after which the local SDK is started by hand; the counter
	 * then starts over.
	 */
	private final static int SF_CHECK_NECESSARY_DATA_MAX_TIME = 5;

	private final static int REQUEST_CODE_SETTING_BACK = 104;

	private int mCheckNecessaryDataTime = 0;

	private long mStartTime;
	
	protected boolean mPreventToMain = false;

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void initField() {
		mStartTime = System.currentTimeMillis();
	}

	@Override
	protected void initView() {
		requestDynamicPermission();
	}

	private void requestDynamicPermission() {
		WuPermission.requestDynamicPermissions(this, R.string.bsvw_permission_request_storage_fail,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.Fragment.i("the app has permission of storage.");
						gotoNextPage();
					}
				},

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.Fragment.e("the app has not permission of storage.");
						// On denial, a settings dialog is opened with REQUEST_CODE_SETTING_BACK so
						// onActivityResult can re-check; cancelling it closes the page.
						WuPermission.defaultSettingDialog(CmpgSplashFragment.this, REQUEST_CODE_SETTING_BACK)
								.setMessage(R.string.bsvw_permission_msg_storage_failed)
								.setNegativeButton(R.string.bsvw_permission_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.show();
					}
				},

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				},

				Permission.STORAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from settings: the page moves on if storage is now granted, and otherwise asks
		// again.
		if (requestCode == REQUEST_CODE_SETTING_BACK) {
			if (WuPermission.hasPermission(this, Permission.STORAGE)) {
				gotoNextPage();
			} else {
				requestDynamicPermission();
			}
		}
	}

	private void gotoNextPage() {
		try {
			if (null != ShareData.sWuLoader) {
				Log.Fragment.i("prepare to load init.");
				ShareData.sWuLoader.onLoadInit(getContext());
				// Clearing sWuLoader after use makes a later gotoNextPage call skip the load-init
				// step.
				ShareData.sWuLoader = null;
				ShareData.sKitEventDispatcher.registerEvent(this, 0,
						10003);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化应用数据
		initAppData();

		postLoop(new Runnable() {

			@Override
			public void run() {
				Log.Fragment.d("prepare to check necessary data.");
				if (initNecessaryData()) {
					removeAllPost();
					// The remaining part of the three-second minimum is computed here. If 1200 ms
					// have passed, the delay is 1800 ms; if 3500 ms have passed, it is -500 and is
					// clamped to 0.
					long delay = SF_DEF_DELAY_POST_TIME - (System.currentTimeMillis() - mStartTime);
					doPostToMainPage(delay <= 0 ? 0 : delay);
					Log.Fragment.i("it has to goto main page.");
				} else {
					// 如果探测必要数据结果为false，累加检查次数。如果达到检查次数最大值，
					// 手动启动一次SDK
					if (++mCheckNecessaryDataTime >= SF_CHECK_NECESSARY_DATA_MAX_TIME) {
						// With a one-second interval, five failed checks in a row (about five
						// seconds) trigger a manual SDK start, and the count resets to 0.
						ClibInitHelper.getHelper().startLocalClibSdk(ShareData.sAppContext);
						mCheckNecessaryDataTime = 0;
						System.out.println("检查发现无法启动SDK，手动启动一次！");
					}
				}
			}
		}, 0, SF_POST_CHECK_INTERVAL);
	}
	
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		if (null != ShareData.sKitEventDispatcher) {
			ShareData.sKitEventDispatcher.unRegisterEvent(this);
		}
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		if (null != ShareData.sKitEventDispatcher) {
			ShareData.sKitEventDispatcher.registerEvent(this, 0,
					10003);
		}
	}

	@Override
	public void onKitEventReceived(int event, int handle, int errno) {
		UiUtils.Dev.logKitEvent(this, event, handle, errno);

		switch (event) {
			case 10003:
				// 收到该事件后阻止跳转到主界面
				mPreventToMain = true;
				break;
		}
	}

	/**
	 * Subclass hooks: initAppData runs once before polling, and initNecessaryData is polled every
	 * second; the default true moves on at the first check.
	 */
	protected void initAppData() {};

	protected boolean initNecessaryData() {
		return true;
	};

	private void doPostToMainPage(final long delay) {
		// 如果需要同意协议并未同意，显示协议对话框，等待用户操作
		if (!ShareData.sAppConfigHelper.hasConfirmPolicy()) {
			PolicyConfirmDialogFragment dialog = UiShareData.sPrivProvider.getPolicyDialog();
			if (null != dialog) {
				// When a policy dialog is supplied, navigation waits for its positive button,
				// which records the confirmation; without a dialog, navigation proceeds.
				dialog.setPositiveMsg(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareData.sAppConfigHelper.setPolicyConfirm(true);
						// 恢复跳转到主页面
						postToMainPage(delay);
					}
				});
				dialog.show(this);
				// 阻止跳转到主页面
				return;
			}
		}
		postToMainPage(delay);
	}

	protected void postToMainPage(final long delay) {
		postDelay(new Runnable() {
			@Override
			public void run() {
				// The flag is checked when the delayed task runs, so an event arriving during the
				// wait still blocks navigation.
				if (!mPreventToMain) {
					UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
					finish();
				}
			}
		}, delay < 0 ? 0 : delay);
	}

	@Override
	protected void setContent() {
		View view = new View(getContext());
		view.setBackgroundResource(R.drawable.fmwk_layer_splash);
		setContentView(view);
	}

}
