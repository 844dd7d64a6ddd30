/*
 * Models one Wi-Fi LED light around a LedeLightInfo holder. It turns the holder's state into list
 * text, colors, swipe actions and scene JSON, and turns swipe, tile and speech requests into
 * native control calls. Commands change a LedeLightStat and pass it to ctrlPower, ctrlState or
 * ctrlModeWc, which call native methods with getHandle() and map results through KitRs.clibRsMap.
 * MagicLightDev overrides the control calls, so the speech and swipe paths written here reach its
 * L5 native methods for that subclass.
 */
package com.galmevo.ledelight.dev;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.impl.LedeLightDevSettingImpl;
import com.galmevo.ledelight.impl.LedeLightTimerExtraImpl;
import com.galmevo.ledelight.impl.LedeLightTimerParser;
import com.galmevo.ledelight.ui.LedeLightTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class LedeLightDev extends WifiDev
        implements LauncherInterface, TimerDev, SceneDev, WuSpeechController {
    /**
     * Each method reading this treats a null holder or a null mLedeLight as no light data.
     */
    private LedeLightInfo mInfo = null;
    private DefaultDevSettingImpl mDevSettingInterface = null;
    private TimerExtraInterface mTimerExtraInterface = null;
    /**
     * Reused across calls: getSwipeActions clears and refills it, so a set returned earlier
     * changes on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public LedeLightDev(LedeLightInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return (mInfo != null) ? mInfo.mDigest : null;
    }

    @Override
    public int getDevAttr() {
        ClibLedeLight ledeLight = getLedeLight();
        if (ledeLight != null) {
            // 1 means on and 2 off, the same codes ctrlDevAttr takes as tags; 0 means no light
            // data.
            return ledeLight.isPowerOn() ? 1 : 2;
        }
        return 0;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero resource from the shared status check takes precedence; buildLightStateDesc
        // colors its text with this same result.
        int rid = getCommDevStatusRes(true);
        if (rid == 0) {
            if (mInfo != null && mInfo.mLedeLight != null) {
                rid = R.color.comm_black_85;
            } else {
                rid = R.color.comm_black_60;
            }
        }

        return rid;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wlgt_dev_icon_lede_wifi;
    }

    @Override
    public int getNameRid() {
        return R.string.wlgt_device_name;
    }

    @Override
    public String branchId() {
        return LedeLightBranchDev.sBranchId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // Same text as getLabelDesc, but the RGB swatch is 32 by 24 dp instead of 32 by 16 dp.
        return buildLightStateDesc(context, 32, 24);
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return buildLightStateDesc(context, 32, 16);
    }

    /**
     * A nonzero common status becomes its text; otherwise the text reads online without light
     * data, the power-off text when off, or the light label plus brightness percent when on, with
     * a tinted swatch in RGB mode. Width and height are the swatch size in dp.
     */
    private SpannableStringBuilder buildLightStateDesc(Context context, int width, int height) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int res = getCommDevStatusRes(false);
        if (res == 0) {
            if (mInfo == null || mInfo.mLedeLight == null) {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            } else if (mInfo.mLedeLight.isPowerOn()) {
                // 开启状态
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_light));

                if (mInfo.mLedeLight.getStat() != null) {
                    LedeLightStat stat = mInfo.mLedeLight.getStat();
                    ssb.append(String.valueOf(mInfo.mLedeLight.getColorLight())).append("%");
                    if (stat.isRgbMode()) {
                        // Four spaces then a five-letter word: the span below covers the last five
                        // characters, so for text of length 20 it spans 15 to 20 and the drawable
                        // is drawn in place of the word, leaving the spaces as a gap.
                        ssb.append("    color");
                        Drawable drawable = ThemeManager.getDrawable(stat.getColor() == Color.WHITE
                                ? R.drawable.wlgt_lede_color_white_bg : R.drawable.wlgt_lede_color_black_bg);
                        // mutate() gives this drawable its own state so the tint does not carry
                        // over to others loaded from the same resource.
                        drawable = DrawableCompat.wrap(drawable.mutate());
                        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(stat.getColor()));
                        drawable.setBounds(0, 0, SysUtils.Dimen.dp2px(width), SysUtils.Dimen.dp2px(height));
                        ssb.setSpan(new ImageSpan(drawable), ssb.length() - 5, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Returns before the foreground color span, so the RGB text gets no status
                        // color.
                        return ssb;
                    }
                }
            } else {
                // 关闭状态
                ssb.append(ThemeManager.getString(R.string.wlgt_lede_power_off));
            }
        } else {
            String desc = parseCommDevStatusText(res);
            ssb.append(desc);
        }

        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        // Edit is always offered; open or close only when online and logged in, and open is also
        // offered when there is no light data.
        if (isOnline() && isLogin()) {
            ClibLedeLight ledeLight = getLedeLight();
            if (ledeLight != null && ledeLight.isPowerOn()) {
                mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE);
            } else {
                mSwipeBitSet.set(EnhBitSet.ACTION_OPEN);
            }
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int swipeAction) {
        switch (swipeAction) {
            case EnhBitSet.ACTION_OPEN:
            case EnhBitSet.ACTION_CLOSE: {
                // ctrlDevAttr clones the stat first; here the on flag is set on the stat as
                // getLightStat returns it.
                LedeLightStat stat = getLightStat();
                if (stat != null) {
                    stat.setOnoff(swipeAction == EnhBitSet.ACTION_OPEN);
                    return ctrlPower(stat);
                }
                return -1;
            }
            default:
                return super.doSwipeAction(fragment, swipeAction);
        }
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int tag, int attr) {
        ClibLedeLight light = getLedeLight();
        switch (tag) {
            // Tag 1 switches on and tag 2 off, matching getDevAttr; any other tag returns -1.
            case 1:
            case 2: {
                if (light == null || light.mStat == null) {
                    return -1;
                }

                try {
                    LedeLightStat lightStat = light.mStat.clone();
                    lightStat.setOnoff(tag == 1);
                    return ctrlPower(lightStat);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        return -1;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isGotoSubUI) {
        // Only the sub-UI request opens the tab page; otherwise nothing is opened and false is
        // returned.
        if (isGotoSubUI) {
            UserAnalysisAgent.Dev.ledeLight(context);
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(context, LedeLightTabFragment.class.getName(), bundle);
            return true;
        }
        return false;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // The shortcut is keyed by serial number; loadLauncher later opens the control page with
        // the sub-UI flag set.
        LauncherHelper.Builder builder = new LauncherHelper.Builder().setDeviceSn(getSn());

        LauncherHelper helper = new LauncherHelper(name, R.drawable.wlgt_ic_launcher_drawable, builder);
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_LEDE_LIGHT;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Handles at most one of color, color temperature or brightness, in that priority, and
        // sends power only when that step did not return 0. For a color request that succeeds,
        // ctrlState returns 0 and power is skipped; with no lamp action ret stays -1, so a power
        // request is still sent.
        LedeLightStat stat = getLightStat();
        if (stat == null) {
            return;
        }

        // The stat sent by ctrlState therefore carries the on flag; ctrlModeWc sends only the cold
        // values, not this flag.
        stat.setOnoff(true);

        // 调色
        // 两个参数：color, light
        int ret;
        if (data.hasAction(ActionType.ACTION_LAMP_COLOR) && data.hasLightColor()) {
            // 设置颜色
            stat.setColor(data.getLightColor());
            // Without a brightness action getSpeechLightValue keeps the current level, only
            // applying the 1 to 100 range step.
            stat.setColorL((byte) getSpeechLightValue(stat.getColorL(), data));
            ret = ctrlState(stat);
            data.addResult(this, ActionType.ACTION_LAMP_COLOR, ret);
        } else if (data.hasAction(ActionType.ACTION_LAMP_COLOR_TEMP) && data.hasLightMode()) {
            // 设置色温
            stat.setCold(getColdValueByModeId((byte) data.getLightMode()));
            // Only the white pair matters here, since ctrlModeWc sends just cold and coldL.
            stat.setColdL((byte) getSpeechLightValue(stat.getColdL(), data));
            ret = ctrlModeWc(stat);
            data.addResult(this, ActionType.ACTION_LAMP_COLOR_TEMP, ret);
        } else if (data.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // 调亮度
            ret = speechCtrlLight(data, stat);
        } else {
            ret = -1;
        }

        // 添加亮度动作结果
        if (data.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            // Records whatever ret holds, so a combined color and brightness request reports the
            // color branch's result for both.
            data.addResult(this, ActionType.ACTION_LAMP_LIGHT, ret);
        }

        if (ret == 0) {
            // 上一步操作成功，就不用发开关状态了
            return;
        }

        if (data.hasAction(ActionType.ACTION_POWER)) {
            // On if either the explicit power value or the power trend asks for it.
            stat.setOnoff(data.getPower() || data.getTrendPower());
            ret = ctrlPower(stat);
            data.addResult(this, ActionType.ACTION_POWER, ret);
        }
    }

    /**
     * 语音调节亮度
     */
    protected int speechCtrlLight(@NonNull SpeechData data, @NonNull LedeLightStat stat) {
        // The mode decides which brightness channel moves; MagicLightDev always moves coldL
        // instead.
        if (stat.isRgbMode()) {
            // RGB模式，调亮度
            stat.setColorL((byte) getSpeechLightValue(stat.getColorL(), data));
        } else {
            // 白色模式，调亮度
            stat.setColdL((byte) getSpeechLightValue(stat.getColdL(), data));
        }

        return ctrlState(stat);
    }

    /**
     * 获取色温 “暖光” 或 “自然光” 或 “冷光”
     * <p>
     *
     * @param mode 语音识别的灯光模式
     * @return 暖光 = 0, 自然光 = 50， 冷光 = 100
     */
    private static byte getColdValueByModeId(byte mode) {
        if (mode == 10) {
            return 100;
        } else if (mode == 11) {
            return 0;
        } else {
            return 50;
        }
    }

    /**
     * A trend moves the current value by 10, else a percent or plain integer replaces it; without
     * a brightness action cur is kept. E.g. cur 40 with a downward trend gives 30. Every result
     * then goes through SpeechData.rangValue with bounds 1 and 100.
     */
    int getSpeechLightValue(int cur, @NonNull SpeechData data) {
        int value = cur;
        if (data.hasAction(ActionType.ACTION_LAMP_LIGHT)) {
            if (data.hasTrendTransfor()) {
                if (data.getTrendTrandforUp()) {
                    // 趋势或梯度变化的上变化
                    value += 10;
                } else {
                    // 趋势或梯度变化的下变化
                    value -= 10;
                }
            } else if (data.hasPencentValue()){
                // 设置百分比
                value = data.getPercentValue();
            } else if (data.hasInt()) {
                // 语音云返回调整值大于0小于100,不属于增减参数类型,表示将亮度设置为语音识别后的值
                value = data.getInt();
            }
        }
        return SpeechData.rangValue(value, 1, 100);
    }

    public int ctrlPower(@NonNull LedeLightStat stat) {
        // Sends the whole stat through the same native call as ctrlState, but without the action
        // rewrite.
        return KitRs.clibRsMap(jniCtrlLightState(getHandle(),
                JniUtil.toJniClassName(LedeLightStat.class.getName()), stat));
    }

    public int ctrlModeWc(@NonNull LedeLightStat stat) {
        return KitRs.clibRsMap(jniCtrlLightWc(getHandle(),
                stat.getCold(), stat.getColdL()));
    }

    public int ctrlState(@NonNull LedeLightStat stat) {
        // Where isSupportWc holds, any nonzero action is rewritten to 2 before sending; an action
        // of 0 is left as is.
        if (isSupportWc() && stat.getAction() != 0) {
            stat.setAction(2);
        }
        return KitRs.clibRsMap(jniCtrlLightState(getHandle(),
                JniUtil.toJniClassName(LedeLightStat.class.getName()), stat));
    }

    public int ctrlMode(@NonNull LedeLightStat stat) {
        return ctrlState(stat);
    }

    /**
     * Each native call takes the device handle from getHandle(); object arguments come with a
     * class name built by JniUtil.toJniClassName.
     */
    public native static int jniCtrlLightState(int handle, String lightStatName, LedeLightStat lightStat);

    public native static int jniCtrlLightWc(int handle, int cold, int coldL);

    public native static int jniTimerSet(int handle, String timerName, ClibLedeLightTimer timer);

    public native static int jniTimerDel(int handle, short timerId);

    public native static int jniConfigOnState(int handle, String onStateName, LedeLightOnStat onState);

    public native static int jniCtrlL5State(int hLeDev, String l5StatName, LedeL5Stat stat);


    public native static int jniConfigDelayOnOff(int handle, byte delayOrOnOff);
    public native static int jniCtrlL5Power(int hLeDev, boolean boolOnOff);
    public native static int jniCtrlL5Mode(int hLeDev, int cWorkMode);

    @Override
    public TimerInterface getTimerInterface() {
        // Each call rewrites the shared timer info with the current handle, Wc support and a
        // common-timer flag of false; MagicLightDev sets that flag to true.
        if (mInfo == null || mInfo.mTimerInfo == null) {
            return null;
        }
        mInfo.mTimerInfo.setDevHandle(getHandle());
        mInfo.mTimerInfo.setDevSupportWc(isSupportWc());
        mInfo.mTimerInfo.setDevCommTimer(false);
        return mInfo.mTimerInfo;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraInterface == null) {
            mTimerExtraInterface = new LedeLightTimerExtraImpl();
        }
        // The handle is reapplied on every fetch, so the cached helper always uses the current
        // getHandle().
        mTimerExtraInterface.setHandle(getHandle());
        return mTimerExtraInterface;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new LedeLightTimerParser();
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingInterface == null) {
            mDevSettingInterface = new LedeLightDevSettingImpl();
        }
        mDevSettingInterface.setHandle(getHandle());
        return mDevSettingInterface;
    }

    /**
     * False without light data, so the ctrlState action rewrite and the timer Wc flag stay off
     * until it arrives.
     */
    boolean isSupportWc() {
        if (mInfo != null && mInfo.mLedeLight != null) {
            return mInfo.mLedeLight.isSupportWc();
        }

        return false;
    }

    public ClibLedeLight getLedeLight() {
        return mInfo != null ? mInfo.mLedeLight : null;
    }

    private LedeLightStat getLightStat() {
        // Null when there is no light data or no stat; speech and swipe callers then send nothing.
        return getLedeLight() != null ? getLedeLight().getStat() : null;
    }

    private static int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    /**
     * 0 stays 0, 1 to 3 pass through, and any other id, negative or above 3, becomes 1; e.g. 7
     * maps to 1.
     */
    private static int mapModeToJson(int mode) {
        if (mode == 0) {
            return 0;
        }
        if (mode >= 1 && mode <= 3) {
            return mode;
        }

        return 1;
    }

    // 高8位为亮度，低24位为RGB颜色
    private int mapLightAndColorToJson(int light, int r, int g, int b) {
        // Shift binds tighter than the mask and the mask tighter than the or, so this is (light <<
        // 24) | (rgb & 0xffffff), dropping the alpha Color.rgb adds. E.g. light 50 with red 255,
        // green 0, blue 0 gives 0x32FF0000; only the low 8 bits of light survive the shift.
        return light << 24 | Color.rgb(r, g, b)&0xffffff;
    }

    @Override
    public SceneDevJson getSceneData() {
        ClibLedeLight led = getLedeLight();
        if (led == null || led.mStat == null) {
            return null;
        }

        LedeLightStat stat = led.mStat;
        SceneDevJson sceneDevJson = new SceneDevJson();
        // MagicLightDev renames this after the base builds it.
        sceneDevJson.setDeviceName("magic lamp");
        sceneDevJson.setSn(getSn());
        // Each choice starts with onoff: a nonzero mode id sends the scene id; else a Wc-capable
        // light in Wc mode sends wc_l as [cold, coldL]; otherwise bright_rgb sends packed
        // brightness and color, so colors are not saved while a mode id is set.
        JSONObject[] configs = stat.getModeId() != 0 ? new JSONObject[] {
                SceneDevJson.buildConfig("onoff", mapOnoffToJson(stat.isOnoff())),
                SceneDevJson.buildConfig("scene", mapModeToJson(stat.getModeId()))
        } : led.isSupportWc() && stat.isWcMode() ? new JSONObject[] {
                SceneDevJson.buildConfig("onoff", mapOnoffToJson(stat.isOnoff())),
                SceneDevJson.buildConfig("wc_l", new int[]{stat.getCold(), stat.getColdL()})
                } :
                new JSONObject[] {
                        SceneDevJson.buildConfig("onoff", mapOnoffToJson(stat.isOnoff())),
                        SceneDevJson.buildConfig("bright_rgb", mapLightAndColorToJson(stat.getColorL(), stat.getColorR(), stat.getColorG(), stat.getColorB()))
                };


        sceneDevJson.setConfigs(configs);
        return sceneDevJson;
    }
}
