/*
 * Lists the remotes bound to a curtain, one row per remote key pair, and lets the user delete one
 * or open the add page. The rows are rebuilt from getCurtainRemotes in refreshPageUi. The fragment
 * listens for event 4 only between resume and pause and responds with onRefreshDataAndUiEvent.
 * Adding is blocked once the stored count reaches the curtain's maximum.
 */
package com.galmevo.curtain.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.curtain.R;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.ui.data.CurtainRmtHolderData;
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

public class CurtainRmtListFragment extends BaseListFragment implements IItemClickListener, KitEventHandler {
    private CurtainDev mCurtainDev;

    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, CurtainRmtListFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Unlike the add page, this page accepts any CurtainDev, not just a gateway slave.
        if(!(dev instanceof CurtainDev)){
            return false;
        }

        mCurtainDev = (CurtainDev) dev;

        return true;
    }

    @Override
    protected void initField() {
        setTitle(R.string.crtn_rmt_config);
    }

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.crtn_rmt_add));
        getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddRemote();
            }
        });

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    private void doAddRemote(){
        ClibMcbCommRemote[] remotes = mCurtainDev.getCurtainRemotes();
        // An exact count match blocks adding. A null remote array counts as room available and
        // opens the add page.
        if(remotes != null && remotes.length == mCurtainDev.getCurtainMaxSupportRmt()){
            showAlert(getStringSafely(R.string.crtn_rmt_over_max_support));
        } else {
            CurtainRmtAddFragment.showThisPage(getContext(), mHandle);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so device events refresh only a visible
        // page. Changes made on the add page show up after returning here.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> holderDatas = new ArrayList<>();
        ClibMcbCommRemote[] remotes = mCurtainDev.getCurtainRemotes();
        // A null or empty remote array produces an empty list, which shows the add prompt set in
        // initView.
        if(remotes != null){
            for (ClibMcbCommRemote remote : remotes) {
                holderDatas.add(buildRmtHolderData(remote));
            }
        }

        updateListDatas(holderDatas);
    }

    private CurtainRmtHolderData buildRmtHolderData(ClibMcbCommRemote remote) {
        CurtainRmtHolderData holderData = new CurtainRmtHolderData(remote.getRemoteId(), remote.getKeyId());
        holderData.mStyleBackgroundWhite = true;
        // The row keeps the remote object itself, which onItemClick casts back to read its ids.
        holderData.mOriData = remote;
        holderData.mItemClickListener = this;
        return holderData;
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Tapping the empty placeholder follows the same limit check as the bar's add button.
        doAddRemote();
    }

    @Override
    public void onKitEventReceived(int what, int arg1, int arg2) {
        if(what == 4){
            onRefreshDataAndUiEvent();
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        ClibMcbCommRemote remote = (ClibMcbCommRemote) holderData.mOriData;
        showDelDialog(((CurtainRmtHolderData)holderData).mTitle, remote.getRemoteId(), remote.getKeyId());
    }

    private void showDelDialog(String rmtStr, final int rmtId, final byte keyId){
        StripDialogFragment dialog = DialogFactory.buildStripDialog(rmtStr, new String[]{getString(R.string.bsvw_comm_delete)},
                new int[]{getResources().getColor(R.color.comm_red)});
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Deletion uses the curtain handle and the clicked pair. The list is not rebuilt
                // here; the change appears on the next event 4.
                int ret = KitRs.clibRsMap(McbCurtainSlave.jniMcbDelRemote(mHandle, rmtId, keyId));
                Log.Fragment.d("del rmtid=%d, keyId=%d, ret = %d" , rmtId, keyId, ret);
                // A mapped result of 0 is reported as success. Any other code shows the generic
                // failure alert.
                if(ret == 0){
                    showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
                } else {
                    showAlert(getStringSafely(R.string.bsvw_comm_fail));
                }
            }
        });
        dialog.show(this);
    }
}
