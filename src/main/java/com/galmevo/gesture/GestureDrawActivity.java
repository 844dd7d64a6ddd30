/*
 * Records a new gesture or checks the stored one. Block ids from onBlockSelected collect in
 * mSelected and are joined into a comma string when onGestureEvent fires; the list is then
 * cleared. With no "methods" extra, a first draw of three or more blocks appears as a thumbnail,
 * and a matching second draw is saved, enabled and its fail counter reset. With "modify" or
 * "close", the draw must first equal the stored gesture. "modify" then switches to the create
 * flow, and "close" disables the gesture and returns RESULT_OK.
 */
package com.galmevo.gesture;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.galmevo.view.gesture.GestureLockThumbView;
import com.galmevo.view.gesture.GestureLockViewGroup;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

/**
 * 手势绘制页
 */
public class GestureDrawActivity extends BaseActivity {
	/** 选择块集合. */
	private ArrayList<Integer> mSelected;
	/** 用户名. */
	private String userName;
	/** 是否第一次录入. */
	private boolean isFrist;
	/** 第一次答案. */
	private String mFristAnswer;
	/** 指定手势小绘制块. */
	private GestureLockThumbView mThumbView;
	/** 上部小提示. */
	private TextView mDrawStatus;
	/** 手势View. */
	private GestureLockViewGroup mGestureGroup;
	/** 修改手势选择flag. */
	private String mMethod = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_draw_layout);
		// True means the next draw in create mode is the first of the pair.
		isFrist = true;
		setTitle(getString(R.string.v3_app_sys_gesture_text));
		// A null or empty value means create mode.
		mMethod = getIntent().getStringExtra("methods");
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mSelected = new ArrayList<Integer>();
		mThumbView = (GestureLockThumbView) findViewById(R.id.id_gestureLockThumbView);
		mDrawStatus = (TextView) findViewById(R.id.id_gestureLock_draw_status);
		mGestureGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
		mGestureGroup.setShowTime(500);
		mThumbView.setVisibility(View.INVISIBLE);
		mThumbView.setmDotColor(getResources().getColor(R.color.main_blue));
		mGestureGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

			@Override
			public void onGestureEvent(boolean matched) {
				if (!TextUtils.isEmpty(mMethod)) {
					mGestureGroup.setToNormalStatus(200);
					String oldAnswer = ConfigUtils.getGesture(userName);
					String selectAnswer = ListToString(mSelected);
					// The comparison is made on strings, so order matters: "1,2,3" does not equal
					// "3,2,1". A wrong draw only resets the view, so the user can try again.
					if ((!TextUtils.isEmpty(selectAnswer) && selectAnswer
							.equals(oldAnswer))) {
						AlertToast.showAlert(GestureDrawActivity.this,
								getString(R.string.match_success_title));
						if ("modify".equals(mMethod)) {
							// 原密码正确，重新设置密码
							mMethod = "";
							refreshData();
						} else if ("close".equals(mMethod)) {
							// 原密码正确，关闭手势
							Config.getInstance().setGestureStatus(userName, false);
							// The 500 ms delay lets the success toast show before the page
							// finishes with RESULT_OK for GestureSettingActivity.
							mDrawStatus.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									setResult(RESULT_OK);
									finish();
								}
							}, 500);
						}
					}
				} else {
					if (isFrist) {
						mFristAnswer = ListToString(mSelected);
						mGestureGroup.setToNormalStatus(500);
						// A draw of fewer than three blocks, say two, is rejected. isFrist stays
						// true, so the next draw counts as the first again and replaces
						// mFristAnswer.
						if (mSelected != null && mSelected.size() < 3) {
							mSelected.clear();
							AlertToast.showAlert(GestureDrawActivity.this,
									getString(R.string.wifi_hotposts_psd_too_short));
							return;
						}
						isFrist = false;
						mDrawStatus.postDelayed(new Runnable() {
							@Override
							public void run() {
								mThumbView.setVisibility(View.VISIBLE);
								mDrawStatus
										.setText(getString(R.string.app_gesture_draw_again));
							}
						}, 500);
						// The first draw is copied into an int array so the thumbnail can show the
						// pattern to repeat.
						int[] answer = new int[mSelected.size()];
						for (int i = 0; i < mSelected.size(); i++) {
							answer[i] = mSelected.get(i);
						}
						mThumbView.setAnswer(answer);
					} else {
						String selectAnswer = ListToString(mSelected);
						// The second draw must be identical to the first. The saved comma string
						// is the format that GestureAuthActivity parses back into block ids.
						if (!TextUtils.isEmpty(mFristAnswer)
								&& mFristAnswer.equals(selectAnswer)) {
							Config.getInstance().setGesture(userName,
									selectAnswer);
							Config.getInstance()
									.setGestureStatus(userName, true);
							Config.getInstance().setGestureAuthTime(0);
							AlertToast
									.showAlertCenter(getString(R.string.curtain_save_tips_success));
							mDrawStatus.postDelayed(new Runnable() {

								@Override
								public void run() {
									setResult(RESULT_OK);
									finish();
								}
							}, 1000);
						} else {
							// A mismatch throws away the first draw and starts the pair over.
							mFristAnswer = null;
							isFrist = true;
							mThumbView.setVisibility(View.INVISIBLE);
							mGestureGroup.setToMismatchStatus();
							AlertToast
									.showAlertCenter(getString(R.string.app_gesture_second_not_same));
							mDrawStatus.postDelayed(new Runnable() {

								@Override
								public void run() {
									mDrawStatus
											.setText(getString(R.string.app_gesture_draw));
								}
							}, 1000);
						}
					}
				}
				// The list is cleared after every gesture event, so each draw starts empty.
				mSelected.clear();

			}

			@Override
			public void onUnmatchedExceedBoundary() {
				mGestureGroup.setUnMatchExceedBoundary(5);
			}

			@Override
			public void onBlockSelected(int cId) {
				mSelected.add(cId);
			}
		});
	}

	/**
	 * 将集合转存为String.
	 * 
	 * @param list
	 * @return
	 */
	private String ListToString(ArrayList<Integer> list) {
		// For example, [4,5,7] becomes "4,5,7", an empty list gives "" and a null list gives null.
		String result = null;
		if (list != null) {
			StringBuilder stringBuilder = new StringBuilder();
			int length = list.size();
			for (int i = 0; i < length; i++) {
				stringBuilder.append(list.get(i));
				if (i != length - 1) {
					// 采用逗号分割
					stringBuilder.append(",");
				}
			}
			result = stringBuilder.toString();
		}
		return result;
	}

	/**
	 * 刷新.
	 */
	private void refreshData() {
		// userName is only set here, and the gesture listener relies on it. With no logged-in user
		// the page closes.
		userName = LinkageManager.getInstance().getUserName();
		if (TextUtils.isEmpty(userName)) {
			finish();
		} else {
			if (!TextUtils.isEmpty(mMethod)) {
				mDrawStatus.setText(R.string.app_gesture_draw_old);
			} else {
				mDrawStatus.setText(R.string.app_gesture_draw);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running in onStart reloads the user and the prompt each time the page becomes visible.
		refreshData();
	}
}
