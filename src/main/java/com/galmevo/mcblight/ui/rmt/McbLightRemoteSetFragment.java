/*
 * Lists the light slaves of every gateway in the device list, grouped by gateway, so the user can
 * pick which lights to bind to one key of one remote. showThisPage passes the remote id and key id
 * in a bundle, and initField reads them back. getUpdateListData builds the groups through
 * getAllGwDev and buildLightItems and caches them in mGroupListData. onCheckStateChanged enables
 * the save button once anything is checked. On save, each fully checked light gets the native
 * group-set call, then the page returns RESULT_OK and finishes. Remote names come from the static
 * device held by McbLightRemoteFragment.
 */
package com.galmevo.mcblight.ui.rmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseGroupCheckListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckStateData;
import com.galmevo.view.recyview.data.SimpleCheckStateGroupData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页 mcbgw 灯的遥控器信息
 * */
public class McbLightRemoteSetFragment extends BaseGroupCheckListFragment {

    /**
     * Bundle keys shared by showThisPage, which writes the ids, and initField, which reads them.
     */
    private static final String KEY_RMT_ID = "mcb.light.rmt.id";
    private static final String KEY_KEY_ID = "mcb.ligt.key.id";

    private int mRmtId;
    /**
     * A byte, so it can be negative; getKeyName guards both ends of the range.
     */
    private byte mKeyId;

    private Button mBtnSave;

    /**
     * Stays null until getUpdateListData first runs, and save does nothing while it is null.
     */
    private List<BaseGroupHolderData> mGroupListData;

    /**
     * Builds one unchecked item per light, skipping lights already bound to this exact remote and
     * key. Each item keeps the slave handle in mOriData so the save step can address the light.
     */
    private List<SimpleCheckStateData> buildLightItems(@NonNull List<McbLightSlave> lights){
        List<SimpleCheckStateData> itemList = new ArrayList<>();
        for (McbLightSlave slave : lights) {
            // Only the first remote of a light is looked at. A null or empty array leaves remote
            // null, so the light is kept and gets no description.
            ClibMcbLightRemote[] remotes = slave.getRemotes();
            ClibMcbLightRemote remote = null;
            if(remotes != null && remotes.length > 0){
                remote = remotes[0];
            }
            // Both ids must match for a light to be skipped. With mRmtId 3 and mKeyId 1, a light
            // whose remotes[0] is remote 3 key 1 is dropped, while remote 3 key 2 stays listed and
            // shows that binding as its description.
            if(remote != null && remote.getRemoteId() == mRmtId
                    && remote.getKeyId() == mKeyId){
                continue;
            }
            SimpleCheckStateData itemData = new SimpleCheckStateData();
            itemData.mIconRes = slave.getRmtListIc(mRmtId);
            itemData.mTitle = UiUtils.Dev.getDevShowName(slave);
            // Stored as an Object and cast back to Integer in baseViewOnClickListerCallBack.
            itemData.mOriData = slave.getHandle();
            if(remote != null){
                itemData.mDesc = getRmtName(remote.getRemoteId()) + " " + getKeyName(remote.getKeyId());
            }
            itemList.add(itemData);
        }
        SimpleCheckStateData.sort(itemList);
        return itemList;
    }

    /**
     * Filters the shared device list down to gateway devices, keeping their order.
     */
    private List<McbGwDev> getAllGwDev(){
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        List<McbGwDev> gwDevs = new ArrayList<>();
        for (BaseDev dev : devs){
            if(dev instanceof McbGwDev){
                gwDevs.add((McbGwDev) dev);
            }
        }
        return gwDevs;
    }

    /**
     * Any id outside the KEY_NAME bounds falls back to entry 0. For example, if KEY_NAME has 4
     * entries, a keyId of 5 or -1 both get KEY_NAME[0].
     */
    private String getKeyName(byte keyId){
        if(ClibMcbLightRemote.KEY_NAME.length > keyId && keyId >= 0){
            return ClibMcbLightRemote.KEY_NAME[keyId];
        }
        return ClibMcbLightRemote.KEY_NAME[0];
    }

    private String getRmtName(int rmtId){
        // While a remote device is held and rmtId is the remote being set, its nickname is
        // returned; any other rmtId gets the default name.
        if(McbLightRemoteFragment.sRmtDev != null && rmtId == mRmtId){
            return McbLightRemoteFragment.sRmtDev.getNickName();
        }
        // Other remotes get the default name string followed by the id as formatted by
        // getFormatNum.
        return getStringSafely(R.string.mlgt_rmt_def_name)
                + UiUtils.Dev.getFormatNum(rmtId);
    }

    /**
     * Opens the page for a result, so the caller receives RESULT_OK in its result callback under
     * requestCode after a save.
     */
    public static void showThisPage(BaseFragment fragment, int remoteId,
                                    byte keyId, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RMT_ID, remoteId);
        bundle.putByte(KEY_KEY_ID, keyId);
        SimpleActivity.startFragmentForResult(fragment,
                McbLightRemoteSetFragment.class, bundle, requestCode);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mlgt_light_remote_set_fragment);
    }

    @Override
    protected void initField() {
        mRmtId = mExtra.getInt(KEY_RMT_ID);
        mKeyId = mExtra.getByte(KEY_KEY_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        // The title is the key label plus the name of the key being set.
        setTitle(getStringSafely(R.string.mlgt_rmt_key) + getKeyName(mKeyId));
        mBtnSave = (Button) findViewById(R.id.mlgt_btn_save);
        setOnClickListener(mBtnSave);
    }

    /**
     * Nothing to load here, because the list contents come from getUpdateListData.
     */
    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setEmptyViewVisible(boolean visible) {
        super.setEmptyViewVisible(visible);
        // Save is hidden while the empty view shows. INVISIBLE keeps the button's layout space.
        mBtnSave.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(v.getId() == R.id.mlgt_btn_save){
            if(mGroupListData == null){
                return;
            }
            // Without admin permission the click returns early, and no light is changed.
            if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                return;
            }
            for(BaseGroupHolderData groupData : mGroupListData){
                List<BaseHolderData> itemDataList = groupData.getChildList();
                for(BaseHolderData item : itemDataList){
                    // Every child is a SimpleCheckStateData built by buildLightItems, so both
                    // casts hold.
                    ICheckStateSet checkStateSet = (ICheckStateSet)item;
                    CheckState checkState = checkStateSet.getChecked();
                    // Only fully checked items are bound; unchecked items are skipped.
                    if(checkState != CheckState.ALL_CHECKED){
                        continue;
                    }
                    SimpleCheckStateData stateItemData = (SimpleCheckStateData)item;
                    int slaveHandle = (Integer)stateItemData.mOriData;
                    // One native call per checked light binds that slave to mRmtId and mKeyId.
                    McbLightSlave.jniMcbLightRmtSetGroup(slaveHandle, mRmtId, mKeyId);
                }
            }
            AlertToast.showSuccessToast(getStringSafely(R.string.mlgt_rmt_set_success));
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCheckStateChanged(List<BaseGroupHolderData> groupList) {
        // A group that is partly or fully checked is enough to enable save; save stays disabled
        // only when every group is ALL_UNCHECKED.
        boolean checkAll = false;
        for(BaseGroupHolderData groupData : groupList){
            ICheckStateSet groupStateSet = (ICheckStateSet) groupData;
            CheckState state = groupStateSet.getChecked();
            if(state != CheckState.ALL_UNCHECKED){
                checkAll = true;
                break;
            }
        }
        mBtnSave.setEnabled(checkAll);
    }

    @Override
    protected List<BaseGroupHolderData> getUpdateListData() {
        List<BaseGroupHolderData> groupDataList = new ArrayList<>();
        List<McbGwDev> gwDevs = getAllGwDev();
        for (McbGwDev gwDev : gwDevs){ // 遍历网关
            List<MacbeeSlave> macbeeSlaves = gwDev.getAllMacbeeSlaves();
            List<McbLightSlave> lightRmt = new ArrayList<>();
            for (MacbeeSlave slave : macbeeSlaves){
                if(slave instanceof McbLightSlave){
                    lightRmt.add((McbLightSlave)slave);
                }
            }
            List<SimpleCheckStateData> itemList = buildLightItems(lightRmt);
            // A gateway whose lights are all already bound, or which has no lights, gets no group.
            if(itemList.size() == 0){ // 没有可绑定的灯, 不显示分组
                continue;
            }
            SimpleCheckStateGroupData groupData = new SimpleCheckStateGroupData();
            groupData.mTitle = UiUtils.Dev.getDevShowName(gwDev);
            groupData.setChildList(itemList);
            groupDataList.add(groupData);
        }
        // Cached for the save handler, which walks these same objects to read their check state.
        mGroupListData = groupDataList;
        return groupDataList;
    }
}
