/*
 * Drives a power on/off calibration page for a McbWukongSlave through six page states kept in
 * mPageStatus. Confirm starts calibration: it uploads the air conditioner's current status and
 * enters the adjusting state. That state schedules a repeating shock query every SF_QUERY_SPACE ms
 * and a one-shot timeout on the same main-thread Handler, and leaving it removes both. Result
 * codes arrive as kit event 1621 while the page is resumed and move the page to failed,
 * maybe-success or success, where success broadcasts an intent and finishes. Every other state
 * change goes through switchPageStatus, which first starts or stops the timers and then redraws
 * the title, subtitle, buttons and center view.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.view.CustomRotateLoadingView;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 开关校准的界面
 */
public class McbWkOnoffAdjustFragment extends BaseFragment implements
		KitEventHandler {
	// 周期查询开关状态的时间间隔  ms
	public final static int SF_QUERY_SPACE = 10000;
	// 校准的超时时间 ms
	private final int TIME_OUT_SPACE = 120000;
	// 界面页面的几种状态
	private final int PAGE_STATU_IDLE = 0;
	private final int PAGE_STATU_ADJUSTING = 1;
	private final int PAGE_STATU_SUCCESS = 2;
	private final int PAGE_STATU_FAILED = 3;
	private final int PAGE_STATU_MAYBE_SUCCESS = 4;
	private final int PAGE_STATU_TIME_OUT = 5;
	/**
	 * Read by back handling and the confirm button to choose the next state; only switchPageStatus
	 * writes it.
	 */
	private int mPageStatus = PAGE_STATU_IDLE;

	// 开关校准，周期发送查询包
	private Handler mPostHandler = new Handler();
	/**
	 * Created on the first entry to the adjusting state and reused after that; it stays null until
	 * then, which is why both stop methods check for null.
	 */
	private Runnable mWaitTimeoutRunnable = null;
	/**
	 * Created on first use; its run method reposts itself, so queries repeat until the runnable is
	 * removed.
	 */
	private Runnable mQueryRunable = null;

	private McbWukongSlave mSlave;

	// 1 图标
	private LinearLayout mLilContainer;

	// 2 标题
	private TextView mTvTitle;

	// 3 标题下方的内容
	private TextView mTvSubTitle;

	// 4 底部关闭空调电源的提示
	private TextView mTvConfirmClose;

	// 5 底部的确定按钮
	private Button mBtnConfirm, mBtnTryAgain;

	/* 开启本界面 */
	public static void showThisPage(Context context, int handle) {
		SimpleActivity.startFragment(context,
				McbWkOnoffAdjustFragment.class, handle);
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		// mSlave is set only for a McbWukongSlave, and startAdjust uses it without a null check,
		// so the rest of the page depends on this returning true.
		if (baseDev instanceof McbWukongSlave) {
			mSlave = (McbWukongSlave) baseDev;
			return true;
		}

		return false;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mnwk_fragment_onoff_adjust);
	}

	@Override
	protected void initField() {
	}

	@Override
	protected void initView() {
		setTitle(getStringSafely(R.string.mnwk_onoff_check));

		mTvTitle = (TextView) findViewById(R.id.tv_adjust_remind_title);
		mTvSubTitle = (TextView) findViewById(R.id.tv_adjust_remind_sub);
		mLilContainer = (LinearLayout) findViewById(R.id.lil_container);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
		mTvConfirmClose = (TextView) findViewById(R.id.tv_confirm_close_ac);

		// Both buttons get the same background, built from the white-40 and white-10 colours.
		mBtnConfirm.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
				0, 0, getColor(R.color.comm_white_40),
				getColor(R.color.comm_white_10)));
		mBtnTryAgain.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(
				0, 0, getColor(R.color.comm_white_40),
				getColor(R.color.comm_white_10)));
		// Clicks are routed through the base class to baseViewOnClickListerCallBack below.
		setOnClickListener(mBtnConfirm);
		setOnClickListener(mBtnTryAgain);

		// 初始化从未开始校准的界面
		gotoIdleStatus();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.btn_confirm) {
			onClickConfirm();
		} else if (id == R.id.btn_try_again) {
			onClickTryAgain();
		}
	}

	@Override
	public boolean onBackPressed() {
		// In the three in-progress states backPageAction resets the page to idle and returns
		// false, so this returns true; in idle, success and timeout it returns true, so this
		// returns false and the back press is left to the caller.
		return !backPageAction();
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Results are only delivered between resume and pause, so a result sent while the page is
		// paused does not reach it.
		McbWkEventHelper.unRegisterAdjustEvent(this);
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		McbWkEventHelper.registerAdjustEvent(this, mHandle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending query and timeout so neither runs after destroy. The success path
		// calls finish without going through switchPageStatus, so its timers are removed here.
		stopQuery();
		stopCheckTime();
	}

	@Override
	public void onKitEventReceived(int eventType, int errId, int xid) {
		switch (eventType) {
		// Only this event type is handled, and the result code is taken from xid, not errId.
		case 1621:
			// 校准结果事件
			adjustEventCome(xid);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理校准结果事件
	 * @param errn
	 */
	private void adjustEventCome(int errn) {
		// Drops results that arrive after finish, such as a second result event.
		if (isFinishing()) {
			return;
		}

		// Mapping: 0 success, 1 failed, 2 maybe-success that needs the user to confirm, 0xFF still
		// adjusting (state and timers unchanged); any other code is only logged.
		switch (errn) {
		// Success is entered directly rather than through switchPageStatus, so mPageStatus keeps
		// its old value while the page finishes.
		case 0:
			// 校准成功,广播结果并退出
			gotoSuccessStatus();
			break;
		case 1:
			switchPageStatus(PAGE_STATU_FAILED);
			break;
		case 0xFF:
			Log.Fragment.d("Rfwukong adjusting");
			break;

		case 2:
			switchPageStatus(PAGE_STATU_MAYBE_SUCCESS);
			break;

		default:
			Log.Fragment.e("RfWukong onoff adjust status error, errn=" + errn);
			break;
		}
	}

	/**
	 * 在校准中、可能成功、校准失败的界面, 返回会进入初始界面, 不退出; <br>
	 * 其他界面可以退出
	 */
	private boolean backPageAction() {
		// Going to idle through switchPageStatus also stops the query and the timeout.
		if (this.mPageStatus == PAGE_STATU_MAYBE_SUCCESS
				|| this.mPageStatus == PAGE_STATU_ADJUSTING
				|| this.mPageStatus == PAGE_STATU_FAILED) {
			switchPageStatus(PAGE_STATU_IDLE);
			return false;
		}

		return true;
	}

	/**
	 * 确定按钮的事件处理
	 */
	private void onClickConfirm() {
		// Confirm depends on the state. Maybe-success goes to success, which broadcasts and
		// finishes. Failed or timeout goes back to idle. Otherwise calibration starts, which in
		// practice means idle, because the button is hidden while adjusting.
		if (this.mPageStatus == PAGE_STATU_MAYBE_SUCCESS) {
			// 结束当前的界面,自动回退
			switchPageStatus(PAGE_STATU_SUCCESS);
		} else if (this.mPageStatus == PAGE_STATU_FAILED || this.mPageStatus == PAGE_STATU_TIME_OUT) {
			// 回到初始界面,准备再次校准
			switchPageStatus(PAGE_STATU_IDLE);
		} else {
			startAdjust();
		}
	}

	/**
	 * 回到初始界面
	 */
	private void onClickTryAgain() {
		// Any state returns to idle, which also stops the query and the timeout.
		switchPageStatus(PAGE_STATU_IDLE);
	}

	/**
	 * 开启校准: 上传空调当前状态, 切换为校准中界面
	 */
	private void startAdjust() {
		// The upload is sent before the state switch, so the first query, 10000 ms later, always
		// follows it.
		mSlave.uploadAirconCurrentStatus(false);
		switchPageStatus(PAGE_STATU_ADJUSTING);
		
	}

	/** 开始计时, 超时代表失败 */
	private void startCheckTime() {
		// If the runnable already exists it is removed before reposting, so re-entering adjusting
		// restarts the full 120000 ms wait instead of keeping an earlier deadline.
		if (this.mWaitTimeoutRunnable == null) {
			this.mWaitTimeoutRunnable = new Runnable() {

				@Override
				public void run() {
					// 计时超时,校准失败
					switchPageStatus(PAGE_STATU_TIME_OUT);
				}
			};
		} else {
			this.mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
		// 120000 ms is 2 minutes. On expiry the page switches to the timeout state.
		this.mPostHandler.postDelayed(mWaitTimeoutRunnable, this.TIME_OUT_SPACE);
	}

	/**
	 * 开始发送查询包
	 */
	private void startQuery() {
		// Later calls remove any pending instance before reposting, so only one query chain runs.
		// The first query is sent 10000 ms after entering adjusting, not immediately.
		if (mQueryRunable == null) {

			mQueryRunable = new Runnable() {

				@Override
				public void run() {
					McbWukongSlave.jniMcbWkShockQuery(mHandle);
					// Reposting from run keeps a query going out every 10000 ms until stopQuery
					// removes the runnable.
					mPostHandler.postDelayed(this, SF_QUERY_SPACE);
				}
			};
		} else {
			stopQuery();
		}

		mPostHandler.postDelayed(mQueryRunable, SF_QUERY_SPACE);
	}

	/** 停止校准的计时 */
	private void stopCheckTime() {
		if (this.mWaitTimeoutRunnable != null) {
			this.mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
	}

	/**
	 * 停止查询的发送
	 */
	private void stopQuery() {
		if (this.mQueryRunable != null) {
			mPostHandler.removeCallbacks(mQueryRunable);
		}
	}

	/**
	 * 切换页面时调用
	 */
	private void switchPageStatus(int pageStatus) {
		// The state is stored before the timers and views change.
		this.mPageStatus = pageStatus;

		// Entering adjusting, even from adjusting, restarts both timers from zero; any other state
		// cancels them.
		if (pageStatus == PAGE_STATU_ADJUSTING) {
			// 切换到校准中开始查询
			startQuery();
			// 开始计时
			startCheckTime();
		} else {
			// 切换到别的界面需要停止发包
			stopQuery();
			// 停止计时
			stopCheckTime();
		}

		switch (pageStatus) {
		case PAGE_STATU_IDLE:
			// 可以校准的时候
			gotoIdleStatus();
			break;
		case PAGE_STATU_ADJUSTING:
			// 校准中
			gotoAdjustingStatus();
			break;
		case PAGE_STATU_SUCCESS:
			// 校准成功
			gotoSuccessStatus();
			break;
		case PAGE_STATU_FAILED:
			// 校准失败
			gotoFailedStatus();
			break;
		case PAGE_STATU_MAYBE_SUCCESS:
			// 校准可能成功
			gotoMaybeSuccessStatus();
			break;
		case PAGE_STATU_TIME_OUT:
			// 校准超时
			gotoTimeOutStatus();
			break;

		default:
			break;
		}
		
	}

	/**
	 * 切换到校准中界面
	 */
	private void gotoAdjustingStatus() {
		mTvTitle.setText(R.string.mnwk_adjusting);

		mTvSubTitle.setVisibility(View.GONE);

		mBtnTryAgain.setVisibility(View.GONE);
		mTvConfirmClose.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.GONE);

		// 加载校准中的界面动画
		MyRotateLoadingView rlvLoading = new MyRotateLoadingView(getContext());
		// The container is cleared before each state adds its own view, so only one center view is
		// shown at a time.
		mLilContainer.removeAllViews();
		mLilContainer.addView(rlvLoading);
	}

	/**
	 * 切换到校准失败界面
	 */
	private void gotoFailedStatus() {
		mTvTitle.setText(R.string.mnwk_onoff_adjust_failed);

		mTvSubTitle.setVisibility(View.VISIBLE);
		mTvSubTitle.setText(R.string.mnwk_onoff_adjust_failed_remind);

		mTvConfirmClose.setVisibility(View.GONE);
		mBtnTryAgain.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.VISIBLE);
		// In the failed state confirm is relabelled try-again; onClickConfirm sends failed and
		// timeout back to idle.
		mBtnConfirm.setText(R.string.mnwk_try_adjust_again);

		// 加载失败图标
		mLilContainer.removeAllViews();
		mLilContainer.addView(buildCenterImage(R.drawable.mnwk_onoff_adjust_failed));
	}

	/**
	 * 切换到初始界面, 点击确定开始校准
	 */
	private void gotoIdleStatus() {
		mTvTitle.setText(R.string.mnwk_onoff_adjust_close);

		mTvSubTitle.setVisibility(View.VISIBLE);
		mTvSubTitle.setText(R.string.mnwk_onoff_adjust_remind);

		mBtnTryAgain.setVisibility(View.GONE);

		mTvConfirmClose.setVisibility(View.VISIBLE);
		mBtnConfirm.setVisibility(View.VISIBLE);
		// In idle, confirm starts calibration through startAdjust.
		mBtnConfirm.setText(R.string.bsvw_comm_ok);

		// 加载初始图标
		mLilContainer.removeAllViews();
		mLilContainer.addView(buildCenterImage(R.drawable.mnwk_onoff_adjust_idle));
	}

	/**
	 * 切换到可能校准成功的界面, 需要用户确认
	 */
	private void gotoMaybeSuccessStatus() {
		mTvTitle.setText(R.string.mnwk_adjust_alert_msg_success);

		mTvSubTitle.setVisibility(View.GONE);

		mTvConfirmClose.setVisibility(View.VISIBLE);
		mBtnTryAgain.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.VISIBLE);
		mBtnConfirm.setText(R.string.bsvw_comm_ok);

		// 加载需要确认的图标
		mLilContainer.removeAllViews();
		// Passing these MATCH_PARENT params to addView replaces the 130 dp square params set by
		// buildCenterImage, so this icon fills the container.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mLilContainer.addView(buildCenterImage(R.drawable.mnwk_onoff_adjust_unkown), imgParams);
	}

	/**
	 * 广播校准成功的结果并退出界面
	 */
	private void gotoSuccessStatus() {
		// The extra uses the same key as SF_ONOFF_ADJUST_RESULT in the next-step page and is
		// always true here.
		Intent intent = new Intent(
				"com.galmevo.mcb.wukong.adjust");
		intent.putExtra("com.galmevo.rf.wukong.adjust_result", true);
		// getContext can be null once the fragment is detached. The broadcast is then skipped, but
		// finish still runs.
		if (getContext() != null) {
			getContext().sendBroadcast(intent);
		}

		// 结束当前的界面,自动回退
		finish();
	}

	/**
	 * 按失败界面显示, 提示等待设备超时
	 */
	private void gotoTimeOutStatus() {
		// Reuses the failed layout, but the state stays TIME_OUT. Confirm still returns to idle,
		// while back is not intercepted by backPageAction in this state, so the page can close.
		gotoFailedStatus();
		mTvSubTitle.setText(R.string.cmac_dev_err_waiting_dev_timeout);
	}

	/** 建立中间的图片 */
	private ImageView buildCenterImage(int resId) {
		// Gives a 130 dp square with a 56 dp top margin; at density 3 the square is 390 px and the
		// margin 168 px.
		int imgW = SysUtils.Dimen.dp2px(130);
		int dpH = SysUtils.Dimen.dp2px(56);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgW,
				imgW);
		imgParams.topMargin = dpH;

		ImageView imgvTips = new ImageView(getContext());
		imgvTips.setImageResource(resId);
		imgvTips.setLayoutParams(imgParams);

		return imgvTips;
	}

	private class MyRotateLoadingView extends CustomRotateLoadingView {

		public MyRotateLoadingView(Context context) {
			this(context, null);
		}

		public MyRotateLoadingView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// 按200dp的尺寸调整第一个子控件的上边距, 并居中显示
			if (getChildCount() > 0) {
				View childView = getChildAt(0);
				// The 200 dp is converted by hand. The top margin is 4.8% of it, about 9.6 dp: at
				// density 3, 600 px × 0.048 = 28.8, which the int cast turns into 28 px.
				int dpHeight = (int) (200 * context.getResources().getDisplayMetrics().density);
				LinearLayout.LayoutParams llLP = (LinearLayout.LayoutParams) childView
						.getLayoutParams();
				// Leaves the child unchanged when it has no layout params.
				if (llLP != null) {
					llLP.topMargin = (int) (dpHeight * 0.048f);
					llLP.gravity = Gravity.CENTER;
					childView.setLayoutParams(llLP);
				}
			}
		}
	}

}
