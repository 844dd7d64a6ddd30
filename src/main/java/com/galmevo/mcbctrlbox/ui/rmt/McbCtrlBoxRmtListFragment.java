/*
 * Lists the remote keys bound to the curtain control box, one row per bound remote and key, and
 * lets the user delete or add them. refreshPageUi builds rows from the box's getCurtainRemotes.
 * Tapping a row opens a delete dialog that sends the removal command. The add button and the empty
 * view both go through doAddRemote, which opens the add page unless the box already holds its
 * maximum. Event 4 is received only between resume and pause, and triggers the base class's
 * refresh.
 */
package com.galmevo.mcbctrlbox.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.data.McbCtrlBoxRmtHolderData;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 小一窗帘遥控器列表
 */
public class McbCtrlBoxRmtListFragment extends BaseListFragment implements IItemClickListener,
        KitEventHandler{

    /**
     * Assigned in initDatas; all later methods assume it is non-null.
     */
    private McbCtrlBoxSlave mcbCtrlBoxSlave;

    public static void showThisPage(@NonNull Context context, int mHandle) {
        SimpleActivity.startFragment(context, McbCtrlBoxRmtListFragment.class, mHandle);
    }

    /**
     * Returns false when the device is not a McbCtrlBoxSlave.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (dev instanceof McbCtrlBoxSlave) {
            mcbCtrlBoxSlave = (McbCtrlBoxSlave)dev;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        setTitle(R.string.cbox_rmt_config);
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.cbox_rmt_add));
        // The title-bar add button and the empty view both call doAddRemote, so the quota check
        // applies to both.
        getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddRemote();
            }
        });
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    /**
     * Each bound remote becomes one row; a null array gives an empty list, which shows the add
     * prompt set in initView.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> listData = new ArrayList<>();
        ClibMcbCommRemote curtainRemotes[] = mcbCtrlBoxSlave.getCurtainRemotes();
        if (curtainRemotes != null) {
            for (ClibMcbCommRemote remote : curtainRemotes) {
                listData.add(buildRmtHolderData(remote));
            }
        }

        updateListDatas(listData);
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        doAddRemote();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered on resume and removed on pause, so the list does not react to device changes
        // while the page is hidden.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int devHandle, int sessionId) {
        switch (event) {
            case 4:
                // Device data changed, for example after a bind on the add page or a delete here,
                // so the base class refreshes the data and the page.
                onRefreshDataAndUiEvent();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        McbCtrlBoxRmtHolderData data = (McbCtrlBoxRmtHolderData)itemData;
        // Here mOriData holds the whole ClibMcbCommRemote set in buildRmtHolderData, not the bare
        // id used on the add page.
        ClibMcbCommRemote remote = (ClibMcbCommRemote) data.mOriData;
        showDelDialog(data.mTitle, remote.getRemoteId(), remote.getKeyId());
    }

    /**
     * 构建遥控数据
     */
    private McbCtrlBoxRmtHolderData buildRmtHolderData(ClibMcbCommRemote rmt) {
        McbCtrlBoxRmtHolderData data = new McbCtrlBoxRmtHolderData(rmt.getRemoteId(),
                rmt.getKeyId());
        data.mStyleBackgroundWhite = true;
        data.mOriData = rmt;
        data.mItemClickListener = this;
        return data;
    }

    /**
     * 执行添加遥控
     */
    private void doAddRemote() {
        ClibMcbCommRemote quotaRmt[] = mcbCtrlBoxSlave.getCurtainRemotes();
        // Blocks adding when the bound count equals the maximum: with a maximum of 4, four bound
        // keys give the alert and three open the add page. A null array goes straight to the add
        // page.
        if (quotaRmt != null && quotaRmt.length == mcbCtrlBoxSlave.getCurtainMaxSupportRmt()) {
            showAlert(getStringSafely(R.string.cbox_rmt_over_max_support));
        } else {
            McbCtrlBoxRmtAddFragment.showThisPage(getContext(), mHandle);
        }
    }

    /**
     * 显示遥控删除框
     */
    private void showDelDialog(String text, final int remoteId, final byte keyId) {
        // One red delete entry plus cancel, titled with the row's title.
        StripDialogFragment dialog = DialogFactory.buildStripDialog(
                text,
                new String[]{getString(R.string.bsvw_comm_delete)},
                new int[]{getResources().getColor(R.color.comm_red)}
        );
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                // The alert reports only whether the command was accepted; the list itself is
                // rebuilt when an event 4 arrives.
                int ret = (KitRs.clibRsMap(McbCtrlBoxInfo.jniDelBoxRemote(mHandle,
                        remoteId, keyId)));
                Log.Fragment.d("del rmtid=%d, keyId=%d, ret = %d", remoteId, keyId, ret);
                if (ret == 0) {
                    showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
                } else {
                    showAlert(getStringSafely(R.string.bsvw_comm_fail));
                }
            }
        });
        dialog.show(this);
    }
}
