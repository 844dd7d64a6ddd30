/*
 * Adapts RF scene remote panels to the device-type interface by reading each panel's ScenePanel
 * from the Slave private data, looked up by handle. buildDeviceData seeds a default four-key panel
 * when none exists. getDevInfo is the read path for the description, colour, loss flag, slide
 * actions, alarm and battery checks. Report-loss state is shown through the warning colour and
 * text and is set through ScenePanel.setLoss. The control page opens SceneTab directly with the
 * device handle and history hidden, and group control is declined.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.ScenePanelKey;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.SceneTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class RFHmRemoterDev extends RFSlaveDev {
	public RFHmRemoterDev(int[] types, @NonNull ArrayList<String> headers) {
		super(types,headers);
	}
	public RFHmRemoterDev (final int[] types, final int[][] extTypes, @NonNull final ArrayList<String> headers){
		super(types,extTypes,headers);
	}

	/**
	 * Returns the slave's private data cast to ScenePanel, or null when the slave, its RF data or
	 * the private data is missing. Unlike the heating valve lookup, it does not check the device
	 * type.
	 */
	private ScenePanel getDevInfo(DevInfo item){
		Slave sc_info = (Slave) UserManager.getObjByHandle(item.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		ScenePanel panel_info = null;
		if(sc_info == null || sc_info.rfdev == null || sc_info.rfdev.dev_priv_data == null)
			return panel_info;

		panel_info = (ScenePanel) sc_info.rfdev.dev_priv_data;
		return panel_info;
	}

	@Override
	public void buildDeviceData(@Nullable DevInfo devInfo, @Nullable Slave slave) {
		super.buildDeviceData(devInfo, slave);
		if (slave != null) {
			// Missing data, or a panel whose keys array is null, is replaced by a default panel
			// with four valid, unnamed keys and abc_battery preset to 78.
			ScenePanel panel_info = (ScenePanel) slave.rfdev.dev_priv_data;
			if (panel_info == null || panel_info.keys == null) {
				panel_info = new ScenePanel();
				panel_info.abc_battery = 78;
				panel_info.keys = new ScenePanelKey[4];
				panel_info.keys[0] = new ScenePanelKey();
				panel_info.keys[0].valid = true;
				panel_info.keys[0].name = "";
				panel_info.keys[1] = new ScenePanelKey();
				panel_info.keys[1].valid = true;
				panel_info.keys[1].name = "";
				panel_info.keys[2] = new ScenePanelKey();
				panel_info.keys[2].valid = true;
				panel_info.keys[2].name = "";
				panel_info.keys[3] = new ScenePanelKey();
				panel_info.keys[3].valid = true;
				panel_info.keys[3].name = "";
				slave.rfdev.dev_priv_data = (Object) panel_info;
			}
		}
	}

	@Override
	public int getPowerStat(DevInfo item) {
		return 0;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public int getAppliType(){
		return 4;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}

	/**
	 * A panel reported lost gets the warning colour. Otherwise, including when panel data is
	 * missing, the base colour is used.
	 */
	@Override
	public int getDevDescColor(Context ctx, DevInfo item) {
		ScenePanel sp = getDevInfo(item);
		if(null != sp && sp.is_loss){
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		}else {
			return super.getDevDescColor(ctx, item);
		}
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo item) {
		String info = super.getDevDescText(ctx, item);
		// This branch runs only when the base text is null. The lost state takes priority over
		// online status, which is read from is_online directly.
		if (info == null) {
			ScenePanel sp = getDevInfo(item);
			if (null != sp && sp.is_loss) {
				info = ctx.getString(R.string.common_report_loss);
			} else {
				if(item.is_online)
					info = ctx.getString(R.string.sys_dev_state_online);
				else
					info = ctx.getString(R.string.sys_dev_state_offline);
			}
		}

		return info;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE_SC;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_scene_ctrl;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_remote_sc1;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_remote_sc;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_scenectrl;
	}

	@Override
	public Class<?> getControlPageClass(@NonNull Bundle params) {
		return SceneTab.class;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote_sc;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_smart_scene_control;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_scene_control;
	}

	/**
	 * Any online remote counts as open, and no panel data is consulted.
	 */
	@Override
	public boolean isDevOpen(DevInfo item) {
		if(item == null){
			return false;
		}
		if(item.isDevOnline() != true){
			return false;
		}
		return true;
	}

	/**
	 * Sends nothing. It returns true for any online item whatever isOpen is, and false for null or
	 * offline items.
	 */
	@Override
	public boolean setDevOpen(DevInfo item, boolean isOpen) {
		if(item == null){
			return false;
		}
		if(item.isDevOnline() != true){
			return false;
		}
		return true;
	}
	@Override
	public boolean setPower(DevInfo item, boolean isOn) {
		return false;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public boolean isSupportReportLoss() {
		return true;
	}
	/**
	 * isLoss true sends 0 and false sends 1 to ScenePanel.setLoss, the same codes getLossFlag
	 * returns for lost and not lost. Only a return of 0 counts as success, and item must not be
	 * null.
	 */
	@Override
	public boolean setLossFlag(DevInfo item, boolean isLoss) {
		int err = -1;
		if(isLoss == false) {
			err = ScenePanel.setLoss(item.handle, 1);
			Log.Activity.d("挂失   ret = "+err);
		}else {
			err = ScenePanel.setLoss(item.handle,  0);
			Log.Activity.d("解挂失   ret = "+err);
		}

		if(err != 0){
			return false;
		}else {
			return true;
		}
	}
	/**
	 * Returns 0 for a panel marked lost, 1 for one not lost, and 2 when no panel data is found.
	 */
	@Override
	public int getLossFlag(DevInfo item) {
		ScenePanel sp = getDevInfo(item);

		if(sp != null) {
			if (sp.is_loss) {
				return 0;
			} else {
				return 1;
			}
		}else {
			return 2;
		}
	}
	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public Class<?> getHistoryActivity(){
		return SceneTab.class;
	}

	/**
	 * Adds action bit 11 to the base set only for an online item with obj_status 2, panel data
	 * present, and a device version not flagged as low.
	 */
	@Override
	public BitSet getSlideActions(DevInfo item) {

		BitSet set = super.getSlideActions(item);
		if (item.is_online && item.obj_status == 2 && getDevInfo(item) != null && !item.isDevVersionLow())
			set.set(11);
		return set;
	}

	@Override
	public int getLauncherDrawableRes(int type) {
		return R.drawable.ic_launcher_scene_remotor_drawable;
	}

    /**
     * Warns only when obj_status is 2 and the panel reports low battery, or abc_battery is from 1
     * to 14 or exactly 103. A null item or missing panel gives 0.
     */
    @Override
    public int hasAlarm(DevInfo devInfo) {
        int warn_flag = 0;
        if(devInfo != null){
            ScenePanel panel_info = getDevInfo(devInfo);
			if(panel_info != null && (devInfo.obj_status == 2)) {
				if(panel_info.is_low_battery || (panel_info.abc_battery > 0 && panel_info.abc_battery < 15) || (panel_info.abc_battery == 103)){
					warn_flag = 1;
				}
			}
        }

        return warn_flag;
    }

	/**
	 * Only an online panel whose abc_battery is 103 reports not full. A missing panel counts as
	 * full.
	 */
	@Override
	public boolean isPowerFull(DevInfo devInfo) {
		boolean result = true;
		ScenePanel panel_info = getDevInfo(devInfo);
		if(panel_info == null) return true;
		if(devInfo.isDevOnline() && panel_info.abc_battery==103){
			result = false;
		}else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}
	/**
	 * Starts SceneTab itself with history hidden. Bundle.getInt gives 0 when params has no handle
	 * entry.
	 */
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle params) {

		UserAnalysisAgent.Dev.mcbHmRemoter(ctx);


		Intent intent = new Intent(ctx, SceneTab.class);
		intent.putExtra("isShowHistory", false);
		intent.putExtra("handle", params.getInt("handle"));
		ctx.startActivity(intent);
	}

	/**
	 * Returns false, reporting that no group control page is opened for this type.
	 */
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo devInfo, Bundle param) {
		return false;
	}
}
