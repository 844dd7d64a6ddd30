/*
 * Base for the light devices here. It casts the device info to ClibYsLight and keeps its base
 * light data, then builds on that data the power state, list text and colour, swipe actions,
 * unified attribute control and speech control. Power changes from the attribute and swipe paths
 * all go through setPower, which asks a YsLightCtrlHelper for a power interface. Subclasses add
 * their own controllers in getLightImpl and isSupportLightImpl and fall through to these, which
 * cover only power and the generic tab UI.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ctrl.LightPowerCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.helper.LightSpeechController;
import com.galmevo.comm.light.impl.LightImplInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.impl.LightSupportInterface;
import com.galmevo.comm.light.ui.realize.LightTabUiImpl;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.yslt.R;
import com.galmevo.yslt.data.ClibYsLight;
import com.galmevo.yslt.helper.YsLightCtrlHelper;
import com.galmevo.yslt.impl.YsLightSettingImpl;

public abstract class YsLightDev extends WifiDev implements LightImplInterface,
        LightPowerInterface, LightSupportInterface, WuSpeechController {
    /**
     * This light state is read by getPower and handed to the power controller and the speech
     * controller.
     */
    private BaseLight mBaseLight;
    private ClibYsLight mClibYsLight;
    /**
     * Created on first use by getDevSettingInterface and then reused.
     */
    private YsLightSettingImpl mDevSetting;

    public YsLightDev(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a ClibYsLight, or construction throws ClassCastException. Subclasses
        // cast it again to their own info type.
        mClibYsLight = (ClibYsLight) devInfo;
        mBaseLight = mClibYsLight.getBaseLight();
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mClibYsLight == null ? null : mClibYsLight.getWifiDevInfo();
    }

    @Override
    public ClibDevDigest getDigest() {
        return mClibYsLight == null ? null : mClibYsLight.getDevDisgest();
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new YsLightSettingImpl();
        }
        // The handle is set on every call, not only at creation, so the cached setting object
        // carries the current handle.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public boolean getPower() {
        return mBaseLight.getPower();
    }

    @Override
    public int setPower(boolean power) {
        YsLightCtrlHelper ctrlHelper = new YsLightCtrlHelper(this);
        LightPowerInterface powerInterface = ctrlHelper.getLightImpl(LightPowerInterface.class);
        // Returns -1 when the helper supplies no power interface; otherwise the controller's own
        // result is passed back.
        return powerInterface != null ? powerInterface.setPower(power) : -1;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classz, LightSendCmdInterface sender) {
        // A request for LightPowerInterface, or a supertype of it, gets a new power controller
        // over mBaseLight.
        if(classz.isAssignableFrom(LightPowerInterface.class)) {
            return (T) new LightPowerCmdCtrlImpl(sender, mBaseLight);
        }
        if(classz.isAssignableFrom(LightTabUiImpl.class)) {
            return (T) new LightTabUiImpl();
        }
        // Any other class gives null, matching the false that isSupportLightImpl returns for it.
        return null;
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classz) {
        if (classz.isAssignableFrom(LightPowerInterface.class)) {
            return true;
        }
        if (classz.isAssignableFrom(LightTabUiImpl.class)) {
            return true;
        }
        return false;
    }

    @Override
    public int getDevAttr() {
        // Encodes power as the codes ctrlDevAttr accepts: 1 when on and 2 when off.
        return getPower() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment currentPage, int attr, int source) {
        // 统一控制，开启、关闭
        switch (attr) {
            // Code 1 turns the light on and code 2 turns it off. Any other code returns -1 without
            // sending anything.
            case 1:
                return setPower(true);
            case 2:
                return setPower(false);
            default:
                return -1;
        }
    }

    @Override
    public EnhBitSet getSwipeActions() {

        EnhBitSet swipeAction = new EnhBitSet();

        // 开关始终显示
        swipeAction.set(EnhBitSet.ACTION_EDIT);
        // 根据当前状态显示开或关
        swipeAction.set(getPower() ? 13
                : 12);

        return swipeAction;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment currentPage, int action) {
        switch (action) {
            case EnhBitSet.ACTION_OPEN:
                return setPower(true);
            case EnhBitSet.ACTION_CLOSE:
                return setPower(false);
            default:
                // Any other action, including the edit action set in getSwipeActions, is left to
                // the parent.
                return super.doSwipeAction(currentPage, action);
        }
    }
    @Override
    public String branchId() {
        // The same value as YsBranchDev.sBranchId.
        return YsLightDev.BRANCH_YS_LIGHT_ID;
    }

    @Override
    public int getNameRid() {
        return R.string.yslt_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.yslt_ic_light;
    }

    @StringRes
    public int parsePowerState() {
        return getPower() ? R.string.cmlt_light_power_on :
                R.string.cmlt_light_power_off;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        int strRid = getCommDevStatusRes(false);
        // A non-zero resource from getCommDevStatusRes means the common status text wins. Only
        // when it is 0 does the power on or off text appear.
        String statusString = strRid == 0 ? ThemeManager.getString(parsePowerState()) : parseCommDevStatusText(strRid);
        builder.append(statusString);
        // The colour span covers the whole text, from 0 to its length.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getMajorColorRid() {
        int colorRid = getCommDevStatusRes(true);
        // The same rule as the text: 0 falls back to comm_main, and any other value is the status
        // colour.
        return colorRid == 0 ? R.color.comm_main : colorRid;
    }

    // 进入控制页时上报统计
    @Override
    public boolean gotoControlPage(BaseFragment baseFragment, boolean showPage) {
        // Statistics are reported only when a page is requested and a fragment exists; the parent
        // call runs either way.
        if (showPage && baseFragment != null) {
            UserAnalysisAgent.Dev.ysLight(baseFragment.getContext());
        }
        return super.gotoControlPage(baseFragment, showPage);
    }

    // 判断是否是局域网连接
    public boolean isLanDev() {
        ClibWifiDevInfo wifiDevInfo = getCommWifiInfo();
        if (wifiDevInfo != null) {
            return wifiDevInfo.isLanConnect();
        }
        // No wifi info counts as not connected over the LAN.
        return false;
    }

    // 语音控制
    private LightSpeechController mSpeechController;

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        YsLightCtrlHelper ctrlHelper = new YsLightCtrlHelper(this);
        // The controller is created once and reused. Its device and helper are reset on every
        // call, so each command acts on this device's current light data.
        if (mSpeechController == null) {
            mSpeechController = new LightSpeechController(ExecutorType.EXE_YS_LIGHT);
        }
        mSpeechController.setSingleDevImpl(this);
        mSpeechController.updateControlHelper(mBaseLight, ctrlHelper);
        mSpeechController.speechControl(speechData);
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_YS_LIGHT;
    }

    public static final String BRANCH_YS_LIGHT_ID = "branch.ys.light";

    public static YsLightDev getDevByHandle(int handle) {
        // Returns null when the factory's device for this handle is not a YsLightDev, including
        // when no device is found.
        BaseDev base = UiShareData.sApiFactory.getDev(handle);
        if (base instanceof YsLightDev) {
            return (YsLightDev) base;
        }
        return null;
    }
}
