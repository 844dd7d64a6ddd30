/*
 * Edits which keys of other panels are linked to one key of a panel slave. showThisPage passes the
 * device handle and the key id, initField reads the id and titles the page, and initDatas finds
 * the slave and any stored ClibSwitchHkKey with that id. refreshPageUi builds one
 * SwitchPanelHkUnionSetHolderData per online panel under the same master and preselects keys that
 * are already linked. The save button rebuilds the key's parallel sn and key arrays from the rows
 * and sends them with configDhxHukong.
 */
package com.galmevo.switchpanel.ui.hk;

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
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

public class SwitchPanelHkUnionSetFragment extends BaseListFragment {
    /**
     * Save rejects a selection with more than this many linked keys in total, counted across all
     * rows.
     */
    public static int MAX_LINKED_KEY_NUM = 2;
    public static String KEY_LINE_ID = "rf.switch.id";
    private List<BaseHolderData> mPanelDataList = new ArrayList<>();
    private SwitchPanelHkSlave mPanelSlave;
    private ClibSwitchHkKey mSwitchHkKey;
    private byte mId;

    /**
     * The key id travels under KEY_LINE_ID and is read back by initField.
     */
    public static void showThisPage(Context context, int handle, byte id){
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_LINE_ID, id);
        SimpleActivity.startFragment(context, SwitchPanelHkUnionSetFragment.class, bundle);
    }

    /**
     * Returns false when the handle does not resolve to a SwitchPanelHkSlave. mSwitchHkKey stays
     * null when no stored key matches mId, and save then creates a new key.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(dev == null || !(dev instanceof SwitchPanelHkSlave)){
            return false;
        }
        mPanelSlave = (SwitchPanelHkSlave) dev;
        ClibSwitchHkKey[] hkKeys = mPanelSlave.getHkKeys();
        if(hkKeys != null && hkKeys.length > 0){
            // If several stored keys share mId, the last match wins.
            for (ClibSwitchHkKey key : hkKeys){
                if(key.mKeyId == mId){
                    mSwitchHkKey = key;
                }
            }
        }
        return true;
    }

    @Override
    protected void initField() {
        Bundle bundle = getArguments();
        if(bundle != null){
            mId = bundle.getByte(KEY_LINE_ID);
        }
        setTitle(new Formatter().format(ThemeManager.getString(com.galmevo.switchpanel.R.string.swpn_hk_key), mId).toString());
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(decoration);
    }

    @Override
    protected void setContent() {
        setContentView(com.galmevo.switchpanel.R.layout.swpn_fragment_hk_union_set_list);
    }

    /**
     * Rebuilds the list from scratch on each call, so rows for panels that went offline or left
     * the master disappear.
     */
    @Override
    public void refreshPageUi() {
        mPanelDataList.clear();
        McbGwDev master = mPanelSlave.getMaster();
        if(master != null){
            for(int i = 0; i < master.getAllMacbeeSlaves().size(); i++){
                MacbeeSlave device = master.getAllMacbeeSlaves().get(i);
                if(device == null || !(device instanceof SwitchPanelHkSlave)
                        || !device.isOnline()) continue;
                SwitchPanelHkUnionSetHolderData holderData = new SwitchPanelHkUnionSetHolderData();
                // The panel being edited is listed only when it has more than one key, and its row
                // gets mId so that the key being configured is hidden among its own buttons.
                if(mPanelSlave.getSn() == device.getSn()){
                    if (((SwitchPanelHkSlave)device).getLineNum() == 1) {
                        continue;
                    }
                    holderData.title = ThemeManager.getString(com.galmevo.switchpanel.R.string.swpn_hk_self);
                    holderData.mId = mId;
                }else {
                    holderData.title = ThemeManager.getString(device.getNameRid());
                }
                holderData.iconId = device.getIconRid();
                holderData.sn = device.getSn();
                SwitchPanelHkSlave panelHkSlave = (SwitchPanelHkSlave) device;
                holderData.mHkKeyBind = panelHkSlave.getHkKeyBind();
                holderData.name = UiUtils.Dev.getDevShowName(device);
                holderData.num = panelHkSlave.getLineNum();
                // mDevSn and mDevKeyId are parallel arrays, where entry m links key mDevKeyId[m]
                // on panel mDevSn[m], and each match preselects that key in the row.
                if(mSwitchHkKey != null && mSwitchHkKey.mDevSn != null
                        && mSwitchHkKey.mDevSn.length > 0){
                    for (int m = 0; m < mSwitchHkKey.mDevSn.length; m++){
                        if(holderData.sn == mSwitchHkKey.mDevSn[m]){
                            // The mask 15 - 2^(k-1) clears bit k-1 and every bit above the low
                            // four. For key 3 it is 15 - 4 = 11, binary 1011, so a bound value of
                            // 0110 becomes 0010 and button 3 becomes clickable.
                            holderData.keyId.add((int)mSwitchHkKey.mDevKeyId[m]);
                            // keys already bound to this key stay selectable
                            holderData.mHkKeyBind &= (byte) (15 - Math.pow(2, mSwitchHkKey.mDevKeyId[m]-1));
                        }
                    }
                }
                mPanelDataList.add(holderData);
            }
        }
        updateListDatas(mPanelDataList);
        refreshTitleButton();
    }

    /**
     * Earlier right-side buttons are cleared first so repeated refreshes do not stack save
     * buttons, and with no rows no button is added.
     */
    private void refreshTitleButton(){
        mCtrlBarHelper.clearRightAdded();
        if(mPanelDataList.size() > 0){
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no key is stored, a new one is created for mId; in both cases the
                    // arrays are emptied and refilled from the current row selections.
                    if(mSwitchHkKey == null) {
                        mSwitchHkKey = new ClibSwitchHkKey();
                        mSwitchHkKey.mKeyId = mId;
                    }
                    mSwitchHkKey.mValid = true;
                    mSwitchHkKey.mDevSn = new long[0];
                    mSwitchHkKey.mDevKeyId = new byte[0];
                    for(BaseHolderData dev : mPanelDataList){
                        SwitchPanelHkUnionSetHolderData holderData = (SwitchPanelHkUnionSetHolderData)dev;
                        if(holderData.keyId.size() <= 0) continue;
                        // Each row with selections appends one entry per selected key. Rows A with
                        // keys [1,3] and B with [2] give mDevSn [A,A,B] and mDevKeyId [1,3,2],
                        // which is three links, more than MAX_LINKED_KEY_NUM of 2, so the save is
                        // rejected below.
                        int curSize = mSwitchHkKey.mDevSn.length;
                        mSwitchHkKey.mDevSn = Arrays.copyOf(mSwitchHkKey.mDevSn, curSize + holderData.keyId.size());
                        mSwitchHkKey.mDevKeyId = Arrays.copyOf(mSwitchHkKey.mDevKeyId, curSize + holderData.keyId.size());
                        for (int i = 0; i < holderData.keyId.size(); i++){
                            mSwitchHkKey.mDevSn[curSize + i] = holderData.sn;
                            mSwitchHkKey.mDevKeyId[curSize + i] = (byte) holderData.keyId.get(i).intValue();
                        }
                    }
                    if(mSwitchHkKey.mDevSn.length == 0){
                        AlertToast.showAlert(getString(com.galmevo.switchpanel.R.string.swpn_hk_union_select));
                        return;
                    }
                    if(mSwitchHkKey.mDevSn.length > MAX_LINKED_KEY_NUM){
                        AlertToast.showAlert(getString(com.galmevo.switchpanel.R.string.swpn_hk_union_tips));
                        return;
                    }
                    // A result of 0 closes the page; any other value shows a failure toast and
                    // keeps the page open.
                    int ret = mPanelSlave.configDhxHukong(mSwitchHkKey);
                    if(ret != 0){
                        AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
                    }else {
                        finish();
                    }
                }
            });
        }
    }
}
