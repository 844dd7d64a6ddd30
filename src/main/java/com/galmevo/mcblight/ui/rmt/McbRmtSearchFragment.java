/*
 * Runs a timed search for remote controls on a gateway device and lets the user bind the ones
 * found. showSearchingStat sends a 30-second search command, and event 1721 then starts the
 * countdown and wave animation. While searching, each event 4 rebuilds the list from the gateway
 * info, keeping unbound remotes of type 0 or 1. Binding one row or all rows sends an add command,
 * and event 1722 reports the result. timeCallBack counts down, and at zero it closes the page,
 * shows the success image, or shows the timeout state, depending on mHasBindSuccess and the list
 * size.
 */
package com.galmevo.mcblight.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.rmt.RmtHolderData;
import com.galmevo.mcbgw.ui.rmt.RmtItemDecoration;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.WaveLineView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.TimeCounter;

import java.util.ArrayList;
import java.util.List;

public class McbRmtSearchFragment extends BaseFragment implements IItemClickListener,
							KitEventHandler, TimeCounter.ITimeCallBack {
	/**
	 * Search window in seconds: it is passed to the search command, shown as the starting count,
	 * and timeCallBack subtracts elapsed seconds from it.
	 */
	private static final int SF_MAX_TIMER = 30;

	private TextView mTvCounter;
	private TextView mTvTitle;
	private TextView mTvDesc;
	private ImageView mIvState;
	private Button mBtnBindAll;
	private Button mBtnReTry;
	private RecyclerView mRvList;
	private WaveLineView mWaveView;
	private BaseRecyclerAdapter mRvAdapter;

	private TimeCounter mTimeCounter;

	/**
	 * Set only when event 1722 reports error 0; once set, an empty list with the counter stopped
	 * closes the page.
	 */
	private boolean mHasBindSuccess = false;
	/**
	 * Set by event 1721 and cleared on timeout; while false, event 4 leaves the list untouched.
	 */
	private boolean mStartSearching = false;
	/**
	 * Rows currently shown, cleared and rebuilt on each refresh; timeCallBack reads its size to
	 * choose the end state.
	 */
	private List<RmtHolderData> mListData = new ArrayList<>();

	public static void showThisPage(@NonNull Context context, int handle) {
		SimpleActivity.startFragment(context, McbRmtSearchFragment.class, handle);
	}

	private void doStartAnim() {
		mTimeCounter.start();
		mWaveView.start();
	}

	private void doSuccessEvent() {
		finish();
	}

	private McbGwDev getGwDev(int handle) {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
		// A null handle lookup also fails the instanceof test, so callers get null for both a
		// missing device and a device of another kind.
		return baseDev instanceof McbGwDev ? (McbGwDev) baseDev : null;
	}

	// 获取可使用的 LED网关 遥控器ID
	private int[] getLightRmt() {
		List<ClibMcbSearchRmt> searchRids = getSearchRids();
		List<Integer> list = new ArrayList<>();

		for (ClibMcbSearchRmt searchRmt : searchRids) {
			// 只保留类型 0 和 1 的遥控器
			if (searchRmt.mRemoteType == 0
					|| searchRmt.mRemoteType == 1) {
				list.add(searchRmt.mRemoteId);
			}
		}

		// Copied into a primitive array in search order, because the bind-all path passes these
		// ids straight to jniMcbRmtAdd.
		int[] ins = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ins[i] = list.get(i);
		}
		return ins;
	}

	// 获取没有绑定过的所有搜索到的遥控器
	private List<ClibMcbSearchRmt> getSearchRids() {
		McbGwDev gwDev = getGwDev(mHandle);
		List<ClibMcbSearchRmt> can = new ArrayList<>();
		// A missing device or missing gateway info gives an empty list, so the page shows no
		// remotes rather than failing.
		if (gwDev == null) {
			return can;
		}

		McbGwInfo info = gwDev.getMcbGwInfo();
		if (info == null || info.mGwInfo == null || info.mGwInfo.mSearchRmts == null) {
			return can;
		}

		ClibMcbSearchRmt[] searchRmts = info.mGwInfo.mSearchRmts;
		ClibLampRemote[] lampRemotes = info.mGwInfo.mLampRemote;

		// A searched remote counts as bound only if a lamp remote with the same id has mSupportDel
		// true. For example, id 7 matched by an entry with mSupportDel false is still offered. The
		// break makes the first matching entry decide.
		for (int idx = 0; idx < searchRmts.length; idx++) {
			boolean hasBind = false;
			if (lampRemotes != null) {
				for (ClibLampRemote remote : lampRemotes) {
					if (remote.mRemoteId == searchRmts[idx].mRemoteId) {
						hasBind = remote.mSupportDel;
						break;
					}
				}
			}

			if (!hasBind) {
				can.add(searchRmts[idx]);
			}
		}
		return can;
	}

	private void refreshCounter(int second) {
		mTvCounter.setText(String.valueOf(second));
	}

	private void refreshList() {
		int[] rmtIds = getLightRmt();
		mListData.clear();
		if (rmtIds != null) {
			for (int rid : rmtIds) {
				RmtHolderData data = new RmtHolderData(
						getStringSafely(R.string.mbgw_rmt_def_name),
						UiUtils.Dev.getFormatNum(rid));
				data.mItemClickListener = this;
				// The id is boxed into mOriData; onItemClick unboxes it to bind that single
				// remote.
				data.mOriData = rid;
				mListData.add(data);
			}
		}

		// Closes the page only when no unbound remotes remain, the countdown has stopped, and a
		// bind has succeeded; it returns before touching any view.
		if (mListData.size() == 0 && !mTimeCounter.isRunning() && mHasBindSuccess) {
			doSuccessEvent();
			return;
		}

		// The list and bind-all button appear only when rows exist; otherwise the title and
		// description take their place.
		mBtnBindAll.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		mRvList.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		mTvTitle.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		mTvDesc.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);

		mRvAdapter.updateData(mListData);
		mRvAdapter.notifyDataSetChanged();
	}

	private void sendStartCmd() {
		int ret = McbGwDev.jniMcbRmtSearch(mHandle, SF_MAX_TIMER);
		// A mapped result of 0 means the command was accepted; the wait dialog stays until event
		// 1721 dismisses it.
		if (KitRs.clibRsMap(ret) == 0) {
			showWaitDialog(getStringSafely(R.string.common_loading_wait));
		} else {
			showAlert(getStringSafely(R.string.bsvw_comm_fail));
		}
	}

	private void setStateImg(boolean state) {
		mIvState.setVisibility(View.VISIBLE);
		mTvCounter.setVisibility(View.INVISIBLE);
		mIvState.setImageResource(state ? R.drawable.mbgw_rmt_cloud_ok
								: R.drawable.mbgw_rmt_cloud_failed);
	}

	private void showSearchingStat() {
		// The timer is only reset here; it starts counting once event 1721 calls doStartAnim.
		mTimeCounter.resetTimer();
		mIvState.setVisibility(View.INVISIBLE);
		mBtnBindAll.setVisibility(View.INVISIBLE);
		mBtnReTry.setVisibility(View.INVISIBLE);
		mRvList.setVisibility(View.INVISIBLE);
		mTvCounter.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvDesc.setVisibility(View.VISIBLE);

		refreshCounter(SF_MAX_TIMER);
		mTvTitle.setText(R.string.bsvw_comm_searching);
		mTvDesc.setText(R.string.mbgw_rmt_remind_press);
		// Sent last so the views are already in the searching layout before any search event
		// arrives.
		sendStartCmd();
	}

	private void showTimeoutStat() {
		mTvCounter.setVisibility(View.INVISIBLE);
		mBtnBindAll.setVisibility(View.INVISIBLE);
		mRvList.setVisibility(View.INVISIBLE);
		mBtnReTry.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvDesc.setVisibility(View.VISIBLE);

		mTvTitle.setText(R.string.bsvw_comm_search_failed);
		mTvDesc.setText(R.string.mbgw_rmt_remind_failed);
		setStateImg(false);
		// Clearing this stops later event 4 refreshes from replacing the timeout layout with a
		// list.
		mStartSearching = false;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Bind-all recomputes ids from the current gateway info rather than from mListData, so the
		// ids sent can differ from the rows shown if the info changed since the last refresh.
		if (v == mBtnBindAll) {
			int[] rmtIds = getLightRmt();
			int ret = McbGwDev.jniMcbRmtAdd(mHandle, rmtIds);
			if (KitRs.clibRsMap(ret) == 0) {
				showWaitDialog(getStringSafely(R.string.bsvw_comm_binding));
			} else {
				showAlert(getStringSafely(R.string.bsvw_comm_fail));
			}
		} else if (v == mBtnReTry) {
			showSearchingStat();
		}
	}

	@Override
	protected boolean initDatas() {
		return true;
	}

	@Override
	protected void initField() {

	}

	@Override
	protected void initView() {
		mWaveView = (WaveLineView) findViewById(R.id.wlv_anim);
		mIvState = (ImageView) findViewById(R.id.iv_rmt_state);
		mTvCounter = (TextView) findViewById(R.id.tv_rmt_count_down);
		mBtnBindAll = (Button) findViewById(R.id.btn_rmt_bind_all);
		mTvTitle = (TextView) findViewById(R.id.tv_rmt_title);
		mTvDesc = (TextView) findViewById(R.id.tv_rmt_desc);
		mBtnReTry = (Button) findViewById(R.id.btn_rmt_research);
		mRvList = (RecyclerView) findViewById(R.id.rv_rmt_list);

		mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
		mRvList.setItemAnimator(null);
		mRvList.addItemDecoration(new RmtItemDecoration(getContext(), 1.0f));
		mRvList.setAdapter(mRvAdapter = SimpleAdapterHelper.recyclerAdapter());

		mTimeCounter = new TimeCounter();
		mTimeCounter.setTimeCallBack(this);
		// Stopped right away so isRunning is false until event 1721 starts it, which the 1721
		// handler checks.
		mTimeCounter.stop();
		setOnClickListener(mBtnBindAll, mBtnReTry);

		showSearchingStat();
		refreshCounter(SF_MAX_TIMER);

		setTitle(R.string.mbgw_rmt_search_page_title);
		// 设备通用刷新、遥控器搜索中、遥控器添加结果
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1721);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1722);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaveView != null) {
			mWaveView.stop();
		}
		if (mTimeCounter != null) {
			mTimeCounter.stop();
		}
	}

	@Override
	public void onDestroyView() {
		// A single unregister call clears all three event registrations made in initView.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(View v, BaseHolderData data) {
		// refreshList stores an Integer here, so the cast holds for rows built there.
		int rmtId = ((Integer) data.mOriData).intValue();
		int ret = McbGwDev.jniMcbRmtAdd(mHandle, rmtId);
		if (KitRs.clibRsMap(ret) == 0) {
			showWaitDialog(getStringSafely(R.string.bsvw_comm_binding));
		} else {
			showAlert(getStringSafely(R.string.bsvw_comm_fail));
		}
	}

	@Override
	public void onKitEventReceived(int event, int handle, int error) {
		switch (event) {
			case 1721:
				// Only a 1721 event that arrives while the counter is idle starts the animation;
				// repeats during a running countdown are ignored.
				if (!mTimeCounter.isRunning()) {
					dismissWaitDialog();
					doStartAnim();
					mStartSearching = true;
				}
				break;
			case 4:
				if (mStartSearching) {
					refreshList();
				}
				break;
			case 1722:
				dismissWaitDialog();
				// Success only sets the flag and shows a toast; the list changes through later
				// event 4 refreshes.
				if (error == 0) {
					mHasBindSuccess = true;
					AlertToast.showSuccessToast(getStringSafely(
									R.string.mbgw_rmt_remind_success));
				} else {
					AlertToast.showFailedToast(getStringSafely(R.string.bsvw_comm_fail));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.mbgw_fragment_search_rmt);
	}

	@Override
	public void timeCallBack(int mCurSecond) {
		// The callback value is used as elapsed seconds. For example, 12 elapsed shows 18, and 30
		// elapsed gives 0, which ends the search.
		mCurSecond = SF_MAX_TIMER - mCurSecond;
		if (mCurSecond <= 0) {
			mWaveView.stop();
			mTimeCounter.stop();
			// At zero, an empty list closes the page if a bind succeeded and otherwise shows the
			// timeout state; a non-empty list shows the success image in both cases.
			if (mHasBindSuccess) {
				if (mListData.size() == 0) {
					doSuccessEvent();
					return;
				}
				setStateImg(true);
			} else {
				if (mListData.size() == 0) {
					showTimeoutStat();
					return;
				}
				setStateImg(true);
			}
		} else {
			refreshCounter(mCurSecond);
		}
	}
}
