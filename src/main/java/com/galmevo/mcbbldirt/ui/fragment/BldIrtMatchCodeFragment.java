/*
 * Runs a step-by-step infrared code matching screen for one remote category and brand. Each start
 * asks the native layer to begin matching, and event 1736 then delivers an array of key groups,
 * each holding a key id and its list of try codes. getMatchDataShow draws the current key and try
 * code from mKeyIndex and mTryIndex. Pressing the key button sends the current try code; a
 * successful send queues the wait dialog, and event 1737 hides it and reveals the yes/no area. Yes
 * jumps to the key group named by the try code's next-match id, or opens the naming page when that
 * id is 0; No moves on to the next try code.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtMatchItem;
import com.galmevo.mcbbldirt.data.ClibBldIrtTryItem;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.view.dialog.fragment.ProgressBarTextDialog;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class BldIrtMatchCodeFragment extends BaseFragment implements KitEventHandler {
	
	/** 当前红外设备类型 */
	private byte mCategory;
	// 品牌
	private String mBrand;
	/** 进度条 */
	private ProgressBarTextDialog mLoadDialog = null;
	/**
	 * Carries both the delayed dialog show and the 15 s timeout, so one
	 * removeCallbacksAndMessages(null) call in dismissLoadingDialog clears both.
	 */
	private Handler mHandler = new Handler();
	/** 延迟加载进度条时长(毫秒) */
	private static final int DELAY_LOADING_MS = 300;
	/** 延时加载进度条消失时长(毫秒) */
	private static final int DELAY_LOADING_DIALOG_MS = 15 * 1000;
	/* 所有按键组 */
	private ClibBldIrtMatchItem[] mMatchItems;
	// 当前按键组索引
	private int mKeyIndex = 0;
	// 当前尝试索引
	private int mTryIndex = 0;
	// 当前按键id
	private byte mCurKeyId;
	// 按键尝试码组
	private ClibBldIrtTryItem[] mTryItems;
	// 当前尝试码id
	private int mCurTryRid;
	// 下一尝试码id
	private int mNextTryRid;
	// 记录上个按键组id
	private int mLastKeyIndex = -1;
	
	private ImageButton mBtnKey;
	private ImageButton mBtnLast;
	private ImageButton mBtnNext;
	private Button mBtnYes;
	private Button mBtnNo;
	// 提示标题
	private TextView mTxtTitle;
	// 提示1
	private TextView mTxtTip1;
	// 提示2
	private TextView mTxtTip2;
	// 尝试进度
	private TextView mTxtpercent;
	private TextView mTxtKeyname;
	// 尝试结果确认区
	private View mViewResult;
	
	@Override
	protected void initField() {
		// Must run before the title is built, since getRemoterCategoryDesc reads the mCategory it
		// fills in.
		getExtras();
		initProgressdialog();
		String desc = BldHelper.getRemoterCategoryDesc(getContext(), mCategory);
		setTitle(desc + getString(R.string.bldirt_remoter_desc));
	}
	
	private void initProgressdialog() {
		mLoadDialog = new ProgressBarTextDialog(getContext());
		mLoadDialog.setMsg(getString(R.string.bldirt_wait));
		mLoadDialog.setCancelable(false);
	}
	
	private void getExtras() {
		// Keys must match those written by showThisPage; a missing category falls back to 2.
		mHandle = getArguments().getInt("bf.k.handle", 0);
		mCategory = getArguments().getByte("type", (byte) 2);
		mBrand = getArguments().getString("brand");
	}
	
	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// Paired with onCompatResume, so events are only delivered between resume and pause.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}
	
	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Event 1736 is registered under handle 0, while the device-scoped range 1700 to 1799 uses
		// mHandle.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 1736);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
	}

    @Override
    public void onKitEventReceived(int eventId, int error, int handle) {
		UiUtils.Dev.logKitEvent(this, eventId, error, handle);
        switch (eventId) {
			case 1736: // 开始逐次匹配
				// A null result makes getMatchDataShow show a toast and finish the page.
				mMatchItems = McbBldIrtInfo
						.jniGetMatchStep(JniUtil.toJniClassName(ClibBldIrtMatchItem.class));
				getMatchDataShow();
				break;
			case 1737:
				dismissLoadingDialog();
				showConfirmDialog();
				break;
			default:
				break;
        }
    }
	
	@Override
	protected void initView() {
		mTxtTitle = (TextView) findViewById(R.id.txt_match_tip_title);
		mTxtTip1 = (TextView) findViewById(R.id.txt_match_tip_1);
		mTxtTip2 = (TextView) findViewById(R.id.txt_match_tip_2);
		mTxtpercent = (TextView) findViewById(R.id.txt_match_tip_percent);
		mBtnLast = (ImageButton) findViewById(R.id.imgbtn_match_left);
		mBtnNext = (ImageButton) findViewById(R.id.imgbtn_match_right);
		
		mViewResult = findViewById(R.id.rel_try_result);
		mBtnKey = (ImageButton) findViewById(R.id.btn_match_key);
		mTxtKeyname = (TextView) findViewById(R.id.txt_key_name);
		mBtnYes = (Button) findViewById(R.id.btn_match_yes);
		mBtnNo = (Button) findViewById(R.id.btn_match_no);
		
		setOnClickListener(mBtnLast, mBtnNext, mBtnKey, mBtnYes, mBtnNo);
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.bld_code_match_try);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int vid = view.getId();
		if (vid == R.id.imgbtn_match_left) {
			dismissConfirmDialog();
			tryLastIrId();
		} else if (vid == R.id.imgbtn_match_right) {
			dismissConfirmDialog();
			tryNextIrId();
		} else if (vid == R.id.btn_match_key) {
			dismissConfirmDialog();
			// Only a return value of 0 queues the wait dialog; any other result leaves the screen
			// unchanged.
			int result = McbBldIrtInfo.jniTryIrtKey(mHandle, mCategory, mCurTryRid, mCurKeyId);
			if (result == 0) {
				// If event 1737 arrives within these 300 ms, dismissLoadingDialog removes this
				// queued show, so the dialog never appears.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showLoadDialog();
					}
				}, DELAY_LOADING_MS);
			}
		} else if (vid == R.id.btn_match_yes) {
			onClickYes();
		} else if (vid == R.id.btn_match_no) {
			onClickNo();
		}
	}
	
	/** 提示转自定义并退出 */
	private void chooseCustomAlert() {
		AlertToast.showAlert(getString(R.string.bldirt_remoter_to_custom));
		finish();
	}
	
	/** 显示提示框 */
	private void showConfirmDialog() {
		mViewResult.setVisibility(View.VISIBLE);
	}
	
	/** 关闭提示框 */
	private void dismissConfirmDialog() {
		mViewResult.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 显示请求等待进度条，并设置超时检测
	 */
	private void showLoadDialog() {
		// 防止重复消息重复关闭
		dismissLoadingDialog();
		mLoadDialog.show();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				// 显示超时提示
				AlertToast.showAlert(ThemeManager.getString(R.string.bldirt_time_out));
			}
		}, DELAY_LOADING_DIALOG_MS);
	}
	
	/**
	 * 关闭请求等待进度条
	 * 
	 * @return 是否有进度条消失
	 */
	private boolean dismissLoadingDialog() {
		// Also cancels the pending timeout and any delayed show still queued on mHandler, whether
		// or not the dialog is showing yet.
		mHandler.removeCallbacksAndMessages(null);
		// Callers in this class ignore the return value; it is true only when a visible dialog was
		// closed.
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean initDatas() {
		return true;
	}
	
	private void setViews() {
		String category = BldHelper.getRemoterCategoryDesc(getContext(), mCategory);
		mTxtTitle.setText(SysUtils.Format.formatText(
				ThemeManager.getString(R.string.bldirt_match_tip_title), category));
		mTxtTip1.setText(SysUtils.Format.formatText(
				ThemeManager.getString(R.string.bldirt_match_tip1), category));
		mTxtTip2.setText(SysUtils.Format.formatText(
				ThemeManager.getString(R.string.bldirt_match_tip2), category));
	}
	
	/** 根据匹配id获取按键id */
	private int findKeyIndex(int matchId) {
		if (mMatchItems == null) {
			return -1;
		}
		
		for (int i = 0; i < mMatchItems.length; i++) {
			ClibBldIrtMatchItem matchItem = mMatchItems[i];
			if (matchItem != null && matchItem.mMatchId == matchId) {
				return matchItem.mKeyId;
			}
		}
		return -1;
	}
	
	/** 根据按键id获取按键组下标 */
	private int findKeyIndexById(int keyId) {
		if (mMatchItems == null) {
			return -1;
		}
		
		for (int i = 0; i < mMatchItems.length; i++) {
			ClibBldIrtMatchItem matchItem = mMatchItems[i];
			if (matchItem != null && matchItem.mKeyId == keyId) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取 匹配 对象显示
	 */
	private void getMatchDataShow() {
		if (mMatchItems == null) {
			AlertToast.showAlert(getString(R.string.bldirt_brand_no_brand));
			finish();
			return;
		}
		
		// Out-of-range indices leave the current display as it is.
		if (mKeyIndex >= mMatchItems.length || mTryIndex < 0 || mKeyIndex < 0) {
			return;
		}
		
		// 当前按键组的按键
		mCurKeyId = mMatchItems[mKeyIndex].mKeyId;
		// With no RemoterKey for the key id, the method stops before the try codes, arrows and
		// counter are updated.
		RemoterKey remoterKey = BldHelper.getRemoterKey(getContext(), mCategory, mCurKeyId);
		if (null != remoterKey) {
			mBtnKey.setImageResource(remoterKey.ImgRid);
			mTxtKeyname.setText(String.valueOf(remoterKey.name));
		} else {
			return;
		}
		
		// 获取当前选择按键的尝试码
		mTryItems = mMatchItems[mKeyIndex].mTryItems;
		if (mTryItems == null || mTryIndex >= mTryItems.length) {
			return;
		}
		
		int length = mTryItems.length;
		if (mTryItems == null || length <= 0) {
			return;
		}
		// Shows a 1-based position, e.g. mTryIndex 0 of 5 codes reads "(1/5)".
		mTxtpercent.setText("(" + (mTryIndex + 1) + "/" + length + ")");
		
		ClibBldIrtTryItem tryItem = mTryItems[mTryIndex];
		if (tryItem != null) {
			// A null entry keeps the previous mCurTryRid and mNextTryRid.
			mCurTryRid = tryItem.mIrId;
			mNextTryRid = tryItem.getNextMatchId();
		}
	
		// Arrows hide at either end; with a single try code, both are hidden.
		if (mTryIndex <= 0) {
			mBtnLast.setVisibility(View.INVISIBLE);
		} else {
			mBtnLast.setVisibility(View.VISIBLE);
		}
		if (mTryIndex >= length - 1) {
			mBtnNext.setVisibility(View.INVISIBLE);
		} else {
			mBtnNext.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 逐次匹配 上一个id
	 */
	private void tryLastIrId() {
		// At index 0 nothing changes and nothing is redrawn.
		if (mTryIndex > 0) {
			mTryIndex--;
			getMatchDataShow();
		}
	}
	
	/**
	 * 逐次匹配 下一个id
	 */
	private void tryNextIrId() {
		if (mTryItems != null) {
			// Clamps at the last code but still redraws below.
			if (mTryIndex < mTryItems.length - 1) {
				mTryIndex++;
			}
		}
		getMatchDataShow();
	}
	
	private void onClickYes() {
		if (mNextTryRid != 0) {
			// Chains the two lookups, e.g. next id 7 finds the group with mMatchId 7 and key id 3,
			// then the first group holding key 3, say position 2, becomes mKeyIndex.
			mKeyIndex = findKeyIndexById(findKeyIndex(mNextTryRid));
			mTryIndex = 0;
			getMatchDataShow();
			dismissConfirmDialog();
		} else {
			// 没有下一步匹配，进入遥控器命名界面
			BldIrtRemoterNameFragment.showThisPage(getContext(),
					mHandle, (byte) 0, mCategory, (byte) 0,
					(short) 0, null);
		}
	}
	
	private void onClickNo() {
		// On the last try code, No shows the custom-remote toast and finishes; tryNextIrId still
		// runs below with the index held at the end.
		if (mTryItems != null && mTryIndex == mTryItems.length - 1) {
			chooseCustomAlert();
		}
		dismissConfirmDialog();
		tryNextIrId();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Fills the tip texts first, then starts a native match on every start, so event 1736
		// refreshes the data each time.
		setViews();
		McbBldIrtInfo.jniStartIrtMatch(mCategory, mBrand);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Also drops any queued show or timeout, so neither fires after the page stops.
		dismissLoadingDialog();
	}
	
	/**
	 * 启用该界面
	 * 
	 * @param context 触发界面跳转的 context 
	 * @param handle 主设备的句柄
	 * @param category 红外遥控器类型
	 * @param brand 品牌名称
	 */
	public static void showThisPage(Context context, int handle, byte category, @NonNull String brand) {
		// Keys must match the ones read in getExtras.
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putByte("type", category);
		bundle.putString("brand", brand);
		SimpleActivity.startFragment(context, BldIrtMatchCodeFragment.class, bundle);
	}
}
