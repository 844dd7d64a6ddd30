/*
 * Lists the online RF lights under each RF gateway so the user can bind them to one remote-control
 * key, then sends that binding to every checked light. showThisPage supplies the remote and key
 * ids through static fields and intent extras. getExtraData collects the gateways and a
 * de-duplicated list of remote names, and refreshUi builds a two-level list of gateway groups
 * holding light children. Lights already bound to the same remote and key are left out of the
 * list. Group and child check listeners keep each group's mark in step with its children, and the
 * save button is enabled only while at least one light is checked. Saving sends one CLib call per
 * checked light, shows a success toast and closes.
 */
package com.galmevo.rf.dianwei;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLampRmtCtrlInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ImageToast;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.BaseListActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.rf.dianwei.list.GateWayGroupHolderData;
import com.galmevo.rf.dianwei.list.GateWayHolderData;
import com.galmevo.rf.dianwei.list.GroupItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LightRemoteSetActivity extends BaseListActivity {

    /**
     * Static, so showThisPage can set them before the activity exists; getExtraData rereads them
     * from the intent and falls back to these values.
     */
    private static int          sRmtId;
    private static byte         sKeyId;

    private Button              mBtnSave;
    private List<DevInfo>       mGatewayList;
    private RFLightDev          mLightDev;
    /**
     * Remote ids with display names gathered from all gateways in getExtraData; getRmtInfoById
     * searches it.
     */
    private List<RmtInfo>       mRmtInfoList = new ArrayList<>();
    /**
     * The same list object is reused and cleared on each rebuild, and the listeners and save
     * handler read it directly.
     */
    private List<GateWayGroupHolderData> listData = new ArrayList<>();

    /**
     * Builds one checkable row per slave that has RF light state, skipping slaves without state
     * and lights already bound to the requested remote key.
     */
    private List<GateWayHolderData> buildChildData(@NonNull List<Slave> slaves) {
        List<GateWayHolderData> list = new ArrayList<>();
        for (Slave child: slaves) {
            RFLightState rfLightState = RFLightState.getRFLightStateBySlave(child);
            if (rfLightState == null) {
                continue;
            }

            // Only the first remote binding of a light is considered; an empty or null r_info
            // means the light is unbound.
            RFLampRmtCtrlInfo rmtInfo = (rfLightState.r_info != null && rfLightState.r_info.length > 0) ?
                    rfLightState.r_info[0] : null;
            RmtInfo oriInfo = rmtInfo != null ? getRmtInfoById(rmtInfo.remote_id) : null;
            // A light is hidden only when its remote is in the cached list and both ids equal the
            // requested ones; a light whose remote id is not cached always stays visible.
            if (oriInfo != null && oriInfo.mRmtId == sRmtId && rmtInfo.key_id == sKeyId) {
                // 两个都相同表示跟当前请求设置的一致，需要过滤掉，否则就显示出来
                continue;
            }

            GateWayHolderData data = new GateWayHolderData();
            data.mOriData = child;
            data.mTitle = WuDev.getWuDevName(child);
            if (rmtInfo != null) {
                // A bound light shows the icon for its key, and an unbound one shows the icon for
                // its lamp type.
                data.mIconRes = RFLightDev.getRmtLightIcByKeyId(rfLightState, rmtInfo.key_id);
            } else {
                data.mIconRes = RFLightDev.getRFLightIcon(rfLightState.lamp_type);
            }
            if (oriInfo != null) {
                // The description appears only for lights whose remote is known, for example the
                // remote name followed by the key name.
                data.mDesc = oriInfo.mRmtName + " " + getKeyName(rmtInfo.key_id);
            }
            data.mCheckListener = new IItemClickListener<GateWayHolderData>() {
                @Override
                public void onItemClick(View view, GateWayHolderData obj) {
                    // Finds the group that owns the clicked child and recomputes its mark: all
                    // children checked gives 0, none checked gives 1, and a mix gives 2 (for
                    // example, 2 of 3 checked gives 2).
                    for (GateWayGroupHolderData groupData : listData) {
                        List<BaseHolderData> childList = groupData.getChildList();
                        if (childList.contains(obj)) {
                            if (isAllChecked(groupData)) {
                                groupData.mChecked = 0;
                            } else if (isAllUnchecked(groupData)) {
                                groupData.mChecked = 1;
                            } else {
                                groupData.mChecked = 2;
                            }
                            groupData.notifyDataChanged();
                            break;
                        }
                    }
                    updateBtnEnable();
                }
            };
            list.add(data);
        }
        return list;
    }

    /**
     * 构建数据源列表
     * @return      返回构建完成后的列表数据
     */
    private List<GateWayGroupHolderData> buildListData() {
        // With no gateways the previous listData is returned as it is, without being cleared.
        if (mGatewayList == null || mGatewayList.size() == 0) {
            return listData;
        }
        // 构建新数据前先清空旧列表数据
        listData.clear();

        for (DevInfo gateway : mGatewayList) {
            List<Slave> lightSlaveList = mLightDev.getOnlineLightSlaveList(gateway);
            if (lightSlaveList.size() <= 0) {
                continue;
            }

            GateWayGroupHolderData data = new GateWayGroupHolderData();
            data.setExpand(true);
            data.mTitle = WuDev.getWuDevName(gateway);
            // A new group starts with mark 1, the same value the child listener assigns when no
            // child is checked.
            data.mChecked = 1;
            data.mCheckListener = new IItemClickListener<GateWayGroupHolderData>() {
                @Override
                public void onItemClick(View view, GateWayGroupHolderData obj) {
                    List<BaseHolderData> childList = obj.getChildList();
                    for (BaseHolderData data: childList) {
                        GateWayHolderData gateWayHolderData = (GateWayHolderData) data;
                        // A group click copies the group's isAllChecked() result to every child,
                        // then the whole list is redrawn and the button state rechecked.
                        gateWayHolderData.mChecked = obj.isAllChecked();
                    }
                    updateListDatas(listData);
                    updateBtnEnable();
                }
            };
            data.mOriData = gateway;

            List lightList = buildChildData(lightSlaveList);
            // Children are sorted with the holder's own comparator before being attached to the
            // group.
            Collections.sort(lightList, new GateWayHolderData.GateWayHolderDataComparator());
            // A gateway whose lights were all filtered out gets no group row.
            if (lightList.size() > 0) {
                data.setChildList(lightList);
                listData.add(data);
            }
        }
        return listData;
    }

    /**
     * 判断列表数据是否是无效的，如果不包含子节点，则目前设计为无效
     * @param gatewayGroup      列表数据
     * @return      true=无效的数据，false=有效的数据
     */
    private boolean isInvalidGroup(GateWayGroupHolderData gatewayGroup) {
        // A null group or one without children counts as invalid, and save skips it.
        return gatewayGroup == null || gatewayGroup.getChildList().size() == 0;
    }

    /**
     * 判断数据列表是否全部选中
     * @param gatewayGroup      列表数据
     * @return      true=全部选中，false=非全部选中
     */
    private boolean isAllChecked(GateWayGroupHolderData gatewayGroup) {
        // A null group counts as fully checked here, and also as fully unchecked in isAllUnchecked
        // below.
        if (gatewayGroup == null) {
            return true;
        }

        List<BaseHolderData> childList = gatewayGroup.getChildList();
        for (BaseHolderData data : childList) {
            GateWayHolderData dataTemp = (GateWayHolderData) data;
            if (!dataTemp.mChecked) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断数据列表是否全都未选中
     * @param gatewayGroup      列表数据
     * @return      true=全都未选中，false=非全都未选中
     */
    private boolean isAllUnchecked(GateWayGroupHolderData gatewayGroup) {
        if (gatewayGroup == null) {
            return true;
        }

        List<BaseHolderData> childList = gatewayGroup.getChildList();
        for (BaseHolderData data : childList) {
            GateWayHolderData dataTemp = (GateWayHolderData) data;
            if (dataTemp.mChecked) {
                return false;
            }
        }
        return true;
    }

    /**
     * 发送设置无线灯光的遥控器
     * @param slaveHandle       Slave句柄
     * @param rmtId             遥控器Id
     * @param keyId             遥控器键值
     */
    private void sendCmd(int slaveHandle, int rmtId, byte keyId) {
        // Sends one light's binding to the given remote id and key; any result is discarded.
        CLib.ClRFLampRmtSetGroup(slaveHandle, rmtId, keyId);
    }

    /**
     * 显示此页面
     * @param cxt       上下文环境
     * @param rmtId     遥控器Id
     * @param keyId     按键Id
     */
    public static void showThisPage(Activity cxt, int rmtId, byte keyId) {
        // Sets the statics and also puts the ids into the intent, so getExtraData can recover them
        // from either.
        sRmtId = rmtId;
        sKeyId = keyId;
        Intent intent = new Intent(cxt, LightRemoteSetActivity.class);
        intent.putExtra("rmt_id", rmtId);
        intent.putExtra("key_id", keyId);
        cxt.startActivity(intent);
    }

    /**
     * 获取无线灯光底下的按键名称
     * @param keyId     按键Id
     * @return          按键名称
     */
    private String getKeyName(byte keyId) {
        // Returns the name for an in-range keyId; a negative value or one at or past the table
        // length falls back to entry 0, for example keyId -1 gives KEY_NAME[0].
        return RFRmtCtrlKeyInfo.KEY_NAME.length > keyId && keyId >= 0
                ? RFRmtCtrlKeyInfo.KEY_NAME[keyId] : RFRmtCtrlKeyInfo.KEY_NAME[0];
    }

    /**
     * 根据遥控器Id从缓存列表中获取遥控器信息，不存在时返回null
     * @param rmtId     遥控器Id
     * @return          遥控器信息
     */
    private RmtInfo getRmtInfoById(int rmtId) {
        // Linear search by id that returns the first match, or null when the id is not cached.
        for (RmtInfo info : mRmtInfoList) {
            if (info.mRmtId == rmtId) {
                return info;
            }
        }
        return null;
    }

    /**
     * 更新按钮是否能否点击状态
     */
    private void updateBtnEnable() {
        // Enables save as soon as any group has a checked child; an empty listData leaves
        // isAllUnchecked true, so the button stays disabled.
        if (listData != null) {
            boolean isAllUnchecked = true;
            for (GateWayGroupHolderData data : listData) {
                isAllUnchecked = isAllUnchecked && isAllUnchecked(data);
                if(!isAllUnchecked){
                    break;
                }
            }
            mBtnSave.setEnabled(!isAllUnchecked);
        } else {
            mBtnSave.setEnabled(false);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v.getId() == R.id.btn_save) {
            // Returns without sending when permission 1101 is not granted.
            if(!PermissionManager.checkPermission(1101)) {
				return;
			}
            // 先枚举所有的网关列表
            for (GateWayGroupHolderData gateWayTemp : listData) {
                if(isInvalidGroup(gateWayTemp)){
                    continue;
                }
                
                // 再枚举单个网关列表数据
                List<BaseHolderData> ways = gateWayTemp.getChildList();
                for (BaseHolderData way : ways) {
                    GateWayHolderData wayTemp = (GateWayHolderData) way;
                    if (wayTemp.mChecked) {
                        Slave child = (Slave) wayTemp.mOriData;
                        // Each checked light receives the remote and key ids held in the static
                        // fields.
                        sendCmd(child.handle, sRmtId, sKeyId);
                        Log.Activity.d("send rmt cmd sn=" + child.sn + ",rmt_id=" + sRmtId + ",key_id=" + sKeyId);

                    }
                }
            }
            // The success toast and finish follow the loop unconditionally, because sendCmd
            // reports no result.
            ImageToast.showSuccessToast(getString(R.string.curtain_save_tips_success));
            finish();

        }
    }

    @Override
    public void getExtraData() {
        // Intent values take priority, and the static values serve as defaults when an extra is
        // missing.
        sRmtId = getIntent().getIntExtra("rmt_id", sRmtId);
        sKeyId = getIntent().getByteExtra("key_id", sKeyId);
        // 获取所有无线网关
        mGatewayList = UserManager.sharedUserManager().getAllRFDevInfo();
        mLightDev = (RFLightDev) ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (mGatewayList != null && mGatewayList.size() > 0) {
            // 对无线网关数据进行遍历，得到所有的遥控器信息
            for (DevInfo info : mGatewayList) {
                RFDevGwInfo rfInfo = RFDevGwInfo.getGwInfoFromDev(info);
                // 对单个无线网关下的所有遥控器信息进行遍历
                if (rfInfo != null && rfInfo.rmtCtrlInfos != null) {
                    for (RFRmtCtrlInfo ctrlInfo : rfInfo.rmtCtrlInfos) {
                        RmtInfo rmtInfo = new RmtInfo(ctrlInfo.r_id,
                                RFRmtCtrlInfo.restorRmtName(info.sn, ctrlInfo.r_id));
                        // contains relies on RmtInfo.equals, which compares ids only, so a remote
                        // seen under several gateways keeps the name from the first gateway.
                        if (!mRmtInfoList.contains(rmtInfo)) {
                            mRmtInfoList.add(rmtInfo);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.rf_hm_his_key) + getKeyName(sKeyId));
        setAdapter(SimpleRecyclerAdapter.recyclerExpandableAdapter());
        setItemDecoration(new GroupItemDecoration(this, 0.0f));
        mBtnSave = (Button) subFindViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(getBaseOnClickListener());
    }

    @Override
    public void refreshUi() {
        updateListDatas(buildListData());
        updateBtnEnable();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested layout id and always inflates the remote-set list layout.
        super.setContentView(R.layout.layout_list_remote_set_activity);
    }

    @Override
    protected void setEmptyViewVisible(boolean isShow) {
        super.setEmptyViewVisible(isShow);
        // mBtnSave is assigned only in initView, hence the null check; INVISIBLE hides the button
        // but keeps its space.
        if (mBtnSave != null) {
            mBtnSave.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 遥控器信息
     */
    private class RmtInfo {
        int mRmtId;
        String mRmtName;

        /**
         * An empty or null name is replaced by the remote_control string plus
         * MyUtils.formatSnLast4Show applied to the id, in brackets.
         */
        RmtInfo(int rmtId, String rmtName) {
            this.mRmtId = rmtId;
            this.mRmtName = rmtName;
            if (TextUtils.isEmpty(mRmtName)) {
                this.mRmtName = getString(R.string.remote_control) + "["
                        + MyUtils.formatSnLast4Show(mRmtId) + "]";
            }
        }

        @Override
        public boolean equals(Object o) {
            // The same object or a non-RmtInfo argument falls back to Object.equals; otherwise two
            // entries are equal when their remote ids match.
            if (this == o || !(o instanceof RmtInfo)) {
                return super.equals(o);
            }

            RmtInfo other = (RmtInfo) o;
            return other.mRmtId == this.mRmtId;
        }
    }

}
