/*
 * Lets the user pick fully online slave devices, grouped under their RF gateways, and export each
 * one's name and serial number to a text file. getExtraData loads the gateway list once, and
 * refreshUi turns it into one expanded group per gateway with its sorted slave children, then sets
 * whether the export button is enabled. The group and child check listeners keep group state and
 * child check marks consistent and re-evaluate the button after every change. On export, the
 * checked children are written as lines to a file under the app directory, a success toast is
 * shown and the activity finishes.
 */
package com.galmevo.rf.light.zh;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseListActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.rf.dianwei.list.GateWayGroupHolderData;
import com.galmevo.rf.dianwei.list.GateWayHolderData;
import com.galmevo.rf.dianwei.list.GroupItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZHSlaveExportActivity extends BaseListActivity {
    /**
     * Shared by buildListData, both check listeners, updateBtnEnable and the export handler, and
     * reused across rebuilds instead of being replaced.
     */
    private List<GateWayGroupHolderData> listData = new ArrayList<>();
    private List<DevInfo> mGatewayList;
    private Button mBtnSave;

    /**
     * Fixed name, so each export replaces the previous file.
     */
    private static final String SF_EXPORT_FILE_NAME = "map_xy_dev.txt";

    @Override
    public void getExtraData() {
        // A one-time snapshot; refreshUi rebuilds the groups from this list and does not fetch
        // gateways again.
        mGatewayList = UserManager.sharedUserManager().getAllRFDevInfo();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.zh_export_gw_slave_nickname));
        setAdapter(SimpleRecyclerAdapter.recyclerExpandableAdapter());
        setItemDecoration(new GroupItemDecoration(this, 0.0F));
        mBtnSave = (Button) subFindViewById(R.id.btn_save);
        mBtnSave.setText(R.string.common_export);
        mBtnSave.setOnClickListener(getBaseOnClickListener());
    }

    @Override
    public void refreshUi() {
        updateListDatas(buildListData());
        updateBtnEnable();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID and always inflates this layout, which must contain the btn_save
        // view looked up in initView.
        super.setContentView(R.layout.layout_list_remote_set_activity);
    }

    @Override
    protected void setEmptyViewVisible(boolean visible) {
        super.setEmptyViewVisible(visible);
        if (mBtnSave!=null){
            // The export button is hidden while the empty view shows; the null check covers calls
            // made before initView has assigned mBtnSave.
            mBtnSave.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private List<GateWayGroupHolderData> buildListData(){
        // With no gateways, the current listData is returned unchanged rather than cleared.
        if(null== mGatewayList || mGatewayList.size() == 0){
            return listData;
        }
        listData.clear();
        List<Slave> onlineSlave;
        for (DevInfo dev : mGatewayList) {
            onlineSlave = getAllOnlineSlave(dev);
            if (onlineSlave.size() > 0) {
                GateWayGroupHolderData groupData = new GateWayGroupHolderData() ;
                groupData.setExpand(true);
                groupData.mTitle = WuDev.getWuDevName(dev);
                // Groups start in state 1, which the child listener uses to mean no children
                // checked.
                groupData.mChecked = 1;
                groupData.mCheckListener = new IItemClickListener<GateWayGroupHolderData>() {
                    @Override
                    public void onItemClick(View v, GateWayGroupHolderData item) {
                        // Clicking a group sets every child to the group's isAllChecked result,
                        // then redraws the whole list and re-evaluates the button.
                        List<BaseHolderData> childList = item.getChildList();
                        for (BaseHolderData child : childList) {
                            ((GateWayHolderData)child).mChecked = item.isAllChecked();
                        }
                        updateListDatas(listData);
                        updateBtnEnable();
                    }
                };
                groupData.mOriData = dev;
                List<GateWayHolderData> childHolderDataList = buildChildData(onlineSlave);
                // Sorting happens before the size check; every slave yields exactly one child, so
                // a group reaching this point is never empty.
                Collections.sort(childHolderDataList , new GateWayHolderData.GateWayHolderDataComparator());
                if (childHolderDataList.size() > 0) {
                    groupData.setChildList(childHolderDataList);
                    listData.add(groupData);
                }
            }
        }
        return listData;
    }

    private List<Slave> getAllOnlineSlave(DevInfo devInfo) {
        List<Slave> slaveList = new ArrayList<>();
        if(devInfo != null && devInfo.objs != null) {
            for (Obj obj : devInfo.objs) {
                // Non-slave objects and slaves that are not fully online are skipped, and a
                // gateway with none of them gets no group.
                if(obj instanceof Slave && ((Slave) obj).isSlaveAllOnline()){
                    slaveList.add((Slave) obj);
                }
            }
        }
        return slaveList;
    }

    private List<GateWayHolderData> buildChildData(@NonNull List<Slave> subList){
        Slave slaveTmp ;
        GateWayHolderData holderData;
        WuDev family ;
        List<GateWayHolderData> data = new ArrayList<>();
        for(Slave slave : subList){
            // The type lookup may return null, and the icon then falls back to 0.
            family = ShareData.getDevTypeCallback().getDevTypeClass(slave);
            slaveTmp = slave;
            holderData = new GateWayHolderData();
            holderData.mOriData = slaveTmp;
            // The serial number becomes the title and the nickname goes into the description,
            // which is the same pair the export writes.
            holderData.mTitle = String.valueOf(slaveTmp.sn);
            holderData.mDesc = getString(R.string.hint_nickname) + " " + slaveTmp.name;
            holderData.mIconRes = family != null ? family.getDevBigIconNewRid() : 0;
            holderData.mCheckListener = new IItemClickListener<GateWayHolderData>() {
                @Override
                public void onItemClick(View v, GateWayHolderData item) {
                    // The owning group is found by list containment, and the loop stops at the
                    // first group that contains the item.
                    for (GateWayGroupHolderData group : listData){
                        if(group.getChildList().contains(item)){
                            // group state: 0 all children checked, 1 none checked, 2 mixed
                            if(isAllChecked(group)){
                                group.mChecked = 0;
                            }else if(isAllUnchecked(group)){
                                group.mChecked = 1;
                            }else{
                                group.mChecked = 2;
                            }
                            // Only this group is notified, unlike the group listener, which
                            // rebuilds the whole list.
                            group.notifyDataChanged();
                            break;
                        }
                    }
                    updateBtnEnable();
                }
            };
            data.add(holderData);
        }
        return data;
    }

    /**
     * A null group or an empty child list counts as all checked, and isAllUnchecked also returns
     * true for both cases.
     */
    private boolean isAllChecked(GateWayGroupHolderData groupData){
        if(groupData != null){
            List<BaseHolderData> subHolderData = groupData.getChildList();
            for(BaseHolderData data: subHolderData){
                if(! ((GateWayHolderData)data).mChecked){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private boolean isAllUnchecked(GateWayGroupHolderData groupData){
        if(groupData != null){
            List<BaseHolderData> subHolderData = groupData.getChildList();
            for(BaseHolderData data: subHolderData){
                if( ((GateWayHolderData)data).mChecked){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Enables export only when at least one child anywhere is checked. For example, with group A
     * all unchecked and group B having one checked child, the flag turns false at B and the button
     * is enabled. An empty listData leaves the flag true, so the button stays disabled.
     */
    private void updateBtnEnable(){
        if(listData != null){
            boolean _isChecked = true;
            for(GateWayGroupHolderData group : listData){
                _isChecked = _isChecked && isAllUnchecked(group);
                if(! _isChecked){
                    break;
                }
            }
            mBtnSave.setEnabled(!_isChecked);
        }else{
            mBtnSave.setEnabled(false);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (R.id.btn_save == v.getId()) {
            List<Slave> dataList = new ArrayList<>();
            // Groups without a child list are skipped. Each checked child's original Slave is
            // collected in group order and then in sorted child order.
            for(GateWayGroupHolderData groupData : listData){
                List<BaseHolderData> childList = groupData.getChildList();
                if(childList != null){
                    for(BaseHolderData childData : childList){
                        if(((GateWayHolderData)childData).mChecked){
                            dataList.add((Slave)childData.mOriData);
                        }
                    }
                }
            }
            if(dataList.size() > 0){
                StringBuilder content = new StringBuilder();
                for(Slave slave : dataList){
                    if(null != slave){
                        // For example, a slave named Lamp with serial 123 produces the line
                        // "Lamp=>123\r\n".
                        content.append(slave.name).append("=>").append(String.valueOf(slave.sn)).append("\r\n");
                    }
                }
                FileUtils fileUtils = new FileUtils(getBaseContext());
                StringBuilder pathBuilder = new StringBuilder();
                // The path is the SD path, then the app directory, then the file name, joined with
                // slashes.
                pathBuilder.append(fileUtils.getSDPATH())
                        .append("/")
                        .append(fileUtils.dirForApp())
                        .append("/")
                        .append(SF_EXPORT_FILE_NAME);
                try {
                    File file = new File(pathBuilder.toString());
                    // Deleting and then recreating the file ensures the old contents are fully
                    // replaced rather than partly overwritten.
                    if(file.exists()){
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream fileOutputStream;
                    fileOutputStream = new FileOutputStream(file);
                    try {
                        // getBytes without arguments encodes using the platform default charset.
                        byte[] bytes = content.toString().getBytes();
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                    } finally {
                        // Closing in finally releases the stream even when write or flush throws.
                        fileOutputStream.close();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                    // On an I/O failure the method returns before the toast, so the activity stays
                    // open.
                    return;
                }
            }
            // This is also reached when nothing was checked, which skips writing, though the
            // button is normally disabled in that case.
            AlertToast.showAlert(getBaseContext(), getString(R.string.common_success));
            finish();
        }
    }
}
