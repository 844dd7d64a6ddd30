/*
 * Builds and shows the app's dialog fragments from one static entry point. The build methods
 * either forward to a dialog's own factory method or set up its style, buttons, cancel rules or
 * animation, then return it unshown so the caller picks when to show it. The show methods build,
 * wire listeners and call show on the given BaseFragment in one step. Several of them hand a
 * result back through a plain View.OnClickListener by putting it in the view's tag: a device
 * handle for the gateway picker, the typed string for the name and password inputs. Shared data
 * comes from UiShareData.sApiFactory and UiShareData.sCmpgManager.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.CmpgScanQrCodeFragment;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls keep nothing between them and depend only on
 * their arguments and the shared UiShareData values they read.
 */
public final class DialogFactory {

    /**
     * 新建{@link BottomDialogFragment}
     * @param rids 图片资源集合
     * @param texts 文字描述集合
     * @param bgRid 背景资源
     * @return {@link BottomDialogFragment}
     */
    public static BottomDialogFragment buildBottomDialog(@DrawableRes int[] rids, String[] texts, int bgRid) {
        return BottomDialogFragment.buildInstance(rids, texts, bgRid);
    }

    /**
     * 新建{@link DailyTipsDialogFragment}
     * @return {@link DailyTipsDialogFragment}
     */
    public static DailyTipsDialogFragment buildDailyTipsDialog() {
        return DailyTipsDialogFragment.newInstance();
    }

    /**
     * 新建{@link GridCenterDialogFragment}
     * @param gridNum 列数
     * @param texts 文字描述集合
     * @return {@link GridCenterDialogFragment}
     */
    public static GridCenterDialogFragment buildGridCenterFragment(int gridNum, String[] texts) {
        return GridCenterDialogFragment.newInstance(gridNum, texts);
    }

    /**
     * 新建{@link GridDialogFragment}
     * @param title 标题
     * @param rids 图片资源集合
     * @param texts 文字描述集合
     * @return {@link GridDialogFragment}
     */
    public static GridDialogFragment buildGridDialog(String title, @DrawableRes int[] rids, String[] texts) {
        return GridDialogFragment.newInstance(title, rids, texts);
    }

    /**
     * 新建{@link PwdInputDialogFragment}
     * @param ssid ssid
     * @return {@link PwdInputDialogFragment}
     */
    public static PwdInputDialogFragment buildInputPwdDialog(@NonNull String ssid) {
        return PwdInputDialogFragment.newInstance(ssid);
    }

    /**
     * 新建{@link TextInputDialogFragment}
     * @param title 标题
     * @param text 内容
     * @return {@link TextInputDialogFragment}
     */
    public static TextInputDialogFragment buildInputTextDialog(String title, String text) {
        return TextInputDialogFragment.newInstance(title, text);
    }

    /**
     * 新建等待对话框{@link MsgDialogFragment}
     * @param message 对话框显示内容
     * @param listener 监听器
     * @return {@link MsgDialogFragment}
     */
    public static MsgDialogFragment buildLoadingDialog(String message, OnDialogListener listener) {
        // Starts from the plain message dialog with the loading drawable as its icon, then adds
        // the spinning, auto-dismiss and cancel settings on top.
        MsgDialogFragment dialogFragment = buildMsgDialog(message, R.drawable.comm_loading);
        dialogFragment.setStyle((byte) 1);
        // Rotates the icon from 0 to 359 degrees about its own centre, because each pivot is 0.5f
        // of the view's own width and height.
        RotateAnimation animation = new RotateAnimation(0,359, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(800);
        // At 800 ms per turn, Integer.MAX_VALUE repeats last about 54 years, so in practice the
        // icon spins for as long as the dialog is open.
        animation.setRepeatCount(Integer.MAX_VALUE);
        // Keeps the last rotated frame applied when the animation ends instead of snapping back to
        // 0 degrees.
        animation.setFillAfter(true);
        dialogFragment.setAnimation(animation);
        dialogFragment.setAutoDismiss(true);

        dialogFragment.setDrawableColor(ThemeManager.getColor(R.color.comm_main));
        // Lets the back key close the loading dialog; the caller's listener is attached last so it
        // receives this dialog's events.
        dialogFragment.setCancelable(true);
        dialogFragment.setOnDialogListener(listener);
        return dialogFragment;
    }

    /**
     * 新建消息对话框{@link MsgDialogFragment}
     * @param msg 消息内容
     * @param iconRid 图标资源id
     * @return {@link MsgDialogFragment}
     */
    public static MsgDialogFragment buildMsgDialog(String msg, @DrawableRes int iconRid) {
        return MsgDialogFragment.newInstance(msg, iconRid);
    }

    /**
     * 新建{@link NotDialogFragment}
     * @param title 标题
     * @param msg 消息内容
     * @param isCanceled 是否可以取消
     * @param listener 监听器
     * @return {@link NotDialogFragment}
     */
    public static NotDialogFragment buildNotDialog(String title, String msg, boolean isCanceled,
                                                   View.OnClickListener listener) {
        // The factory method takes only the message, so the title is set on the new instance right
        // after.
        NotDialogFragment dialogFragment = NotDialogFragment.newInstance(msg);
        dialogFragment.setTitle(title);
        dialogFragment.setStyle((byte) 1);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        // With isCanceled false, only the OK button exists and both back press and outside touch
        // are disabled, so the user must press OK to leave. With true, a Cancel button is added
        // and both of those dismiss paths are turned on.
        if (isCanceled) {
            dialogFragment.setCancelable(true);
            dialogFragment.setTouchCancelEnable(true);
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        } else {
            dialogFragment.setCancelable(false);
            dialogFragment.setTouchCancelEnable(false);
        }
        return dialogFragment;
    }

    /**
     * 新建{@link OrgNameDialogFragment}
     * @param name 团队名称
     * @return {@link OrgNameDialogFragment}
     */
    public static OrgNameDialogFragment buildOrgNameDialog(String name) {
        return OrgNameDialogFragment.newInstance(name);
    }

    /**
     * 隐私政策确认对话框
     * @param layoutId 页面布局资源id
     * @param webViewId webview 资源id
     * @return 实例对象
     */
    public static PolicyConfirmDialogFragment buildPolicyConfirmDialog(int layoutId, int webViewId) {
        return PolicyConfirmDialogFragment.buildPolicyConfirmDialog(layoutId, webViewId);
    }

    /**
     * 应用点赞对话框
     */
    public static PraiseDialogFragment buildPraiseDialog() {
        return PraiseDialogFragment.newInstance();
    }

    /**
     * 新建{@link StripDialogFragment}
     * @param title 标题
     * @param texts 文字描述集合
     * @param tags 标记集合
     * @return {@link StripDialogFragment}
     */
    public static StripDialogFragment buildStripDialog(String title, String[] texts, int[] tags) {
        return StripDialogFragment.newInstance(title, texts, tags);
    }

    /**
     * 新建等待对话框{@link WaitDialogFragment}
     * @param tips 提示文字
     * @return {@link WaitDialogFragment}
     */
    public static WaitDialogFragment buildWaitDialog(String tips) {
        return WaitDialogFragment.newInstance(tips);
    }

    /**
     * 新建{@link WeekChoseDialogFragment}
     * @param week 当前星期
     * @return {@link WeekChoseDialogFragment}
     */
    public static WeekChoseDialogFragment buildWeekChoseDialog(int week) {
        return WeekChoseDialogFragment.buildInstance(week);
    }

    /**
     * 新建{@link WheelDialogFragment}
     * @param title 标题
     * @param format 时间格式
     * @return {@link WheelDialogFragment}
     */
    public static WheelDialogFragment buildWheelDialog(String title, String format) {
        return WheelDialogFragment.newInstance(title, format);
    }

    /**
     * 新建时间选择对话框{@link WheelDialogFragment}
     * @param title 标题
     * @param second 时长s
     * @return {@link WheelDialogFragment}
     */
    public static WheelDialogFragment ChoseTimeDialog(String title, int second) {
        WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, null);
        // 设置时
        WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
        hourItem.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        // Splits the duration into three wheel positions, each used as an index into its column's
        // data source. For second = 3725: 3725 / 3600 = 1 hour, (3725 % 3600) / 60 = 125 / 60 = 2
        // minutes, and 3725 % 60 = 5 seconds.
        hourItem.currentIndex(second / 3600);
        dialog.addItems(hourItem);
        // 设置分
        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(2);
        minItem.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        minItem.currentIndex((second % 3600) / 60);
        dialog.addItems(minItem);
        // 设置秒
        WheelDialogFragment.Item scdItem = WheelDialogFragment.buildItem(3);
        scdItem.label(ThemeManager.getString(R.string.fmwk_timeformat_second))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        scdItem.currentIndex(second % 60);
        dialog.addItems(scdItem);
        return dialog;
    }

    /**
     * 显示绑定Slave设备的网关
     * @param dev 当前设备
     * @param listener 选择监听器
     */
    public static void showBindSlaveDialog(@NonNull final BaseFragment fragment, final BaseDev dev ,final View.OnClickListener listener) {
        // Reads every Wi-Fi device known to the shared API factory. With none, the method returns
        // without showing anything or calling the listener.
        List<WifiDev> wifiDevList = UiShareData.sApiFactory.getWifiDevs();
        if (SysUtils.Arrays.isEmpty(wifiDevList)) {// 网关为空
            return;
        }
        final List<WifiDev> scanMasters = new ArrayList<>();
        // Keeps only Master devices that list a slave with the same serial number as dev, and only
        // if that slave is still unbound. The break after the first match adds each master at most
        // once, so the grid gets one cell per candidate gateway.
        for (WifiDev wifiDev : wifiDevList) {
            if (!(wifiDev instanceof Master)) {
                continue;
            }

            List<Slave> slaveList = ((Master) wifiDev).getAllSlaves();
            if (SysUtils.Arrays.isEmpty(slaveList)) {
                continue;
            }

            for (Slave slave : slaveList) {
                if (slave.getSn() != dev.getSn() || !slave.isUnBound()) {
                    continue;
                }
                scanMasters.add(wifiDev);
                break;
            }
        }
        // When no gateway can bind this device, nothing is shown and the listener is never called.
        if (SysUtils.Arrays.isEmpty(scanMasters)) {// 没有网关可以绑定此设备
            return;
        }

        // Icons and labels are filled in the same order as scanMasters, so a grid position maps
        // straight back to its master.
        int[] rids = new int[scanMasters.size()];
        String[] texts = new String[rids.length];
        for (int i = 0; i < rids.length; i++) {
            BaseDev master = scanMasters.get(i);
            rids[i] = master.getIconRid();
            texts[i] = UiUtils.Dev.getDevShowName(master);
        }

        GridDialogFragment dialogFragment = buildGridDialog(ThemeManager.getString(R.string.bsvw_comm_chose_master), rids, texts);
        dialogFragment.setIconColor(ThemeManager.getColor(R.color.comm_main));
        dialogFragment.setOnItemClickListener(new GridDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text, int pos) {
                // pos indexes scanMasters directly. A new View is created only to carry the chosen
                // master's handle in its tag, which is how the caller's listener learns the
                // choice.
                BaseDev master = scanMasters.get(pos);
                View view = new View(fragment.getContext());
                view.setTag(master.getHandle());
                listener.onClick(view);
            }
        });
        // Shown on the given fragment; the picker is built fresh on each call from the device list
        // read above.
        dialogFragment.show(fragment);
    }

    /**
     * 显示修改名称对话框
     * @param title 标题
     * @param value 内容名称
     * @param maxLen 最大输入长度
     * @param listener 监听器
     */
    public static void showModifyNameDialog(@NonNull final BaseFragment fragment,String title, String value, int maxLen,
                                            final View.OnClickListener listener) {
        final TextInputDialogFragment dialogFragment = buildInputTextDialog(title, value);
        // Caps the input at maxLen characters; the two-argument overload below passes 32.
        dialogFragment.setTextMaxLength(maxLen);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setTitle(R.string.bsvw_modify_name);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when OK is clicked, not when the dialog is built, so it holds
                // what the user typed. It reaches the caller as the clicked view's tag, and with a
                // null listener nothing is passed on.
                String newValue = dialogFragment.getCurrentValue();
                if (null != listener) {
                    v.setTag(newValue);
                    listener.onClick(v);
                }
            }
        });
        dialogFragment.show(fragment);
    }

    /**
     * 显示修改名称对话框, 默认长度{@code len = 32}
     * @param title 标题
     * @param value 内容名称
     * @param listener 监听器
     */
    public static void showModifyNameDialog(@NonNull BaseFragment fragment,String title, String value,
                                            final View.OnClickListener listener) {
        // Delegates with a fixed input limit of 32 characters.
        showModifyNameDialog(fragment, title, value, 32, listener);
    }

    /**
     * 显示修改密码对话框
     * @param title 标题
     * @param value 内容名称
     * @param listener 密码监听器
     */
    public static void showModifyPwdDialog(@NonNull final BaseFragment fragment,String title, String value,
                                           final View.OnClickListener listener) {
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(title, value);
        dialogFragment.setTitle(R.string.bsvw_input_pwd);
        // Passwords are limited to 24 characters, and the input type combines the text class with
        // the password variation so the typed characters are masked.
        dialogFragment.setTextMaxLength(24);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-back as the name dialog: the current input goes into the clicked
                // view's tag before the listener is called, and only if the listener is not null.
                String pwd = dialogFragment.getCurrentValue();
                if (null != listener) {
                    v.setTag(pwd);
                    listener.onClick(v);
                }
            }
        });
        dialogFragment.show(fragment);
    }

    /**
     * 显示添加设备弹出菜单
     */
    public static void showPopupDialog(@NonNull final BaseFragment fragment, View v,
                                       final int requestCode) {
        final PopMenuHelper menuHelper = PopMenuHelper.buildInstance(fragment);
        // One listener serves all menu items and tells them apart by comparing the clicked text
        // with the same localized strings used to add the items below, so those labels must stay
        // identical in both places.
        PopMenuHelper.ItemClickListener itemClickListener = new PopMenuHelper.ItemClickListener() {
            @Override
            public void click(String text) {
                if (ThemeManager.getString(R.string.bsvw_comm_add_device).equals(text)) {
                    UiShareData.sCmpgManager.gotoSmartConfigGuidPage(fragment);
                } else if (ThemeManager.getString(R.string.bsvw_config_device).equals(text)) {
                    // An empty Bundle is passed, so the add-device page opens with no extra
                    // arguments.
                    Bundle bundle = new Bundle();
                    UiShareData.sCmpgManager.gotoAddDevPage(fragment.getContext(), bundle);
                } else if (ThemeManager.getString(R.string.bsvw_comm_scan).equals(text)) {
                    // The QR scanner opens only from the permission-granted callback, and it
                    // forwards requestCode so the scan result returns to this fragment. The denied
                    // callback shows a settings dialog with the camera-failure message. The third
                    // callback is null.
                    WuPermission.requestDynamicPermissions(fragment, R.string.bsvw_permission_request_camera_fail,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CmpgScanQrCodeFragment.showThisPageForResult(fragment, ThemeManager.getString(R.string.zxing_scan_qr),
                                            ThemeManager.getString(R.string.zxing_scan_desc), true, requestCode);
                                }},
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WuPermission.defaultSettingDialog(fragment, 0)
                                            .setMessage(R.string.bsvw_permission_msg_camera_failed)
                                            .show();
                                }},
                            null, Permission.CAMERA);
                }
            }
        };
        menuHelper.addMenuItem(R.drawable.bsvw_comm_add, ThemeManager.getString(R.string.bsvw_comm_add_device), itemClickListener);
        // The config-device entry is added only when the APK is debuggable. In other builds its
        // branch in the listener above can never match.
        if (BsLogicUtils.Apk.isApkDebuggable()) {
            menuHelper.addMenuItem(R.drawable.bsvw_comm_add, ThemeManager.getString(R.string.bsvw_config_device), itemClickListener);
        }
        menuHelper.addMenuItem(R.drawable.bsvw_icon_scan, ThemeManager.getString(R.string.bsvw_comm_scan), itemClickListener);
        // The menu is anchored to the view v passed in by the caller.
        menuHelper.show(v);
    }

    /**
     * 密码为空提示
     * @param ssid ssid
     * @param listener 确认按钮监听器
     */
    public static void showPwdEmptyDialog(@NonNull BaseFragment fragment,String ssid,
                                          final View.OnClickListener listener) {
        // Builds a three-part message joined by "\n": the SSID label, a colon and ssid; the
        // password label, a colon and the empty-password text; then the description. Left gravity
        // below keeps the label lines aligned.
        StringBuilder builder = new StringBuilder();
        builder.append(ThemeManager.getString(R.string.common_ssid));
        builder.append(":");
        builder.append(ssid);
        builder.append("\n");

        builder.append(ThemeManager.getString(R.string.common_password));
        builder.append(":");
        builder.append(ThemeManager.getString(R.string.bsvw_pwd_empty));
        builder.append("\n");

        // 添加描述
        builder.append(ThemeManager.getString(R.string.bsvw_null_pwd_msg_desp));

        MsgDialogFragment dialogFragment = buildMsgDialog(builder.toString(), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setMsgGravity(Gravity.LEFT);
        // The start-search button forwards to the caller's listener only when it is not null. The
        // re-input button is given a null listener, so it has no callback of its own.
        dialogFragment.setPositiveMsg(R.string.bsvw_start_search, new View.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                if (null != listener) {
                    listener.onClick(dialog);
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_re_input, null);
        dialogFragment.show(fragment);
    }

    /**
     * 重启网关提示
     * @param listener 确定监听器
     */
    public static void showRebootDialog(@NonNull BaseFragment fragment, View.OnClickListener listener) {
        // A two-button confirmation: only the reboot button calls the listener, and cancel is
        // given a null listener.
        MsgDialogFragment dialogFragment = buildMsgDialog(ThemeManager.getString(R.string.bsvw_dev_setting_reboot_desc), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_reboot, listener);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.show(fragment);
    }

    /**
     * 显示基本的提示对话框
     * @param title 标题
     * @param msg 消息体
     * @param listener 确定监听器
     */
    public static void showSimpleTipsDialog(@NonNull BaseFragment fragment, String title, String msg, View.OnClickListener listener) {
        // Delegates with a null negative listener, which takes the branch that sets Cancel without
        // a callback.
        showSimpleTipsDialog(fragment, title, msg, listener, null);
    }

    /**
     * 显示基本的提示对话框
     * @param title 标题
     * @param msg 消息体
     * @param onClick 通用点击监听器
     * @param negativeClick 取消按钮监听器
     */
    public static void showSimpleTipsDialog(@NonNull BaseFragment fragment, String title, String msg, View.OnClickListener onClick, View.OnClickListener negativeClick) {
        MsgDialogFragment dialogFragment = buildMsgDialog(msg, 0);
        dialogFragment.setTitle(title);
        // Picks the overload that attaches a cancel callback only when one is given. Either way
        // Cancel is shown, and back press and outside touch can close the dialog.
        if (null != negativeClick) {
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, negativeClick);
        }
        else {
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        }
        dialogFragment.setNegativeTextColorRid(R.color.bsvw_color_state_gray_or_white);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, onClick);
        dialogFragment.setPositiveTextColorRid(R.color.bsvw_color_state_red_or_white);
        dialogFragment.setCancelable(true);
        dialogFragment.setTouchCancelEnable(true);
        dialogFragment.show(fragment);
    }

    /**
     * 显示新设备/配置设备选择对话框
     */
    public static void showStripDialog(@NonNull final BaseFragment fragment) {
        // Uses an empty title and null tags. The two item strings here are the same ones the click
        // listener compares against below.
        StripDialogFragment dialogFragment = buildStripDialog("",
                new String[]{ThemeManager.getString(R.string.bsvw_new_device), ThemeManager.getString(R.string.bsvw_config_device)},
                null);
        dialogFragment.setColorCancel(ThemeManager.getColor(R.color.comm_red));
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (ThemeManager.getString(R.string.bsvw_new_device).equals(text)) {
                    // A new device opens the smart-config page directly, while the config-device
                    // item goes through UiShareData.sCmpgManager with an empty Bundle, as in
                    // showPopupDialog.
                    CmpgSmartConfigFragment.showThisPage(fragment);
                } else if (ThemeManager.getString(R.string.bsvw_config_device).equals(text)) {
                    Bundle bundle = new Bundle();
                    UiShareData.sCmpgManager.gotoAddDevPage(fragment.getContext(), bundle);
                }
            }
        });
        dialogFragment.show(fragment);
    }
}
