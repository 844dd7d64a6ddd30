/*
 * Describes one kind of network lamp to the device list, shortcut and group screens, and turns its
 * current lamp state into JSON. The lamp state is a LedeLampInfo held in the device's
 * com_udp_info.device_info. buildDeviceData makes sure that object exists, and the status, text,
 * power and JSON methods all read it, returning a fallback value or deferring to WuDev when it is
 * absent or of another type. Power changes write the new onoff value into that shared object
 * before sending the control call. Group navigation checks each handle in the extras to pick the
 * panel.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.ledelight.LedePanelActivity;
import com.galmevo.ledelight.LedeTabActivityV2;
import com.galmevo.ledelight.MagicLightPanelActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class LedeLightDev extends WuDev {

	public LedeLightDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public LedeLightDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	@Override
	public void buildDeviceData(@Nullable DevInfo dev, @Nullable Slave jobj) {
		super.buildDeviceData(dev, jobj);
		// After the parent builds the device, an empty LedeLampInfo is installed when none is
		// present, so later readers such as checkData see a non-null object.
		if (dev != null) {
			LedeLampInfo info = (LedeLampInfo) dev.com_udp_info.device_info;
			if (info == null) {
				info = new LedeLampInfo();
				dev.com_udp_info.device_info = info;
			}
		}
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.dev_category_wuneng);
	}

	/**
	 * Returns 0 when the lamp is on, 1 when it is off, and 2 when there is no LedeLampInfo to
	 * read.
	 */
	@Override
	public int getPowerStat(DevInfo dev) {
		if (dev.com_udp_info != null && dev.com_udp_info.device_info instanceof LedeLampInfo) {
			return ((LedeLampInfo) dev.com_udp_info.device_info).onoff ? 0 : 1;
		}
		return 2;
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return dev.com_udp_info.device_info != null;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	/**
	 * Two devices compare equal only when both are non-null and the first has lamp info equal to
	 * the second's; two devices that both lack lamp info still compare unequal.
	 */
	@Override
	public boolean compareTo(Object oldDev, Object newDev) {
		if(oldDev == null ||newDev == null)  {
			return false;
		}
		LedeLampInfo old = getLampInfo((DevInfo)oldDev);
		LedeLampInfo new1 = getLampInfo((DevInfo)newDev);
		if(old != null) {
			return old.equals(new1);
		}
		return false;		
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_lede;
	}


	@Override
	public int getDevIconRid() {
		return R.drawable.img_lede_list_icon;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_lede_light1;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_lede_light;
	}

	@Override
	public int getLauncherDrawableRes(int channel) {
		return R.drawable.ic_launcher_wifi_light_drawable;
	}

	@Override
	public int getLnkgType() {
		return 2;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getRealDeviceType() {
		return 2;
	}

	@Override
	public int getAppliType() {
		return 3;
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		return super.getDevDescText(context, dev);
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		// Zero means no colour has been chosen yet. A logged-in, online lamp picks green when on
		// and read_gray when off or without sub-device info. Every other device falls back to the
		// shared communication-status colour. The value is a resource id until the final getColor
		// lookup.
		int color = 0;
		
		if(dev.is_login  && dev.is_online){
			LedeLampInfo li = (LedeLampInfo) getSubDevInfo(dev);
			if (null != li && li.onoff) {
				color = R.color.green;
			} else {
				color = R.color.read_gray;
			}
		}
		if (color == 0) {
			color = getDevCommStatusColor( dev);
		}
		
		return context.getResources().getColor(color);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,DevInfo dev) {
		// The parent's text takes priority; only when it returns null is the description built
		// here and coloured across its full length.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
		if(ssb == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(context, dev));
			int len = sb.length();
			ssb = new SpannableStringBuilder(sb);
			int color = getDevDescColor(context, dev);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			ssb.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	private LedeLampInfo getLampInfo(DevInfo dev){
		if(dev.com_udp_info != null && dev.com_udp_info.device_info != null&& dev.com_udp_info.device_info instanceof LedeLampInfo) {
			return (LedeLampInfo) dev.com_udp_info.device_info;
		}
		return null;
	}

	private boolean isSupportWc(int handle) {
		LedeLampInfo linfo = LedeLampInfo.findLampInfoByHandle(handle);
		return (linfo != null && linfo.isSupportWc());
	}

	private boolean isL5Light(int devHandle){
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devHandle);
		return dev != null && dev instanceof LedeWunengL5LightDev;
	}

	@Override
	public SpannableString getDevMainDesc(DevInfo dev) {
		// Online lamps with info show either the off string or the brightness percentage; in
		// white-colour mode the percentage comes from getColdLight instead of l. When action is 0,
		// the trailing "   color" placeholder goes to getImageSpan, which covers its last five
		// characters with a 36x24 dp colour swatch. Offline devices or missing info fall back to
		// the parent.
		Context context = CLibApplication.getAppContext();
		if(dev != null && dev.is_online) {
			LedeLampInfo ledeli = (LedeLampInfo) getSubDevInfo(dev);
			if(null != ledeli) {
				String text;
				if(ledeli.onoff){
					text = context.getResources().getString(R.string.rf_light_string_light_value);
					text += ledeli.isWcMode() ? ledeli.getColdLight() : ledeli.l;
					text += "%";
					if(ledeli.action == 0) {
						return getImageSpan(context, text + "   color", ledeli, 36, 24);
					}
				} else {
					text = context.getResources().getString(R.string.lede_timer_set_power_off);
				}
				return new SpannableString(text);
			}
		}
		return super.getDevMainDesc(dev);
	}

	@Override
	public SpannableString getShortcutDevDesc(Context context, DevInfo dev) {
		// Starts from the off string, so an offline device, missing info or an off lamp all show
		// it. An on lamp shows the on string, four spaces, the brightness percentage and, when
		// action is 0, a 27x18 dp swatch.
		String text = context.getResources().getString(R.string.lede_timer_set_power_off);
		if(dev != null && dev.isDevOnline()) {
			LedeLampInfo ledeli = (LedeLampInfo) getSubDevInfo(dev);
			if(ledeli != null && ledeli.onoff){
				StringBuilder sb = new StringBuilder(context.getString(R.string.lede_timer_set_power_on));
				sb.append("    ").append(context.getResources().getString(R.string.rf_light_string_light_value));
				sb.append(ledeli.isWcMode() ? ledeli.getColdLight() : ledeli.l).append("%");
				if(ledeli.action == 0) {
					return getImageSpan(context, sb.append("   color").toString(), ledeli, 27, 18);
				}
				text = sb.toString();
			}
		}
		return new SpannableString(text);
	}

	@Override
	public SpannableString getLabelDevDesc(Context context, DevInfo dev) {
		// Gives the same text as getDevMainDesc but with a smaller 27x18 dp swatch, and uses
		// isDevOnline rather than is_online to decide whether to defer to the parent.
		if(dev == null || !dev.isDevOnline()) {
			return super.getDevMainDesc(dev);
		}
		LedeLampInfo li = (LedeLampInfo) getSubDevInfo(dev);
		if(li == null) {
			return super.getDevMainDesc(dev);
		}
		String text;
		if(li.onoff){
			text = context.getResources().getString(R.string.rf_light_string_light_value);
			text += li.isWcMode() ? li.getColdLight() : li.l;
			text += "%";
			if(li.action == 0) {
				return getImageSpan(context, text + "   color", li, 27, 18);
			}
		} else {
			text = context.getResources().getString(R.string.lede_timer_set_power_off);
		}
		return new SpannableString(text);
	}

	/**
	 * The swatch covers the final five characters, so text must end with "color"; for example
	 * "...50%   color" gets the image over exactly "color". Pure white (255,255,255) uses the
	 * untinted background drawable. Any other colour tints a mutated copy of light_color_for, so
	 * the tint does not reach other users of that resource. Width and height are given in dp and
	 * converted to pixels.
	 */
	private SpannableString getImageSpan(Context context, String text, LedeLampInfo ledeli, int dpw, int dph) {
		SpannableString sp = new SpannableString(text);
		int color = Color.argb(255, ledeli.r, ledeli.g, ledeli.b);
		Drawable drawable = context.getResources().getDrawable(R.drawable.light_color_for);
		Drawable drawable2 = context.getResources().getDrawable(R.drawable.light_color_bg);
		//利用兼容包提供的类 Drawable-->DrawableCanpat
		Drawable compat = DrawableCompat.wrap(drawable.mutate());

		DrawableCompat.setTintList(compat, ColorStateList.valueOf(color));

		compat.setBounds(0, 0, MyUtils.dip2px(context, dpw), MyUtils.dip2px(context, dph));
		drawable2.setBounds(0, 0, MyUtils.dip2px(context, dpw), MyUtils.dip2px(context, dph));
		if(ledeli.r == 255 && ledeli.g == 255 && ledeli.b == 255) {
			ImageSpan imageSpan = new ImageSpan(drawable2);
			sp.setSpan(imageSpan, sp.length() - "color".length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			ImageSpan imageSpan = new ImageSpan(compat);
			sp.setSpan(imageSpan, sp.length() - "color".length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		return sp;
	}

	@Override
	public Class<?> getControlPageClass(@NonNull Bundle extra) {
		return LedeTabActivityV2.class;
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle extra) {
		UserAnalysisAgent.Dev.ledeLight(ctx);
		Intent intent = new Intent(ctx,LedeTabActivityV2.class) ;
		intent.putExtras(extra) ;
		ctx.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle bundle) {
		bundle.putString("class_name", LedeTabActivityV2.class.getName());
		bundle.putString("slave_dev_name", ctx.getString(R.string.lede_panel_title));
		Intent intent = new Intent(ctx, EplugModInfoActivity.class);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if(dev != null && dev.isDevOnline()) {
			Object obj = getSubDevInfo(dev);
			if(obj != null && obj instanceof LedeLampInfo) {
				LedeLampInfo linfo = (LedeLampInfo) obj;
				return linfo.onoff;
			}
		}
		return false;
	}
	
	/**
	 * Needs an online device. The new state is written into the lamp info before the control call,
	 * so it stays set even when ctrlStatePower returns non-zero and the method returns false.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open){
		if(dev != null && dev.isDevOnline()) {
			Object obj = getSubDevInfo(dev);
			if(obj != null && obj instanceof LedeLampInfo) {
				LedeLampInfo linfo = (LedeLampInfo) obj;
				linfo.onoff = open;
				return linfo.ctrlStatePower(dev.handle) == 0;
			}
		}
		return false;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle extra) {
		UserAnalysisAgent.Dev.ledeLight(ctx);
		if (null != extra) {
			int[] h = extra.getIntArray("handles");
			boolean matchWc = false;
			if (null != h && h.length > 0) {
				for (int handle : h) {
					if (isSupportWc(handle) || isL5Light(handle)) {
						matchWc = true;
						break;
					}
				}
			}
			
			if (matchWc) {
				gotoSpecificPage(ctx, extra, MagicLightPanelActivity.class);
			}else {
				gotoSpecificPage(ctx, extra, LedePanelActivity.class);
			}
		}
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_LEDE_LIGHT;
	}
	@Override
	public int getGroupNameRid(){
		return R.string.lede_panel_title;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.lede_panel_title;
	}
	
	@Override
	public TimerApi getTimerApi(DevInfo dev) {
		if(dev.com_udp_info != null && dev.com_udp_info.device_info != null && dev.com_udp_info.device_info instanceof LedeLampInfo) {
			return (LedeLampInfo) dev.com_udp_info.device_info;
		}
		return null;
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean open) {
		// Unlike setDevOpen, this does not check that the device is online, and it reads the lamp
		// info straight from com_udp_info rather than through getSubDevInfo.
		Object obj = getLampInfo(dev);
		boolean ret = false;
		if(obj != null && obj instanceof LedeLampInfo) {
			LedeLampInfo linfo = (LedeLampInfo) obj;
			linfo.onoff = open;
			ret = linfo.ctrlStatePower(dev.handle) == 0;
		}
		return ret;
	}
	
	@Override
	public void setPowerEffect(SoundUtls _mSoundUtls,boolean isOn){
		CommSoundHelper.getInstance().playSound(7);
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_lede_light;
	}
	
	/**
	 * Modes 0 to 3 pass through unchanged; any other value, negative ones included, becomes 1.
	 */
	private int mapModeToJson(int mode) {
		switch (mode) {
			case 0:
			case 1:
			case 2:
			case 3:
				return mode;
			default:
				return 1;
		}
	}

	/**
	 * Packs brightness into the top byte over the 24-bit RGB colour. For example, light 80 (0x50)
	 * with red 255, green 0 and blue 0 gives 0x00FF0000 | 0x50000000 = 0x50FF0000. A brightness of
	 * 128 or more sets the sign bit, so the int comes out negative.
	 */
	private int mapLightAndColorToJson(int lightVal, int colorRed, int colorGreen, int colorBlue) {
		// json 中颜色格式 : [0xTTRRGGBB], T light/R red/G green/B blue
		return (Color.rgb(colorRed, colorGreen, colorBlue) & 0x00FFFFFF) | (lightVal << 24);
	}

	private int mapOnoffToJson(boolean onoff) {
		return onoff ? 1 : 0;
	}

	@Override
	public JSONObject toJsonObject(DevInfo deviceItem_p) {
		JSONObject jsonObject = null;;
		LedeLampInfo devInfo = getLampInfo(deviceItem_p);
		if (devInfo != null) {
			jsonObject = new JSONObject();

			int lightColor = mapLightAndColorToJson(devInfo.l, devInfo.r, devInfo.g, devInfo.b);

			jsonObject.put("device", "magic lamp");
			jsonObject.put("snapshot", 1);
			if (devInfo.modeId != 0) {
				jsonObject.put("then_result", buildJsonArray(new JSONObject[]{buildConfig("onoff", mapOnoffToJson(devInfo.onoff)),
						buildConfig("scene", mapModeToJson(devInfo.modeId))}));
			} else if (devInfo.isSupportWc() && devInfo.isWcMode()) {
				jsonObject.put("then_result", buildJsonArray(new JSONObject[]{buildConfig("onoff", mapOnoffToJson(devInfo.onoff)),
						buildConfig("wc_l", devInfo.cold, devInfo.getColdLight())}));
			} else {
				jsonObject.put("then_result", buildJsonArray(new JSONObject[]{buildConfig("onoff", mapOnoffToJson(devInfo.onoff)),
						buildConfig("bright_rgb", lightColor)}));
			}
			jsonObject.put("then_sn", buildJsonArray(new long[]{deviceItem_p.sn}));
		} else {
			jsonObject = super.toJsonObject(deviceItem_p);
		}
		return jsonObject;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public BitSet getSlideActions(DevInfo dev) {
		// Action bit 5 is added to the parent's set only for an online device whose version is not
		// flagged as low.
		BitSet actions = super.getSlideActions(dev);

		if (dev != null && dev.isDevOnline() && !dev.isDevVersionLow()) {
			actions.set(5);
		}
		return actions;
	}
}
