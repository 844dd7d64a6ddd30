/*
 * Searches for remotes through the gateway that is the curtain box's master and lets the user bind
 * a remote key to the box. initView registers for events and calls showSearchingStat, which resets
 * the countdown and sends a search command with a wait dialog. When the gateway reports event
 * 1721, the countdown and wave animation start and mStartSearching is set. While that flag is set,
 * each event 4 rebuilds the list from the gateway's search results, two rows per type-2 remote,
 * and marks keys the box already holds as checked. timeCallBack counts down from SF_MAX_TIMER and
 * ends on a success icon or on the timeout state with a retry button.
 */
package com.galmevo.mcbctrlbox.ui.rmt;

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
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.data.McbCtrlBoxRmtHolderData;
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

/**
 * 小依窗帘遥控器添加
 */
public class McbCtrlBoxRmtAddFragment extends BaseFragment implements IItemClickListener,
        KitEventHandler, TimeCounter.ITimeCallBack {

    /**
     * Key ids stored in each row's extraObj and passed to jniSetBoxRemote; every found remote
     * yields one row for KEY_A and one for KEY_B.
     */
    private static final byte KEY_A             = 0;
    private static final byte KEY_B             = 1;

    /**
     * Used both as the search duration sent to the gateway and as the countdown's starting value,
     * so the two stay in step.
     */
    private static final int SF_MAX_TIMER       = 30;
    // 绑定遥控器时等待提示框的显示时长, 4秒后将提示框取消
    private static final int DELAY_WAIT_DIALOG  = 1000 * 4;

    private WaveLineView mWaveView;
    private ImageView mIvState; // 状态图标
    private TextView mTvCounter; // 倒计时
    private Button mBtnBindAll; // 全部绑定按钮
    private TextView mTvTitle; // 遥控器配置标题
    private TextView mTvDesc; // 遥控器配置描述
    private Button mBtnReTry; // 重试按钮
    private RecyclerView mRvList; // 遥控器列表

    private BaseRecyclerAdapter mRvAdapter;
    /**
     * Cleared and refilled on every refreshList; its size at the end of the countdown decides
     * between the success icon and the timeout state.
     */
    private List<McbCtrlBoxRmtHolderData> mListData = new ArrayList<>();

    private TimeCounter mTimeCounter;
    /**
     * Set true only when event 1721 starts the countdown and false on timeout; event 4 refreshes
     * the list only while it is true.
     */
    private boolean mStartSearching = false;

    /**
     * Both are assigned in initDatas; the gateway is taken from the box's getMaster().
     */
    private McbCtrlBoxSlave mcbCtrlBoxSlave;
    private McbGwDev mMcbGwDev;

    public static void showThisPage(@NonNull Context context, int mHandle) {
        SimpleActivity.startFragment(context, McbCtrlBoxRmtAddFragment.class, mHandle);
    }

    /**
     * Returns false unless the device is a McbCtrlBoxSlave with a master gateway and a max
     * supported remote count above zero. It is also re-run on every event 4 to re-fetch both
     * objects before the list is rebuilt.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (dev instanceof McbCtrlBoxSlave) {
            mcbCtrlBoxSlave = (McbCtrlBoxSlave)dev;
            mMcbGwDev = mcbCtrlBoxSlave.getMaster();
        }
        return mMcbGwDev != null && mcbCtrlBoxSlave != null &&
                mcbCtrlBoxSlave.getCurtainMaxSupportRmt() > 0;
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

        // 设置列表
        mRvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        mRvList.setItemAnimator(null);
        mRvList.addItemDecoration(new RmtItemDecoration(getContext(), 1.0f));
        mRvAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRvList.setAdapter(mRvAdapter);

        // 定时器
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // Kept stopped so the isRunning check on event 1721 passes and the countdown starts only
        // after the gateway confirms the search.
        mTimeCounter.stop();

        // 隐藏全部绑定按钮
        mBtnBindAll.setVisibility(View.INVISIBLE);

        setOnClickListener(mBtnReTry);

        // showSearchingStat also sends the search command, so opening the page starts a search at
        // once.
        showSearchingStat();
        refreshCounter(SF_MAX_TIMER);
        setTitle(R.string.mbgw_rmt_search_page_title);

        // 注册设备事件, 用于接受遥控器数据变化
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        // 网关数据变化事件
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 4);
        // 网关定制事件, 用于已经处于搜索遥控器状态返回用
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbGwDev.getHandle(), 1721);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_search_rmt);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Retry resets the timer and sends the search command again; the countdown restarts only
        // on the next event 1721.
        if (v == mBtnReTry) {
            // 重试按钮
            showSearchingStat();
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        final McbCtrlBoxRmtHolderData data = (McbCtrlBoxRmtHolderData) itemData;
        // 自己关联的项不需要进行此处理
        if (data.mChecked) {
            return;
        }
        // mOriData holds the remote id as an Integer and extraObj the key id as a Byte, as set in
        // buildRidListItem.
        int rid = (Integer) data.mOriData;
        byte keyId = (Byte) data.extraObj;
        // Return code 0 only means the command was accepted. The wait dialog closes after
        // DELAY_WAIT_DIALOG, and the row shows as checked only after a later event 4 rebuilds the
        // list.
        int ret = (KitRs.clibRsMap(McbCtrlBoxInfo.jniSetBoxRemote(mHandle, rid, keyId)));
        if (ret == 0) {
            showWaitDialog("", DELAY_WAIT_DIALOG);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getStringSafely(R.string.bsvw_comm_fail));
            showAlert(builder.toString());
        }
    }

    @Override
    public void timeCallBack(int time) {
        // time is elapsed seconds: with time 12 the counter shows 18; at time 30 count is 0 and
        // the search ends.
        int count = SF_MAX_TIMER - time;
        if (count <= 0) {
            mWaveView.stop();
            mTimeCounter.stop();
            // An empty list means nothing was found, so the retry state is shown; otherwise the
            // list stays and the success icon replaces the counter.
            if (mListData.size() == 0) {
                showTimeoutStat();
            } else {
                setStateImg(true);
            }
        } else {
            refreshCounter(count);
        }
    }

    /**
     * 网关事件
     */
    @Override
    public void onKitEventReceived(int event, int devHandle, int sessionId) {
        switch (event) {
            case 4:
                if (mStartSearching) { // 正在搜索才刷新
                    // Re-reads the slave and gateway objects so the rebuilt list uses the current
                    // search results and bound remotes.
                    initDatas();
                    refreshList();
                }
                break;

            case 1721:
                // 网关已进入搜索状态, 计时未开始时才启动
                if (!mTimeCounter.isRunning()) {
                    dismissWaitDialog();
                    doStartAnim();
                    mStartSearching = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes all three registrations made in initView for this handler, and stops the counter
        // so timeCallBack no longer touches the views.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mTimeCounter != null) {
            mTimeCounter.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaveView != null) {
            mWaveView.stop();
        }
    }

    /**
     * 显示正在搜索界面
     */
    private void showSearchingStat() {
        // Resetting the timer does not start it; the countdown waits for event 1721 after the
        // command below.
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

    /**
     * 时间到后没有找到遥控器
     */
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
        // Clearing the flag stops later event 4s from rebuilding the list after a failed search.
        mStartSearching = false;
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Rebuilds every row from the gateway's latest results. For example, two remotes of types
        // 2 and 3 give two rows, A and B of the first. Null or no type-2 remotes hides the list
        // and shows the title and description again.
        ClibMcbSearchRmt[] remotes = getSearchRids();
        mListData.clear();
        // 获取搜索到的遥控器, 每个遥控都有A, B两个按键
        if(remotes != null) {
            // 只添加类型为2的遥控器
            for (ClibMcbSearchRmt rmt : remotes) {
                if(rmt.mRemoteType == 2) {
                    mListData.add(buildRidListItem(rmt.mRemoteId, KEY_A));
                    mListData.add(buildRidListItem(rmt.mRemoteId, KEY_B));
                }
            }
        }

        // 显示处理
        mRvList.setVisibility(mListData.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        mTvTitle.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        mTvDesc.setVisibility(mListData.size() > 0 ? View.INVISIBLE : View.VISIBLE);

        // 刷新数据
        mRvAdapter.updateData(mListData);
        mRvAdapter.notifyDataSetChanged();
    }

    /**
     * 根据id连接遥控器的A, B键
     */
    private McbCtrlBoxRmtHolderData buildRidListItem(int remoteId, byte keyId) {
        // A row is checked when the box's bound remotes contain the same remote id and key id. For
        // example, a box holding remote 7 key B gives remote 7's B row checked and its A row
        // unchecked. A null array leaves every row unchecked.
        ClibMcbCommRemote curtainRemotes[] = mcbCtrlBoxSlave.getCurtainRemotes();
        McbCtrlBoxRmtHolderData data = new McbCtrlBoxRmtHolderData(remoteId, keyId);
        data.mItemClickListener = this;
        // 保存接受数据
        data.mOriData = remoteId;
        data.extraObj = keyId;
        // 判断是否已绑定该遥控器按键, 默认未绑定
        boolean isNameJoin = false;
        if (curtainRemotes != null) {
            for (ClibMcbCommRemote remote : curtainRemotes) {
                if (remote.getRemoteId() == remoteId && keyId == remote.getKeyId()) {
                    isNameJoin = true;
                    break;
                }
            }
        }

        data.mChecked = isNameJoin;
        return data;
    }

    /**
     * 开始倒计时和动画
     */
    private void doStartAnim() {
        // Called only from the 1721 handler, so the countdown and animation begin together once
        // the gateway has started searching.
        mTimeCounter.start();
        mWaveView.start();
    }

    /**
     * 刷新计数器时间
     */
    private void refreshCounter(int count) {
        mTvCounter.setText(String.valueOf(count));
    }

    /**
     * 设置状态图标
     * @param ok 是否搜索成功
     */
    private void setStateImg(boolean ok) {
        // Hides the countdown and shows the cloud icon, ok or failed.
        mIvState.setVisibility(View.VISIBLE);
        mTvCounter.setVisibility(View.INVISIBLE);
        mIvState.setImageResource(ok ? R.drawable.mbgw_rmt_cloud_ok :
                R.drawable.mbgw_rmt_cloud_failed);
    }

    /**
     * 发送命令开始搜索，只有网关处理完成才会收到回复
     */
    private void sendStartCmd() {
        // Asks the gateway to search for SF_MAX_TIMER seconds. On success the wait dialog has no
        // timeout and is closed by the 1721 handler; on failure an alert is shown and no countdown
        // starts.
        int ret = McbGwDev.jniMcbRmtSearch(mMcbGwDev.getHandle(), SF_MAX_TIMER);
        if (KitRs.clibRsMap(ret) == 0) {
            showWaitDialog(getStringSafely(R.string.common_loading_wait));
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getStringSafely(R.string.bsvw_comm_fail));
            showAlert(builder.toString());
        }
    }

    /**
     * 获取网关搜索到的遥控器信息
     */
    private ClibMcbSearchRmt[] getSearchRids() {
        // Returns null when the gateway, its info or the inner info is missing; refreshList treats
        // null as no results.
        ClibMcbSearchRmt remotes[] = null;
        if(mMcbGwDev != null) {
            McbGwInfo mcbGwInfo = mMcbGwDev.getMcbGwInfo();
            if(mcbGwInfo != null && mcbGwInfo.mGwInfo != null) {
                remotes = mcbGwInfo.mGwInfo.mSearchRmts;
            }
        }
        return remotes;
    }
}
