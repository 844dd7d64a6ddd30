/*
 * Lets the user pick which slave devices of a gateway belong to one union-control rule, then saves
 * that choice back to the gateway. initField reads the rule id from the arguments, and initDatas
 * resolves the gateway from mHandle and finds the rule with that id. refreshPageUi turns each
 * online slave that implements McbUnionInterface into a list row, seeded with the rule's current
 * entry for that slave's serial number. The Save button rebuilds the rule's device array from
 * those rows and sends it with ctrlModifyUnionRule, closing the page when the call returns 0.
 * Event listening is registered in onCompatResume and dropped in onCompatPause.
 */
package com.galmevo.mcbgw.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbUnionInterface;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbGwUnionDevListFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Id of the rule being edited, read from KEY_UNION_ID in initField; it is 0 when the argument
     * is absent.
     */
    private byte mCombineId;
    private McbGwDev mMcbGwDev;
    private ClibUnionCtrlInfo mUnionInfo;
    private ClibUnionCtrlRule mUnionRule;

    /**
     * Rows currently shown; refreshPageUi rebuilds this list and the Save listener reads it at
     * click time, so both work on the same rows.
     */
    private List<BaseHolderData> tempList = new ArrayList<>();

    /**
     * Linear search of the rule's device array for the entry whose mDevSn equals sn. Null entries
     * are skipped, and null is returned for a null or empty array or when nothing matches. It
     * reads mUnionRule, so initDatas must have found the rule first.
     */
    private ClibUnionCtrlDev getUnionDevBySn(long sn) {
        if (mUnionRule.mDevs != null && mUnionRule.mDevs.length > 0) {
            for (ClibUnionCtrlDev dev : mUnionRule.mDevs) {
                if (dev != null && dev.mDevSn == sn) {
                    return dev;
                }
            }
        }
        return null;
    }

    private void refreshTitleButton() {
        // Earlier right-side buttons are removed first so repeated refreshes do not stack Save
        // buttons; Save is added back only when at least one row exists.
        mCtrlBarHelper.clearRightAdded();
        if (tempList.size() > 0) {
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rule's device array is rebuilt from rows whose extraObj is a
                    // ClibUnionCtrlDev, plus the rule's existing entries for offline slaves.
                    // Any other row drops that slave from the rule.
                    List<ClibUnionCtrlDev> clibUnionCtrlDevs = new ArrayList<>();
                    for (BaseHolderData data : tempList) {
                        if (data.extraObj != null && data.extraObj instanceof ClibUnionCtrlDev){
                            clibUnionCtrlDevs.add((ClibUnionCtrlDev) data.extraObj);
                        }
                    }
                    // Offline slaves have no row, so without this loop saving would drop them from
                    // the rule; their current entries are copied over unchanged. For example,
                    // online slave A with a selected row and offline slave B already in the rule
                    // give the two-entry array [A, B].
                    for (int i = 0; i < mMcbGwDev.getAllMacbeeSlaves().size(); i++) {
                        MacbeeSlave slave = mMcbGwDev.getAllMacbeeSlaves().get(i);
                        if (slave instanceof McbUnionInterface && !slave.isOnline()) {
                            ClibUnionCtrlDev kept = getUnionDevBySn(slave.getSn());
                            if (kept != null) {
                                clibUnionCtrlDevs.add(kept);
                            }
                        }
                    }
                    // The rule object inside the gateway's union info is changed in place before
                    // sending, and this new array stays in it even when the call below returns
                    // non-zero.
                    mUnionRule.mDevs = clibUnionCtrlDevs.toArray(new ClibUnionCtrlDev[clibUnionCtrlDevs.size()]);
                    int ret = mMcbGwDev.ctrlModifyUnionRule(mUnionRule);
                    if (ret != 0) {
                        //提示 操作失败!
                        AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Opens this page for gateway handle and rule combineId, storing the id under KEY_UNION_ID,
     * the key initField reads back.
     */
    public static void showThisPage(Context context, int handle, byte combineId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(McbGwUnionEditFragment.KEY_UNION_ID, combineId);
        SimpleActivity.startFragment(context, McbGwUnionDevListFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        // Also called on every received event, so the gateway, its info and the rule are
        // re-resolved from current data each time.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) dev;
        McbGwInfo mcbGwInfo = mMcbGwDev.getMcbGwInfo();
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            if (mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                for (ClibUnionCtrlRule rule : mUnionInfo.mRules) {
                    // Compares against mCombineId, which initField sets. There is no break, so if
                    // several rules share the id the last one is kept. Only a missing union info
                    // fails this method; an unmatched id leaves mUnionRule as it was.
                    if (rule.mId == mCombineId) {
                        mUnionRule = rule;
                    }
                }
            }
        }
        if (mUnionInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCombineId = bundle.getByte(McbGwUnionEditFragment.KEY_UNION_ID, (byte) 0);
        }
        setTitle(getString(R.string.bsvw_comm_add_device));
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(decoration);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume so no events reach the page while it is
        // paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Asks the gateway for slave upgrade state; the native result is mapped to a kit result
        // code and only logged.
        int ret = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(mHandle));
        Log.Tools.i("control query slave upgrade state,ret = %d.", ret);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, CommSaeEventMapper.CSAE_COMM_CTRL_FAIL);
    }

    @Override
    public void onKitEventReceived(int event, int subType, int eventType) {
        UiUtils.Dev.logKitEvent(this, event, subType, eventType);
        if (!initDatas()) {
            return;
        }
        // Events for other devices, and every event other than the control failure, are ignored.
        if (!mMcbGwDev.isCareHandle(subType) || event != CommSaeEventMapper.CSAE_COMM_CTRL_FAIL) {
            return;
        }
        AlertToast.showAlert(this, getString(R.string.bsvw_comm_fail));
    }

    @Override
    public void refreshPageUi() {
        // Cleared first so rows from a previous refresh are not duplicated.
        tempList.clear();

        // Only slaves that are online and implement McbUnionInterface become rows. Save rebuilds
        // the rule's device array from these rows and keeps the existing entries of offline slaves.
        for (int i = 0; i < mMcbGwDev.getAllMacbeeSlaves().size(); i++) {
            MacbeeSlave dev = mMcbGwDev.getAllMacbeeSlaves().get(i);
            if (dev == null || !(dev instanceof McbUnionInterface)) {
                continue;
            }
            if (!dev.isOnline()) {
                continue;
            }

            ClibUnionCtrlDev clibUnionCtrlDev = getUnionDevBySn(dev.getSn());
            // The slave builds its own row; clibUnionCtrlDev is null when the slave is not yet in
            // the rule.
            BaseHolderData holderData = ((McbUnionInterface) dev).getMcbUnionHolderData(clibUnionCtrlDev);
            tempList.add(holderData);
        }

        updateListDatas(tempList);
        // Runs after the list update so the Save button reflects whether any row was added.
        refreshTitleButton();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_union_dev_list);
    }
}
