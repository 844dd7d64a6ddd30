/*
 * Drives the swipe menus and item clicks of the device list. The menu labels come from
 * getStripDescs and their colours from getStripDescsColor; the two are built by the same branch
 * tree so that they line up by index. onClickEdit shows them in a StripDialog and matches the
 * tapped label against the same localized strings to pick an action, such as rename, label edit,
 * password, delete, reboot, video, remote matching, bind or unbind. onclickItemeHelp routes a
 * plain item tap to adding, binding, tips or a control page. The swipe handlers map button text to
 * open, close, defence or edit actions. Every instance uses the one application Context held by
 * the lazily built singleton.
 */
package com.galmevo.deviceslist.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLampRmtCtrlDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.GridDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoTFActivity;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.common.DevCommDBHisHelper;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>列表右侧菜单滑动的item和按钮设置点击事件处辅助类</p>
 * <p>此类中的点击事件包括：列表item点击事件、item的子view点击事件、group的item点击事件、group的子view点击事件</p>
 */
public class SwipeRightClickHelper {
    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static SwipeRightClickHelper sInstance = null;
    /**
     * The application context, used for strings, colours and toasts. Dialogs and activity launches
     * use the Activity passed to each method.
     */
    private Context context;

    /**
     * Builds the instance lazily with a double null check, so at most one instance is created
     * after the first call returns.
     */
    public static SwipeRightClickHelper getInstance() {
        if (sInstance == null) {
            synchronized (SwipeRightClickHelper.class) {
                if (sInstance == null) {
                    sInstance = new SwipeRightClickHelper();
                }
            }
        }
        return sInstance;
    }

    private SwipeRightClickHelper() {
        this.context = CLibApplication.getAppContext();
    }

    /**
     * Removes a device locally in a fixed order. First its history table is cleared, when the
     * device type declares one. Then the stored user entry is removed and all user info is saved.
     * Then the service is told through sendDelHandler. Last, the per-slave local data is cleared
     * by doDelLoacalConfig.
     */
    private void DelLoacalDev(Activity activity, DevInfo dev) {
        //获取具体的设备实现类
        WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        //清除历史记录
        if (devtype != null && devtype.getHistoryClass() != null) {
            DevCommDBHisHelper dbHelper = new DevCommDBHisHelper(activity);
            dbHelper.deleteDevHis(devtype.getHistoryClass(), dev.sn);
        }
        // The byte passed to deleteUserByName depends on isSupportLa: 0 when it returns true, 1
        // otherwise.
        int flag;
        if (dev.isSupportLa()) {
            flag = 0;
        } else {
            flag = 1;
        }
        Log.Activity.d("flag:" + flag);
        UserManager.sharedUserManager().deleteUserByName(dev.name, (byte) flag);
        UserManager.sharedUserManager().saveAllUserInfo(activity);
        sendDelHandler(dev);
        doDelLoacalConfig(activity, dev);
    }

    /**
     * When la_info is null, it is filled by looking up the serial before the community check runs.
     * A device that belongs to another community only gets a toast. Otherwise
     * PhoneAddDeviceActivity starts with the handle and the formatted serial.
     */
    private void addScanDev(Activity activity, DevInfo info) {
        if (info.la_info == null) {
            info.la_info = DevUtils.getLanDevInfo(info.sn);
        }
        //设备被其他社区不能添加到新的社区
        if (info.isJoinedOtherCommunity()) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_in_other_community));
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("handle", info.handle);
            bundle.putString("scansn", MyUtils.FormatSn(info.sn));
            intent.setClass(activity, PhoneAddDeviceActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Binds a slave to its own gateway, found by main_handle. Nothing happens unless permission
     * 101 passes. One toast appears before the bind call and another after it.
     */
    private void bindSlave(DevInfo dev) {
        if (PermissionManager.checkPermission(101)) {
            AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
            DevInfo devinfo = MyUtils.getDevByHandle(dev.main_handle, false);
            RFDevGwInfo.bindSlave(devinfo, dev.sn);
            AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
        }
    }

    /**
     * Deletes the device's dictionary entry. Then, for each object it holds, it clears the ring
     * item, the fast history and the door last-time and history JSON keyed by that object's
     * serial. Each object is cast to Slave, so every entry of getObjs is expected to be a Slave.
     */
    private void doDelLoacalConfig(Activity activity, DevInfo info) {
        //设备的标签信息
        CommonDict.deleteDict(info.sub_type, info.ext_type, info.sn);
        if (info != null && info.getObjs() != null) {
            Obj[] objs = info.getObjs();
            for (Obj obj : objs) {
                Slave slave = (Slave) obj;
                //删除报警铃
                CommRingHelper.getHelper(activity).removeRingItem(slave.sn);
                //删除从设备最近操作记录
                CommLocHisHelper.deleteFastHistory(activity, slave.sn);
                //删除门磁的最近操作记录
                DoorHistoryLocalUtil historyUtil = new DoorHistoryLocalUtil(activity);
                historyUtil.delLastTimeToJSON(slave.sn);
                historyUtil.delHistoryToJSON(slave.sn);
            }
        }
    }

    /**
     * Opens LabelListActivity for the device's serial, but only when permission 303 passes.
     */
    private void editLabel(Activity activity, DevInfo devInfo) {
        if (PermissionManager.checkPermission(303)) {
            Intent intent = new Intent(activity.getBaseContext(), LabelListActivity.class);
            intent.putExtra("sn", devInfo.sn);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds the colour for each menu entry with the same branches as getStripDescs, so index i
     * here colours label i there. Unbind and delete are red, and every other entry uses
     * strip_text. When nothing is added, or the device type is unknown, it returns null, not an
     * empty array.
     */
    private int[] getStripDescsColor(DevInfo dev) {
        int[] descsColor = null;
        ArrayList<Integer> colors = new ArrayList<Integer>();
        WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devtype != null) {
            // The sub_type 30 branch covers gateways and their slaves. An offline slave adds no
            // colour here, which matches no label in getStripDescs.
            if (dev.sub_type == 30) {
                if (dev.is_slave) {
                    if (dev.is_online) {
                        if (dev.obj_status == 2 || dev.obj_status == 3) {
                            colors.add(context.getResources().getColor(R.color.strip_text));//修改名称
                            colors.add(context.getResources().getColor(R.color.strip_text));//编辑
                            colors.add(context.getResources().getColor(R.color.red));//解绑
                        } else if (dev.obj_status == 1) {
                            colors.add(context.getResources().getColor(R.color.strip_text));
                        } else {
                            colors.add(context.getResources().getColor(R.color.strip_text));
                        }
                    }
                } else {
                    if (dev.is_online) {
                        colors.add(context.getResources().getColor(R.color.strip_text));
                        colors.add(context.getResources().getColor(R.color.strip_text));
                        if (dev.isSupportChangePwd()) {
                            colors.add(context.getResources().getColor(R.color.strip_text));
                        }
                    } else {
                        //离线状态直接编辑
                        colors.add(context.getResources().getColor(R.color.strip_text));
                    }
                }
            } else {
                if (isNotSupportEditLabel(devtype, dev.sub_type, dev.ext_type)) {
                    //不能编辑标签的设备 编辑放在修改名称里边
                    colors.add(context.getResources().getColor(R.color.strip_text));
                } else {
                    if (dev.is_login && dev.is_online) {
                        //智能摄像头
                        if (devtype != null && devtype instanceof CameraDev) {
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            if (dev.isSupportChangePwd()) {
                                colors.add(context.getResources().getColor(R.color.strip_text));
                            }
                            Slave slave = dev.getFirstOnlineSlave();
                            if (slave != null && slave.has_video_record) {
                                colors.add(context.getResources().getColor(R.color.strip_text));
                            }
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            colors.add(context.getResources().getColor(R.color.strip_text));
                        } else if (devtype != null && devtype instanceof WuKongRcPanelDev) {
                            //遥控器
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            colors.add(context.getResources().getColor(R.color.strip_text));
                        } else {
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            colors.add(context.getResources().getColor(R.color.strip_text));
                            if (dev.isSupportChangePwd()) {
                                colors.add(context.getResources().getColor(R.color.strip_text));
                            }
                        }
                    } else {
                        colors.add(context.getResources().getColor(R.color.strip_text));
                    }
                }
            }
            // The red delete colour is appended last, in step with the delete label that
            // getStripDescs appends last.
            if (isSupportDel(dev)) {
                colors.add(context.getResources().getColor(R.color.red));
            }

            // The list is copied into a primitive array only when it has entries. For example, an
            // offline slave of sub_type 30 yields no colours, so null is returned and onClickEdit
            // shows the offline toast.
            if (colors.size() != 0) {
                descsColor = new int[colors.size()];
                for (int i = 0; i < colors.size(); i++) {
                    descsColor[i] = colors.get(i);
                }
            }
        }
        return descsColor;
    }

    /**
     * Opens the remote match page. Type 2 uses the set-top box info and type 1 uses the TV info.
     * Each is passed its d_id and the device handle. Nothing opens when permission 809 fails, when
     * any part of the priv_rc chain is null, or when the info for the chosen type is null.
     */
    private void goRcMatchActivity(Activity activity, byte type, DevInfo dev) {
        if (PermissionManager.checkPermission(809)) {
            if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null) {
                if (type == 2 && dev.airPlug.priv_rc.stb_info != null) {
                    UIHelper.showRcMatchPage(activity, type, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
                } else if (type == 1 && dev.airPlug.priv_rc.tv_info != null) {
                    UIHelper.showRcMatchPage(activity, type, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
                }
            }
        }
    }

    private void goVideoActivity(Activity activity, DevInfo dev) {
        Intent i = new Intent(activity, VideoTFActivity.class);
        i.putExtra("handle", dev.handle);
        activity.startActivity(i);
    }

    /**
     * A device controlled over UDP goes through UIHelper's info page. Any other device opens
     * ShowInfoActivity with its handle.
     */
    private void gotoDevInfoActivity(Activity activity, DevInfo dev) {
        if (dev.is_udp_ctrl) {
            UIHelper.showDeviceInfoActivity(activity, dev, false);
        } else {
            Intent intent = new Intent(activity, ShowInfoActivity.class);
            intent.putExtra("handle", dev.handle);
            activity.startActivity(intent);
        }
    }

    /**
     * Collects the serials of objects whose status is 0 and passes them to oneKeyBind in one call.
     * The main_handle check applies to every object. When main_handle is 0 or less, the list stays
     * empty but oneKeyBind is still called with it. For example, objects with status 0, 2 and 0
     * under main_handle 5 give a list of two serials.
     */
    private void handlChildSlideBindClick(DevLabelItem item) {
        if (item.devInfo != null && item.devInfo.num_objs > 0 && item.devInfo.getObjs() != null) {
            List<Long> snList = new ArrayList<>();
            Obj[] objs = item.devInfo.getObjs();
            for (Obj baseObj : objs) {
                if (baseObj.status == 0 && item.devInfo.main_handle > 0)
                    snList.add(baseObj.sn);
            }
            RFDevGwInfo.oneKeyBind(item.devInfo, snList);
        }
    }

    /**
     * Applies one group action to every child of the chosen group. Defence actions reach children
     * with devAttr 2, 3 or 4, and open/close actions reach devAttr 1 or 4. A child with devAttr 4
     * therefore responds to both kinds. Children with devAttr 0, or without a device type or info,
     * are skipped.
     */
    private void handleGroupSlideClick(List<List<DevLabelItem>> devLabelItems, int groupPosition, boolean isDefence, boolean isOpen) {
        List<DevLabelItem> devLabelItemsList = devLabelItems.get(groupPosition);
        for (DevLabelItem tempItem : devLabelItemsList) {
            if (tempItem.wuDev == null || tempItem.devInfo == null || tempItem.devAttr == 0) {
                continue;
            }
            if (isDefence && (tempItem.devAttr == 2 || tempItem.devAttr == 3 || tempItem.devAttr == 4)) {
                tempItem.wuDev.setDevDefence(tempItem.devInfo, isOpen);
            } else if (!isDefence && (tempItem.devAttr == 1 || tempItem.devAttr == 4)) {
                tempItem.wuDev.setDevOpen(tempItem.devInfo, isOpen);
            }
        }
    }

    /**
     * Sets defence on the gateway item itself, not on its children. The device type is resolved
     * and cached on the item the first time it is missing.
     */
    private void handleGwGroupSlideClick(DevLabelItem item, boolean isOpen) {
        if (item.devInfo != null) {
            if (item.wuDev == null) {
                item.wuDev = ShareData.getDevTypeCallback().getDevTypeClass(item.devInfo);
            }
            item.wuDev.setDevDefence(item.devInfo, isOpen);
        }
    }

    /**
     * Returns true only for sub_type 254 with ext_type 3. For those devices the menu offers rename
     * in place of label edit. The devtype argument is not consulted.
     */
    private boolean isNotSupportEditLabel(@NonNull WuDev devtype, int subType, int extType) {
        //不能编辑标签可能很多，这里就列出几个特殊的，需要此流程特殊处理的设备

        //遥控器，将编辑作为修改名称
        if (subType == 254 && extType == 3) {
            return true;
        }

        return false;
    }

    /**
     * Sends a delete message to the service handler with the handle and serial. Does nothing if
     * that handler is null.
     */
    private void sendDelHandler(DevInfo dev) {
        if (CLibService.DelDevHandler != null) {
            Message m = CLibService.DelDevHandler.obtainMessage();
            m.what = CLibService.DEL_HANDLER_WHAT_DEL_DEV;
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            if (dev != null) {
                bundle.putLong("sn", dev.sn);
            }
            m.setData(bundle);
            CLibService.DelDevHandler.sendMessage(m);
        }
    }

    /**
     * Asks the user to confirm deletion when linkage is enabled. If the device is recorded as not
     * supporting local linkage, the record is updated at once and a shorter tip is shown.
     * Otherwise the tip names the device group and adds a return notice. Confirming records the
     * support again and then calls DelLoacalDev.
     */
    private void showDelDevLinkDialog(Activity activity, DevInfo dev) {
        String msg = MyUtils.formatTxt(context.getString(R.string.linkage_del_dev_dialog_desp), context.getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
        //判断设备是否被本地智能联动支持
        String msgText;
        if (DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev) == false) {
            //该设备不支持本地智能联动
            DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
            msgText = context.getString(R.string.linkage_del_non_la_dev_tips);
        } else {
            msgText = msg + context.getString(R.string.linkage_del_dev_return);
        }
        LayoutInflater factory = LayoutInflater.from(activity);
        final View view = factory.inflate(R.layout.pop_tips_msg_alert, null, false);
        TextView txMsgAlertTips = (TextView) view.findViewById(R.id.tx_msg_alert_tips);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        // The dialog height is four rows of 56 dp.
        dialog.setDialogRealHeight(4 * ScreenUtil.dp2px(context, 56));
        dialog.setContentView(view);
        dialog.setTitle(context.getString(R.string.v3_list_long_del_dev) + dev.sn);
        txMsgAlertTips.setText(msgText);

        dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                DelLoacalDev(activity, dev);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the reboot dialog only when permission 701 passes. For a camera that has slaves, it
     * targets the handle of the slave at idx_slave instead of the device handle.
     */
    private void showRebootDialog(Activity activity, DevInfo dev) {
        if (dev == null) {
            return;
        }
        if (PermissionManager.checkPermission(701)) {
            int id = dev.handle;
            WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (devtype != null && devtype instanceof CameraDev) {
                if (dev.getObjs() != null && dev.num_slave > 0) {
                    Slave slave = ((Slave) dev.getObjs()[dev.idx_slave]);
                    if (slave != null) {
                        id = slave.handle;
                    }
                }
            }
            CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(activity, id, MyUtils.formatSnShow(dev.sn));
            dialog.show();
        }
    }

    /**
     * Builds the unbind confirmation in code, as a centred 14 sp text in a vertical layout with
     * margins from ViewSizeUtils. Confirming calls unbindSlave and then dismisses the dialog.
     */
    private void showUnbindDialog(final Activity activity, final DevInfo dev) {
        final int len = ScreenUtil.dp2px(activity, 56);
        final Resources res = activity.getResources();
        final int color_text_gray = res.getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(activity);
        dialog.setDialogRealHeight(4 * len);

        LinearLayout content_layout = new LinearLayout(activity);
        content_layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(res.getColor(R.color.black_50));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        String defDev = context.getString(R.string.alert_bunbind);
        defDev = MyUtils.formatTxt(defDev, WuDev.getWuDevName(dev));
        textView.setText(defDev);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = viewSizeUtils.getDesiredWidth(68);
        layoutParams.rightMargin = viewSizeUtils.getDesiredWidth(68);
        layoutParams.topMargin = viewSizeUtils.getDesiredWidth(54);
        layoutParams.bottomMargin = viewSizeUtils.getDesiredWidth(80);
        content_layout.addView(textView, layoutParams);

        // The title size is read in pixels and converted to sp before it is passed to
        // setTitleSize.
        float title_size = res.getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitle(context.getString(R.string.unbind_dev));
        dialog.setTitleTextColor(Color.BLACK);//设置title字体颜色
        dialog.setTitleSize(ScreenUtil.px2sp(activity, title_size), 0);
        dialog.setButtonTextColor(color_text_gray);//设置按钮字体颜色
        dialog.setLineColor(color_text_gray);    //设置行间分割线颜色
        dialog.setContentView(content_layout);

        dialog.setPositiveButtonTextColor(res.getColor(R.color.black_50));
        dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
        dialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbindSlave(activity, dev);
                dialog.dismiss();
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
        dialog.setNegativeButton(res.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * First notifies the service by serial. Then it clears the door history, the ring entry, the
     * fast history and the dictionary entry for the slave. Last, it asks the gateway at
     * main_handle to delete the slave's handle and serial.
     */
    private void unbindSlave(Activity activity, DevInfo dev) {
        sendDelRFNotifi(dev.sn);
        //删除门磁的最近操作记录
        DoorHistoryLocalUtil historyUtil = new DoorHistoryLocalUtil(activity);
        historyUtil.delLastTimeToJSON(dev.sn);
        historyUtil.delHistoryToJSON(dev.sn);
        //删除报警铃
        CommRingHelper.getHelper(activity).removeRingItem(dev.sn);
        //删除从设备最近操作记录
        CommLocHisHelper.deleteFastHistory(activity, dev.sn);
        //删除从设备标签信息
        CommonDict.deleteDict(dev.sub_type, dev.ext_type, dev.sn);


        RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[]{dev.handle}, dev.sn);
    }

    /**
     * Shows a password entry dialog. The maximum length is set only when the CLib info and its
     * limit are both present. On OK the dialog closes first and permission 103 is checked after. A
     * non-empty password is stored against the formatted serial and saved, and an empty one only
     * shows the hint toast.
     */
    protected void changePwd(Activity activity, DevInfo dev) {
        int color_text_gray = activity.getBaseContext().getResources().getColor(R.color.dialog_text_gray); //设置字体颜色
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            dialog.setEditMaxLength(Config.getInstance().getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(color_text_gray);//设置标题字体颜色
        dialog.setButtonTextColor(color_text_gray);//设置按钮字体颜色
        dialog.setEditTextColor(color_text_gray);
        dialog.setEditInputType(129);
        dialog.setEditHintText(activity.getBaseContext().getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getBaseContext().getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color_text_gray);    //设置行间分割线颜色
        final float title_size = activity.getBaseContext().getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleSize(ScreenUtil.px2sp(activity, title_size), 2);
        dialog.setDialogBackgound(activity.getBaseContext().getResources().getDrawable(R.color.white));

        dialog.setPositiveButton(activity.getBaseContext().getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                if (PermissionManager.checkPermission(103)) {
                    String strPwd = dialog.getTypeString();
                    if (null != strPwd && strPwd.length() > 0)
                    {
                        UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), strPwd, dev.sub_type);
                        UserManager.sharedUserManager().saveAllUserInfo(activity);//保存数据
                    } else {
                        AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.page_change_password_newpwd_hint));
                    }
                }
            }
        });
        dialog.setNegativeButton(activity.getBaseContext().getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens PhoneChangePwdActivity with the handle and dev_pwd set to true when the device is
     * online. A null or offline device gets the offline toast instead.
     */
    protected void changePwdActivity(Activity activity, DevInfo dev) {
        //提示用户改密码，进入添加密码界面 进行相应的设置
        if (dev != null && dev.is_online) {
            Intent intent = new Intent(activity.getBaseContext(), PhoneChangePwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            bundle.putBoolean("dev_pwd", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Deletes only when there is an activity and permission 102 passes. With linkage enabled the
     * user must confirm in a dialog. Otherwise the local delete runs at once. A null device does
     * nothing.
     */
    public void delDev(final Activity activity, final DevInfo dev) {
        if (activity == null || !PermissionManager.checkPermission(102)) {
            return;
        }

        if (Config.getInstance().is_support_linkage && dev != null) {
            showDelDevLinkDialog(activity, dev);
        } else if (dev != null) {
            DelLoacalDev(activity, dev);
        }
    }

    /**
     * Acts only on an online device. While a slave upgrade is running it warns and starts nothing.
     * Otherwise it downloads when upInfo exists, or shows the preparing toast when it does not.
     */
    public void devUpgrade(DevInfo devInfo) {
        if (devInfo != null && devInfo.is_online) {
            if (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.isUpgrading()) {
                AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading));
            } else {
                if (devInfo.upInfo != null) {
                    devInfo.upInfo.download();
                } else {
                    AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading_prepare));
                }
            }
        }
    }

    /**
     * Returns the swipe menu labels in display order. It returns null only when the device type is
     * unknown; otherwise it can return an empty array. onClickEdit dispatches on these exact
     * strings, and getStripDescsColor must add one colour per label in the same order.
     */
    public String[] getStripDescs(DevInfo dev) {
        ArrayList<String> descs = new ArrayList<String>();
        WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devtype == null) {
            return null;
        } else {
            if (dev.sub_type == 30) {
                if (dev.is_slave) {
                    if (dev.is_online) {
                        // For a slave, obj_status 2 or 3 gives rename, edit and unbind, and 1
                        // gives rename only. Any other value gives bind. An offline slave gets no
                        // entries.
                        if (dev.obj_status == 2 || dev.obj_status == 3) {
                            descs.add(context.getString(R.string.v3_list_long_rename2));
                            descs.add(context.getString(R.string.label_edit));
                            descs.add(context.getString(R.string.sys_dev_action_unbind));
                        } else if (dev.obj_status == 1) {
                            descs.add(context.getString(R.string.v3_list_long_rename2));
                        } else {
                            descs.add(context.getString(R.string.sys_dev_action_bind));
                        }
                    }
                } else {
                    if (dev.is_online) {
                        descs.add(context.getString(R.string.v3_list_long_rename2));
                        descs.add(context.getString(R.string.label_edit));
                        if (dev.isSupportChangePwd()) {
                            descs.add(context.getString(R.string.v3_list_long_changpwd));
                        }
                    } else {
                        //离线状态要能进入编辑页编辑网关本身
                        descs.add(context.getString(R.string.label_edit));
                    }
                }
            } else {
                if (isNotSupportEditLabel(devtype, dev.sub_type, dev.ext_type)) {
                    //不能编辑标签的设备 编辑放在修改名称里边
                    descs.add(context.getString(R.string.v3_list_long_rename2));
                } else {
                    // A device that is not both logged in and online only offers label edit.
                    if (dev.is_login && dev.is_online) {
                        //智能摄像头
                        if (devtype != null && devtype instanceof CameraDev) {
                            descs.add(context.getString(R.string.v3_list_long_rename2));
                            descs.add(context.getString(R.string.label_edit));
                            if (dev.isSupportChangePwd()) {
                                descs.add(context.getString(R.string.v3_list_long_changpwd));
                            }
                            // Watch video is offered only when the first online slave reports
                            // has_video_record.
                            Slave slave = dev.getFirstOnlineSlave();
                            if (slave != null && slave.has_video_record) {
                                descs.add(context.getString(R.string.watch_video));
                            }
                            descs.add(context.getString(R.string.dev_reroot));
                            descs.add(context.getString(R.string.dev_info_title));
                        } else if (devtype != null && devtype instanceof WuKongRcPanelDev) {
                            //遥控器
                            descs.add(context.getString(R.string.v3_list_long_rename2));
                            descs.add(context.getString(R.string.airplug_rc_match_stb));
                            descs.add(context.getString(R.string.airplug_rc_match_tv));
                        } else {
                            descs.add(context.getString(R.string.v3_list_long_rename2));
                            descs.add(context.getString(R.string.label_edit));
                            if (dev.isSupportChangePwd()) {
                                descs.add(context.getString(R.string.v3_list_long_changpwd));
                            }
                        }
                    } else {
                        descs.add(context.getString(R.string.label_edit));
                    }
                }
            }
            // Delete always goes last, after every type-specific entry.
            if (isSupportDel(dev)) {
                descs.add(context.getString(R.string.v3_list_long_del_dev));
            }

            return descs.toArray(new String[descs.size()]);
        }
    }

    /**
     * Refuses deletion for remote panel and RF lamp remote types and for any slave, and allows it
     * for everything else. A null type falls through to the is_slave check.
     */
    public boolean isSupportDel(DevInfo dev) {
        WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devtype instanceof WuKongRcPanelDev) {
            //遥控器
            return false;
        } else if ((devtype instanceof RFLampRmtCtrlDev)) {
            return false;
        } else if (dev.is_slave) {
            //从设备
            return false;
        }

        return true;
    }

    /**
     * A slave with obj_status 1 is refused with a toast before any dialog opens. The name length
     * limit comes from ClGetMaxNameLen for the handle.
     */
    protected void modName(Activity activity, final DevInfo dev) {
        if (dev != null) {
            if (dev.is_slave && dev.obj_status == 1) {
                AlertToast.showAlert(context, context.getString(R.string.sys_bind_undo));
                return;
            }
            int color_text_gray = context.getResources().getColor(R.color.dialog_text_gray); //设置字体颜色
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
            dialog.setEditHintText(context.getString(R.string.sys_settings_nickname_desp));
            EditTextWatcher editTextWatcher = new EditTextWatcher(CLib.ClGetMaxNameLen(dev.handle, 0));
            editTextWatcher.setEditText(dialog.getEditView(), context.getString(R.string.edt_nickname_long));
            dialog.addEditTextWatcher(editTextWatcher);
            dialog.setTitleTextColor(color_text_gray);//设置标题字体颜色
            dialog.setButtonTextColor(color_text_gray);//设置按钮字体颜色
            dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
            dialog.setEditTextColor(color_text_gray);//设置编辑内容字体颜色
            dialog.initEditInputType();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(context.getString(R.string.slave_input_name));
            dialog.setLineColor(color_text_gray);    //设置行间分割线颜色
            final float title_size = context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
            dialog.setTitleSize(ScreenUtil.px2sp(context, title_size), 2);
            dialog.setDialogBackgound(context.getResources().getDrawable(R.color.white));
            dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // The dialog is already dismissed, so failing permission 103 drops the input
                    // silently.
                    if (!PermissionManager.checkPermission(103)) {
                        return;
                    }

                    String name = dialog.getTypeString();
                    if (name != null && name.length() > 0) {
                        // The rename path depends on the type. Sub_type 254 with ext_type 1 uses
                        // the rc rename call. An RF slave is renamed through its gateway. Sub_type
                        // 254 with ext_type 3 is stored locally and followed by an event. Anything
                        // else uses the nickname call, whose return code is only logged.
                        if (dev.sub_type == 254 && dev.ext_type == 1) {
                            CLib.ClRcChangeName(dev.handle, name);
                        } else if (dev.sub_type == 30 && dev.is_slave) {
                            //RF子设备
                            Slave devinfo = MyUtils.getSlaveBySlaveHandle(dev.handle, false);
                            RFDevGwInfo.RFGWDevModeName(devinfo, name);
                        } else if (dev.sub_type == 254 && dev.ext_type == 3) {
                            //遥控器
                            RFRmtCtrlInfo.storeRmtCtrlName(dev, name);
                            CLib.sendEvent(0, 4, dev.handle, 0);
                        } else {
                            int ret = CLib.ClUserModifyNickname(dev.handle, name);
                            Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + ret);
                        }
                    } else {
                        AlertToast.showAlert(activity, context.getString(R.string.common_input_name));
                    }

                }
            });
            dialog.setNegativeButton(context.getString(R.string.common_cancle), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Lists the gateways found for the slave's serial. The names and icons are built as parallel
     * arrays, so the tapped position picks the matching gateway, which is then bound to the slave
     * when permission 101 passes.
     */
    public void onClickChooseGetaWay(Activity activity, final DevLabelItem item) {

        final ArrayList<DevInfo> devlist = ListDataHelper.getInstance().findGatewayBySlaveSn(item.sn);
        String[] strings = new String[devlist.size()];
        int[] res = new int[devlist.size()];
        for (int i = 0; i < devlist.size(); i++) {
            strings[i] = WuDev.getWuDevName(devlist.get(i));
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devlist.get(i).sub_type, devlist.get(i).ext_type);
            res[i] = dev.getDevIconNewRid(devlist.get(i));
        }

        final GridDialog gridDialog = new GridDialog(activity);
        gridDialog.setItems(res, strings);
        gridDialog.setmItemOnClickListener(new GridDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(GridDialog dialog, String text, int position) {
                gridDialog.dismiss();
                if (PermissionManager.checkPermission(101)) {
                    AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
                    RFDevGwInfo.bindSlave(devlist.get(position), item.sn);
                    AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
                }
            }
        });
        gridDialog.show();
    }

    /**
     * Shows the device's swipe menu. Null labels or null colours are treated as offline. When the
     * two lengths differ the menu is not shown and only an error is logged.
     */
    public void onClickEdit(final Activity activity, final DevInfo dev) {
        if (activity == null) {
            return;
        }
        //列表编辑弹窗
        String[] descs = getStripDescs(dev);
        int[] color = getStripDescsColor(dev);
        if (descs == null || color == null) {
            AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_off_line));
            return;
        }
        if (descs.length != color.length) {
            Log.Comm.e("--abc-stripDialog的描述和描述颜色，数组长度不匹配----");
            return;
        }

        final StripDialog stripDialog = new StripDialog(activity);
        stripDialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
        stripDialog.setItems(descs, color);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String text, int position) {
                dialog.dismiss();

                // Each branch compares the tapped text with a localized label from getStripDescs,
                // so two menu labels with identical text would always take the first matching
                // branch.
                if (text.equals(context.getString(R.string.v3_list_long_rename2))) {
                    modName(activity, dev);
                } else if (text.equals(context.getString(R.string.label_edit))) {
                    editLabel(activity, dev);
                } else if (text.equals(context.getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(activity, dev);
                } else if (text.equals(context.getString(R.string.v3_list_long_del_dev))) {
                    delDev(activity, dev);
                } else if (text.equals(context.getString(R.string.dev_reroot))) {
                    showRebootDialog(activity, dev);
                } else if (text.equals(context.getString(R.string.watch_video))) {
                    goVideoActivity(activity, dev);
                } else if (text.equals(context.getString(R.string.airplug_rc_match_stb))) {
                    goRcMatchActivity(activity, (byte) 2, dev);
                } else if (text.equals(context.getString(R.string.airplug_rc_match_tv))) {
                    goRcMatchActivity(activity, (byte) 1, dev);
                } else if (text.equals(context.getString(R.string.sys_dev_action_bind))) {
                    bindSlave(dev);
                } else if (text.equals(context.getString(R.string.sys_dev_action_unbind))) {
                    if (PermissionManager.checkPermission(103)) {
                        showUnbindDialog(activity, dev);
                    }
                } else if (text.equals(context.getString(R.string.dev_info_title))) {
                    gotoDevInfoActivity(activity, dev);
                }

            }
        });
        stripDialog.show();
    }

    /**
     * Handles a tap on a device row. Tips for a low device version and for an upgrade status of 1
     * or more take priority. Then devType 2 goes to adding the device, and every other case goes
     * through the device type's own click action before the default routing below.
     */
    public void onclickItemeHelp(Activity activity, DevLabelItem item) {
        if (null == activity) {
            return;
        }
        DevInfo devInfo = item.devInfo;
        // Stays true unless the display-stat command below runs and returns non-zero, so any
        // device that skips the command counts as connected.
        boolean isTcpConnected = true;
        //底层版本低的时候，不响应事件
        if (devInfo.isDevVersionLow()) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_version_low_tip));
        } else if (devInfo.upInfo != null && devInfo.upInfo.getCurrentStatus() >= 1) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.v3_is_upgrating));
        } else if (item.devType == 2) {
            //是否有添加设备权限
            if (PermissionManager.checkPermission(101)) {
                addScanDev(activity, devInfo);
            }
        } else {
            /*需要设备支持*/
            if (Config.getInstance().is_support_dev_display_stat) {
                //如果从设备是未入网状态，就不需要发这个命令
                if (!(devInfo.is_slave && devInfo.obj_status == 0)) {
                    isTcpConnected = CLib.ClUserSetClick(devInfo.handle, devInfo, devInfo.is_slave) == 0;
                    Log.Activity.e("ClUserSetClick     display_stat = " + devInfo.display_stat);
                }
            }
            WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (devtype == null) {
                AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.unkown_type_state));
            } else if (devtype.itemClickAction(activity, devInfo)) {
                //用户自定义 按键事件
            } else {
                // For a slave, status 0 leads to gateway selection. An unconnected slave gets the
                // description tip. Only an online slave with status 2 opens its control page, and
                // any other case gets the tip.
                if (devInfo.is_slave) {
                    if (devInfo.obj_status == 0) {
                        //需要绑定到其他网关
                        SwipeRightClickHelper.getInstance().onClickChooseGetaWay(activity, item);
                    } else if (!isTcpConnected) {
                        MyUtils.showDevTips(activity, ShareData.getDevTypeCallback().getDevDescText(activity, devInfo));
                    } else if (devInfo.is_online && devInfo.obj_status == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", devInfo.handle);
                        bundle.putLong("sn", devInfo.sn);
                        if (activity instanceof BaseActivity) {
                            ShareData.getDevTypeCallback().gotoControlPage(devInfo.sub_type, devInfo.ext_type, (BaseActivity) activity, bundle);
                        }
                    } else {
                        MyUtils.showDevTips(activity, ShareData.getDevTypeCallback().getDevDescText(activity, devInfo));
                    }
                } else if (devInfo.is_online && isTcpConnected) {
                    //插座类型设备
                    if (devtype != null && devtype.isWunengDev()) {
                        if (devInfo.eplug != null && devInfo.eplug.on_off_valid) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle", devInfo.handle);
                            if (activity instanceof BaseActivity) {
                                ShareData.getDevTypeCallback().gotoControlPage(devInfo.sub_type, devInfo.ext_type, (BaseActivity) activity, bundle);
                            }
                        } else {
                            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.info_cannot_get_data));
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", devInfo.handle);
                        if (activity instanceof BaseActivity) {
                            ShareData.getDevTypeCallback().gotoControlPage(devInfo.sub_type, devInfo.ext_type, (BaseActivity) activity, bundle);
                        }
                    }
                } else {
                    // A non-slave that is offline or unconnected with last_err 3 is asked for a
                    // password. Other cases get the description tip.
                    if (!devInfo.is_slave && devInfo.last_err == 3) {
                        changePwd(activity, devInfo);
                    } else {
                        MyUtils.showDevTips(activity, ShareData.getDevTypeCallback().getDevDescText(activity, devInfo));
                    }
                }
            }
        }
    }

    /**
     * Matches the swipe button text against localized labels and acts on that one device. Nothing
     * happens when the item has no device type or no info, or when no label matches.
     */
    public void onclickSwipeChildHelp(Activity activity, DevLabelItem item, String s) {
        Context context = CLibApplication.getAppContext();
        if (item.wuDev != null && item.devInfo != null) {
            if (context.getString(R.string.label_open).equals(s)
                    || context.getString(R.string.timer_poweron).equals(s)
                    || context.getString(R.string.label_all_open).equals(s)) {
                item.wuDev.setDevOpen(item.devInfo, true);
                MyUtils.playSound(item.wuDev, true);
            } else if (context.getString(R.string.label_defence).equals(s)
                    || context.getString(R.string.label_slide_defence).equals(s)) {
                item.wuDev.setDevDefence(item.devInfo, true);
                CommSoundHelper.getInstance().playSound(1);
            } else if (context.getString(R.string.label_close).equals(s)
                    || context.getString(R.string.timer_poweroff).equals(s)
                    || context.getString(R.string.label_all_close).equals(s)) {
                item.wuDev.setDevOpen(item.devInfo, false);
                MyUtils.playSound(item.wuDev, false);
            } else if (context.getString(R.string.label_offence).equals(s)
                    || context.getString(R.string.label_slide_offence).equals(s)) {
                item.wuDev.setDevDefence(item.devInfo, false);
                CommSoundHelper.getInstance().playSound(1);
            } else if (context.getString(R.string.label_slide_bind).equals(s)) {
                if (PermissionManager.checkPermission(101)) {
                    handlChildSlideBindClick(item);
                }
            } else if (context.getString(R.string.common_edit).equals(s)) {
                onClickEdit(activity, item.devInfo);
            } else if (context.getString(R.string.common_del_dev).equals(s)) {
                delDev(activity, item.devInfo);
            } else if (context.getString(R.string.common_report_loss).equals(s)
                    || context.getString(R.string.common_report_unloss).equals(s)) {
                // Both report labels go to setLossCallback, which flips the current flag instead
                // of setting a fixed value.
                if (PermissionManager.checkPermission(103)) {
                    setLossCallback(item.devInfo);
                }
            } else if (context.getString(R.string.timer_power).equals(s)) {
                // Reads the power state and passes false when it is 0 and true for any other
                // value. The same boolean selects the sound.
                int stat = item.wuDev.getPowerStat(item.devInfo);
                item.wuDev.setPower(item.devInfo, stat == 0 ? false : true);
                MyUtils.playSound(item.wuDev, stat == 0 ? false : true);
            }
        }
    }

    /**
     * Applies swipe actions to a group header. Open and close reach every eligible child through
     * handleGroupSlideClick. For defence, groupType 2 acts on the header item alone, while other
     * groups act on their children. Edit needs permission 103 here, while delete relies on the
     * check inside delDev.
     */
    public void onclickSwipeGroupHelp(Activity activity, List<List<DevLabelItem>> devLabelItems, int groupPosition, DevLabelItem item, String s) {
        Context context = CLibApplication.getAppContext();
        if (context.getString(R.string.label_all_open).equals(s)) {
            handleGroupSlideClick(devLabelItems, groupPosition, false, true);
            MyUtils.playSound(item.wuDev, true);
        } else if (context.getString(R.string.label_defence).equals(s)
                || context.getString(R.string.label_slide_defence).equals(s)) {
            if (item.groupType == 2) {
                handleGwGroupSlideClick(item, true);
            } else {
                handleGroupSlideClick(devLabelItems, groupPosition, true, true);
            }
            CommSoundHelper.getInstance().playSound(1);
        } else if (context.getString(R.string.label_all_close).equals(s)) {
            handleGroupSlideClick(devLabelItems, groupPosition, false, false);
            MyUtils.playSound(item.wuDev, false);
        } else if (context.getString(R.string.label_offence).equals(s)
                || context.getString(R.string.label_slide_offence).equals(s)) {
            if (item.groupType == 2) {
                handleGwGroupSlideClick(item, false);
            } else {
                handleGroupSlideClick(devLabelItems, groupPosition, true, false);
            }
            CommSoundHelper.getInstance().playSound(1);
        } else if (context.getString(R.string.common_edit).equals(s)) {
            if (PermissionManager.checkPermission(103)) {
                onClickEdit(activity, item.devInfo);
            }
        } else if (context.getString(R.string.common_del_dev).equals(s)) {
            delDev(activity, item.devInfo);
        }
    }

    /**
     * Sends the serial to the unbind handler, and does nothing when that handler is null.
     */
    protected void sendDelRFNotifi(long sn) {
        if (CLibService.UnBindDevHandler != null) {
            Message m = CLibService.UnBindDevHandler.obtainMessage();
            m.what = 123;
            Bundle bundle = new Bundle();
            bundle.putLong("sn", sn);
            m.setData(bundle);
            CLibService.UnBindDevHandler.sendMessage(m);
        }
    }

    /**
     * Toggles the loss flag. A current flag of 0 sets it, and any other value clears it. An
     * unknown device type does nothing.
     */
    public void setLossCallback(DevInfo dev) {
        WuDev devtype = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devtype != null) {
            devtype.setLossFlag(dev, devtype.getLossFlag(dev) == 0);
        }
    }

    /**
     * A return of 0 from the batch defence call counts as success, and any other value shows the
     * failure toast.
     */
    public void setOneKeyProtect(DevInfo devInfo, boolean isProtect) {
        if (CLib.ClRfSetDefenseBatch(devInfo.handle, isProtect) == 0) {
            AlertToast.showShortAlert(context, context.getString(R.string.common_success));
        } else {
            AlertToast.showShortAlert(context, context.getString(R.string.common_fail));
        }
    }

    /**
     * Passes the old power state to setPower: 0 gives false and any other value gives true. For a
     * state other than 2, Wuneng, LED light and RF light types use the light sound and all others
     * use the default one. For example, state 1 on an RF light gives setPower true with the light
     * sound. State 2 always uses the default sound with true.
     */
    public void setPowerback(DevInfo dev, SoundUtls soundDefault, SoundUtls soundLight) {
        WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (device != null) {
            int oldStatus = device.getPowerStat(dev);
            device.setPower(dev, oldStatus == 0 ? false : true);
            if (oldStatus != 2) {
                if (device instanceof WunengDev
                        || device instanceof LedeLightDev
                        || device instanceof RFLightDev) {
                    device.setPowerEffect(soundLight, oldStatus == 0 ? false : true);
                } else {
                    device.setPowerEffect(soundDefault, oldStatus == 0 ? false : true);
                }
            } else {
                device.setPowerEffect(soundDefault, true);
            }

        }
    }

    /**
     * Needs permission 703. A device with a low version only gets the tip. Otherwise devUpgrade
     * runs and the sound plays, even when devUpgrade does nothing because the device is offline.
     */
    public void setUpgradeCallback(Activity activity, DevInfo devInfo) {
        if (PermissionManager.checkPermission(703)) {
            if (devInfo.isDevVersionLow()) {
                AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_version_low_tip));
            } else {
                devUpgrade(devInfo);
                CommSoundHelper.getInstance().playSound(1);
            }
        }
    }
}
