/*
 * Builds the settings list for a Wuneng device page and turns taps on that list into device
 * commands. initData sets mWunengDev from mBaseDev, and every builder dereferences it, so initData
 * has to succeed before provideItemData runs. provideItemData adds items in page order, skips any
 * builder that returns null because the device lacks that feature, and places each expandable
 * item's children right after it. For admin users, click handlers pass a CMD_* id and a boxed
 * argument to mCmdHandler.onHappened, update the cached device value and redraw; other users only
 * trigger a refresh. doCmdAction maps those ids to WunengDev ctrl calls and passes unknown ids to
 * the parent.
 */
package com.galmevo.wuneng.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.CommPeakValleyFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.ui.WunengAlarmLimitFragment;
import com.galmevo.wuneng.ui.WunengLcdMaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The command ids 1–4 are the ones handled in doCmdAction here, and WunengF1PdxDevSettingImpl uses
 * 161–164. The two sets must stay distinct so that the subclass's switch falls through to this
 * class for these ids.
 */
public class WunengDevSettingImpl extends DefaultDevSettingImpl {
    // 推送警戒
    private final static int CMD_PUSH_WARN = 1;
    // ledctrl
    private final static int CMD_LED_CTRL = 2;
    // ledctrl2
    private final static int CMD_LED2_CTRL = 3;
    // 掉电重启动作
    private final static int CMD_POWER_RECOVER = 4;

    /* 当前一开始的扩展子项状态 */
    // 掉电重启是否展开
    private boolean mPowerRecoverExpand = false;
    // led状态是否展开
    private boolean mLedStateExpand = false;
    // 继电器状态是否展开
    private boolean mRelayStateExpand = false;

    /**
     * Null until initData confirms that mBaseDev is a WunengDev. All build methods read feature
     * flags and current values from it.
     */
    private WunengDev mWunengDev = null;

    /** 构建"led控制"扩展子项 */
    private SimpleExpandData buildLedPowerItem() {
        // A null return tells provideItemData to leave the LED control row out.
        if (!mWunengDev.isSupportLedCtrl()) {
            return null;
        }
        // The state codes are 2 for smart/auto, 1 for on and 0 for off, and each child is marked
        // selected when its code matches. For example, state 1 marks only the "on" child; a value
        // outside 0–2 marks none.
        byte state = mWunengDev.getLedOnOff();
        // 构建自动模式item(仅S8支持)
        SimpleExpChildData autoItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_led_smart),
                ThemeManager.getString(R.string.wung_led_smart_desc),
                state == 2);
        // 构建开项item
        SimpleExpChildData onItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_led_on),
                ThemeManager.getString(R.string.wung_led_on_desc),
                state == 1);
        // 构建关项item
        SimpleExpChildData offItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_led_off),
                ThemeManager.getString(R.string.wung_led_off_desc),
                state == 0);

        SimpleExpChildData[] childDatas;
        // S8支持"自动"项
        if (mWunengDev instanceof WunengS8Dev) {
            childDatas = new SimpleExpChildData[]{autoItem, onItem, offItem};
        } else {
            childDatas = new SimpleExpChildData[]{onItem, offItem};
        }
        SimpleExpandData expandData = buildExpandItem(
                ThemeManager.getString(R.string.wung_led_control),
                mLedStateExpand, new IItemClickListener<BaseHolderData>() {
                    // The header's expand state is copied into mLedStateExpand so that the rebuild
                    // started by refreshPageUi passes the same state back into buildExpandItem,
                    // and the group stays open or closed across refreshes.
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        // mBaseFragment为空说明该页面已经被销毁
                        if (mBaseFragment == null || !(data instanceof SimpleExpandData)) {
                            return;
                        }
                        // 首行item被点击,刷新当前页面
                        SimpleExpandData expandData = (SimpleExpandData) data;
                        mLedStateExpand = expandData.isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                }, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View v, SimpleExpChildData data) {
                        // 刷新当前数据
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            // 不是管理员用户,只刷新
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // The tapped child is identified by comparing its title with the localized
                        // strings. A title that matches neither smart nor on keeps the default 0,
                        // which is how the "off" child maps to 0.
                        int onOff = 0;
                        if (ThemeManager.getString(R.string.wung_led_smart).equals(data.title)) {
                            // 智能模式(仅S8支持)
                            onOff = 2;
                        } else if (ThemeManager.getString(R.string.wung_led_on).equals(data.title)) {
                            // 开启
                            onOff = 1;
                        }
                        // The cast makes the argument box to a Byte, which the (Byte) cast under
                        // CMD_LED_CTRL in doCmdAction expects; an Integer there would throw
                        // ClassCastException.
                        mCmdHandler.onHappened(CMD_LED_CTRL, (byte) onOff);
                        // The cached state is updated at once, so the next build of this item
                        // marks the tapped child as selected.
                        mWunengDev.setLedOnOff((byte) onOff);
                        // 刷新数据UI
                        refreshThisDataUi();
                    }
                }, childDatas);
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /** 构建“led继电器控制”扩展子项  */
    private SimpleExpandData buildLedRelayItem() {
        if (!mWunengDev.isSupportLed2Ctrl()) {
            return null;
        }
        // Only codes 2 and 1 have a child here, so state 0 leaves neither child selected.
        byte state = mWunengDev.getLed2OnOff();
        // 构建自动模式item
        SimpleExpChildData autoItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_led_smart),
                ThemeManager.getString(R.string.wung_led_smart_desc),
                state == 2);
        // 构建开项item
        SimpleExpChildData onItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_led_on),
                ThemeManager.getString(R.string.wung_led_on_desc),
                state == 1);
        SimpleExpandData expandData = buildExpandItem(
                ThemeManager.getString(R.string.wung_relay_control),
                mRelayStateExpand, new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        // mBaseFragment为空说明该页面已经被销毁
                        if (mBaseFragment == null || !(data instanceof SimpleExpandData)) {
                            return;
                        }
                        // 首行item被点击,刷新当前页面
                        SimpleExpandData expandData = (SimpleExpandData) data;
                        mRelayStateExpand = expandData.isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                }, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View v, SimpleExpChildData data) {
                        // 刷新当前数据
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            // 不是管理员用户,只刷新
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // 默认操作自动模式
                        int onOff = 2;
                        // 2 (auto) is the default, so any child other than "on" sends 2. With only
                        // the auto and on children, a tap on auto gives 2 and a tap on on gives 1.
                        if (ThemeManager.getString(R.string.wung_led_on).equals(data.title)) {
                            // 开启
                            onOff = 1;
                        }
                        // Boxed as a Byte for the (Byte) cast under CMD_LED2_CTRL in doCmdAction.
                        mCmdHandler.onHappened(CMD_LED2_CTRL, (byte) onOff);
                        mWunengDev.setLed2OnOff((byte) onOff);
                        // 刷新数据UI
                        refreshThisDataUi();
                    }
                }, autoItem, onItem);
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /** 构建"掉电重启动作"扩展子项 */
    private SimpleExpandData buildPowerRecover() {
        if (!mWunengDev.isSupportRebootAction()) {
            return null;
        }
        // Type 1 selects the "keep state" child and type 2 the other one; any other value leaves
        // both unselected.
        byte type = mWunengDev.getRebootActionType();
        // 构建"保持断电前状态"item
        SimpleExpChildData keepPowerItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_power_keep),
                "",
                type == 1);
        // 构建"断电前开,通电后断"item
        SimpleExpChildData powerKeepiItem = buildExpChildItem(
                ThemeManager.getString(R.string.wung_power_keep_desc),
                "",
                type == 2);
        SimpleExpandData expandData = buildExpandItem(
                ThemeManager.getString(R.string.wung_recover_power),
                mPowerRecoverExpand, new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        // mBaseFragment为空说明该页面已经被销毁
                        if (mBaseFragment == null || !(data instanceof SimpleExpandData)) {
                            return;
                        }
                        // 首行item被点击,刷新当前页面
                        SimpleExpandData expandData = (SimpleExpandData) data;
                        mPowerRecoverExpand = expandData.isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                }, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View v, SimpleExpChildData data) {
                        // 刷新当前数据
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            // 不是管理员用户,只刷新
                            mCmdHandler.doRefreshNow();
                            return;
                        }

                        // The type starts at 2, so the second title match and a title matching
                        // neither both give 2; only the keep-power title gives 1.
                        int type = 2;
                        if (ThemeManager.getString(R.string.wung_power_keep).equals(data.title)) {
                            type = 1;
                        } else if (ThemeManager.getString(R.string.wung_power_keep_desc).equals(data.title)) {
                            type = 2;
                        }
                        // Boxed as a Byte, matching the cast under CMD_POWER_RECOVER.
                        mCmdHandler.onHappened(CMD_POWER_RECOVER, (byte)type);
                        mWunengDev.setRebootActionType((byte) type);
                        // 刷新数据UI
                        refreshThisDataUi();
                    }
                }, keepPowerItem, powerKeepiItem);
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /** 构建LCD蒙版第一层item */
    private SimpleNextData buildShowLCDItem() {
        // The LCD mask entry exists only for S8 devices that also report supportShowLCD.
        if (!(mWunengDev instanceof WunengS8Dev)) {
            return null;
        }
        if (!((WunengS8Dev) mWunengDev).supportShowLCD()) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.wung_item_lcd_title),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the mask page on top of the current fragment and passes the device
                        // handle.
                        WunengLcdMaskFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

    /** 构建告警限制item */
    private SimpleNextData buildAlarmLimitItem() {
        // Like the LCD entry, alarm limits are shown only for S8 devices that report
        // supportAlarmLimit.
        if (!(mWunengDev instanceof WunengS8Dev)) {
            return null;
        }
        if (!((WunengS8Dev) mWunengDev).supportAlarmLimit()) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(R.string.wung_alarm_limit_title),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WunengAlarmLimitFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

    /** 构建推送警戒item */
    protected SimpleCheckData buildMsgConfigItem() {
        if (!mWunengDev.isSupportMsgConfig()) {
            return null;
        }
        // 获取消息配置信息
        ClibMsgConfig msgConfig = mWunengDev.getMsgConfig();
        // When there is no message config, the switch is drawn unchecked.
        boolean checked = msgConfig == null ? false : msgConfig.isOnOff();

        // 构建智能告警item
        SimpleCheckData msgConfigItem = buildCheckItem(
                ThemeManager.getString(R.string.wung_smart_notice), null,
                checked, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 刷新当前数据
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            // 不是管理员用户,只刷新
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // Reads the new checked state from the clicked view; a view that is not a
                        // CheckBox counts as unchecked.
                        boolean isChecked = (v instanceof CheckBox) ?
                                ((CheckBox) v).isChecked() : false;
                        // The boolean boxes to a Boolean for the (Boolean) cast under
                        // CMD_PUSH_WARN.
                        mCmdHandler.onHappened(CMD_PUSH_WARN, isChecked);
                    }
                });
        return msgConfigItem;
    }

    /**
     * The power management entry needs four things: the device supports electric data, an
     * ElectricInfo exists, that info reports support, and the app language is Chinese. If any one
     * is missing, the method returns null and the row is skipped.
     */
    protected SimpleNextData buildPowerManagerItem() {
        ElectricInfo electricInfo = mWunengDev.getElectricInterface();
        if (mWunengDev.isSupportElectric() && electricInfo != null &&
                electricInfo.isSupport() && ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            return buildNextItem(ThemeManager.getString(R.string.wung_power_manager), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommPeakValleyFragment.showThisPage(mBaseFragment,
                                    ThemeManager.getString(R.string.wung_power_manager), mHandle, true);
                        }
                    });
        }
        return null;
    }

    /** 尝试处理特殊控制命令 */
    @Override
    public boolean doCmdAction(int cmd, Object arg) {
        // ret starts at 0, and each branch replaces it with the result of its ctrl call, where 0
        // means success.
        int ret = 0;
        switch (cmd) {
            case CMD_PUSH_WARN:
                // 推送警戒开关
                ClibMsgConfig msgConfig = mWunengDev.getMsgConfig();
                if (msgConfig != null) {
                    // Only the default on/off flag is changed, and then the whole config object is
                    // sent back to the device.
                    msgConfig.setDefaultOnOff((Boolean) arg);
                    ret = mWunengDev.ctrlMsgConfig(msgConfig);
                    Log.Tools.i("control msg config result : " + ret);
                }
                break;
            case CMD_LED_CTRL:
                // The argument is unboxed as a Byte, so callers must pass a byte value.
                byte onOff = (Byte) arg;
                ret = mWunengDev.ctrlLedPower(onOff);
                Log.Tools.i("Ctrl led power result : " + ret);
                break;
            case CMD_LED2_CTRL:
                byte relay = (Byte) arg;
                ret = mWunengDev.ctrlLed2Power(relay);
                Log.Tools.i("Ctrl led2 relay power result : " + ret);
                break;
            case CMD_POWER_RECOVER:
                Byte power = (Byte) arg;
                ret = mWunengDev.ctrlRebootAction(power);
                Log.Tools.i("control wuneng power recover,result : " + ret);
                break;
            // Ids that this class does not know are passed to the parent, which handles the shared
            // commands.
            default:
                // 既非公共命令,又非设备特有命令,交给父类处理
                return super.doCmdAction(cmd, arg);
        }
        return ret == 0;
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The parent setup runs first. The type check below then decides whether this page can
        // work with the bound device.
        super.initData(fragment);
        // 检查设备合法性
        if (!(mBaseDev instanceof WunengDev)) {
            // Returning false leaves mWunengDev null.
            return false;
        }
        mWunengDev = (WunengDev) mBaseDev;
        return true;
    }

    /** 构建列表数据源 */
    @Override
    public List<BaseHolderData> provideItemData(Void parameter) {
        // Items are added in display order: the device control title, device type, LCD mask, alarm
        // limit, LED, relay, smart alarm, remote reboot and shortcut. After that come the
        // parameter title, power management, power recover and the common info rows.
        List<BaseHolderData> datas = new ArrayList<>();
        // title-设备控制
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));
        // 设备类型
        SimpleNextData deviceTypeItem = buildNextItem(ThemeManager.getString(R.string.bsvw_equip_type),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CmpgChoseEquipFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
        if (deviceTypeItem != null) {
            datas.add(deviceTypeItem);
        }
        // LCD蒙版
        SimpleNextData nextData = buildShowLCDItem();
        if (nextData != null) {
            datas.add(nextData);
        }
        // 告警限制(S8支持)
        nextData = buildAlarmLimitItem();
        if (nextData != null) {
            datas.add(nextData);
        }
        // led控制
        SimpleExpandData eData = buildLedPowerItem();
        // An expandable item is followed at once by its children from takeAllChildItems, so they
        // sit in the flat list directly below their header.
        if (eData != null) {
            datas.add(eData);
            // 把子项加入列表中
            datas.addAll(eData.takeAllChildItems());
        }
        // 继电器状态控制
        eData = buildLedRelayItem();
        if (eData != null) {
            datas.add(eData);
            // 把子项加入列表中
            datas.addAll(eData.takeAllChildItems());
        }
        // 智能告警
        SimpleCheckData cData = buildMsgConfigItem();
        if (cData != null) {
            datas.add(cData);
        }
        // 远程重启按钮
        datas.add(buildWiFiRemoteReboot());
        // The remote reboot and shortcut rows are added without a null check, unlike the optional
        // feature rows.
        datas.add(buildCommDesktopShortcut());
        // 设备参数
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params),
                null, null));

        // Power management is listed under the parameter title and appears only when
        // buildPowerManagerItem's conditions hold.
        nextData = buildPowerManagerItem();
        if (nextData != null) {
            datas.add(nextData);
        }

        // 掉电重启
        eData = buildPowerRecover();
        if (eData != null) {
            datas.add(eData);
            // 把子项加入列表中
            datas.addAll(eData.takeAllChildItems());
        }

        // 更多属性items
        datas.addAll(buildCommDevInfoItems(mWunengDev));
        // The list is rebuilt from scratch on each call, and the expand flags carry the open or
        // closed state of the groups between calls.
        return datas;
    }
}
