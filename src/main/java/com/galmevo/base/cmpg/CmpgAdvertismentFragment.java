/*
 * Shows a full-screen advert carousel for a configured number of seconds, then leaves for the
 * gesture-auth or main page. initDatas loads the advert list and show time and builds a one-second
 * countdown timer. initView wires a looping horizontal RecyclerView with page snapping, starts
 * that timer and builds the skip button and logo strip in code. Each tick updates the skip
 * button's seconds and may advance the carousel. The isClicked flag is shared by the skip button,
 * logo taps, item taps and the timer's finish, so the first of these to fire decides the single
 * navigation.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.AdvertBean;
import com.galmevo.base.cmpg.data.PageAdvertData;
import com.galmevo.base.helper.AdvertismentHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmpgAdvertismentFragment extends BaseFragment implements View.OnClickListener,
		IItemClickListener<PageAdvertData> {
	private static final String TAG = "CmpgAdvertFragment";
	/**
	 * Set by the first skip, web-view jump or logo jump; once true, a later skip, link or timer
	 * finish does nothing.
	 */
	private boolean isClicked = false;

	private RelativeLayout mRootView;
	private RecyclerView mRecyclerView;
	private SimpleLoopAdapter mLoopAdapter;
	private List<BaseHolderData> mDataSource = new ArrayList<BaseHolderData>();
 	// 轮播时需要的管理类。
	private SimpleLoopAdapter.LoopLayoutManager manager;
	private CountDownTimer mDownTimer = null;
	private List<AdvertBean> mAdvList = new ArrayList<>();
	/**
	 * Number of automatic page advances so far; scrollNext caps it at size minus one, so
	 * auto-scroll stops on the last advert instead of wrapping.
	 */
	private int mCurScrolled;
	/**
	 * Whole seconds; the timer is built from this times 1000 ms, and zero or less means no timer
	 * at all.
	 */
	private int mAdShowTime;

	private LinearLayout mLogoLayout;
	private ImageView mLogoImg;
	private ImageView mAdverImg;
	private TextView mJump;

	/**
	 * 设备有虚拟导航栏时隐藏底部按键
	 */
	private void hideBottomBtn(){
		// Runs only when the device reports an on-screen navigation bar, and then asks the decor
		// view to hide it.
		if (getActivity() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if(checkDeviceHasNavigationBar()){
					System.out.println("----系统版本:" + Build.VERSION.RELEASE);
					getActivity().getWindow().getDecorView()
							.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			}
		}
	}

	private void refreshTextView(final int remainSec) {
		// A negative remainder is shown as 0, and the text is only set while the fragment is
		// attached because getString needs that.
		int second = remainSec >=0 ? remainSec : 0;
		// 界面刷新关闭按钮中的剩余时间
		if (isAdded()) {
			StringBuilder msg = new StringBuilder(getString(R.string.bsvw_advert_jump))
					.append(" ").append(second);
			mJump.setText(msg.toString());
		}
	}

	/**
	 * Splits the show time evenly between adverts and advances one page each time a full slice has
	 * elapsed. With 6 seconds and 3 adverts the slice is 2 and the cap is 2, so ticks reporting 4
	 * and then 2 seconds left advance twice and later ticks do nothing.
	 */
	private void scrollNext(final int remainSec){
		// 轮播几个广告图片，在页面存活的时间内均分。
		int time = 1;
		int maxScroll = 0;
		if (mAdvList != null && mAdvList.size() > 0){
			// 每张图片至少显示1秒，防止除数为0
			time = Math.max(1, mAdShowTime / mAdvList.size());
			maxScroll = mAdvList.size() - 1;
		}

		// A single advert gives a cap of 0, so it never auto-scrolls.
		if (maxScroll > 0 && maxScroll > mCurScrolled && (mAdShowTime - remainSec) >= time
				&& (mAdShowTime - remainSec) % time == 0 && mLoopAdapter != null){
			Log.Fragment.d("lllyyy Scroll to Next");
			mCurScrolled += 1;
			mLoopAdapter.scrollToNext();
		}
	}

	/**
	 * Builds the overlays in code after the layout exists: a bottom logo strip sized from screen
	 * height, a skip button at the top right and a centred logo image. They are added after the
	 * RecyclerView, so they draw above it.
	 */
	private void setLayoutParams(){
		RelativeLayout.LayoutParams mRootParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootParams.height = (int)(SysUtils.Screen.getScreenHeight() * 0.20089787f);
		mRootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mLogoLayout = new LinearLayout(getContext());
		mLogoLayout.setLayoutParams(mRootParams);
		mLogoLayout.setGravity(Gravity.CENTER);
		mLogoLayout.setBackgroundResource(R.color.comm_black_10);
		mRootView.addView(mLogoLayout);

		RelativeLayout.LayoutParams mTxtParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTxtParams.rightMargin = (int) ((0.03515625f) * SysUtils.Screen.getScreenHeight());
		mTxtParams.topMargin = (int) ((0.03515625f) * SysUtils.Screen.getScreenHeight());
		mTxtParams.width = (int) ((0.10390625f) * SysUtils.Screen.getScreenHeight());
		mTxtParams.height = (int) ((0.04921875f ) * SysUtils.Screen.getScreenHeight());
		mJump = new TextView(getContext());
		mJump.setLayoutParams(mTxtParams);
		mJump.setTextColor(getResources().getColor(R.color.comm_white));
		mJump.setBackgroundResource(R.drawable.bsvw_selector_advertisement_jump);
		mJump.setClickable(true);
		mJump.setGravity(Gravity.CENTER);
		mJump.setPadding((int) getResources().getDimension(R.dimen.bsvw_item_small_padding),
						 (int) getResources().getDimension(R.dimen.bsvw_item_small_padding),
						 (int) getResources().getDimension(R.dimen.bsvw_item_small_padding),
						 (int) getResources().getDimension(R.dimen.bsvw_item_small_padding));
		mJump.setLines(1);
		mJump.setOnClickListener(this);
		mRootView.addView(mJump);

		LinearLayout.LayoutParams mLogoParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLogoParams.height = (int) ((0.09876543f) * SysUtils.Screen.getScreenHeight());
		mLogoParams.width = (int) ((0.09876543f) * SysUtils.Screen.getScreenHeight());
		mLogoParams.gravity = Gravity.CENTER;
		mLogoImg = new ImageView(getContext());
		mLogoImg.setLayoutParams(mLogoParams);
		mLogoImg.setImageResource(R.drawable.bsvw_advertisement_logo);
		mLogoImg.setOnClickListener(this);
		// Both the strip and its image route to onClick, which opens the link of the advert
		// currently shown.
		mLogoLayout.setOnClickListener(this);
		mLogoLayout.addView(mLogoImg);
	}

	public static void showThisPage(Context context) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("bf.k.st", false);
		bundle.putBoolean("ba.k.icb", false);
		bundle.putBoolean("ba.k.ifs", true);
		SimpleActivity.startFragment(context, CmpgAdvertismentFragment.class, bundle);
	}

	/**
	 * Empty URLs are ignored. The main or auth page is started and this page finished before the
	 * web page is opened on top.
	 */
	private void showWebView(final String url){
		if (!TextUtils.isEmpty(url) && !isClicked) {
			isClicked = true;
			jumpToMainPage();
			CmpgWebViewFragment.showThisPage(getActivity(), "", url);
		}
	}

	/**
	 * From API 17 the full display height is compared with the usable height, and a difference
	 * means a navigation bar takes space. Older devices count as having one when they have neither
	 * a permanent menu key nor a back key.
	 */
	public boolean checkDeviceHasNavigationBar() {
		boolean hasNavigationBar = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);
			hasNavigationBar = realSize.y != size.y;
		} else {
			boolean menu = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
			boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if (!menu && !back) {
				hasNavigationBar = true;
			}
		}
		return hasNavigationBar;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bsvw_layout_advert);
	}

	@Override
	protected boolean initDatas() {
		mAdvList = AdvertismentHelper.getInstance().getAdvImgPath();
		mAdShowTime = AdvertismentHelper.getInstance().getAdvShowTime();
		// With no positive show time there is no countdown text, no auto-scroll and no automatic
		// exit.
		if (mAdShowTime > 0) {
			mDownTimer = new CountDownTimer(mAdShowTime * 1000, 1000L) {
				@Override
				public void onFinish() {
					// Skipped when a tap already navigated away, so the page does not navigate
					// twice.
					if (!isClicked) {
						jumpToMainPage();
					}
				}

				@Override
				public void onTick(final long millisUntilFinished) {
					final int remainSec = (int) (millisUntilFinished / 1000);
					refreshTextView(remainSec);
					// 轮播几个广告图片，在页面存活的时间内均分。
					scrollNext(remainSec);
				}
			};
		}

		// True only when at least one advert is present.
		if ( mAdvList.size() > 0 )
			return true;
		else {
			return false;
		}
	}

	@Override
	protected void initField() {
	}

	@Override
	protected void initView() {
		mRootView = (RelativeLayout) findViewById(R.id.advertisement_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.bsvw_advert_recycler);

		hideBottomBtn();
		mCtrlBarHelper.setVisibility(false);

		manager = new SimpleLoopAdapter.LoopLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
		mLoopAdapter = SimpleAdapterHelper.loopAdapter();
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setAdapter(mLoopAdapter);
		// 在recyclevIew外面加一层辅助
		SnapHelper helper = new PagerSnapHelper();
		helper.attachToRecyclerView(mRecyclerView);

		// 广告开始计时退出
		if (mDownTimer != null) {
			mDownTimer.start();
		}
		setLayoutParams();
	}

	/**
	 * Tries the gesture-auth page first and falls back to the main page when that call returns
	 * false; this fragment finishes in both cases.
	 */
	public void jumpToMainPage() {
		if (!UiShareData.sCmpgManager.gotoAuthGesturePage(getContext(), new Bundle())) {
			UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mJump) {
			if (!isClicked) {
				isClicked = true;
				// Cancelling stops ticks and the finish callback from firing after the manual
				// skip.
				if (mDownTimer != null) {
					mDownTimer.cancel();
				}
				jumpToMainPage();
			}
		} else if(v == mLogoLayout || v == mLogoImg){
			// Maps the looping position back into the advert list; with 3 adverts, position 7
			// gives index 1.
			int packIdx = manager.findFirstVisibleItemPosition() % mAdvList.size();
			String url = mAdvList.get(packIdx).mPageUrl;
			// The timer is stopped only when there is a link to open, so an advert without a URL
			// keeps counting down.
			if (!TextUtils.isEmpty(url) && mDownTimer != null) {
				mDownTimer.cancel();
			}
			showWebView(url);
		}
	}

	@Override
	public void onItemClick(View v, PageAdvertData data) {
		showWebView(data.mPageUrl);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stops ticks from touching views and navigating after the fragment is gone.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		// Cleared first so repeated refreshes do not append duplicates. Each item gets this
		// fragment as its listener, which routes item taps to onItemClick.
		mDataSource.clear();
		for (AdvertBean bean : mAdvList){
			PageAdvertData dt = new PageAdvertData();
			dt.mImgPath = bean.mLocalPath;
			dt.mPageUrl = bean.mPageUrl;
			dt.mItemListener = this;
			mDataSource.add(dt);
		}
		// 更新广告数据源
		mLoopAdapter.updateAndNotifyData(mDataSource);
	}
}
