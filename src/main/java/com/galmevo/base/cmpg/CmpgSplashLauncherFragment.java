/*
 * Invisible launcher page that hands control to SplashLauncherHelper. It registers for the
 * init-finish kit event on every resume, creates the helper once, and forwards each kit event to
 * it. The page closes at once when the helper's shortcut entry returns false, and it releases the
 * helper on destroy.
 */
package com.galmevo.base.cmpg;

import android.view.View;

import com.galmevo.base.helper.SplashLauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;

public class CmpgSplashLauncherFragment extends BaseFragment implements KitEventHandler {
	
	private SplashLauncherHelper mSplashHelper;

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void initField() {
		
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();

		// 注册事件接收
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, UserEventMapper.UE_INIT_FINISH);

		// The helper is made on the first resume and kept until destroy; the page finishes when
		// shortcut entry is refused.
		if (mSplashHelper == null) {
			mSplashHelper = new SplashLauncherHelper(this);
			if (!mSplashHelper.shortcutEnterance()) {
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放启动器帮助类
		mSplashHelper.release();
	}

	@Override
	public void onKitEventReceived(int eventType, int objHandle, int errCode) {
		// Events are passed on unchanged, so the helper alone decides how init-finish is handled.
		UiUtils.Dev.logKitEvent(this, eventType, objHandle, errCode);
		// 回调到启动器帮助类中
		mSplashHelper.onKitEventReceived(eventType, objHandle, errCode);
	}

	@Override
	protected void setContent() {
		setContentView(new View(getContext()));
	}
}
