/*
 * Describes an RF scene panel slave for the device list, whose private data is a CpScenePanel
 * stored on the Slave's rfdev. buildDeviceData makes sure that data exists and is valid, and
 * replaces it with a default two-key panel otherwise. storeKeyName and restoreServerName write key
 * names to CommonDict and read them back, using keyId + 1 as the dictionary index. The control
 * page is ChengpuTab, group control is refused, and the panel has no power switch: open means
 * online.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.dict.CommonDict;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFCpRemoterDev extends RFSlaveDev {
    public RFCpRemoterDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFCpRemoterDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_chengpu_scenectrl;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_remote_pl;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_remote_pl1;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_chengpu_scenectrl;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote_pl;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE_PL;
    }

    @Override
    public int getAppliType() {
        return 4;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {

        return super.getDevDescColor(context, dev);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String ret = super.getDevDescText(context, dev);
        // When the parent gives no text, the panel shows only online or offline, taken from
        // dev.is_online.
        if (ret == null) {
            CpScenePanel subc = getDevInfo(dev);
            if(dev.is_online){
                ret = context.getString(R.string.sys_dev_state_online);
            }else {
                ret = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return ret;
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle b) {
        return ChengpuTab.class;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle b) {
        // The analytics event comes first, then ChengpuTab opens with only the handle from the
        // bundle.
        UserAnalysisAgent.Dev.mcbCpPanel(act);
        Intent it = new Intent(act, ChengpuTab.class);
        it.putExtra("isShowHistory", false);
        it.putExtra("handle", b.getInt("handle"));
        act.startActivity(it);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity comact, DevInfo grpinfo, Bundle b) {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean bOpen) {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setPower(DevInfo dev, boolean bPowerOn) {
        return false;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    /**
     * The instanceof test returns null for missing private data or data of another type, so
     * callers get either a CpScenePanel or null.
     */
    private CpScenePanel getDevInfo(DevInfo dev) {
        Slave sub_info = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (sub_info == null || sub_info.rfdev == null ||
                !(sub_info.rfdev.dev_priv_data instanceof CpScenePanel)) {
            return null;
        }

        return (CpScenePanel) sub_info.rfdev.dev_priv_data;
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
        super.buildDeviceData(devInfo, slave);
        if (null != slave) {
            // Runs after the parent has built the slave, so it sees the rfdev data as the parent
            // left it.
            CpScenePanel panel = (CpScenePanel) slave.rfdev.dev_priv_data;
            // Missing or invalid panel data is replaced by a new panel with key_num 2, so later
            // code such as restoreServerName always finds a panel of its own.
            if (panel == null || ! panel.isDataValid()) {
                panel = new CpScenePanel();
                panel.key_num = 2;
                slave.rfdev.dev_priv_data = panel;
            }
        }
    }

    public int storeKeyName(long uid, int keyId, String keyName, int roomId) {
        // Key ids start at 0 but are stored from index 1, so key 0 is saved under 1. A negative id
        // returns -1 without storing; any other result comes from CommonDict.setName.
        if (keyId >= 0) {
            return CommonDict.setName(uid, keyId + 1, keyName, roomId);
        }
        return -1;
    }

    public void restoreServerName(long uid, CpScenePanel panel) {
        // Does nothing for a null or invalid panel, or for uid 0.
        if (null == panel || ! panel.isDataValid() || uid == 0) {
            return;
        }
        // key_conf is replaced with a new array of key_num entries, one per key.
        CpScenePanelKey[] keys = new CpScenePanelKey[panel.key_num];
        int len = panel.key_num;
        CpScenePanelKey key = null;
        for (int i=0; i<len; i++) {
            // Reads index i + 1, matching storeKeyName; with key_num 2 the names at 1 and 2 fill
            // keys 0 and 1.
            key = new CpScenePanelKey(CommonDict.getName(uid, i + 1));
            keys[i] = key;
        }

        panel.key_conf = keys;
    }

    @Override
    public int getLauncherDrawableRes(int nType) {
        return R.drawable.ic_launcher_scene_device_drawable;
    }
}
