/*
 * Locks entry behind the linked user's stored gesture. The saved answer string is parsed into an
 * int array for the lock view. Each failed draw raises an attempt counter kept in Config and shows
 * the tries left. A correct draw under the limit resets the counter, opens the list page and
 * closes this one. Reaching the limit or tapping forget runs clearUser and sends the user to
 * login. onResume checks the counter again, so a limit reached on an earlier visit still forces a
 * new login.
 */
package com.galmevo.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.view.gesture.GestureLockViewGroup;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.user.LnkgUserLoginActivity;

import java.util.ArrayList;

/**
 * 手势认证页
 */
public class GestureAuthActivity extends BaseActivity {
	/** 最大尝试次数. */
	private final static int TRYTIMES = 5;
	/** 是否来自后台提醒页面. */
	private boolean isFromBack = false;
	/** 提醒对话框. */
	private NoticeDialog mNoticeDialog;
	/** 尝试次数. */
	private int mTryTimes;
	/** 用户头像. */
	private CircleImageView mUserImage;
	/** 当前用户姓名. */
	private String curUserName = "";
	/** 手势信息. */
	private String mAnswer;
	/** 手势视图. */
	private GestureLockViewGroup mGestureView;
	/** 提示动作控件. */
	private TextView mAction;
	/** 提示控件. */
	private TextView mNotice;
	/** 忘记密码控件. */
	private TextView mForget;
	/** 头像资源集合. */
	private int[] mHeadResIds;
	/** 红色常量. */
	private int mRadColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_auth_layout);
		setTitleVisibility(false);
		// This flag decides two things: whether a successful match opens the list page, and
		// whether back goes to the desktop or only closes the page.
		isFromBack = getIntent().getBooleanExtra("isFromBack", false);
		setTitle(getString(R.string.v3_app_sys_gesture_text));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// The counter is read back from Config, so failures from earlier visits still count toward
		// TRYTIMES.
		mTryTimes = Config.getInstance().getGestureAuthTime();
		mRadColor = getResources().getColor(R.color.red);
		mUserImage = (CircleImageView) findViewById(R.id.gesture_auth_userImg);
		mGestureView = (GestureLockViewGroup) findViewById(R.id.id_auth_gestureLockViewGroup);
		mAction = (TextView) findViewById(R.id.id_gestureLock_draw_status);
		mNotice = (TextView) findViewById(R.id.id_gestureLock_draw_notice);
		mForget = (TextView) findViewById(R.id.gesture_auth_forget);

		String userName = ConfigUtils.getLinakgeUser();
		// With no linked user there is no stored gesture to check, so the page moves on and closes
		// at once.
		if (TextUtils.isEmpty(userName)) {
			gotoWujiaListPage(0);
			finish();
		} else {
			mUserImage.setCirclrBgColor(getResources().getColor(
					R.color.label_item_child_color_press));
			mUserImage.setClickable(false);
			setOnClickListner(mForget);
			mNotice.setVisibility(View.INVISIBLE);
			refreshHead();
			mAnswer = Config.getInstance().getGesture(userName);
			// The stored answer holds comma-separated block ids, so "1,2,5" becomes {1,2,5}. If
			// any entry is not a number, StringToList returns null, and ListToArray passes that
			// null to the view.
			mGestureView.setAnswer(ListToArray(StringToList(mAnswer)));
			mGestureView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onGestureEvent(boolean matched) {
					if (matched) {
						// A correct draw is still refused once the stored counter has reached
						// TRYTIMES. The view shows the mismatch state and the limit dialog opens.
						if (mTryTimes >= TRYTIMES) {
							mGestureView.setToMismatchStatus();
							showTimeOverDialog();
						} else {
							Config.getInstance().setGestureAuthTime(0);
							gotoWujiaListPage(0);
							finish();
						}
					} else {
						mTryTimes++;
						Config.getInstance().setGestureAuthTime(mTryTimes);
						mNotice.setVisibility(View.VISIBLE);
						// Tries left, for example TRYTIMES 5 and mTryTimes 3 gives 2. The value is
						// clamped at 0 because the saved counter can already be past the limit.
						int receindTimes = TRYTIMES - mTryTimes;
						receindTimes = receindTimes < 0 ? 0 : receindTimes;
						mAction.setTextColor(mRadColor);
						mAction.setText(getString(
								R.string.app_gesture_auth_error, receindTimes));
						// The dialog appears on the failed draw that uses the last try.
						if (receindTimes == 0) {
							showTimeOverDialog();
						}
					}

				}

				@Override
				public void onUnmatchedExceedBoundary() {

				}

				@Override
				public void onBlockSelected(int cId) {

				}
			});

		}
	}

	/**
	 * 得到int数组.
	 * 
	 * @param list
	 * @return
	 */
	private int[] ListToArray(ArrayList<Integer> list) {
		if (list == null) {
			return null;
		} else {
			int length = list.size();
			int[] result = new int[length];
			for (int i = 0; i < length; i++) {
				result[i] = list.get(i);
			}
			return result;
		}
	}

	/**
	 * 转存集合.
	 * 
	 * @param string
	 * @return
	 */
	private ArrayList<Integer> StringToList(String string) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {
			// Only NumberFormatException is caught. When it happens, the whole list is dropped and
			// null is returned instead of a partial list.
			String[] strings = string.split(",");
			for (String string2 : strings) {
				list.add(Integer.parseInt(string2));
			}
		} catch (NumberFormatException e) {
			list = null;
			Log.Activity.e("Trans String to Number Failed");
		}
		return list;
	}

	/**
	 * 刷新头像.
	 */
	private void refreshHead() {
		int preHead = LinkageCommunityUtils.getMyHeadRes();
		if (mUserImage != null) {
			mUserImage.setImageResource(preHead);
		}
	}

	/**
	 * 超过验证次数.
	 */
	private void showTimeOverDialog() {
		// The dialog is built once and reused. Confirming it goes to login in over-time mode.
		if (mNoticeDialog == null) {
			String title = getString(R.string.app_gesture_auth_failed);
			String content = getString(
					R.string.app_gesture_auth_failed_content, TRYTIMES);
			mNoticeDialog = new NoticeDialog(this, title, content);
			mNoticeDialog.setTitleColor(R.color.dark);
			mNoticeDialog.setOutSideTouchable(false);
			mNoticeDialog
					.setBirthdayListener(new NoticeDialog.OnCateGoryListener() {

						@Override
						public void onClick() {
							gotoLoginActivity(true);
							mNoticeDialog.dismiss();
						}
					});

		}
		// clearUser runs on every call, even when the dialog is already showing.
		clearUser();
		if (!mNoticeDialog.isShowing()) {
			mNoticeDialog.show();
		}
	}

	/**
	 * 跳转登入页.
	 */
	private void gotoLoginActivity(boolean isOverTime) {
		// In over-time mode, every activity that ActivityManagement tracks is finished first, so
		// login starts from an empty stack. The extras tell login where it came from.
		if (isOverTime) {
			ActivityManagement.getInstance().finishAllActivity();
			finish();
		}
		Intent intent = new Intent(GestureAuthActivity.this,
				LnkgUserLoginActivity.class);
		intent.putExtra("from", "GestureAuthActivity");
		intent.putExtra("isFromBack", isFromBack);
		intent.putExtra("isOverTime", isOverTime);
		intent.putExtra("curUser", curUserName);
		startActivity(intent);
	}

	/**
	 * 前往悟家界面.
	 */
	private void gotoWujiaListPage(int retType) {
		// Pages reached from the background flag skip the list page and only close after a match.
		if (!isFromBack) {
			UIHelper.showWujiaListPage(this, retType, isPhoneUser);
		}
	}

	/**
	 * 清理用户并退出.
	 */
	private void clearUser() {
		// curUserName is set in onResume, so this acts on the user linked at the last resume. It
		// logs that user out, marks over-time, disables and blanks their gesture and unlinks them.
		ConfigUtils.setGestureFailUserName(curUserName);
		LinkageManager.getInstance().userLogout(curUserName);
		ConfigUtils.setGestureOverTime(true);
		ConfigUtils.setGestureStatus(curUserName, false);
		ConfigUtils.setGesture(curUserName, "");
		ConfigUtils.setLinkageUser("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return, this restores the red "tries left" message. A counter already at the limit
		// sends the user straight to login instead.
		if (mTryTimes > 0 && mTryTimes < TRYTIMES) {
			mAction.setTextColor(mRadColor);
			int receindTimes = TRYTIMES - mTryTimes;
			receindTimes = receindTimes < 0 ? 0 : receindTimes;
			mAction.setText(getString(R.string.app_gesture_auth_error,
					receindTimes));
		} else if (mTryTimes >= TRYTIMES) {
			gotoLoginActivity(true);
			AlertToast
					.showAlertCenter(getString(R.string.app_gesture_auth_relogin));
		}
		// The name is re-read on every resume so that clearUser and the login intent use the user
		// who is linked now.
		curUserName = ConfigUtils.getLinakgeUser();
	}

	@Override
	public void onBackPressed() {
		if (isFromBack) {
			gotoDesktop();
		} else {
			finish();
		}
	}

	@Override
	protected void onBackBtnClick() {
		if (isFromBack) {
			gotoDesktop();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void CallbackHandler(int type, int param1, int param2) {
		switch (type) {
		// Only callback type 2101 is handled, by reloading the avatar.
		case 2101:
			refreshHead();
			break;
		default:
			break;
		}
	}

	@Override
	protected void checkGesture() {

	}

	@Override
	protected void baseViewOnClickListerCallBack(View paramView) {
		super.baseViewOnClickListerCallBack(paramView);

		// Forget skips any drawing. It clears the user and goes to login in over-time mode right
		// away.
		if (paramView == mForget) {
			clearUser();
			gotoLoginActivity(true);
		}
	}

	@Override
	protected boolean canShowKickedDialog() {
		return false;
	}

}
