/*
 * Builds the smart-settings list for a smart plug from devInfo.eplug and sends each choice to the
 * plug through CLib. onProvideItems always adds a plug-type page link and a reboot row. It adds
 * the LED and second-LED mode pickers, a notice switch, a shortcut row, an energy page and a
 * power-loss setting only when the plug or config reports support. Each expandable picker has one
 * listener that handles both expand/collapse and a choice: an empty old value with "true" or
 * "false" means expand or collapse. Three fields keep the expanded flags that are passed to the
 * builders. LED and power choices call CLib directly, while the notice switch goes to cmdHandler
 * with CMD_CONTROL_PUSH, the type doSendCmd handles.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;
import com.ixnezo.devtype.WunengS8Dev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugChooseEquipActivity;
import com.galmevo.eplug.PowerManageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能插座的SmartSettingsActivity的实现类。
 */

public class EPlugSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * The only command type handled in doSendCmd; the notice switch listener sends it with the new
     * Boolean.
     */
    private static final int CMD_CONTROL_PUSH = 1;

    /**
     * Expanded flags of the power, LED and second-LED pickers. They are read each time
     * onProvideItems builds the items, and set to false after a child is chosen.
     */
    private boolean mIsPowerExtensible = false;
    private boolean mLedExsensible = false;
    private boolean mLed2Exsensible = false;

    /**
     * Set from devInfo.eplug in onProvideItems and read later by doSendCmd, so a command relies on
     * the list having been built.
     */
    private EPlug eplug;


    @Override
    protected void obtainExtrasData(Bundle bundle) {
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // Returns an empty list when device info can't be loaded or holds no plug data; in that
        // case eplug is not reassigned.
        if(!initDefaultDevInfo() || devInfo.eplug == null){
            return items;
        }
        eplug = devInfo.eplug;

        //插座类型设置
        SmartSettingsItem<String> plugSetItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.eplug_eq_type),
                null,
                null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldV, String param) {
                        Intent intent = new Intent(mActivity, EplugChooseEquipActivity.class);
                        // The sub-page gets the device handle under "handle" and its title under
                        // "title".
                        intent.putExtra("handle", mHandle);
                        intent.putExtra("title", getString(R.string.eplug_eq_type));
                        mActivity.startActivity(intent);
                    }
                }
        );
        plugSetItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        items.add(plugSetItem);

        // 如果能控制指示灯显示
        if(eplug.is_support_ctrl_led){
            List<SmartSettingsItem> ledItems = new ArrayList<SmartSettingsItem>();

            // The first LED offers smart mode only on a WunengS8Dev; instanceof is false for null,
            // so other devices list only on and off.
            if(null != wuDev && wuDev instanceof WunengS8Dev){
                ledItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart),
                        getString(R.string.v3_led_mode_smart_desc), eplug.led_onoff == 2));
            }

            ledItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on),
                    getString(R.string.v3_led_mode_on_desc), eplug.led_onoff == 1));
            ledItems.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off),
                    getString(R.string.v3_led_mode_off_desc), eplug.led_onoff == 0));

            // Any led_onoff other than 0 or 1 is labelled smart: 2 shows smart, 0 shows off and 1
            // shows on.
            String ledString = getString(R.string.v3_led_mode_smart);
            if(eplug.led_onoff == 0){
                ledString = getString(R.string.v3_led_mode_off);
            } else if(eplug.led_onoff == 1){
                ledString = getString(R.string.v3_led_mode_on);
            }

            SmartSettingsItem ledItem = SmartSettingsItem.buildExtensibleItem(
                    getString(R.string.v3_led_mode_ctl), null, ledString,
                    mLedExsensible, ledItems, new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldV, String param) {
                    // An empty old value with "true" or "false" is an expand or collapse of the
                    // header; anything else is the title of the chosen child row.
                    if(TextUtils.isEmpty(oldV) && ("true".equalsIgnoreCase(param)
                            || "false".equalsIgnoreCase(param))){
                        //展开或折叠
                        mLedExsensible = Boolean.valueOf(param);
                    } else {

                        if (!PermissionManager.checkPermission(806)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }

                        //选择了某个子项，默认智能
                        int type = 2;
                        // The chosen title is mapped back to a mode: the off title gives 0, the on
                        // title gives 1, and any other text keeps 2.
                        if(getString(R.string.v3_led_mode_off).equalsIgnoreCase(param)){
                            //关闭
                            type = 0;
                        } else if(getString(R.string.v3_led_mode_on).equalsIgnoreCase(param)){
                            //打开
                            type = 1;
                        }

                        // A nonzero return code is shown through CLib.showRSErro. led_onoff is not
                        // changed here, and the picker collapses either way.
                        int retVal = CLib.ClEbCtrlLedPower(mHandle,(byte) type);
                        if(retVal != 0)
                            CLib.showRSErro(getBaseContext(), retVal);
                        mLedExsensible = false;
                    }
                }
            });
            items.add(ledItem);
        }

        // 如果能控制第二个指示灯显示
        if(eplug.is_support_ctrl_led2){
            List<SmartSettingsItem> led2Items = new ArrayList<SmartSettingsItem>();
            led2Items.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart),
                    getString(R.string.v3_led_mode_smart_desc), eplug.led2_onoff == 2));
            led2Items.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on),
                    getString(R.string.v3_led_mode_on_desc), eplug.led2_onoff == 1));

            // The second LED offers only smart (2) and on (1); any led2_onoff other than 2,
            // including 0, is labelled on.
            String led2String = getString(R.string.v3_led_mode_on);
            if(eplug.led2_onoff == 2){
                led2String = getString(R.string.v3_led_mode_smart);
            }

            SmartSettingsItem led2Item = SmartSettingsItem.buildExtensibleItem(
                    getString(R.string.v3_led_relay_ctl), null, led2String,
                    mLed2Exsensible, led2Items, new SmartSettingsItem.OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldV, String param) {
                    if(TextUtils.isEmpty(oldV) && ("true".equalsIgnoreCase(param)
                            || "false".equalsIgnoreCase(param))){
                        //展开或折叠
                        mLed2Exsensible = Boolean.valueOf(param);
                    } else {
                        if (!PermissionManager.checkPermission(806)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }
                        //选择了某个子项
                        int type = 1;   //默认打开
                        // Every title except smart sends 1, so the else branch only repeats the
                        // default.
                        if(getString(R.string.v3_led_mode_smart).equalsIgnoreCase(param)){
                            //智能
                            type = 2;
                        } else {
                            //打开
                            type = 1;
                        }
                        int retVal = CLib.ClEbCtrlLed2Power(mHandle,(byte) type);
                        if(retVal != 0){
                            CLib.showRSErro(getBaseContext(), retVal);
                        }
                        mLed2Exsensible = false;
                    }
                }
            });
            items.add(led2Item);
        }

        // 能否关闭提醒
        if (eplug.is_support_msg_config && eplug.msg_config != null) {
            // The notice switch appears only when it is supported and msg_config exists; its
            // listener has no permission check.
            items.add(SmartSettingsItem.buildSingleChoiceItem(getString(R.string.v3_smart_notice),
                    null, eplug.msg_config.onoff, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldV, Boolean param) {
                            cmdHandler.onHappened(CMD_CONTROL_PUSH, param);
                        }
                    }));
        }

        // The reboot row is added for every plug.
        items.add(obtainRebootItem());

        //是否添加桌面快捷方式
        if(Config.getInstance().is_support_desk_short_cut){
            // Marks the shortcut row as last before any parameter rows that follow.
            items.add(obtainDeskShortcutItem());
            items.get(items.size() - 1).setLastItem(true);
        }

        //能耗信息
        if(isShowEplugInfo(eplug)){
            // The energy page is offered only when the UI language is Chinese and the plug reports
            // energy support; this row carries the parameter section title.
            SmartSettingsItem<String> plugEleItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.elec_manage),
                    null,
                    null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldV, String param) {
                            Intent intent = new Intent(mActivity, PowerManageActivity.class);
                            intent.putExtra("handle", mHandle);
                            intent.putExtra("title", getString(R.string.elec_manage));
                            mActivity.startActivity(intent);
                        }
                    }
            );
            plugEleItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
            items.add(plugEleItem);
        }
        //掉电恢复
        if (eplug.is_support_reboot_action) {
            // The power item takes the section title only when the energy row, which would
            // otherwise carry it, is absent.
            items.add(createPowerRecover(eplug, !isShowEplugInfo(eplug)));
        }
        //标记最后一项
        items.get(items.size() - 1).setLastItem(true);
        return items;
    }

    /**
     * 配置掉电恢复项。包括了掉电保持和掉电恢复
     */
    private SmartSettingsItem createPowerRecover(final EPlug eplug, boolean showTitile) {
        // Only type 1 means keep; any other value, for example 2, selects the recover row.
        boolean isKeep = (eplug.reboot_action_type ==  1);
        List<SmartSettingsItem> choiceItems = new ArrayList<SmartSettingsItem>();
        choiceItems.add(SmartSettingsItem.buildExtensibleChild(
                getString(R.string.eplug_power_keep), "", isKeep));
        choiceItems.add(SmartSettingsItem.buildExtensibleChild(
                getString(R.string.eplug_power_recover), "", !isKeep));
        String showText = isKeep ? getString(R.string.eplug_power_keep)
                : getString(R.string.eplug_power_recover);
        SmartSettingsItem powerItem = SmartSettingsItem.buildExtensibleItem(
                getString(R.string.led_regain_setting), "", showText,
                mIsPowerExtensible, choiceItems, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldV, String newVal) {
                        if(TextUtils.isEmpty(oldV) && ("true".equalsIgnoreCase(newVal)
                                || "false".equalsIgnoreCase(newVal))){
                            //展开或折叠
                            mIsPowerExtensible = Boolean.valueOf(newVal);
                        } else {
                            // A choice is applied at once and the picker collapses; this listener
                            // has no permission check.
                            setPowerStates(eplug, newVal);
                            mIsPowerExtensible = false;
                        }
                    }
                });

        if (showTitile) {
            powerItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
        }
        return powerItem;
    }


    /**
     * 设置掉电恢复状态。
     */
    private void setPowerStates(EPlug eplug, String state) {
        // Any title other than the keep title sends 2, which matches isKeep being false in
        // createPowerRecover.
        int action = 2;
        if(getString(R.string.eplug_power_keep).equalsIgnoreCase(state)){
            action = 1 ;
        }

        // Local state is written before the call, so it keeps the new action even when CLib
        // returns an error.
        eplug.reboot_action_type = (byte) action;
        int retVal = CLib.ClEbCtrlRebootAction(mHandle, (byte)action);
        if(retVal != 0)
            CLib.showRSErro(getBaseContext(), retVal);
    }

    /**
     * 是否显示能耗信息，目前只有中文下才显示。
     */
    private boolean isShowEplugInfo(EPlug ePlug){
        // All three must hold, so a non-Chinese UI hides the energy row even when elec_info
        // reports support.
        return LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
                && ePlug.elec_info != null
                && ePlug.elec_info.is_support_elec_info ;
    }

    @Override
    protected void doSendCmd(int type, Object obj, boolean flag) {
        // Base handling runs first for every type; this class adds only CMD_CONTROL_PUSH.
        super.doSendCmd(type, obj, flag);
        switch (type) {
            case CMD_CONTROL_PUSH:
                // obj is turned into a String and parsed back, so a Boolean keeps its value, while
                // a null obj throws NullPointerException. setMsgConfig runs on the updated
                // msg_config before it is sent.
                eplug.msg_config.onoff = Boolean.valueOf(obj.toString());
                eplug.msg_config.setMsgConfig();
                CLib.ClEbCtrlMsgConfig(mHandle, eplug.msg_config);
                break;
        }
    }

    /**
     * 是否将通用项，例如重启，桌面快捷方式加入下面
     */
    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_EPLUG;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }


}
