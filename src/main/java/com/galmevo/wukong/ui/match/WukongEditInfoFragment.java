/*
 * Edit-info step that follows network configuration, built on the smart-config "next" page, with
 * two modes chosen by KEY_REMATCH. In normal mode a skip button is shown and the base password
 * flow runs, after which doSwitchPage opens the code-match page. In rematch mode the password step
 * is disabled and the device's stored IR panels are listed. Picking a different panel sends its id
 * through JNI, then the page waits for event 4 with a wait dialog until the device reports that id
 * as current. In both modes a TimeCounter polls the device's online state on each tick. It keeps
 * mBtnOk disabled with a countdown until the device is online or SF_MAX_COUNT ticks have passed.
 */
package com.galmevo.wukong.ui.match;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.cmpg.CmpgSmartConfigNextFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

public class WukongEditInfoFragment extends CmpgSmartConfigNextFragment implements IItemClickListener,
        TimeCounter.ITimeCallBack {

    /**
     * Bundle key written by showThisPage and read in initField, which defaults to false when the
     * key is absent.
     */
    private static final String KEY_REMATCH = "key.wk.rematch";

    /**
     * Number of timer ticks to wait for the device to come online. For example, at tick 3 the
     * button shows 7.
     */
    private static final int SF_MAX_COUNT = 10;

    /* 定时刷新页面的 */
    private TimeCounter mTimeCounter;

    /* 重新配码模式下的额外界面信息 */
    private RecyclerView mRcIrtList;
    private TextView mTvIrtTitle;

    private Button mBtnPassMatch;

    /* 微控设备类 */
    private WukongDev mWukongDev;

    private BaseRecyclerAdapter mAdapter;

    /* 当前设备的红外id */
    private int mCurIrId = 0;

    /* 当前用户点击要选择的红外Id */
    private int mCurSelectedIrId = 0;

    private boolean mRematch;

    public static void showThisPage(@NonNull Context context, int devHandle) {
        // Opens the page in normal mode, without rematch.
        showThisPage(context, devHandle, false);
    }

    public static void showThisPage(@NonNull Context context, int devHandle, boolean isRematch) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putBoolean(KEY_REMATCH, isRematch);
        SimpleActivity.startFragment(context, WukongEditInfoFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_edit_info);
    }

    @Override
    protected boolean initDatas() {
        super.initDatas();
        // Only a WukongDev counts. Any other device type leaves mWukongDev null, and false is
        // returned.
        if (mWifiDev instanceof WukongDev) {
            mWukongDev = ((WukongDev) mWifiDev);
        }
        return mWukongDev != null;
    }

    @Override
    protected void initField() {
        super.initField();
        // 设置标题为配码
        setTitle(getStringSafely(R.string.wukg_match_type));

        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);

        // Read once, here, and used by the layout, password and send-completion paths afterwards.
        mRematch = mExtra.getBoolean(KEY_REMATCH, false);

    }

    @Override
    protected void initView() {
        super.initView();
        mTvIrtTitle = (TextView) findViewById(R.id.wukg_tv_irt_title);
        mRcIrtList = (RecyclerView) findViewById(R.id.wukg_irt_list);
        mBtnPassMatch = (Button) findViewById(R.id.wukg_pass_match);
        setOnClickListener(mBtnPassMatch);
    }

    @Override
    protected void refreshPageUi(boolean asyn) {
        super.refreshPageUi(asyn);
        if (asyn) {
            // Started on every asynchronous refresh. It is stopped when the device is online, on
            // timeout, or in onDestroy.
            mTimeCounter.start();
            initExtraLayout();
        }
    }

    /**
     * 初始化编辑页面额外布局
     */
    private void initExtraLayout() {
        // Rematch mode hides the skip button and tries to list the stored panels.
        if (mRematch) {
            mTvIrtTitle.setVisibility(View.VISIBLE);
            mRcIrtList.setVisibility(View.VISIBLE);
            mBtnPassMatch.setVisibility(View.GONE);

            ClibWukongIr wukongIr = mWukongDev.getWukongIr();
            // 没有配码或者历史配码为空，则无法切换匹配码
            if (wukongIr == null || wukongIr.mPairPanels == null
                    || wukongIr.mPairPanels.length == 0) {
                mTvIrtTitle.setVisibility(View.GONE);
                mRcIrtList.setVisibility(View.GONE);
                return;
            }

            SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext());
            simpleItemDecoration.setLineColor(getColor(R.color.comm_read_gray));

            mAdapter = SimpleAdapterHelper.recyclerAdapter();
            mRcIrtList.setLayoutManager(new LinearLayoutManager(getContext()));
            // With no item animator, replacing the data redraws rows directly without change
            // animations.
            mRcIrtList.setItemAnimator(null);
            mRcIrtList.addItemDecoration(simpleItemDecoration);
            mRcIrtList.setAdapter(mAdapter);

            initIrtList();
        } else {
            mTvIrtTitle.setVisibility(View.GONE);
            mRcIrtList.setVisibility(View.GONE);
            mBtnPassMatch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化当前空调所配置过的红外列表
     */
    private void initIrtList() {
        // Also updates mCurIrId, which both the row selection and the event-4 check rely on.
        ClibWukongIr wukongIr = mWukongDev.getWukongIr();
        ClibWukongIrPanel[] panels = null;
        if (wukongIr != null) {
            panels =  wukongIr.mPairPanels;
            mCurIrId = wukongIr.mCurPairId;
        }

        if (panels == null) {
            return;
        }


        List<BaseHolderData> dataList = new ArrayList<>();

        int size = panels.length;
        // Null entries are skipped, so row positions can differ from array indices.
        for (int i = 0; i < size; i++) {
            ClibWukongIrPanel panel = panels[i];
            if (panel == null) {
                continue;
            }

            WukongEditIrtData data = new WukongEditIrtData();
            data.mIrtInfo = panel;
            // For example, panels with ids 3 and 5 and a mCurPairId of 5 mark only the second row
            // as selected.
            data.mSelected = panel.mId == mCurIrId;
            data.mItemClickListener = this;

            dataList.add(data);
        }

        // Replaces the whole list, so the tick moves when the current id changes.
        mAdapter.updateAndNotifyData(dataList);
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        WukongEditIrtData mData = (WukongEditIrtData) data;
        // 点击的是当前正在操作的红外则直接跳过
        if (mData.mSelected) {
            return;
        }

        showRemindMatchDialog(mData.mIrtInfo.mId);
    }



    private boolean isConnectedServer() {
        // Queries the device state, then reads the stored info. The device counts as online only
        // when a network state exists with a non-zero online time.
        mWukongDev.queryStateInfo();
        DevStateInfo stateInfo = mWukongDev.getStateInfo();
        return stateInfo != null && stateInfo.mNetworkState != null
                && stateInfo.mNetworkState.mOnlineTime != 0;
    }

    @Override
    public void onKitEventReceived(int id, int handle, int err) {
        super.onKitEventReceived(id, handle, err);
        // 事件4：设置红外码id后的设备更新
        if (id != 4
                || mCurIrId == 0 || !initDatas()) {
            return;
        }

        // Reloading updates mCurIrId from the device before it is compared with the requested id.
        initIrtList();
        Log.Fragment.d("wk ue_event, curIrId=%d, setIrId=%d", mCurIrId, mCurSelectedIrId);

        // Only when the device reports the requested id does the page confirm, close the wait
        // dialog and stop listening. Otherwise it keeps waiting.
        if (mCurIrId == mCurSelectedIrId) {
            showAlert(getStringSafely(R.string.wukg_match_success_title));
            dismissWaitDialog();
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
        }
    }

    /**
     * 显示选择切换红外对码提示
     * @param selectedRid 选中的红外Id
     */
    private void showRemindMatchDialog(final int selectedRid) {
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.wukg_edit_ir_remind), 0);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the chosen id for this handle. KitRs.clibRsMap converts the native result,
                // and 0 counts as success.
                int clibRet = WukongDev.jniWukongSetIrCodeId(mHandle, selectedRid);
                int ret = KitRs.clibRsMap(clibRet);
                Log.Fragment.d("wk edit curIrId=%d, setIrId=%d, ret=%d", mCurIrId, selectedRid, ret);

                if (ret != 0) {
                    showAlert(getStringSafely(R.string.bsvw_comm_fail));
                } else {
                    mCurSelectedIrId = selectedRid;
                    showWaitDialog("");
                    // Listens for event 4 only after a successful send. This pairs with the
                    // unregister call in onKitEventReceived.
                    ShareData.sKitEventDispatcher.registerEvent(WukongEditInfoFragment.this,
                            mHandle, 4);
                }
                // The dialog closes whether the send failed or succeeded.
                dialog.dismiss();
            }
        });
        // The cancel button only closes the dialog; nothing is sent.
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(this);

    }

    @Override
    protected void refreshModifyPwd() {
        // Rematch mode skips the base password refresh entirely.
        if (mRematch) {
            return;
        }

        super.refreshModifyPwd();
    }

    /**
     * 当前界面跟随网关配网UI的调用逻辑
     */
    @Override
    protected void doSwitchPage() {
        // The code-match page opens for the same device handle.
        WukongCodeMatchFragment.showThisPage(getContext(), mHandle);
    }

    @Override
    protected void onPasswordOk() {
        // Marks the nickname state as successful before the base continues its password-complete
        // handling.
        modNickname = MOD_STATE.SUCCESS;
        super.onPasswordOk();
    }

    @Override
    protected boolean supportModifyPwd() {
        // Password changes are offered only outside rematch mode, and only when the base also
        // allows them.
        return !mRematch && super.supportModifyPwd();
    }

    /**
     * 检测完成密码修改后，需要检查后面的流程是否能够被执行
     */
    @Override
    protected void onSendCmdOK() {
        // When no password change applies, the page goes straight to code matching instead of the
        // base follow-up.
        if (supportModifyPwd()) {
            super.onSendCmdOK();
        } else {
            doSwitchPage();
        }
    }

    /**
     * 定时来检查当前毗邻设备上线时间是否为0，以此来判断当前设备的连接情况
     *
     * @param count 执行次数
     */
    @Override
    public void timeCallBack(int count) {
        // Example: count 4 shows 6 on the button. Count 10 gives 0 and takes the timeout branch.
        int countDown = SF_MAX_COUNT - count;

        // 如果毗邻设备已经上线，则停止定时
        if (isConnectedServer()) {
            mBtnOk.setText(getStringSafely(R.string.wukg_edit_start));
            mBtnOk.setEnabled(true);
            mTimeCounter.stop();
            return;
        }

        // On timeout the alert is shown, but mBtnOk is still re-enabled so the user can continue.
        if (countDown <= 0) {
            mTimeCounter.stop();
            showAlert(getStringSafely(R.string.wukg_edit_connect_time_out));
            mBtnOk.setText(getStringSafely(R.string.wukg_edit_start));
            mBtnOk.setEnabled(true);
        } else {
            // The format string receives the remaining tick count.
            String title = String.format(getStringSafely(R.string.wukg_edit_connect_server),
                    countDown);
            mBtnOk.setText(title);
            mBtnOk.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the timer before base teardown keeps further ticks from updating mBtnOk.
        if (mTimeCounter != null) {
            mTimeCounter.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Skips matching: opens the control page and closes this page.
        if (v.getId() == R.id.wukg_pass_match) {
            mWukongDev.gotoControlPage(this, true);
            finish();
        }
    }
}
