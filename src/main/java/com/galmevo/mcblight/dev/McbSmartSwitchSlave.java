/*
 * Adapts a smart-switch light to the app's device framework: icons and name, a lazily built
 * settings object, scene data keyed by gateway and device serials, a home-screen launcher, the
 * control page and speech handling. The control page and speech both go through
 * McbLightCtrlHelper, while scene data and the power-state label read the current power flag from
 * getPower.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLight;
import com.galmevo.mcblight.impl.McbSmartSwitchSettingImpl;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class McbSmartSwitchSlave extends McbLightSlave
{
    private DefaultDevSettingImpl mDevSetting;

    public McbSmartSwitchSlave(ClibMcbLight baseLight)
    {
        super(baseLight);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is built once and reused, but its handle is rebound on every call so
        // it targets this device's current handle.
        if (mDevSetting == null)
        {
            mDevSetting = new McbSmartSwitchSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public int getIconRid()
    {
        return R.drawable.mlgt_ic_switch;
    }
    
    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mlgt_ic_switch_group;
    }
    
    @Override
    public int getNameRid()
    {
        return R.string.mlgt_switch_name;
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MCB_LIGHT;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master gateway = getMaster();

        // Without a gateway there is no master serial to address the scene with, so callers
        // receive null instead of a partial scene.
        if (gateway == null) {
            return null;
        }
        SceneDevJson result = new SceneDevJson();
        result.setDeviceName("rflamp");
        result.setSn(gateway.getSn(), getSn());
        // The only scene config is the on/off state, taken from the current power flag.
        result.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(getPower())));
        return result;
    }

    @Override
    public void createLauncher(@NonNull String devName)
    {
        Master gateway = UiShareData.sApiFactory.tryGetMaster(this);
        LauncherHelper launcherHelper = new LauncherHelper(devName, R.drawable.mlgt_ic_launcher_drawable_switch,
                new LauncherHelper.Builder().setDeviceSn(getSn())
                .setMasterDeviceSn(null != gateway ? gateway.getSn() : 0));
        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    @Override
    public boolean gotoControlPage(Context context, boolean uiShow) {
        // When no UI is to be shown, nothing is opened and false reports that no page was handled.
        if (!uiShow) {
            return false;
        }
        SmartSwitchFragment.showThisPage(context, getHandle(),
                new McbLightCtrlHelper(getHandle()));
        return true;
    }

    @Override
    public int getRmtListIc(int rid) {
        // The same remote-list icon is returned whatever rid is passed.
        return R.drawable.mlgt_ic_rmt_sw;
    }

    @Override
    @StringRes
    public int parsePowerState()
    {
        return getPower() ? R.string.cmlt_sw_power_on : R.string.cmlt_sw_power_off;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        McbLightCtrlHelper ctrlHelper = new McbLightCtrlHelper(this);
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            LightPowerInterface interfaze = ctrlHelper.getLightImpl(LightPowerInterface.class);
            if (interfaze != null) {
                // A trend-power request on a device that supports delayed power sets the delay to
                // 12 before the command; 12 is one of the values in McbLightDelayPowerHelper's
                // delay table.
                if (speechData.hasTrendPower() && mBaseLight.mIsSupportPowerDelay) {
                    mBaseLight.mPowerDelay = 12;
                }
                // Power is set on if either the explicit power or the trend power is true; a
                // result is recorded only when the power interface was found.
                int errCode = interfaze.setPower(speechData.getPower() || speechData.getTrendPower());
                speechData.addResult(this, ActionType.ACTION_POWER, errCode);
            }
        }
    }

}
