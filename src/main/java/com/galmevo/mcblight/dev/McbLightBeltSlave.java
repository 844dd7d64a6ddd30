/*
 * Represents an MCB RGB light belt as a device. It caches the belt's LightBeltInfo from its
 * record, supplies the command implementation and tab UI for the belt control page, opens that
 * page, creates a launcher shortcut and writes its current state into a scene entry. getLightImpl
 * and isSupportLightImpl test the same two classes before falling back to the superclass, so the
 * two must change together. The scene entry always holds onoff; when the light is on it can add a
 * flash speed and either a belt mode or an RGB value with brightness.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ctrl.LightBeltRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightBeltInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mcb灯带类.
 */
public class McbLightBeltSlave extends McbLightSlave implements LightTabUiInterface{
	/** 设备信息  */
	private LightBeltInfo mBeltInfo;

	public McbLightBeltSlave(DevInfoInterface devInfo) {
		super(devInfo);
		ClibMcbLightBeltInfo beltInfo = (ClibMcbLightBeltInfo) devInfo;
		// The record must be a ClibMcbLightBeltInfo. The belt info is taken once here, and every
		// later command implementation and scene snapshot reads this same object.
		mBeltInfo = beltInfo.getBaseLight();
	}

	@Override
	public int getIconRid() {
		return R.drawable.mlgt_ic_belt;
	}

	/**
	 * 创建桌面小部件, 此处为Drawable资源Id
	 */
	@Override
	public void createLauncher(@NonNull String uniqueName) {
		Master master = UiShareData.sApiFactory.tryGetMaster(this);
		// When no master is found, 0 is passed as the master serial.
		long masterSn = master != null ? master.getSn() : 0;
		//创建桌面小部件
		LauncherHelper helper = new LauncherHelper(uniqueName,
				R.drawable.mlgt_ic_launcher_drawable_belt,
				new LauncherHelper.Builder()
					.setDeviceSn(getSn())
					.setMasterDeviceSn(masterSn));
		LauncherHelper.showCreateToast(helper.create());
	}

	@Override
	public int getRmtListIc(int rmtFuncKey) {
		return getRmtListIc(mMcbLight, rmtFuncKey, true);
	}

	@Override
	public <T> T getLightImpl(@NonNull Class<T> implClass, LightSendCmdInterface callBack) {
		// isAssignableFrom matches a request for LightBeltRgbLightCmdCtrlImpl or for any of its
		// supertypes. Each call builds a new implementation bound to the callback and the cached
		// belt info.
		if (implClass.isAssignableFrom(LightBeltRgbLightCmdCtrlImpl.class)) {
			return (T) new LightBeltRgbLightCmdCtrlImpl(callBack, mBeltInfo);
		}
		// 灯带控制页面使用
		if (implClass.isAssignableFrom(LightTabUiInterface.class)) {
			// This device itself acts as the tab UI, so its onTabPageChange styles the tab page.
			return (T) this;
		}
		// 基类有其它类型控制实现实例
		return super.getLightImpl(implClass, callBack);
	}

	@Override
	public boolean isSupportLightImpl(Class<?> implClass) {
		if (implClass.isAssignableFrom(LightBeltRgbLightCmdCtrlImpl.class)) {
			return true;
		}
		// 灯带控制页面使用
		if (implClass.isAssignableFrom(LightTabUiInterface.class)) {
			return true;
		}
		// 基类有其它类型控制实现实例
		return super.isSupportLightImpl(implClass);
	}

	@Override
	public boolean gotoControlPage(Context context, boolean needNav) {
		// With needNav false, nothing opens and false is returned. With true, the belt control
		// fragment opens for this handle with a new control helper, and true is returned.
		if (needNav) {
			LightTabFragment.showThisPage(context, getHandle(), LightBeltControlFragment.class,
					false, new McbLightCtrlHelper(getHandle()));
		}
		return needNav;
	}

	@Override
	public void onTabPageChange(@NonNull String tag, @NonNull BaseTabFragment fragment) {
		fragment.getBarHelper().setBarBackground(ThemeManager.getColor(R.color.comm_main));
		fragment.setTabBackgroundColor(0xcc000000);
		fragment.setTabLineColor(0x00000000);
	}

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Returns null when there is no master or no belt info, so the caller gets no scene entry
        // for this device.
        if (master == null || mBeltInfo == null) {
            return null;
        }
        McbLightBeltSlave slave = this;
        SceneDevJson outData = new SceneDevJson();
        outData.setDeviceName("rflamp_belt");
        outData.setSn(master.getSn(), slave.getSn());
        final JSONObject[] outConfigs;
        if (slave.getPower()) {
        	// 开关是开的，查询数据里面的模式
        	BaseLight result = slave.getMcbLight();
        	List<JSONObject> configs = new ArrayList<>();
        	JSONObject configObj = SceneDevJson.buildConfig("onoff",
					mapPowerToJson(true));
        	configs.add(configObj);
        	// Inside this block a flick interval of 0 is stored as flash_speed 1, and any other
        	// interval is stored unchanged; for example, 3 stays 3.
        	if (result != null) {
        		// 灯带的闪烁速度没有开就存默认速度
        		configObj = SceneDevJson.buildConfig("flash_speed",
						mBeltInfo.getFlickInterval() != 0 ? mBeltInfo.getFlickInterval() : 1);
            	configs.add(configObj);
            	
            	int mode = result.getModeId();
            	// Mode ids 85 through 90 inclusive are stored as belt_mode. Every other mode falls
            	// through to the RGB entry.
            	if (mode >= 85 && mode <= 90) {
            		// 灯带模式
            		configObj = SceneDevJson.buildConfig(
            				"belt_mode", mode);
                	configs.add(configObj);
            	} else {
            		// 普通模式
        			// 灯带只支持RGB
					LightRgb rgb = mBeltInfo.getMcbLightRgb();
            		// When the belt has no RGB data, no rgb_l entry is written, which leaves only
            		// onoff and flash_speed.
            		if (rgb != null) {
						// mapLightAndColorToJson packs brightness and colour into one int for the
						// rgb_l entry.
						int lightAndColor = mapLightAndColorToJson(rgb.getLightValue(), rgb.getRgb());
						configObj = SceneDevJson.buildConfig("rgb_l",
								lightAndColor);
            			configs.add(configObj);
            		}
            	}
        	}
            // When the light is on but getMcbLight returns null, the configs hold only onoff.
            outConfigs = SysUtils.Arrays.toArray(configs);
        } else {
        	// 开关是关的，只用在data里面存onoff即可
        	outConfigs = new JSONObject[] {
        			SceneDevJson.buildConfig("onoff", mapPowerToJson(false)),
        	};
        }
        outData.setConfigs(outConfigs);
        return outData;
    }

}
