/*
 * Lets the user look for remotes near a curtain's gateway and bind their keys to the curtain.
 * initDatas resolves the curtain slave and its gateway master. initView registers for kit events,
 * and showSearchingStat sends the search request. Gateway event 1721 starts a 30-step countdown
 * and the wave animation. While searching is flagged, each event 4 rebuilds the list from the
 * gateway's search results. timeCallBack ends the search when the countdown runs out, and a row
 * click asks the curtain to bind that remote key.
 */
package com.galmevo.curtain.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.curtain.R;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.ui.data.CurtainRmtHolderData;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.rmt.RmtItemDecoration;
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

public class CurtainRmtAddFragment extends BaseFragment implements IItemClickListener, KitEventHandler, TimeCounter.ITimeCallBack{
    /**
     * Timeout handed to showWaitDialog after a bind request succeeds; that dialog is not dismissed
     * by any code here.
     */
    private static final int DELAY_WAIT_DIALOG = 4000;
    /**
     * Countdown length. It is both sent to the gateway as the search duration and used as the
     * start value of the on-screen counter.
     */
    private static final int SF_MAX_TIMER = 30;

    /**
     * Each remote of type 2 is listed twice, once with key id 0 and once with key id 1.
     */
    private static final byte KEY_A = 0;
    private static final byte KEY_B = 1;

    private RecyclerView mRvList;
    private BaseRecyclerAdapter mRvAdapter;
    private CurtainDev mCurtainDev;
    private McbGwDev mMcbGwDev;
    private List<CurtainRmtHolderData> mListData = new ArrayList<>();

    private WaveLineView mWaveView;
    private TimeCounter mTimeCounter;
    private ImageView mIvState;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvCounter;
    private Button mBtnBindAll;
    private Button mBtnReTry;

    /**
     * Set when event 1721 starts the countdown and cleared on timeout. Event 4 only rebuilds the
     * list while it is true.
     */
    private boolean mStartSearching = false;

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_rmt);
    }

    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, CurtainRmtAddFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Only a McbCurtainSlave gives both references. Any other device leaves them null, so the
        // page fails to start. A curtain that supports zero remotes is rejected too.
        if(dev instanceof McbCurtainSlave){
            McbCurtainSlave slave = (McbCurtainSlave) dev;
            mCurtainDev = slave;
            mMcbGwDev = slave.getMaster();
        }

        if(mMcbGwDev == null || mCurtainDev == null || mCurtainDev.getCurtainMaxSupportRmt() <= 0){
            return false;
        }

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
        // 初始化RecyclerView
        mRvList = (RecyclerView) findViewById(R.id.rv_rmt_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvList.setItemAnimator(null);
        mRvList.addItemDecoration(new RmtItemDecoration(getContext(), 1.0f));
        mRvList.setAdapter(mRvAdapter = SimpleAdapterHelper.recyclerAdapter());

        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // Stopped here so that isRunning() is false when the first event 1721 arrives.
        mTimeCounter.stop();

        mBtnBindAll.setVisibility(View.INVISIBLE);
        setOnClickListener(mBtnReTry);
        // Sends the first search request as soon as the view is built, so no button press is
        // needed.
        showSearchingStat();
        refreshCounter(SF_MAX_TIMER);
        setTitle(R.string.mbgw_rmt_search_page_title);

        // Event 4 is watched on both the curtain and the gateway handles. Event 1721 is watched
        // only on the gateway handle. This relies on mMcbGwDev having been set by initDatas.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 1721);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mBtnReTry) {
            // Retry resets the counter and sends a new search. The countdown itself waits for the
            // next event 1721.
            showSearchingStat();
        }
    }

    private void refreshList() {
        ClibMcbSearchRmt[] searchRids = getSearchRids();

        mListData.clear();
        if(searchRids != null){
            for(ClibMcbSearchRmt rmt : searchRids) {
                // Results of any other remote type are skipped. For example, three results of
                // which two are type 2 give four rows.
                if (rmt.mRemoteType == 2) {
                    mListData.add(buildRidListItem(rmt.mRemoteId, KEY_A));
                    mListData.add(buildRidListItem(rmt.mRemoteId, KEY_B));
                }
            }
        }

        // The list and the title/description pair are mutually exclusive. An empty result keeps
        // the searching text visible.
        mRvList.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        mTvTitle.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mTvDesc.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mRvAdapter.updateData(mListData);
        mRvAdapter.notifyDataSetChanged();
    }

    private CurtainRmtHolderData buildRidListItem(int rmtId, byte keyId) {
        ClibMcbCommRemote[] remotes = mCurtainDev.getCurtainRemotes();
        CurtainRmtHolderData data = new CurtainRmtHolderData(rmtId, keyId);
        data.mItemClickListener = this;
        data.mOriData = rmtId;
        data.extraObj = keyId;
        // A row starts checked when the curtain already stores the same remote id and key id pair.
        // Checked rows ignore clicks.
        boolean checked = false;
        if(remotes != null){
            for (ClibMcbCommRemote remote : remotes) {
                if(remote.getRemoteId() == rmtId && keyId == remote.getKeyId()){
                    checked = true;
                    break;
                }
            }
        }
        data.mChecked = checked;

        return data;
    }

    private ClibMcbSearchRmt[] getSearchRids(){
        McbGwInfo info;
        // Any missing link in the gateway info chain yields null, which refreshList treats as no
        // results.
        if (mMcbGwDev == null || (info = mMcbGwDev.getMcbGwInfo()) == null
                || info.mGwInfo == null) {
            return null;
        }

        return info.mGwInfo.mSearchRmts;
    }

    @Override
    public void onKitEventReceived(int what, int arg1, int arg2) {
        switch (what) {
            // 设备刷新事件
            case 4:
                if (mStartSearching) {
                    // Re-reads the curtain and gateway references before the rebuild; its return
                    // value is not used here.
                    initDatas();
                    refreshList();
                }
                break;
            case 1721:
                // Repeated 1721 events while the countdown runs are ignored. This keeps the timer
                // and animation from restarting mid-search.
                if(!mTimeCounter.isRunning()) {
                    // Closes the loading dialog that sendStartCmd opened on success.
                    dismissWaitDialog();
                    doStartAnim();
                    // 设置正在搜索的标签
                    mStartSearching = true;
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        CurtainRmtHolderData data = (CurtainRmtHolderData) holderData;
        if(data.mChecked){
            return;
        }

        // These values were boxed as Integer and Byte by buildRidListItem, so the casts match.
        int rmtId = (Integer) holderData.mOriData;
        byte keyId = (Byte) holderData.extraObj;
        // The bind goes through the curtain's own handle. The checked state updates only when a
        // later event 4 rebuilds the list.
        int ret = McbCurtainSlave.jniMcbSetRemote(mHandle, rmtId, keyId);
        if (KitRs.clibRsMap(ret) == 0) {
            showWaitDialog("", DELAY_WAIT_DIALOG);
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    private void refreshCounter(int second){
        mTvCounter.setText(String.valueOf(second));
    }

    private void doStartAnim() {
        mTimeCounter.start();
        mWaveView.start();
    }

    // 发送搜索遥控器请求
    private void sendStartCmd() {
        int ret = McbGwDev.jniMcbRmtSearch(mMcbGwDev.getHandle(), SF_MAX_TIMER);
        // A mapped result of 0 is treated as success. The loading dialog then stays up until event
        // 1721 arrives.
        if (KitRs.clibRsMap(ret) == 0) {
            showWaitDialog(getStringSafely(R.string.common_loading_wait));
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
    }

    private void setStateImg(boolean isSucc) {
        mIvState.setVisibility(View.VISIBLE);
        mTvCounter.setVisibility(View.INVISIBLE);
        // Replaces the numeric countdown with a success or failure icon in the same spot.
        mIvState.setImageResource(isSucc ? R.drawable.mbgw_rmt_cloud_ok : R.drawable.mbgw_rmt_cloud_failed);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mWaveView != null){
            mWaveView.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters every event for this handler and stops the timer before the view goes away,
        // so callbacks cannot touch views that have been destroyed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if(mTimeCounter != null){
            mTimeCounter.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void timeCallBack(int timerCounter) {
        // Remaining count is the maximum minus the elapsed ticks. For example, tick 12 shows 18,
        // and tick 30 gives 0 and ends the search.
        int count = SF_MAX_TIMER - timerCounter;
        if(count <= 0){
            mWaveView.stop();
            mTimeCounter.stop();
            // Success is decided only by whether any rows were found, not by whether anything was
            // bound. mStartSearching stays true in the success branch.
            if(mListData.size() == 0){
                showTimeoutStat();
            } else {
                setStateImg(true);
            }
        } else {
            refreshCounter(SF_MAX_TIMER - timerCounter);
        }
    }

    private void showTimeoutStat(){
        mTvCounter.setVisibility(View.INVISIBLE);
        mBtnBindAll.setVisibility(View.INVISIBLE);
        mRvList.setVisibility(View.INVISIBLE);
        mBtnReTry.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.bsvw_comm_search_failed);
        mTvDesc.setText(R.string.mbgw_rmt_remind_failed);
        // Also hides the countdown and shows the failure icon. Clearing the flag stops event 4
        // from rebuilding the list after a failed search.
        setStateImg(false);
        mStartSearching = false;
    }

    private void showSearchingStat(){
        // Resets the elapsed ticks so that a retry counts down from the full 30 again.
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
        sendStartCmd();
    }

}
