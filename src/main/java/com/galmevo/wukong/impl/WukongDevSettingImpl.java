/*
 * Builds the settings page for a Wukong device and sends the user's changes back to the device.
 * initData binds the device and its smart info. provideItemData then rebuilds the whole list in
 * four sections: smart control, device control, parameter adjustment and device info. Each
 * optional item comes from a builder that returns null when the device does not support that
 * feature. Click listeners check for admin permission, then send commands through static WukongDev
 * native calls that take mHandle. The expand state of the child lock and LED mode sections is kept
 * in fields, so each rebuild triggered by refreshPageUi restores it.
 */
package com.galmevo.wukong.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.impl.ledcolor.WukgLedColorDialog;
import com.galmevo.wukong.ui.WukongElecManagerFragment;
import com.galmevo.wukong.ui.WukongParamAdjustFragment;
import com.galmevo.wukong.ui.WukongSwitchPanFragment;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class WukongDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Request code that onFragmentResult compares against before it reads an LED color index from
     * the result intent.
     */
    private static final int REQUEST_CODE_LED_COLOR = 0x0000_FFFF;
    /**
     * Intent extra key under which a result carries the chosen LED color index.
     */
    public static final String KEY_LED_COLOR_INDEX = "select_color_index";

    /**
     * Both arrays are loaded lazily from resources by isSupportLedColor and then kept. The items
     * array holds the display names indexed by color index, and the label and getLedColorIndex
     * read it.
     */
    private int[] mLedColorValues = null;
    private String[] mLedColorItems = null;
    /**
     * LED color index taken from a fragment result. A value of -1, or any value outside the items
     * array, means no pick, and getLedColorIndex then falls back to the colors the device reports.
     */
    private int mCurSelectLedColorIndex = -1;
    /** 子锁区域是否打开 */
    private boolean mChildLockExpand = false;
    /** LED控制区域是否打开 */
    private boolean mLedModeExpand = false;

    /**
     * Typed view of mBaseDev, set by initData. The builders use it without null checks, so
     * provideItemData depends on initData having returned true.
     */
    private WukongDev mWukongDev = null;
    /**
     * Smart info captured once in initData and not re-read on rebuild. When it is null, the smart
     * sleep item is left out.
     */
    private ClibWukongSmart mWukongSmart = null;

    /**
     * Runs the base initialisation before reading mBaseDev, then returns false for any device that
     * is not a WukongDev, leaving the Wukong fields unset.
     */
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        if (mBaseDev == null || !(mBaseDev instanceof WukongDev)) {
            return false;
        }

        mWukongDev = (WukongDev) mBaseDev;
        mWukongSmart = mWukongDev.getSmartInfo();
        return true;
    }

    /**
     * Only a RESULT_OK result with a non-null intent and the LED color request code updates the
     * picked index. A missing extra yields -1, which getLedColorIndex treats as no pick.
     */
    @Override
    public void onFragmentResult(int reqCode, int resCode, Intent data) {
        super.onFragmentResult(reqCode, resCode, data);
        if (resCode == Activity.RESULT_OK && data != null && reqCode == REQUEST_CODE_LED_COLOR) {
            mCurSelectLedColorIndex = data.getIntExtra(KEY_LED_COLOR_INDEX, -1);
        }
    }

    /**
     * Builds the list in display order. The section titles, the timer item (non-window only),
     * reboot, shortcut and device info items are always added, and the other items only when their
     * builder returns non-null. An expandable item is followed by its children, flattened in, so
     * they render directly beneath it.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void old) {
        List<BaseHolderData> list = new ArrayList<BaseHolderData>();

        final String faqUrl = mWukongDev.getFaqUrl();
        // 智能控制项
        if (SysUtils.Text.isEmpty(faqUrl)) {
            list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control),
                    null, null));
        } else {
            // With a FAQ URL, the section title gets a learn-more link that opens the FAQ page at
            // the "#qtip" anchor of that URL.
            list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control),
                    ThemeManager.getString(R.string.wukg_click_learn_more),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CmpgWebViewFragment.showThisPage(mBaseFragment.getContext(),
                                    ThemeManager.getString(R.string.bsvw_comm_faq),
                                    faqUrl + "#qtip");
                        }
                    }));
        }
        // 智能温控器
        SimpleCheckData smartTemp = buildSmartTempItem();
        if (smartTemp != null) {
            list.add(smartTemp);
        }
        // 智能睡眠
        SimpleCheckData smartSleep = buildSmartSleepItem();
        if (smartSleep != null) {
            list.add(smartSleep);
        }
        // 温度校正曲线
        SimpleCheckData tempCurve = buildTempCurveItem();
        if (tempCurve != null) {
            list.add(tempCurve);
        }
        // 设备控制
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 自动任务
        if (!mWukongDev.isWindowWuKong()) {
            list.add(buildCommTimerItem(CommTimerListFragment.class.getName()));
        }
        // 消息屏蔽
        SimpleCheckData msgConfig = buildMsgConfigItem();
        if (msgConfig != null) {
            list.add(msgConfig);
        }
        // 儿童门锁
        SimpleExpandData expLockItem = buildChildLockItem();
        if (expLockItem != null) {
            list.add(expLockItem);
            // The children come from the expand item itself. They are added right after their
            // parent so the list shows them under it.
            list.addAll(expLockItem.takeAllChildItems());
        }
        // LED模式
        SimpleExpandData ledExpData = buildLedItem();
        if (ledExpData != null) {
            list.add(ledExpData);
            list.addAll(ledExpData.takeAllChildItems());
        }

        SimpleNextData ledColorData = buildLedColorItem();
        if (ledColorData != null) {
            // The picked index is cleared after it has labelled the item, so it shows for one
            // build only. For example, a result of 3 labels this build with item 3, and the next
            // rebuild falls back to the device's reported on/off color.
            mCurSelectLedColorIndex = -1;
            list.add(ledColorData);
        }
        // 局域网远程重启
        list.add(buildWiFiRemoteReboot());
        // 创建快捷方式
        list.add(buildCommDesktopShortcut());
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params), null, null));
        // 用电管理
        SimpleNextData elecItem = buildElecManagerItem();
        if (elecItem != null) {
            list.add(elecItem);
        }
        // 参数校准
        SimpleNextData paramAdjustItem = buildParamAdjustItem();
        if (paramAdjustItem != null) {
            list.add(paramAdjustItem);
        }
        // 匹配类型
        SimpleNextData matchTypeItem = buildMatchTypeItem();
        if (matchTypeItem != null) {
            list.add(matchTypeItem);
        }
        // 物理开关
        SimpleNextData physicalSwitchItem = buildSwitchPanItem();
        if (physicalSwitchItem != null) {
            list.add(physicalSwitchItem);
        }
        // 设备信息
        list.addAll(buildCommDevInfoItems(mWukongDev));
        return list;
    }

    /** 创建智能温控器设置项 */
    private SimpleCheckData buildSmartTempItem() {
        if (!mWukongDev.isWindowWuKong()) {
            // Delegates to the shared air-conditioner module, which builds the item from the
            // fragment, handle and device.
            return CommAirconModule.buildSmartTempItem(mBaseFragment, mHandle, mWukongDev);
        }
        return null;
    }

    /** 创建智能开机设置项 */
    private SimpleCheckData buildSmartPowerOnItem() {
        if (mWukongSmart != null) {
            // The checkbox starts from the smart-power-on flag in the smart info captured by
            // initData.
            return buildCheckItem(ThemeManager.getString(R.string.wukg_smart_power_on), null,
                    mWukongSmart.isSmartOnEnable(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            // The new state is read from the checkbox as clicked. A non-CheckBox
                            // view always sends off.
                            boolean on = false;
                            if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                                on = true;
                            }
                            int ret = WukongDev.jniCtrlSmartPowerOn(mHandle, on);
                            // The result is only logged; the list is not refreshed, so the
                            // checkbox keeps whatever state the user set.
                            Log.Tools.i("control wukong smart power on,result :" + KitRs.clibRsMap(ret));
                        }
                    });
        }
        return null;
    }

    /** 创建智能睡眠设置项 */
    private SimpleCheckData buildSmartSleepItem() {
        // Needs both a non-window device and smart info; otherwise the item is omitted.
        if (!mWukongDev.isWindowWuKong() && mWukongSmart != null) {
            return buildCheckItem(ThemeManager.getString(R.string.wukg_smart_sleep), null,
                    mWukongSmart.isSmartSleepEnable(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            boolean on = false;
                            if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                                on = true;
                            }
                            // Sends the checkbox state as the smart sleep switch. The mapped
                            // result is only logged.
                            int ret = WukongDev.jniCtrlSmartSleep(mHandle, on);
                            Log.Tools.i("control wukong smart sleep,result : " + KitRs.clibRsMap(ret));
                        }
                    });
        }
        return null;
    }

    /** 创建温度校正曲线 */
    private SimpleCheckData buildTempCurveItem() {
        if (!mWukongDev.isWindowWuKong()) {
            return CommAirconModule.buildTempCurveItem(mBaseFragment, mHandle, mWukongDev);
        }
        return null;
    }

    /** 创建消息屏蔽项 */
    private SimpleCheckData buildMsgConfigItem() {
        if (!mWukongDev.isWindowWuKong()) {
            // The config is read at build time only to set the initial check state.
            final ClibMsgConfig config = mWukongDev.getMsgConfig();
            if (config != null) {
                return buildCheckItem(ThemeManager.getString(R.string.wukg_smart_notice), null,
                        config.isOnOff(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    return;
                                }
                                boolean isOn = false;
                                if (view instanceof CheckBox && ((CheckBox) view).isChecked()) {
                                    isOn = true;
                                }
                                // The config is fetched again at click time, so the latest object
                                // is the one changed. Its default switch is set, and the whole
                                // config is sent together with the native class name of
                                // ClibMsgConfig.
                                ClibMsgConfig config = mWukongDev.getMsgConfig();
                                if (config != null) {
                                    config.setDefaultOnOff(isOn);
                                    int ret = WukongDev.jniMsgConfig(mHandle, JniUtil.toJniClassName(
                                            ClibMsgConfig.class.getName()), config);
                                    int rs = KitRs.clibRsMap(ret);
                                    Log.Tools.i("control msg config result : " + rs);
                                }
                            }
                        });
            }
        }
        return null;
    }

    /** 创建子锁项 */
    private SimpleExpandData buildChildLockItem() {
        if (!mWukongDev.isWindowWuKong()) {
            // The expand callback stores the item's new isExpand value and asks the fragment to
            // refresh. The rebuild then passes mChildLockExpand back in, keeping the section open
            // or closed.
            return CommAirconModule.buildChildLockItem(this, mChildLockExpand,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData data) {
                            if (mBaseFragment != null && data instanceof SimpleExpandData) {
                                mChildLockExpand = ((SimpleExpandData) data).isExpand;
                                mBaseFragment.refreshPageUi();
                            }
                        }
                    }, mWukongDev);
        }
        return null;
    }

    /** 创建LED模式展开控制 */
    private SimpleExpandData buildLedItem() {
        if (!mWukongDev.isWindowWuKong()) {
            final ClibWukongLed ledInfo = mWukongDev.getLedInfo();
            if (ledInfo == null) {
                return null;
            }

            // Mode values 0, 1 and 2 check the off, on and smart children. Any other mode leaves
            // all three unchecked.
            byte mode = ledInfo.getMode();
            SimpleExpChildData[] children = new SimpleExpChildData[] {
                buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_off),
                        ThemeManager.getString(R.string.cmac_led_mode_off_desc), mode == 0),
                buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_on),
                        ThemeManager.getString(R.string.cmac_led_mode_on_desc), mode == 1),
                buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_smart),
                        ThemeManager.getString(R.string.cmac_led_mode_smart_desc), mode == 2),
            };
            // The header listener records the expand state so later rebuilds keep it; the child
            // listener sends the mode chosen.
            SimpleExpandData simpleExpandData = buildExpandItem(ThemeManager.getString(R.string.cmac_led_mode_ctl), mLedModeExpand,
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData data) {
                            if (mBaseFragment != null && data instanceof SimpleExpandData) {
                                mLedModeExpand = ((SimpleExpandData) data).isExpand;
                                mBaseFragment.refreshPageUi();
                            }
                        }
                    },
                    new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData data) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            // LED开关状态
                            byte state = 2;
                            if (SysUtils.Text.equals(ThemeManager.getString(R.string.cmac_led_mode_off), data.title)) {
                                state = 0;
                            } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.cmac_led_mode_on), data.title)) {
                                state = 1;
                            } else if (SysUtils.Text.equals(ThemeManager.getString(R.string.cmac_led_mode_smart), data.title)) {
                                state = 2;
                            }
                            // 控制LED开关
                            int ret = WukongDev.jniCtrlLedPower(mHandle, state);
                            int rs = KitRs.clibRsMap(ret);
                            // Only on a mapped result of 0 is the cached LED info updated to the
                            // new mode and this item redrawn. On failure the previous selection
                            // stays.
                            if (rs == 0) {
                                ledInfo.setMode(state);
                                refreshThisDataUi();
                            }

                            Log.Tools.i("control wukong led state, result : " + rs);
                        }
                    }, children);
            simpleExpandData.clickAutoCollapse = true;
            return simpleExpandData;
        }
        return null;
    }

    /** 创建用电管理 */
    private SimpleNextData buildElecManagerItem() {
        // Shown only for devices that report electric support and are not window type.
        if (mWukongDev.isSupportElectric() && !mWukongDev.isWindowWuKong()) {
            return buildNextItem(ThemeManager.getString(R.string.wukg_elec_manager), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the electricity management page with its title and the device
                            // handle.
                            WukongElecManagerFragment.showThisPage(mBaseFragment, ThemeManager.getString(R.string.wukg_elec_manager), mHandle);
                        }
                    });
        }
        return null;
    }

    /** 创建参数校准 */
    private SimpleNextData buildParamAdjustItem() {
        // Shown when supportParamsAdjust is true.
        if (supportParamsAdjust()) {
            return buildNextItem(ThemeManager.getString(R.string.cmac_params_adjust), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WukongParamAdjustFragment.showThisPage(mBaseFragment, mHandle);
                        }
                    });
        }
        return null;
    }

    /** 创建匹配类型 */
    private SimpleNextData buildMatchTypeItem() {
        if (!mWukongDev.isWindowWuKong()) {
            return buildNextItem(ThemeManager.getString(R.string.wukg_match_type), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            // Admin-only. It opens the match info editor using the device's own
                            // handle.
                            WukongEditInfoFragment.showThisPage(v.getContext(), mWukongDev.getHandle(), true);
                        }
                    });
        }
        return null;
    }

    /** 创建物理开关 */
    private SimpleNextData buildSwitchPanItem() {
        // Shown when the IR info allows switching IR mode.
        if (supportSwitchPan()) {
            return buildNextItem(ThemeManager.getString(R.string.wukg_switch_pan), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WukongSwitchPanFragment.showThisPage(mBaseFragment, mHandle);
                        }
                    });
        }
        return null;
    }

    /** 创建LED颜色切换 */
    private SimpleNextData buildLedColorItem() {
        // isSupportLedColor must run first, because it loads mLedColorItems; both the label and
        // getLedColorIndex index into that array.
        if (isSupportLedColor()) {
            return buildNextItem(ThemeManager.getString(R.string.cmac_led_color_ctl),
                    mLedColorItems[getLedColorIndex()],
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                return;
                            }
                            // The dialog opens with the current index preselected: a picked index
                            // if there is one, otherwise the device color.
                            final int curIndex = getLedColorIndex();
                            final WukgLedColorDialog dialog = new WukgLedColorDialog();
                            dialog.setSelectedIdx(curIndex);
                            dialog.setNegativeMsg(R.string.common_cancel);
                            dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirmed dialog index is sent as the LED color and the
                                    // dialog is closed. The result is only logged and
                                    // mCurSelectLedColorIndex is not touched, so the label follows
                                    // the device data on the next rebuild.
                                    int color = dialog.getSelectedIdx();
                                    int ret = WukongDev.jniWukongSetLedColor(mHandle, color);
                                    Log.Fragment.d("set wukong led idx=%d, ret=%d", color, ret);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(mBaseFragment);
                        }
                    });
        }
        return null;
    }

    /** 设备当前颜色 */
    private int getLedColorIndex() {
        // A picked index inside the items array wins over the device data.
        if (mCurSelectLedColorIndex >= 0
                && mCurSelectLedColorIndex < mLedColorItems.length) {
            // 选择界面上的索引
            return mCurSelectLedColorIndex;
        }

        // Falls back to the on color, then the off color, then 0. For example, with 4 items, on=5
        // and off=2 give 2, and on=-1 with off=7 gives 0.
        int index = 0;
        ClibWukongLed ledInfo = mWukongDev.getLedInfo();
        if (ledInfo != null) {
            byte onIdx = ledInfo.getOnColor();
            byte offIdx = ledInfo.getOffColor();
            if (onIdx >= 0 && onIdx < mLedColorItems.length) {
                index = onIdx;
            } else if (offIdx >= 0 && offIdx < mLedColorItems.length) {
                index = offIdx;
            }
        }
        return index;
    }

    /**
     * True only for a non-window device whose LED info supports color control and whose on or off
     * color falls within the values array.
     */
    private boolean isSupportLedColor() {
        if (!mWukongDev.isWindowWuKong()) {
            ClibWukongLed ledInfo = mWukongDev.getLedInfo();
            // 是否支持LED颜色调节
            if (ledInfo != null && ledInfo.isSupportColorCtrl()) {
                // Loads the resource arrays once, the first time color control is found.
                if (mLedColorItems == null || mLedColorValues == null) {
                    mLedColorItems = ThemeManager.getStringArray(R.array.wukg_led_color_items);
                    mLedColorValues = ThemeManager.getIntArray(R.array.wukg_led_color_values);
                }

                // led颜色切换项需要在开关机颜色至少有一个可选时才显示
                if (ledInfo.getOnColor() < 0 || ledInfo.getOnColor() >= mLedColorValues.length) {
                    // 开机颜色不是可设定值
                    if (ledInfo.getOffColor() < 0 || ledInfo.getOffColor() >= mLedColorValues.length) {
                        // 关机颜色也不是可设定值
                        return false;
                    }
                }

                return true;
            }
        }
        return false;
    }

    /** 判斷是否支持参数校准 */
    private boolean supportParamsAdjust() {
        // Window-type devices never offer parameter adjustment.
        if (mWukongDev.isWindowWuKong()) {
            return false;
        }
        ClibWukongAdjust ret = mWukongDev.getAdjustInfo();
        // Adjust info must exist and support at least one of the two kinds of adjustment.
        return ret != null && (ret.isSupportStatAdjust() || ret.isSupportRoomTempAdjust());
    }

    /** 判斷是否支持物理开关 */
    private boolean supportSwitchPan() {
        // Unlike the other checks, this one ignores the window type and depends only on the IR
        // info.
        ClibWukongIr ir = mWukongDev.getIRInfo();
        return ir != null && ir.isCanSwitchIrMode();
    }
}
