/*
 * Runs the second step of on/off calibration and returns the outcome to the fragment that opened
 * it for result. The page opens on a guide with a Next button in the title bar. Tapping Next shows
 * an alert and, 3000 ms later, tells the device to go to the next step, switches to the adjusting
 * view (which starts a repeating shock query) and starts a 2-minute timeout. Result event 1621 or
 * the timeout then ends the page with RESULT_OK and a boolean extra under SF_ONOFF_ADJUST_RESULT.
 * Back is ignored during the 3 s wait and cancels calibration while adjusting.
 */
package com.galmevo.mnwk.ui.adjust;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 开关校准的下一步界面, 校准结果返回给上一界面
 */
public class McbWkOnoffAdjustNextStepFragment extends BaseFragment implements
		KitEventHandler {
	// 周期查询开关状态的时间间隔  ms
	public final static int SF_QUERY_SPACE = 10000;

	/**
	 * Key of the boolean result extra; only device code 0 makes it true.
	 */
	public final static String SF_ONOFF_ADJUST_RESULT = "com.galmevo.rf.wukong.adjust_result";

	private ImageView mImgvAdjustGuide;
	private TextView mTvAjustingTitle;
	private ViewStub mVsAnimContainer;
	private RelativeLayout mRelAnimContainer;
	private ImageView mImgvAdjusting;
	private ImageView mImgvAdjustAnim;

	// 等待设备上报超时时间 2*60*1000=120000
	private final int TIME_OUT_SPACE = 2 * 60 * 1000;
	// 是否正在校准中
	private boolean isAdjustingStatus = false;

	// 开关校准，周期发送查询包
	private Handler mPostHandler = new Handler();
	/**
	 * Non-null only between tapping Next and the delayed task running; back handling and the Next
	 * button use this to detect a pending step.
	 */
	private Runnable mPostRunnable = null;
	private Runnable mWaitTimeoutRunnable = null;
	private Runnable mQueryRunable = null;

	private McbWukongSlave mSlave;

	/* 开启本界面 */
	public static void showThisPage(BaseFragment fragment, int handle) {
		// The handle goes into the args bundle under bf.k.handle, and the page is started for
		// result with request code 1.
		Bundle args = new Bundle();
		args.putInt("bf.k.handle", handle);
		SimpleActivity.startFragmentForResult(fragment,
				McbWkOnoffAdjustNextStepFragment.class, args,
				1);
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		if (baseDev instanceof McbWukongSlave) {
			mSlave = (McbWukongSlave) baseDev;
			return true;
		}

		return false;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mnwk_fragment_onoff_adjust_step2);
	}

	@Override
	protected void initField() {
		setTitle(R.string.mnwk_onoff_check);
	}

	@Override
	protected void initView() {
		mTvAjustingTitle = (TextView) findViewById(R.id.txtv_rf_wukong_ajusting_title);
		mImgvAdjustGuide = (ImageView) findViewById(R.id.imgv_rf_wukong_adjust_guide);
		mVsAnimContainer = (ViewStub) findViewById(R.id.vs_rf_wukong_adjusting_container);

		// Opens in the guide state. The ViewStub is not inflated yet, so mRelAnimContainer is null
		// and the animation calls do nothing.
		switchPageStatus(false);
	}

	@Override
	public boolean onBackPressed() {
		// While the next-step task is pending, back is consumed and nothing changes.
		if (mPostRunnable != null) {
			// 等待进入下一步,返回无效
			return true;
		}

		if (this.isAdjustingStatus) {
			// 正在校准中  取消切换到初始状态
			switchPageStatus(false);
			return true;
		}

		return super.onBackPressed();
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// The animation stops on pause and restarts on resume, but only after the stub has been
		// inflated; before that startAjustingAnim just logs and returns.
		startAjustingAnim(false);
		McbWkEventHelper.unRegisterAdjustEvent(this);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		startAjustingAnim(true);
		McbWkEventHelper.registerAdjustEvent(this, mHandle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCheckTime();
		stopQuery();
		// Also drops a pending next-step task, so checkAirconStepNext is not sent after destroy.
		mPostHandler.removeCallbacks(mPostRunnable);
	}

	@Override
	public void onKitEventReceived(int eventType, int errId, int xid) {
		switch (eventType) {
		case 1621:
			// 校准结果事件
			adjustEventCome(xid);
			break;

		case 4:
			// 设备数据更新,重新获取设备
			initDatas();
			break;

		default:
			break;
		}
	}

	/**
	 * 处理校准结果, 返回给上一界面并退出
	 */
	private void adjustEventCome(int errn) {
		// Drops results that arrive after finish, including a timeout that fires late.
		if (isFinishing()) {
			return;
		}

		// Only code 0 counts as success. 1 and unknown codes return false and close the
		// page. 0xFF keeps the page waiting.
		boolean isSuccess = false;
		switch (errn) {
		case 0:
			// 不管是失败还是成功,都把结果返回
			isSuccess = true;
			break;
		case 1:
			break;
		case 0xFF:
			Log.Fragment.d("Rfwukong adjusting");
			return;

		default:
			Log.Fragment.e("RfWukong onoff adjust status error, errn=" + errn);
			break;
		}

		// The outcome reaches the opener through setResult and finish. The timeout path also ends
		// here, with code 1 and a false result.
		Intent result = new Intent();
		result.putExtra(SF_ONOFF_ADJUST_RESULT, isSuccess);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	private void initAnimView() {
		mRelAnimContainer = (RelativeLayout) findViewById(R.id.rel_rf_wukong_adjust_container);
		mImgvAdjusting = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting);
		mImgvAdjustAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting_anim);
	}

	private void postToNextStep() {
		// A new task is built on each call; the Next handler only calls this when none is pending.
		mPostRunnable = new Runnable() {

			@Override
			public void run() {
				mSlave.checkAirconStepNext();
				switchPageStatus(true);
				// The timeout starts only after the device is told to move on, so the 120000 ms
				// counts from the step change, not from the tap.
				startCheckTime();

				// Clearing the field lets back work again and allows another Next tap after a
				// later return to the guide.
				mPostRunnable = null;
			}
		};
		showAlert(getStringSafely(R.string.mnwk_next_step_remind));
		mPostHandler.postDelayed(mPostRunnable, 3000);
	}

	private void setTitleNextStepClickEvent(boolean isVisiable) {
		if (isVisiable) {
			// The Next button is added only while not adjusting; clearRightAdded removes it while
			// adjusting.
			mCtrlBarHelper.addRightTextButton(R.string.cmac_next, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPostRunnable == null) {
						postToNextStep();
					}
				}
			});
		} else {
			mCtrlBarHelper.clearRightAdded();
		}
	}



	/**
	 * 开始发送查询包
	 */
	private void startQuery() {
		// Later calls remove any pending instance before reposting, so one query chain runs. The
		// first query goes out 10000 ms after the call.
		if (mQueryRunable == null) {

			mQueryRunable = new Runnable() {

				@Override
				public void run() {
					McbWukongSlave.jniMcbWkShockQuery(mHandle);
					mPostHandler.postDelayed(this, SF_QUERY_SPACE);
				}
			};
		} else {
			stopQuery();
		}

		mPostHandler.postDelayed(mQueryRunable, SF_QUERY_SPACE);
	}

	/** 开始计时, 超时代表失败 */
	private void startCheckTime() {
		// When time runs out, code 1 is fed into adjustEventCome, so the page ends with a false
		// result just like a reported failure.
		if (this.mWaitTimeoutRunnable == null) {
			this.mWaitTimeoutRunnable = new Runnable() {

				@Override
				public void run() {
					// 计时超时,校准失败
					adjustEventCome(1);
				}
			};
		} else {
			this.mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
		this.mPostHandler.postDelayed(mWaitTimeoutRunnable, this.TIME_OUT_SPACE);
	}

	private void stopQuery() {
		if (this.mQueryRunable != null) {
			mPostHandler.removeCallbacks(mQueryRunable);
		}
	}

	/** 停止校准的计时 */
	private void stopCheckTime() {
		if (this.mWaitTimeoutRunnable != null) {
			this.mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
	}

	private void switchPageStatus(boolean isAdjusting) {
		this.isAdjustingStatus = isAdjusting;

		if (isAdjusting) {
			mImgvAdjustGuide.setVisibility(View.GONE);
			// Making the ViewStub visible inflates it on first use, so initAnimView must come
			// after this line. On later entries the stub applies the visibility to the view it
			// inflated.
			mVsAnimContainer.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.mnwk_adjusting);
			initAnimView();
			startAjustingAnim(true);
			startQuery();
		} else {
			// Leaving adjusting cancels the timeout and the query; the inflated container is
			// hidden, not removed.
			stopCheckTime();
			stopQuery();
			mImgvAdjustGuide.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.mnwk_adjust_press_onoff);
			if (mRelAnimContainer != null) {
				mRelAnimContainer.setVisibility(View.GONE);
				startAjustingAnim(false);
			}
		}

		setTitleNextStepClickEvent(!isAdjusting);
	}

	private void startAjustingAnim(boolean isStart) {
		if (mRelAnimContainer == null) {
			Log.Activity.e("anim container view stub isnot visible!");
			return;
		}

		// The image's drawable is cast to AnimationDrawable, so the anim ImageView must hold one.
		AnimationDrawable loadingAnim = (AnimationDrawable) mImgvAdjustAnim.getDrawable();
		if (loadingAnim == null) {
			Log.Activity.e("anim drawable is null!");
			return;
		}
		if (isStart) {
			loadingAnim.start();
		} else {
			loadingAnim.stop();
		}
	}

}
