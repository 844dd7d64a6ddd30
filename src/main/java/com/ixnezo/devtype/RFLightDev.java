/*
 * Serves the RF light slave device type: it picks icons, launcher drawables, description strings
 * and control pages from a light's lamp_type, and sends power and RGB commands. Nearly every path
 * resolves a handle or DevInfo to a Slave (through UserManager, or LinkageManager for the static
 * handle helpers) and reads the RFLightState kept in slave.rfdev.dev_priv_data. buildDeviceData is
 * what puts that state there and registers it with RFLightUtils. Icon lookups also ask for a
 * status refresh when the state is missing or invalid. toJsonObject turns the current state into a
 * snapshot JSON with on/off, colour, white-light or belt settings, used for linkage.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.light.cb.CbRfLightControlActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class RFLightDev extends RFSlaveDev {

    // 是否支持新控制界面
    public static final boolean SF_SUPPORT_NEW_UI = true;

	/**
	 * Remote key ids for groups A to D. getIcByKeyId and getRGBIcByKeyId handle only A to D, so
	 * SF_REMOTE_GRO_ALL and any other id get the group-A drawable default.
	 */
	public static final byte SF_REMOTE_GRO_A = 0x00;
	public static final byte SF_REMOTE_GRO_B = 0x01;
	public static final byte SF_REMOTE_GRO_C = 0x02;
	public static final byte SF_REMOTE_GRO_D = 0x03;
	public static final byte SF_REMOTE_GRO_ALL = 0x07;

    public RFLightDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFLightDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

	@Override
	public int getGroupType() {
		return 1;
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.rfgw_type_led;
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.rfgw_type_led;
	}
	
	@Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_light;
    }

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_light;
	}

	@Override
    public int getDevAttribute() {
        return 1;
    }

	@Override
	public boolean isSupportSetPower() {
		return true;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_LIGHT;
	}

	@Override
	public int getAppliType() {
		return 3;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_light;
	}
	
	/**
	 * Icon comes from the live state: lamp_type 5 gets the _sw icon, RGB types get the RGB icon,
	 * and everything else, including a slave with no state, falls back to the superclass icon.
	 */
	@Override
	public int getDevIconRid(DevInfo dev) {
		// light type
		Config config = Config.getInstance(CLibApplication.getAppContext());
	     boolean is_phone_user = config.getAirPlugIsPhoneUser();
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, is_phone_user);
		RFLightState light = null;
		if (slave != null) {
			// Casts without an instanceof check, so dev_priv_data must hold an RFLightState or be
			// null here.
			if (null != slave.rfdev)
				light = (RFLightState) slave.rfdev.dev_priv_data;
			// A missing or invalid state triggers a status query, but the query is not awaited. An
			// invalid, non-null state is still used for this icon choice.
			if (null == light || light.isDataInvalid()) 
			    RFSlaveDev.querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
		}
		if (null != light) {
		    if (light.lamp_type == 5)
		        return R.drawable.img_rf_light_sw;
		    else if (light.isRGBType())
		        return R.drawable.img_rf_light_rgb;//rgb灯光图标
		}
		return super.getDevIconRid(dev);
	}

	/**
	 * A static variant that needs only the lamp type: 5 gives the _sw icon, 1, 3, 7 and 9 give the
	 * RGB icon, and any other value gives the plain light icon.
	 */
	public static int getRFLightIcon(int lamp_type) {
	    if (lamp_type == 5) {
	        return R.drawable.img_rf_light_sw;
	    } else if (lamp_type == 3
	            || lamp_type == 1
	            || lamp_type == 7
	            || lamp_type == 9) {
	        return R.drawable.img_rf_light_rgb;
	    }
	    return R.drawable.img_rf_light;
	}

	/**
	 * Lamp type 5 uses the open/close strings; every other type uses the power on/off strings,
	 * chosen by light.power.
	 */
	public static int getRFLightPowerStringRes(@NonNull RFLightState light) {
		int resId;
	    if (light.lamp_type == 5) {
	        resId = light.power ? R.string.eq_curtain_btn_open
	                : R.string.eq_curtain_btn_close;
	    } else {
            resId = light.power ? R.string.lede_timer_set_power_on
                    : R.string.lede_timer_set_power_off;
	    }
	    return resId;
	}

	@NonNull
	public static RFLightState getLightState(int handle) {
		if (0 == handle || !MyUtils.isObjHandle(handle)) {
		    return new RFLightState(1);
		}

		RFLightState light = null;
		Slave slave = (Slave) LinkageManager.getInstance().findObjByHandle(handle);
		light = getLightState(slave);
		if (null == light)
		    light = new RFLightState(1);
		return light;
	}

	public static boolean getLightPower(int handle) {
        RFLightState light = getLightState(handle);
        return light.power;
    }
	
	/**
	 * Returns null when the handle resolves to no Slave or the slave carries no RFLightState. The
	 * user type flag comes from Config.
	 */
	public static RFLightState getLightState(DevInfo dev) {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, config.getAirPlugIsPhoneUser());
        return getLightState(slave);
    }
	
	/**
	 * The instanceof test makes this the null-returning, cast-safe accessor that the other lookups
	 * build on. It returns the stored object itself, so field writes on the result change the
	 * slave's state.
	 */
	public static RFLightState getLightState(Slave slave) {
		RFLightState light = null;
		if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
				&& slave.rfdev.dev_priv_data instanceof RFLightState) {
			light = (RFLightState) slave.rfdev.dev_priv_data;
		}
		return light;
	}

	public static int setLightPower(int handle, boolean on) {
        RFLightState light = getLightState(handle);
		return light.setPower(handle, on);
	}

	/**
	 * The delay is narrowed to a byte, so values above 127 wrap (200 becomes -56). It is stored on
	 * the shared state object and stays there for later commands on the same light.
	 */
	public static int setLightPower(int handle, boolean on, int delay) {
		RFLightState light = getLightState(handle);
		light.powerDelay = (byte) delay;
		return light.setPowerNoDelay(handle, on);
	}

	/**
	 * Sets powerDelay the same way as setLightPower with a delay, then sends only the RGB command.
	 */
	public static int setLightRgb(int handle, int rgb, int delay) {
		RFLightState light = getLightState(handle);
		light.powerDelay = (byte) delay;
		return light.setRgbCmd(handle, rgb);
	}

	/**
	 * -1 means no type-specific text was found. Lamp type 5 gets the switch description, RGB types
	 * get the LED description, and everything else falls back to the base class's no-argument scan
	 * description.
	 */
	private int getDevDescRid(Slave slave) {
	    int rid = -1;
	    RFLightState light = null;
	    if (slave != null) {
	        if (slave.rfdev != null) {
	            light = (RFLightState) slave.rfdev.dev_priv_data;
	        }
	        if (light != null) {
	            if (light.lamp_type == 5) {
	                rid = R.string.rfgw_type_dianwei_switch;
	            } else if (light.isRGBType()) {
	                rid = R.string.rfgw_type_led;
	            }
	        }
	    }
	    
	    if (rid == -1) {
	        rid = getScanDevDescRid();
	    }
	    return rid;
	}

	@Override
	public int getScanDevDescRid(DevInfo dev) {
	    Config config = Config.getInstance(CLibApplication.getAppContext());
	    return getDevDescRid(MyUtils.getSlaveBySlaveHandle(dev.handle, config.getAirPlugIsPhoneUser()));
	}

	@Override
	public int getScanDevDescRid(Slave slave) {
	    return getDevDescRid(slave);
	}

    /**
     * Lamp type 5 always gets the _sw icon whatever the key. RGB lights use the RGB group set, and
     * other lights use the plain group set.
     */
    public static int getRmtLightIcByKeyId(@NonNull RFLightState light, byte keyId) {
        if (light.lamp_type == 5) {
            return R.drawable.img_rf_light_sw;
        } else if (light.isRGBType()) {
            return getRGBIcByKeyId(keyId);
        } else {
            return getIcByKeyId(keyId);
        }
    }

	public static int getIcByKeyId(int keyId) {
		int rid = R.drawable.lede_rmt_ctrl_group_a;
		switch (keyId) {
		case SF_REMOTE_GRO_A:
			rid = R.drawable.lede_rmt_ctrl_group_a;
			break;
		case SF_REMOTE_GRO_B:
			rid = R.drawable.lede_rmt_ctrl_group_b;
			break;
		case SF_REMOTE_GRO_C:
			rid = R.drawable.lede_rmt_ctrl_group_c;
			break;
		case SF_REMOTE_GRO_D:
			rid = R.drawable.lede_rmt_ctrl_group_d;
		}
		return rid;
	}
	
    public static int getRGBIcByKeyId(int keyId) {
        int rid = R.drawable.lede_rmt_ctrl_group_rgb_a;
        switch (keyId) {
        case SF_REMOTE_GRO_A:
            rid = R.drawable.lede_rmt_ctrl_group_rgb_a;
            break;
        case SF_REMOTE_GRO_B:
            rid = R.drawable.lede_rmt_ctrl_group_rgb_b;
            break;
        case SF_REMOTE_GRO_C:
            rid = R.drawable.lede_rmt_ctrl_group_rgb_c;
            break;
        case SF_REMOTE_GRO_D:
            rid = R.drawable.lede_rmt_ctrl_group_rgb_d;
        }
        return rid;
    }

    /**
     * Looks up the slave with the phone-user flag fixed to false, unlike the Config-driven lookups
     * elsewhere. With no state, the generic RF light drawable is used.
     */
    @Override
    public int getLauncherDrawableRes(int handle) {
        RFLightState state = getLightState((Slave) UserManager.getObjByHandle(handle, false));
        if (null != state) {
            if (state.lamp_type == 5) {
                return R.drawable.ic_launcher_dianwei_switch_drawable;
            } else if (state.isLightBelt()){
                return R.drawable.ic_launcher_strip_light_drawable;
            }
        }
        return R.drawable.ic_launcher_rf_light_drawable;
    }

    @Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.orange_warm);
	}

	@Override
    public Class<?> getControlPageClass(@NonNull Bundle launchData) {
		return RFLightTabActivity.class;
	}

	@Override
	public void gotoControlPage(BaseActivity context, Bundle data) {
		UserAnalysisAgent.Dev.mcbLight(context);
		UIHelper.showRFLightPage(context, data.getInt("handle"));
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo mainDev, Bundle data) {
	    UserAnalysisAgent.Dev.mcbLight(context); // 友盟统计
        if (data != null) {
            data.putInt("light_page_stytle", -1);
            int[] handles = data.getIntArray("handles");
            if (MyUtils.isCbMultiLight(handles)) {
                data.putBoolean("isMultiControl", true);
                data.putBoolean("ShowTitle", true);
                CbRfLightControlActivity.showThisPage(context, data);
                return true;
            }
        }

        gotoSpecificPage(context, data, RFLightControlActivity.class);
		return true;
	}

	@Override
    public int dttype2Exttype(int dttype) {
        // Maps the 16 dev types 0x27 to 0x36 onto ext types 0x50 to 0x5F, e.g. 0x2A becomes 0x2A -
        // 0x27 + 0x50 = 0x53. exttype2DtType below is the exact inverse for that range; other
        // values go to the superclass.
        if (dttype >= 0x27 && dttype <= 0x36)
            return dttype - 0x27 + 0x50;
        return super.dttype2Exttype(dttype);
    }

    @Override
    public int exttype2DtType(int exttype) {
        if (exttype >= 0x50 && exttype <= 0x5F)
            return exttype - 0x50 + 0x27;
        return super.exttype2DtType(exttype);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Any non-null text from the superclass takes priority; only otherwise is the light's
        // power string or the plain online string used.
        String info = super.getDevDescText(ctx, dev);
        if (null != info)
            return info;
        RFLightState state = getLightState(dev);
        if (null != state) {
            info = ctx.getString(getRFLightPowerStringRes(state));
        } else {
            info = ctx.getString(R.string.sys_dev_state_online);
        }
        return info;
    }

    /**
     * Same refresh rule as getDevIconRid, but the mapping differs: lamp_type 5 gets the dw icon, 9
     * gets the dai icon, and any other state gets the default big icon.
     */
    @Override
    public int getDevBigIconNewRid(DevInfo dev) {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        boolean is_phone_user = config.getAirPlugIsPhoneUser();
        Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, is_phone_user);
        RFLightState light = null;
        if (slave != null) {
            if (null != slave.rfdev)
                light = (RFLightState) slave.rfdev.dev_priv_data;
            if (null == light || light.isDataInvalid()) {
                RFSlaveDev.querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
            }
        }

        if (null != light) {
            if (light.lamp_type == 5)
                return R.drawable.dev_icon_light_dw1;
            else if (light.lamp_type == 9) {
                return R.drawable.dev_icon_light_dai1;
            } else {
                return R.drawable.dev_icon_light1;
            }
        }
        return super.getDevBigIconNewRid(dev);
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_light1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_light;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        RFLightState light = getLightState(dev);
        if (light != null) {
            return light.power ? 0 : 1;
        } else {
            return 2;
        }
    }

    @Override
    public void setPowerEffect(SoundUtls op, boolean power) {
		// Ignores both arguments and always plays sound 7 from the shared sound helper.
		CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        boolean ret = false;
        RFLightState light = getLightState(dev);
        if (light != null) {
            if (light.isDataInvalid()) {
                // An invalid state is replaced by a fresh RFLightState(3) that is not stored back
                // on the slave, so only the command carries the new values.
                light = new RFLightState(3);
            }
            // A scene mode id is swapped for modeId 9 before sending, and ctrl_mode is set to 13.
            // Success means setLightState returned 0.
            if (light.isScenceModeId()) {
                light.modeId = 9;
            }
            light.ctrl_mode = 13;
            light.power = on;
            ret = light.setLightState(dev.handle) == 0;
        }
        return ret;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        return setPower(dev, open);
    }

    @Override
    public boolean isDevOpen(DevInfo device) {
        return getPowerStat(device) == 0;
    }

    @Override
    public JSONObject toJsonObject(Slave slave) {
        return toJsonObjectV2(slave);
    }

	/**
	 * @Title: isRgbOnlyType
	 * @Description: 是否为纯rgb灯
	 */
	private boolean isRgbOnlyType(int lamp_type) {
		return lamp_type == 8;
	}

	/**
	 * @Title: isWcType
	 * @Description: 是否封闭白光
	 */
	private boolean isWcType(int lamp_type) {
		return lamp_type == 2
				|| lamp_type == 4 || lamp_type == 6;
	}

	/**
	 * @Title: isRgbAndWcType
	 * @Description: 是否为RGBW灯
	 */
	private boolean isRgbAndWcType(int lamp_type) {

		return lamp_type == 1
				|| lamp_type == 3
				|| lamp_type == 7;
	}

	/**
	 * Falls back to the superclass when there is no light state or no dev_info; a null slave also
	 * lands there, because getLightState returns null for it. The result holds snapshot=1, a
	 * device tag, a then_result array and then_sn.
	 */
	private JSONObject toJsonObjectV2(Slave slave) {
	    RFLightState light = getLightState(slave);
	    if (light == null || slave.dev_info == null) {
	        return super.toJsonObject(slave);
	    }

        // Packs brightness into the top byte over 24-bit RGB. For example, l=50 with r=255, g=0,
        // b=0 gives Color.rgb 0xFFFF0000, masked to 0x00FF0000, then OR 50<<24 = 0x32FF0000.
        int rgb = mapLightAndColorToJson(light.l, light.r, light.g, light.b);

        JSONObject root = new JSONObject();
        root.put("snapshot", 1);
        root.put("device", light.isLightBelt() ? "rflamp_belt" : "rflamp");

        if (light.power) {
            if (light.isLightBelt()) {
                // build rgb config
                JSONObject rgbLConfig;
                // Belt mode ids 85 to 90 are sent as belt_mode; any other mode sends the packed
                // colour as rgb_l. The belt speed is always added.
                if (light.modeId >= 85 && light.modeId <= 90) {
                    rgbLConfig = buildConfig("belt_mode", light.modeId);
                } else {
                    rgbLConfig = buildConfig("rgb_l", rgb);
                }

                root.put("then_result", buildJsonArray(new JSONObject[]{
                        buildConfig("onoff", mapPowerToJson(light.power)),
                        rgbLConfig,
                        buildConfig("flash_speed", light.getBeltSpeed())
                }));

            } else {
                // Checked in this order: pure RGB type 8, white-only types 2, 4 and 6, then RGBW
                // types 1, 3 and 7, which follow the current RGB/white mode. Any other type
                // reports only on/off.
                if (isRgbOnlyType(light.lamp_type)) {
                    root.put("then_result", buildRgbJson(light));
                } else if (isWcType(light.lamp_type)) {
                    root.put("then_result", buildWcJson(light));
                } else if (isRgbAndWcType(light.lamp_type)) {
                    if (light.isRGBMode()) {
                        root.put("then_result", buildRgbJson(light));
                    } else {
                        root.put("then_result", buildWcJson(light));
                    }
                } else {
                    root.put("then_result", buildJsonArray(new JSONObject[]{
                            buildConfig("onoff", mapPowerToJson(light.power))
                    }));
                }
            }
        } else {
            // When off, only onoff=0 is sent, whatever the colour or mode fields hold.
            root.put("then_result", buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapPowerToJson(false))
            }));
        }
        root.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
	    return root;
	}

	private JSONArray buildRgbJson(RFLightState light) {
        int rgb = mapLightAndColorToJson(light.l, light.r, light.g, light.b);
        JSONArray array;
        // Mode 7 sends the packed colour; any other mode id is sent as rgb_mode.
        if (light.modeId == 7) {
            array = buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapPowerToJson(light.power)),
                    buildConfig("rgb_l", rgb)
            });
        } else {
            array =  buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapPowerToJson(light.power)),
                    buildConfig("rgb_mode", light.modeId)
            });
        }
        return array;
    }

    private JSONArray buildWcJson(RFLightState light) {
        // Only lamp type 4 adds a layer entry. For the other types, layerConfig stays null and is
        // passed as it is in the array.
        JSONObject layerConfig = null;
        if (light.lamp_type == 4) {
            layerConfig = buildConfig("layer", light.getLayerMode());
        }

        // Named night, zx, white or warm modes are sent as wc_mode. Otherwise the cold value and
        // cold brightness are sent together as wc_l.
        if (light.isNightMode() || light.isZxMode() || light.isWhiteMode() || light.isWarmMode()) {
            return buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapPowerToJson(light.power)),
                    layerConfig,
                    buildConfig("wc_mode", light.modeId)
            });
        } else {
            return buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapPowerToJson(light.power)),
                    layerConfig,
                    buildConfig("wc_l", light.getCold(), light.getColdLight())
            });
        }
    }

    private int mapPowerToJson(boolean power) {
	    return power ? 1 : 0;
    }

    private int mapLightAndColorToJson(int light, int r, int g, int b) {
	    int rgb = Color.rgb(r, g, b);
	    return ((light << 24) | (rgb & 0x00FFFFFF));
    }

    /**
     * Returns an empty list for a null or offline device or one with no objects. It keeps only
     * Slave objects that are fully online and match this device type by dev_type and ext_type.
     */
    public List<Slave> getOnlineLightSlaveList(DevInfo dev) {
        List<Slave> slaveList = new ArrayList<>();
        if (null != dev && dev.is_online) {
            Obj[] objs = dev.getObjs();
            if (null != objs) {
                for (Obj obj : objs) {
                    if (obj instanceof Slave) {
                        Slave slave = (Slave) obj;
                        if (slave.isSlaveAllOnline()
                                && isMyDev(slave.dev_type, slave.ext_type))
                            slaveList.add(slave);
                    }
                }
            }
        }
        return slaveList;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev) {
        String strDesc = ctx.getString(R.string.sys_dev_state_online);
        // Offline or stateless devices show the plain online string; otherwise the light's power
        // string is shown.
        if (null != dev && dev.isDevOnline()) {
            RFLightState light = getLightState(dev);
            if (null != light) {
                strDesc = ctx.getString(getRFLightPowerStringRes(light));
            }
        }
        return new SpannableString(strDesc);
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet actions = new BitSet(); // 滑动动作
        if (dev.is_online) {
            if (dev.obj_status == 2) {
                RFLightState light = getLightState(dev);
                if (null != light) {
                    // 下滑快捷开关动作
                    actions.set(7);
                    // 上滑进入设备页
                    actions.set(6);
                }
            }
        }
        // 长按移动动作
        actions.set(10);

        return actions;
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

	@Override
	public String getWudevFaqUrl(DevInfo dev) {
	    String faqUrl = super.getWudevFaqUrl(dev);

	    Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, false);
	    if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data 
	            && slave.rfdev.dev_priv_data instanceof RFLightState) {
	        RFLightState light = (RFLightState) slave.rfdev.dev_priv_data;
	        // Appends the lamp type in lowercase hex, e.g. lamp_type 10 adds "&lamptype=a". The
	        // slave is looked up with the phone-user flag set to false.
	        faqUrl += "&lamptype=" + Integer.toHexString(light.lamp_type);
	    }

	    return faqUrl;
	}

    @Override
    public boolean compareTo(Object dev1, Object dev2) {
        boolean result = false;
        if (dev1 != null && dev2 != null) {
            RFLightState light1 = getLightState((Slave) dev1);
            RFLightState light2 = getLightState((Slave) dev2);
            if (light1 != null) {
                result = light1.equals(light2);
            }
        }

        return result;
    }

    @Override
    public void buildDeviceData(DevInfo dev, Slave slave) {
        super.buildDeviceData(dev, slave);
        if (null != slave) {
            RFLightState light = getLightState(slave);
            if (null == light) {
                light = new RFLightState(0);
            }
            RFLightUtils.getInstance().setRFLight(slave.sn, light);
            slave.rfdev.dev_priv_data = light;
        }
    }

    @Override
    public SpannableStringBuilder getDevListItemTitle(Context ctx, DevInfo dev, UserInfo userInfo) {
        SpannableStringBuilder nameSp = new SpannableStringBuilder();
        if (null == userInfo && null != dev) {
            if (!TextUtils.isEmpty(dev.nickname)) {
                nameSp.append(dev.nickname);
            } else {
                nameSp.append(String.valueOf(dev.sn));
            }
        }
        if (null != dev) {
            // Shows type name plus " [last4]" when there is no nickname, no userInfo, or a local
            // nickname that is empty or equal to the sn; otherwise it shows the nickname alone.
            if (TextUtils.isEmpty(dev.nickname) || null == userInfo
                    || String.valueOf(dev.sn).equals(userInfo.local_nickname)
                    || userInfo.local_nickname.equals("")) {
                StringBuffer sb = new StringBuffer();
                int color = ctx.getResources().getColor(R.color.gray);
                sb.append(ctx.getResources().getString(getDevTypeName(dev)));
                int index = sb.length();
                sb.append(" [" + MyUtils.formatSnLast4Show(dev.sn) + "]");
                int end = sb.length();
                nameSp = new SpannableStringBuilder(sb);
                // index + 1 skips the space so the gray 10dp spans cover only "[xxxx]". For
                // example, type name "Light" gives index 5 and a span from 6 to the end.
                nameSp.setSpan(new ForegroundColorSpan(color), index + 1, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameSp.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(ctx, 10.0F)), index + 1,
                        end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                nameSp.append(dev.nickname);
            }
        }
        return nameSp;
    }

    /**
     * Resolves the slave with the Config user flag and reuses the lamp-type description rule, so
     * the list title follows the same lamp_type mapping as the scan description.
     */
    private int getDevTypeName(DevInfo dev) {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        boolean isPhone = config.getAirPlugIsPhoneUser();
        Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, isPhone);
        return getDevDescRid(slave);
    }
}
