/*
 * Supplies the default behaviour of a device settings page: it keeps the page fragment, device
 * handle and command handler that callers pass in, and builds the list rows the page shows.
 * initData resolves the device from the handle through the shared API factory and records the
 * media volume. The row builders then read mBaseDev, mHandle and mBaseFragment from that shared
 * state when rows are clicked, so setHandle and initData should run before rows are used.
 * provideItemData assembles the default list: a title, an optional FAQ row, a device info row and,
 * for WiFi handles, an update row. The other protected builders make tip, title, arrow, check,
 * ring volume, timer, reboot, shutdown, shortcut and expandable rows for subclasses to combine.
 */
package com.galmevo.base.api.impl;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevSettingInterface;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultDevSettingImpl implements DevSettingInterface {
    /** 命令值:自行定义的一个本地无效命令字,用来触发onHappened()方法,因此起名为get state info的意思 */
    private static final int CMD_INVALID_STATE_INFO = 0x80000000;

    /** 该Fragment对象,由外部传入 */
    protected BaseFragment mBaseFragment = null;
    /** 该Fragment对应的Handle句柄,由外部传入 */
    protected int mHandle = 0;
    /** 该Fragment对应的设备对象,在initData中根据句柄获取 */
    protected BaseDev mBaseDev = null;
    /** 用来记录媒体音量的值(进来时记录,铃声试听结束后设回去) */
    private int mVolumeMusic = 0;

    /**
     * Controls whether the next initData call reloads the device and the media volume; initData
     * sets it back to true each time, so a false value skips only one reload.
     */
    private boolean mNeedUpdateData = true;

    /** 设置页面所共有的命令处理器 */
    protected CommCmdHandler mCmdHandler = null;

    /**
     * Builds the settings tab entry with the default settings fragment class, the shared settings
     * icon and the device-setting label.
     */
    public static @NonNull BaseTabFragment.TabItemData buildDevSetTabItem(){
        return new BaseTabFragment.TabItemData(CmpgDeviceSettingFragment.class,
                R.drawable.bsvw_comm_tab_setting, R.string.bsvw_tab_device_setting);
    }

    /**
     * Same tab entry as the no-argument version, but the caller chooses which fragment class the
     * tab opens.
     */
    public static @NonNull BaseTabFragment.TabItemData buildDevSetTabItem(Class<? extends BaseFragment> settingClass){
        return new BaseTabFragment.TabItemData(settingClass,
                R.drawable.bsvw_comm_tab_setting, R.string.bsvw_tab_device_setting);
    }

    @Override
    public boolean doCmdAction(int index, Object listener) {
        // Returns false for every index, so no command is handled by default; subclasses can
        // override this public method.
        return false;
    }

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // The fragment is stored first and on every call, even when the device reload below is
        // skipped.
        setPageFragment(baseFragment);
        // 刷新数据及UI
        if (mNeedUpdateData) {
            // The device is looked up fresh by handle, so setHandle must have run before this; an
            // unknown handle leaves mBaseDev null.
            mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
            // Captures the media volume on entry so the ring preview in buildCommRingItem can
            // restore it when playback ends.
            mVolumeMusic = CommRingHelper.getInstance().getVolume(AudioManager.STREAM_MUSIC);
        }
        // Re-arms the reload, so a false set by refreshThisDataUi suppresses only this one pass.
        setNeedUpdateData(true);
        // When the reload was skipped, this reports on the device kept from the earlier pass.
        return mBaseDev != null;
    }

    /** 调用内部getStateInfo方法,实际上是调用onHappened()方法(个别类使用到) */
    protected void invokedGetStateInfoMethod() {
        if (mCmdHandler != null) {
            // Passes a command code that no real command uses, so the handler's onHappened path
            // runs with a null payload.
            mCmdHandler.onHappened(CMD_INVALID_STATE_INFO, null);
        }
    }

    @Override
    public void onFragmentResult(int eventType, int eventId, Intent extra) {
        // Only logs the request and result codes; no result is acted on by default.
        Log.Fragment.i("Receive Fragment Result,requestCode=" + eventType + ",resultCode=" + eventId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKitEventReceived(int srcType, int listType, int event) {
        // Only event 1403 is consumed: it shows the control-failure toast and returns true, and
        // every other event returns false so other handlers can act on it.
        switch(event) {
            // 无权限控制
            case 1403:
                AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_ctrl_failure_tips));
                return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void arg) {
        // The argument is ignored; the device is fetched again by handle instead of reading
        // mBaseDev, so an absent device gives an empty list rather than null.
        List<BaseHolderData> holderDatas = new ArrayList<>(4);
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev == null){
            return holderDatas;
        }
        // Fills the list from buildCommDevInfoItems, which yields two to four rows depending on
        // FAQ URL and WiFi handle.
        holderDatas.addAll(buildCommDevInfoItems(baseDev));
        return holderDatas;
    }

    public void refreshThisDataUi(){
        // Clearing the flag makes the initData run triggered by the refresh keep the current
        // device and recorded media volume; setCmdHandler must have been called before this.
        setNeedUpdateData(false);
        mCmdHandler.doRefreshNow();
    }

    @Override
    public boolean releaseAll() {
        // Only the fragment is dropped; the dialog helpers check for null, while row click
        // handlers that call mBaseFragment.getContext() expect it to be set.
        mBaseFragment = null;
        return true;
    }

    @Override
    public boolean setCmdHandler(CommCmdHandler commCmdHandler) {
        mCmdHandler = commCmdHandler;
        return true;
    }

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    /**
     * Package-private so only classes in this package, such as refreshThisDataUi here, can skip
     * the next reload.
     */
    void setNeedUpdateData(boolean needUpdateData) {
        mNeedUpdateData = needUpdateData;
    }

    @Override
    public void setPageFragment(@NonNull BaseFragment baseFragment) {
        mBaseFragment = baseFragment;
    }

    /**
     * 构建Tip类型的列表项数据
     *
     * @param tipText     显示的文字
     * @return {@link SimpleTextData}
     */
    protected SimpleTextData buildTipsItems(@NonNull String tipText) {
        // Tip rows get a fixed text size and a fixed height, and extraObj false marks them as
        // tips, unlike title rows, which carry true.
        SimpleTextData tipsItem = new SimpleTextData();
        {
            tipsItem.title = tipText;
            tipsItem.mBgColorRid = R.color.comm_black_5;
            tipsItem.mTxtSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_default);
            tipsItem.itemHeightPx = ThemeManager.getDimens(R.dimen.fmwk_dimen_64);
            tipsItem.mTextGravity = Gravity.CENTER_VERTICAL;
            tipsItem.extraObj = false;
        }
        return tipsItem;
    }

    /**
     * 构建Title类型的列表项数据
     *
     * @param titleText         标题的文字
     * @param subTitle          副标题的文字
     * @param subTextClicker    副标题的点击事件
     * @return {@link SimpleTextData}
     */
    protected SimpleTextData buildTitleItem(@NonNull String titleText, String subTitle,
                                            View.OnClickListener subTextClicker) {
        SimpleTextData titleItem = new SimpleTextData();
        {
            titleItem.title = titleText;
            titleItem.rightDesc = subTitle;
            titleItem.mRightClickListener = subTextClicker;

            // 背景颜色
            titleItem.mBgColorRid = R.color.comm_black_5;
            // Bottom gravity places the title text on the lower edge of its grey band, above the
            // rows it heads.
            titleItem.mTextGravity = Gravity.BOTTOM;

            // 使用extraObj标记类型
            titleItem.extraObj = true;
        }
        return titleItem;
    }

    /**
     * 构建不显示向右箭头的列表项数据
     *
     * @param leftText  左边显示的文字
     * @param rightText 右边显示的文字
     * @param listener  列表项的点击事件
     * @return {@link SimpleNextData}
     */
    protected SimpleNextData buildNoneItem(@NonNull String leftText, String rightText,
                                           View.OnClickListener listener) {
        SimpleNextData noneItem = new SimpleNextData();
        {
            noneItem.title = leftText;
            noneItem.rightDesc = rightText;
            // Apart from showArrow false, this matches buildNextItem, including how clicks are
            // passed on.
            noneItem.showArrow = false;
            if (listener != null) {
                // Adapts the row click to a plain View listener: the clicked row data is put in
                // the view's tag so the listener can read it with getTag. A null listener leaves
                // the row with no click handler.
                noneItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        v.setTag(data);
                        listener.onClick(v);
                    }
                };
            }
        }
        return noneItem;
    }

    /**
     * 构建带跳转箭头的列表项数据
     *
     * @param leftText  左边显示的文字
     * @param rightText 右边显示的文字
     * @param listener  列表项的点击事件
     * @return {@link SimpleNextData}
     */
    protected SimpleNextData buildNextItem(@NonNull String leftText, String rightText,
                                           View.OnClickListener listener) {
        SimpleNextData nextItem = new SimpleNextData();
        {
            nextItem.title = leftText;
            nextItem.rightDesc = rightText;
            // Rows from here show the forward arrow; click handling is the same tag-then-forward
            // wrapper as in buildNoneItem.
            nextItem.showArrow = true;
            if (listener != null) {
                nextItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        v.setTag(data);
                        listener.onClick(v);
                    }
                };
            }
        }
        return nextItem;
    }

    /**
     * 构建带跳转箭头、右边为富文本的列表项数据
     *
     * @param leftText  左边显示的文字
     * @param richText 右边显示的文字
     * @param listener  列表项的点击事件
     * @return {@link SimpleNextData}
     */
    protected SimpleNextData buildRichNextItem(@NonNull String leftText, SpannableString richText,
                                           View.OnClickListener listener) {
        SimpleNextData nextItem = new SimpleNextData();
        {
            nextItem.title = leftText;
            // Sets richDesc rather than rightDesc, so styled spans in the right-hand text are
            // kept.
            nextItem.richDesc = richText;
            nextItem.showArrow = true;
            if (listener != null) {
                nextItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        v.setTag(data);
                        listener.onClick(v);
                    }
                };
            }
        }
        return nextItem;
    }

    /**
     * 构建一个复选框列表项数据
     *
     * @param leftText  左边显示的文字
     * @param rightText 右边显示的文字
     * @param checked   复选框的勾选状态
     * @param listener  复选框的点击事件
     * @return {@link SimpleCheckData}
     */
    protected SimpleCheckData buildCheckItem(@NonNull String leftText, String rightText,
                                             boolean checked, View.OnClickListener listener) {
        SimpleCheckData item = new SimpleCheckData();
        {
            item.title = leftText;
            item.rightDesc = rightText;
            item.checked = checked;
            // The listener is stored as given, not wrapped, so unlike the arrow rows the view's
            // tag is not set to the row data here.
            item.checkListener = listener;
        }
        return item;
    }

    /**
     * 获取通用设备升级选项数据
     *
     * @param baseDev 设备对象
     * @return {@link SimpleNextData}
     */
    protected SimpleNextData buildCommCheckUpgradeItem(@NonNull final BaseDev baseDev) {
        // wifi设备才有
        if (!BsLogicUtils.Business.isWiFiDevHandle(mHandle)) {
            // Returns null for any handle that is not a WiFi device; buildCommDevInfoItems then
            // leaves the row out.
            return null;
        }
        // wifi设备升级,先检测更新,再由更新触发升级,并更新UI。
        invokedGetStateInfoMethod();

        // 更多数据区,通用检查更新,返回升级列表项
        final SimpleNextData checkUpdateItem = new SimpleNextData();
        {
            checkUpdateItem.title = ThemeManager.getString(R.string.bsvw_dev_setting_check_update);
            // Picks the text on the right: the device's own upgrade version is checked first, and
            // the STM firmware version only when that is empty. For example, an empty device
            // version and a non-empty STM version give the STM "newest version" text.
            String desc = null;
            // 排除当前存在的版本提醒
            if (!SysUtils.Text.isEmpty(desc = UiUtils.Dev.getDevUpgradeVersion(baseDev))) {
                desc = ThemeManager.getString(R.string.bsvw_dev_setting_wifi_newest_version, desc);
            }
            // wifi设备没有新的版本,查下stm的固件版本
            else if (!SysUtils.Text.isEmpty(desc = UiUtils.Dev.getStmUpgradeVersion(baseDev))) {
                desc = ThemeManager.getString(R.string.bsvw_dev_setting_stm_newest_version, desc);
            }

            // A found version turns the row into an upgrade prompt with a green upgrade icon and
            // extraObj TRUE; with none, it shows the current software version with no arrow and
            // extraObj is left unset.
            if (!SysUtils.Text.isEmpty(desc)) {
                checkUpdateItem.rightDesc = desc;
                checkUpdateItem.showArrow = true;
                checkUpdateItem.arrowIconRid = R.drawable.bsvw_comm_upgrade;
                checkUpdateItem.arrowColorRid = R.color.comm_green;
                checkUpdateItem.extraObj = Boolean.TRUE;
            } else {
                checkUpdateItem.rightDesc = UiUtils.Dev.getDevSoftVersion(baseDev);
                checkUpdateItem.showArrow = false;
            }

            // Clicks read the flag from the clicked row data, not from the local desc, so they
            // follow whatever extraObj the shown row carries.
            checkUpdateItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData data) {
                    // 提示信息
                    String tipText = ThemeManager.getString(R.string.bsvw_dev_setting_update_newest);
                    // 检测是否有更新,并弹出对应的提示信息,而具体是否更新由对应设备自动处理
                    if (data.extraObj instanceof Boolean && (Boolean) data.extraObj) {
                        // Without admin permission the click returns with no toast at all.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // A result of 0 shows the updating toast and any other result shows the
                        // device-offline toast; without an upgrade flag the "already newest" tip
                        // is shown instead.
                        int result = baseDev.upgrade();
                        tipText = (0 == result ? ThemeManager.getString(R.string.bsvw_dev_setting_updating) : ThemeManager.getString(R.string.bsvw_comm_device_offline));
                    }
                    AlertToast.showAlert(mBaseFragment, tipText);
                }
            };
        }
        return checkUpdateItem;
    }

    /**
     * 获取远程重新启动选项数据
     */
    protected SimpleNextData buildCommRemoteReboot(final View.OnClickListener listener) {
        // Tapping the row checks admin permission, then opens the reboot confirmation; the
        // caller's listener runs only when that dialog confirms.
        final SimpleNextData noneItem = buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 判断权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // 显示对话框,并由相应的内部Fragment进行处理
                        showRebootDialog(listener);
                    }
                });
        return noneItem;
    }

    /**
     * wifi 设备下远程重启。
     */
    protected SimpleNextData buildWiFiRemoteReboot() {
        // Admin permission is checked once when the row is tapped and again inside this confirm
        // action.
        return buildCommRemoteReboot(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                String tips;
                // 在线才可重启设备。
                if (mBaseDev.isOnline()) {
                    int result = Clib.jniRebootWiFiDevice(mHandle);
                    Log.Tools.i("remote reboot wifi device,result = " + result);
                    // A non-zero reboot result is only logged, with no toast shown.
                    if (result != 0) {
                        return;
                    }
                    tips = ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc);
                } else {
                    tips = ThemeManager.getString(R.string.bsvw_comm_device_offline);
                }
                AlertToast.showAlert(mBaseFragment, tips);
            }
        });
    }

    /**
     * 获取远程关机选项数据
     */
    protected SimpleNextData buildCommRemoteShutdown(final View.OnClickListener listener) {
        // Same pattern as the reboot row: a permission check, then a confirmation dialog whose
        // positive button runs the caller's listener.
        final SimpleNextData noneItem = buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_remote_shutdown),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 判断权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // 显示对话框,并由相应的内部Fragment进行处理
                        showShutDownDialog(listener);
                    }
                });
        return noneItem;
    }

    /**
     * 获取创建桌面快捷方式选项数据
     */
    protected SimpleNextData buildCommDesktopShortcut() {
        // The shortcut row has no arrow and no right text; the label comes from the device's
        // display name.
        return buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_desktop_shortcut),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 只有支持快捷方式的设备才能创建
                        if (mBaseDev instanceof LauncherInterface) {
                            ((LauncherInterface) mBaseDev).createLauncher(UiUtils.Dev.getDevShowName(mBaseDev));
                        } else {
                            // This toast overload takes no fragment, unlike the others here.
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_invalide_desktop_shortcut));
                        }
                    }
                });
    }

    /**
     * 弹出重启确认框
     *
     * @param listener 回调点击
     */
    private void showRebootDialog(View.OnClickListener listener) {
        // Nothing is shown after releaseAll has cleared the fragment.
        if (mBaseFragment != null) {
            DialogFactory.showRebootDialog(mBaseFragment, listener);
        }
    }

    /**
     * 弹出关机确认对话框
     *
     * @param listener 回调点击
     */
    private void showShutDownDialog(View.OnClickListener listener) {
        if (mBaseFragment != null) {
            // Builds the message dialog itself instead of using a ready-made factory dialog, so it
            // can set its own title and buttons; Cancel has no listener and only dismisses.
            MsgDialogFragment dialog =
                    DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_dev_setting_shutdown_desc), 0);
            dialog.setTitle(ThemeManager.getString(R.string.bsvw_dev_setting_remote_shutdown));
            dialog.setPositiveMsg(R.string.bsvw_comm_shutdown, listener);
            dialog.setNegativeMsg(R.string.bsvw_comm_cancel, null);

            dialog.show(mBaseFragment);
        }
    }

    /**
     * 获取基本设备属性组选项
     */
    protected @NonNull List<BaseHolderData> buildCommDevInfoItems(@NonNull BaseDev baseDev) {
        // Capacity 4 matches the most rows this method can add: title, FAQ, device info and
        // update.
        List<BaseHolderData> items = new ArrayList<>(4);

        // Title栏
        {
            SimpleTextData titleItem = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null);
            items.add(titleItem);
        }
        // Faq栏
        {
            SimpleNextData faqItem = buildCommDeviceFaqItem(baseDev);
            if (faqItem != null) {
                items.add(faqItem);
            }
        }

        // 设备信息
        {
            // A null listener gives the default action of opening the device info page for this
            // handle.
            SimpleNextData infoItem = buildCommDeviceInfoItem(null);
            if (infoItem != null) {
                items.add(infoItem);
            }
        }

        // 检测更新(wifi设备升级与其他设备有所不同)
        {
            // For a WiFi handle this also fires the state-info command as a side effect.
            SimpleNextData checkUpgItem = buildCommCheckUpgradeItem(baseDev);
            if (checkUpgItem != null) {
                items.add(checkUpgItem);
            }
        }
        return items;
    }

    /**
     * 获取基本设备信息(可以增加额外监听)
     *
     * @param listener 监听器
     */
    protected SimpleNextData buildCommDeviceInfoItem(@Nullable final View.OnClickListener listener) {
        final SimpleNextData noneItem = new SimpleNextData();
        {
            noneItem.title = ThemeManager.getString(R.string.bsvw_dev_setting_dev_info);
            noneItem.showArrow = true;
            noneItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData data) {
                    // A caller listener replaces the default navigation entirely; the row data
                    // travels in the view's tag.
                    if (listener != null) {
                        v.setTag(data);
                        listener.onClick(v);
                        return;
                    }

                    // 跳转基本信息展示界面
                    Bundle bundle = new Bundle();
                    {
                        // Only the handle is passed under the "bf.k.handle" key.
                        bundle.putInt("bf.k.handle", mHandle);
                    }
                    UiShareData.sCmpgManager.gotoDevInfoPage(mBaseFragment.getContext(), bundle);
                }
            };
        }
        return noneItem;
    }

    /**
     * 获取FAQ选项
     *
     * @param baseDev {@link BaseDev}
     * @return 为空则表示不需要Faq条目
     */
    protected SimpleNextData buildCommDeviceFaqItem(@NonNull final BaseDev baseDev) {
        // The URL is captured in the click handler, so a later change to the device's FAQ URL does
        // not change an existing row.
        final String url = baseDev.getFaqUrl();
        if (!SysUtils.Text.isEmpty(url)) {
            SimpleNextData faqItem = buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_faq),
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CmpgWebViewFragment.showThisPage(mBaseFragment.getContext(),
                                    ThemeManager.getString(R.string.bsvw_dev_setting_faq),
                                    url);
                        }
                    });
            return faqItem;
        }
        // An empty or missing URL gives null, which callers treat as "no FAQ row".
        return null;
    }

    protected SeekBarChoseData buildCommRingItem() {
        // Falls back to the system-default label unless a ring saved for this device's serial
        // number has a non-empty URI.
        String ringName = ThemeManager.getString(R.string.bsvw_system_default);
        RingItem item = CommRingHelper.getInstance().getRingItemBySn(mBaseDev.getSn());
        if (item != null && !SysUtils.Text.isEmpty(item.uri)) {
            ringName = item.name;
        }

        // The slider uses the notification stream's range and current level, so its maximum is the
        // notification maximum and not the media one.
        int maxRingVolume = CommRingHelper.getInstance().getMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int curRingVolume = CommRingHelper.getInstance().getVolume(AudioManager.STREAM_NOTIFICATION);
        return buildCommRingItem(ringName, curRingVolume, maxRingVolume,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRingChoseDialog();
                    }
                }, new SeekBarChoseData.OnSeekBarListener() {
                    @Override
                    public void onStopTrack(SeekBar seekBar, int curValue) {
                        //铃声
                        CommRingHelper.getInstance().setVolume(AudioManager.STREAM_NOTIFICATION, curValue);

                        //音乐 取出的最大值 并不是seekbar的最大值 需要根据当前seekbar进行变化
                        int music_max = CommRingHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
                        // Scales the slider position to the media range with integer division:
                        // progress 5 of max 7 with a media maximum of 15 gives 75 / 7 = 10.
                        int music_value = seekBar.getProgress() * music_max / seekBar.getMax();
                        CommRingHelper.getInstance().setVolume(AudioManager.STREAM_MUSIC, music_value);

                        // 试听铃声,试听结束时恢复进入页面时记录的媒体音量
                        RingItem item = CommRingHelper.getInstance().getRingItemBySn(mBaseDev.getSn());
                        // Previews the saved ring if it has a URI, otherwise the default ring;
                        // both restore the media volume recorded in initData when playback
                        // completes.
                        if (item != null && !SysUtils.Text.isEmpty(item.uri)) {
                            CommRingHelper.getInstance().playNormalRings(item.uri, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    CommRingHelper.getInstance().setVolume(AudioManager.STREAM_MUSIC, mVolumeMusic);
                                }
                            });
                        } else {
                            CommRingHelper.getInstance().playDefaultRings(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    CommRingHelper.getInstance().setVolume(AudioManager.STREAM_MUSIC, mVolumeMusic);
                                }
                            });
                        }
                    }

                    // Progress while dragging is ignored; volumes change only when the drag stops.
                    @Override
                    public void onTracking(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                });
    }

    /**
     * Generic ring row: the caller supplies the name, slider value and range, and both listeners;
     * a null choose listener leaves the row without a click handler.
     */
    protected SeekBarChoseData buildCommRingItem(String ringName, int curRingVolume, int maxRingVolume,
                                                 View.OnClickListener choseListener, SeekBarChoseData.OnSeekBarListener onSeekBarListener) {

        final SeekBarChoseData ringItem = new SeekBarChoseData();
        {
            ringItem.title = ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring);
            ringItem.valueDesc = ringName;

            ringItem.value = curRingVolume;
            ringItem.maxValue = maxRingVolume;

            if (choseListener != null) {
                ringItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        // The row data goes in the view's tag, as in the other wrapped rows.
                        v.setTag(data);
                        choseListener.onClick(v);
                    }
                };
            }

            ringItem.onSeekBarListener = onSeekBarListener;
        }
        return ringItem;
    }

    // -----------------------------------------------------------------------------
    private void showRingChoseDialog() {
        List<RingItem> systemRingItems = CommRingHelper.getInstance().getSystemRings();
        // With no system rings only the default-ring option appears; otherwise local and default
        // options are shown, in that order.
        String[] stripItems = SysUtils.Arrays.isEmpty(systemRingItems) ? new String[]{ThemeManager.getString(R.string.bsvw_default_ring)} :
                new String[]{ThemeManager.getString(R.string.bsvw_local_ring), ThemeManager.getString(R.string.bsvw_default_ring)};
        StripDialogFragment gwcdDialog =
                DialogFactory.buildStripDialog(null, stripItems, null);
        gwcdDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String name) {
                // 默认铃声对应类型1,其他对应类型2
                if (ThemeManager.getString(R.string.bsvw_default_ring).equals(name)) {
                    CommRingHelper.getInstance().gotoRingChosePage(mBaseFragment, 1, mBaseDev.getSn());
                } else {
                    CommRingHelper.getInstance().gotoRingChosePage(mBaseFragment, 2, mBaseDev.getSn());
                }
            }
        });

        // Unlike the reboot and shutdown dialogs, this does not check mBaseFragment for null
        // first.
        gwcdDialog.show(mBaseFragment);
    }

    // -----------------------------------------------------------------------------
    protected SimpleNextData buildCommTimerItem(final String timerFragmentName){
        SimpleNextData timerListItem = buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_timer),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty fragment name or a released fragment makes the click do
                        // nothing.
                        if(SysUtils.Text.isEmpty(timerFragmentName) || mBaseFragment == null){
                            return;
                        }
                        // Passes the handle, a style byte of 1 and the "bf.k.st" flag set to true
                        // to the timer fragment named by the caller.
                        Bundle args = new Bundle();
                        {
                            args.putInt("bf.k.handle", mHandle);
                            args.putByte("bf.k.style", (byte) 0x1);
                            args.putBoolean("bf.k.st", true);
                        }
                        // The timer page opens by fragment name inside SimpleActivity rather than
                        // by class.
                        SimpleActivity.startFragment(mBaseFragment.getContext(), timerFragmentName, args);
                    }
                });
        return timerListItem;
    }


    /**
     * Child row for an expandable group; selected marks the chosen child.
     */
    protected SimpleExpChildData buildExpChildItem(@NonNull String title, String desc, boolean selected){
        SimpleExpChildData expChildData = new SimpleExpChildData();
        {
            expChildData.title = title;
            expChildData.desc = desc;
            expChildData.selected = selected;
        }
        return expChildData;
    }

    /**
     * The children are given as varargs, so calling with none passes an empty array to
     * setChildItems.
     */
    protected SimpleExpandData buildExpandItem(@NonNull String groupTitle, boolean isExpend,
                                               IItemClickListener<BaseHolderData> groupClickListener,
                                               IItemClickListener<SimpleExpChildData> childClickListener,
                                               SimpleExpChildData ... childItems){
        SimpleExpandData expandData = new SimpleExpandData();
        {
            expandData.title = groupTitle;
            expandData.isExpand = isExpend;
            // showChildItem is always true here, so isExpand alone decides whether the group opens
            // with its children visible.
            expandData.showChildItem = true;
            expandData.mItemClickListener = groupClickListener;
            expandData.childClickListener = childClickListener;
            expandData.setChildItems(childItems);
        }
        return expandData;
    }
}
