/*
 * Static helpers that open the app's pages and the small menus and dialogs in front of them. Each
 * page helper builds an Intent for a target Activity, puts handles, serial numbers, ids and flags
 * into extras under string keys, and starts it from the caller's context. Several helpers choose
 * the target from Config flags, the number or state of RF gateways, or a light's page-style value.
 * Menu helpers fill a StripDialog or PopMenu with localized labels and, on click, compare the
 * clicked label with the same string resources to decide what to start. The class keeps no state
 * beyond three request-code constants, and the methods that return to the main list or the splash
 * page finish every activity tracked by ActivityManagement after starting the new page.
 */
package com.ixnezo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RfWunengDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ReflectUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.AirPlugCurveNewActivity;
import com.galmevo.airplug.AirPlugForCarActivity;
import com.galmevo.airplug.AirPlugForCarMsgActivity;
import com.galmevo.airplug.AirPlugRankActivity;
import com.galmevo.airplug.AirPlugRcEditActivity;
import com.galmevo.airplug.AirPlugRcMatchActivity;
import com.galmevo.airplug.AirPlugShareActivity;
import com.galmevo.airplug.AirPlugSmartThermostatActivity;
import com.galmevo.airplug.AirPlugTemperSetActivity;
import com.galmevo.airplug.AirplugElecTimeSetActivity;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppAboutNewActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.STBPanelActivity;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.SmartOnOrSleepActivity;
import com.galmevo.airplug.SmartSocketConfigAutoActivity;
import com.galmevo.airplug.SmartSocketConfigerModeActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.WebPageActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.WujiaListTabActivity;
import com.galmevo.airplug.smartconfig.ui.SmartConfigActivity;
import com.galmevo.airplug.smartsettings.YinsuLightSmartSettingActivity;
import com.galmevo.airplug.wukong.WukongTabActivity;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.CommSmartThermostatActivity;
import com.galmevo.common.CommTemperSetActivity;
import com.galmevo.base.entity.RingItem;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditActivity;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.eplug.EPlugCtrlNewActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLSetDetailActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.label.CommDevListActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.label.LightGroupDevSelectActivity;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.linkage.muduleslist.RulesListNewActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.CustomLinkageEditActivity;
import com.galmevo.linkagecustom.uis.CustomLinkageTimerEditActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFAddGroupActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.RFGWVaseAddByContactActivity;
import com.galmevo.rf.RFGWVaseAddByManualActivity;
import com.galmevo.rf.RFGWVaseAlarmSmsActivity;
import com.galmevo.rf.RFSelectActivity;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.freedompaster.FDPAdjustPositionActivity;
import com.galmevo.rf.freedompaster.FDPAutoAdjustActivity;
import com.galmevo.rf.freedompaster.FDPMatchEncodeActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustNextStepActivity;
import com.galmevo.rf.freedompaster.FDPOrientationActivity;
import com.galmevo.rf.heating.HeatingValveTabActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.irt.RFIrtMatchEncodeActivity;
import com.galmevo.rf.jiade.jd4in1.Jd4in1TabActivity;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightDelayPowerHelper;
import com.galmevo.rf.light.RFLightSingleCModeActivity;
import com.galmevo.rf.light.RFLightStripRgbActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.light.RFLightTestPage;
import com.galmevo.rf.light.cb.CbRfLightTabActivity;
import com.galmevo.rf.light.zh.ZHLightBoardCtrlActivity;
import com.galmevo.rf.light.zh.ZHLightLightListActivity;
import com.galmevo.rf.light.zh.ZHLightRowColActivity;
import com.galmevo.rf.light.zh.ZHSlaveExportActivity;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.rf.sensor6in1.Sensor6in1TabActivity;
import com.galmevo.rf.sfswitch.SFSwitchCtrlPanelActivity;
import com.galmevo.rf.temphum.TemperHumControlActivity;
import com.galmevo.rf.watersensor.WaterSensorTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转帮助类
 */
public class UIHelper {

    /**
     * Request codes for the scan page. They are consecutive, so the add-device scan uses 10086,
     * the share-group scan 10087 and the generic QR scan 10088. The last two are also put into the
     * "scanType" extra, so the scan page and the caller's onActivityResult see the same number.
     */
    public static final int REQEUST_CODE_SCAN_ADD_DEV = 10086;
    public static final int REQEUST_CODE_SCAN_ADD_SHAREGROUP = REQEUST_CODE_SCAN_ADD_DEV + 1;
    public static final int REQEUST_CODE_SCAN_QR = REQEUST_CODE_SCAN_ADD_SHAREGROUP + 1;


    /**
     * 新建联动规则页面
     * @param ctx
     * @param bundle
     */
    public static void gotoCustomLnkgActivity(BaseActivity ctx, Bundle   bundle){
        // The caller's bundle is passed through unchanged and this helper adds no keys of its own,
        // so the bundle must already hold everything CustomLinkageEditActivity reads.
        Intent intent = new Intent();
        intent.setClass(ctx, CustomLinkageEditActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * 新建联动定时器界面
     * @param ctx
     * @param bundle
     */
    public static void gotoCustomLnkgTimerActivity(BaseActivity ctx, Bundle bundle){
        // Same pass-through as the linkage edit page, aimed at the timer editor; every key comes
        // from the caller's bundle.
        Intent intent = new Intent();
        intent.setClass(ctx, CustomLinkageTimerEditActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }


    /**
     * Opens the rule list in scene-control mode for one key of a device, or shows the no-rule
     * reminder when LnkgCustomUtils reports no rules. The follow-up page goes in as a fully
     * qualified class name string under "next_name_activity", the form that showPage(Activity,
     * String, Bundle) accepts, while handle, keyId, masterSn and slaveSn are forwarded unchanged
     * and isSceneCtrl is always true.
     */
    public static void gotoNewRulesListActivity(BaseActivity ctx, Class<? extends BaseActivity> nextintent,
            int handle, long masterSn, long slaveSn, int keyId) {
        // 有规则时才进入规则列表，否则提示无规则
        if (LnkgCustomUtils.hasExistRules()) {
            Intent intent = new Intent();
            // With custom linkage support the newer list page is used, otherwise
            // RulesListActivity; both get the same extras.
            if (Config.getInstance().is_support_custom_linkage) {
                intent.setClass(ctx, RulesListNewActivity.class);
            } else {
                intent.setClass(ctx, RulesListActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            bundle.putBoolean("isSceneCtrl", true);
            bundle.putInt("keyId", keyId);
            bundle.putString("next_name_activity", nextintent.getName());
            bundle.putLong("masterSn", masterSn);
            bundle.putLong("slaveSn", slaveSn);
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        } else {
            showRemindNoRuleDialog(ctx);
        }
    }

    /**
     * Unlike gotoNewRulesListActivity this always opens RulesListNewActivity, skips the
     * rule-existence check and the config flag, and forwards only the caller's bundle.
     */
    public static void gotoRulesListActivity(BaseActivity ctx, Bundle   bundle) {
        Intent intent = new Intent();
        intent.setClass(ctx, RulesListNewActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }


    /**
     * 跳转到场景模式编辑页面
     * @param ctx
     * @param isAddNew
     * @param rule_id
     * @param raw_data_index
     */
    public static void gotoSceneModeEditPage(BaseActivity ctx, boolean isAddNew, int rule_id, int raw_data_index){
        // ShortcutEditActivity gets the add/edit flag, the bound rule id and raw data index as
        // given, a fixed "model" of 2, and a title chosen from isAddNew: the add-scene title when
        // true, the quick-button edit title when false.
        Intent intent = new Intent(ctx, ShortcutEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_add_new",isAddNew);
        bundle.putInt("bound_rule_id",rule_id);
        bundle.putInt("raw_data_index",raw_data_index);
        bundle.putInt("model", 2);
        if(isAddNew) {
            bundle.putString("title",ctx.getString(R.string.scene_mode_title_add));
        }else {
            bundle.putString("title",ctx.getString(R.string.quick_btn_edit_title));
        }
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }



    /**
     * Bottom strip menu of ways to add a device. The list always starts with the add-new entry;
     * the rest depends on Config. Wujia builds offer the invite QR scan when supported, else with
     * linkage the generic QR scan (plus the plugged-device entry in debuggable builds), else only
     * the plugged-device entry. Other builds with linkage offer the QR scan on expo builds or the
     * share-group scan otherwise. Example: non-Wujia, linkage on, not expo, release build gives
     * [add new, share-group scan].
     */
    public static void showAddDevDialog(final Activity activity, final int handle) {
        StripDialog stripDialog = new StripDialog(activity);
        List<String> items = new ArrayList<String>();
        items.add(activity.getString(R.string.add_new_air));
        if (Config.getInstance(activity).isWujia())
        {

            // Invite scan wins over linkage: when is_support_scan_invite is set, the linkage
            // branch is not consulted at all for Wujia builds.
            if(Config.getInstance(activity).is_support_scan_invite){
                items.add(activity.getString(R.string.add_scan_qr_code));
            }else if (Config.getInstance(activity).is_support_linkage)
            {
                // MyUtils.isApkDebugable gates the plugged-device entry, so release builds with
                // linkage do not list it in this branch.
                if (MyUtils.isApkDebugable(activity))
                {
                    items.add(activity.getString(R.string.add_pluged_air));
                }
                items.add(activity.getString(R.string.scan_qr_code));
            }
            else
            {
                items.add(activity.getString(R.string.add_pluged_air));
            }
        }
        else
        {
            if (Config.getInstance(activity).is_support_linkage){
                if (Config.getInstance().is_huton_expo)
                {
                    items.add(activity.getString(R.string.scan_qr_code));
                }
                else
                {
                    if (MyUtils.isApkDebugable(activity))
                    {
                        items.add(activity.getString(R.string.add_pluged_air));
                    }
                    items.add(activity.getString(R.string.linage_qrshare_addto));
                }
            }else{
                items.add(activity.getString(R.string.add_pluged_air));
            }
        }
        // The list is copied into an array because StripDialog.setItems takes String[]; the list
        // order is the order shown.
        String[] itemStrings = new String[items.size()];
        items.toArray(itemStrings);
        stripDialog.setItems(itemStrings);
        // Clicks are dispatched by comparing the clicked label with the same string resources used
        // to build the list, so any label added above needs a matching branch here with the
        // identical resource id.
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dlg, final String subItem, int position) {
                if (subItem.equals(activity.getString(R.string.add_new_air))) {
                    dlg.dismiss();
                    // With linkage support and a new S3 gateway reported by
                    // DevUtils.hasNewS3GwDev, the new scan page opens with the handle; otherwise
                    // the smart-config flow picked by showSmartConfigPage.
                    if(Config.getInstance(activity).is_support_linkage && DevUtils.hasNewS3GwDev()){
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        showPage(activity, NewScanDevActivity.class, bundle);

                    }else{
                        showSmartConfigPage(activity, handle);
                    }

                } else if (subItem.equals(activity.getString(R.string.add_pluged_air))) {
                    dlg.dismiss();
                    // Unlike the scan entries, this one uses startActivity, so no result comes
                    // back to the caller.
                    Intent intent = new Intent(activity,
                            PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putBoolean("isAddAir", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }else if (subItem.equals(activity.getString(R.string.add_scan_qr_code))){
                    dlg.dismiss();
                    Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                    // Started for a result without a scanType extra; the caller's onActivityResult
                    // tells it apart by REQEUST_CODE_SCAN_ADD_DEV.
                    activity.startActivityForResult(intent, REQEUST_CODE_SCAN_ADD_DEV);
                }
                else if (subItem.equals(activity.getString(R.string.linage_qrshare_addto)))
                {
                    dlg.dismiss();
                    // The share-group scan is refused when the linkage community is offline or
                    // SystemInfo reports netState -1. The toast is shown through the application
                    // context rather than the activity.
                    if (!LinkageManager.getInstance().isCommunityOnline() || SystemInfo.getInstance().netState == -1) {
                        AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
                    }
                    else {
                        Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                        Bundle bundle = new Bundle();
                        // scanType and the request code carry the same value,
                        // REQEUST_CODE_SCAN_ADD_SHAREGROUP, so both the scan page and the caller's
                        // result handler can identify this mode.
                        bundle.putInt("scanType", REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                    }
                }
                else if (subItem.equals(activity.getString(R.string.scan_qr_code)))
                {
                    dlg.dismiss();
                    Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                    Bundle bundle = new Bundle();
                    // Same pattern with REQEUST_CODE_SCAN_QR for the generic QR scan, which has no
                    // online or network check before it.
                    bundle.putInt("scanType", REQEUST_CODE_SCAN_QR);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, UIHelper.REQEUST_CODE_SCAN_QR);
                }
            }
        });
        stripDialog.show();
    }

    /**
     * Anchored popup version of the add-device menu. Its list logic mirrors the strip version,
     * except that the first entry is the add-new-device label and non-Wujia linkage builds that
     * are not expo get the generic QR scan entry in place of the share-group scan. Example:
     * non-Wujia, linkage on, not expo, debuggable build gives [add new device, add plugged, scan
     * QR].
     */
    public static void showAddDevDialog(final Activity activity, View anchor, final int handle) {
        PopMenu popmenu = new PopMenu(activity);
        List<String> items = new ArrayList<String>();
        items.add(activity.getString(R.string.add_new_device));

        if (Config.getInstance(activity).isWujia()) {
            if (Config.getInstance(activity).is_support_scan_invite) {
                items.add(activity.getString(R.string.add_scan_qr_code));
            } else if (Config.getInstance(activity).is_support_linkage) {
                if (MyUtils.isApkDebugable(activity))
                {
                    items.add(activity.getString(R.string.add_pluged_air));
                }
                items.add(activity.getString(R.string.scan_qr_code));
            } else {
                items.add(activity.getString(R.string.add_pluged_air));
            }
        }
        else {
            if (Config.getInstance(activity).is_support_linkage){
                if (Config.getInstance().is_huton_expo) {
                    items.add(activity.getString(R.string.scan_qr_code));
                }
                else {
                    if (MyUtils.isApkDebugable(activity))
                    {
                        items.add(activity.getString(R.string.add_pluged_air));
                    }
                    items.add(activity.getString(R.string.scan_qr_code));
                }
            } else {
                items.add(activity.getString(R.string.add_pluged_air));
            }
        }

        // clearItems runs on the freshly created menu, so the entries come only from the list
        // above. Only the add-device and QR-scan labels get icons; every other label is added as
        // text only.
        popmenu.clearItems();
        for (String s : items)
        {
            if (s.equals(activity.getString(R.string.add_new_device)))
            {
                PopMenuItem item = new PopMenuItem(R.drawable.bsvw_icon_add_dev, s);
                popmenu.addItem(item);
            }
            else if (s.equals(activity.getString(R.string.scan_qr_code)))
            {
                PopMenuItem item = new PopMenuItem(R.drawable.bsvw_icon_scan, s);
                popmenu.addItem(item);
            }
            else
            {
                PopMenuItem item = new PopMenuItem(s);
                popmenu.addItem(item);
            }
        }
        popmenu.setOnItemClickListener(new PopMenuItemClickListener() {

            @Override
            public void onItemClick(String subItem) {
                // Dispatch again matches by label text; the add-new-device branch uses the same
                // gateway check as the strip menu before choosing between the new scan page and
                // smart config.
                if (subItem.equals(activity.getString(R.string.add_new_device))) {
                    popmenu.dismiss();
                    if(Config.getInstance(activity).is_support_linkage && DevUtils.hasNewS3GwDev()){
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        showPage(activity, NewScanDevActivity.class, bundle);

                    }else{
                        showSmartConfigPage(activity, handle);
                    }

                }
                else if (subItem.equals(activity.getString(R.string.add_pluged_air))) {
                    popmenu.dismiss();
                    Intent intent = new Intent(activity,
                            PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putBoolean("isAddAir", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                else if (subItem.equals(activity.getString(R.string.add_scan_qr_code))) {
                    popmenu.dismiss();
                    Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                    activity.startActivityForResult(intent, REQEUST_CODE_SCAN_ADD_DEV);
                }
                else if (subItem.equals(activity.getString(R.string.linage_qrshare_addto))) {
                    popmenu.dismiss();
                    // Same community-online and network check as in the strip menu; nothing is
                    // started while it fails.
                    if (!LinkageManager.getInstance().isCommunityOnline() || SystemInfo.getInstance().netState == -1) {
                        AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
                    }
                    else {
                        Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("scanType", REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                    }
                }
                else if (subItem.equals(activity.getString(R.string.scan_qr_code))) {
                    popmenu.dismiss();
                    Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("scanType", REQEUST_CODE_SCAN_QR);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, UIHelper.REQEUST_CODE_SCAN_QR);
                }
                else if (subItem.equals("测试页面"))
                {
                    popmenu.dismiss();
                }
                else if (subItem.equals(activity.getString(R.string.zh_export_gw_slave_nickname)))
                {
                    popmenu.dismiss();
                    activity.startActivity(new Intent(activity, ZHSlaveExportActivity.class));
                }
            }
        });
        popmenu.show(anchor);
    }

    /**
     * 打开创建组页面
     * @param activity
     * @param rfAddGroup
     */
    public static void showAddGroupPage(Activity activity, RFAddGroup rfAddGroup) {
        // The RFAddGroup object travels as one extra under "rfAddGroup"; the putExtra overload
        // that accepts it requires it to be Serializable or Parcelable.
        Intent intent = new Intent();
        intent.setClass(activity, RFAddGroupActivity.class);
        intent.putExtra("rfAddGroup", rfAddGroup);
        activity.startActivity(intent);
    }

    /**
     * 打开创建灯具组页面入口
     * @param activity
     */
    public static void showAddLightGroupPage(Activity activity) {
        // The outcome depends on how many RF gateways UserManager lists. More than one opens
        // RFSelectActivity in its new select mode; exactly one non-null online gateway goes
        // straight to device selection with group id -1 and an empty name; no gateway, or a single
        // offline one, only shows the no-online-gateway toast.
        List<DevInfo> rfDevs = UserManager.sharedUserManager().getAllRFDevInfo();
        if (rfDevs.size() > 1) {
            // 2个以上的RF设备进入选择RF主机页面
            Intent intent = new Intent();
            intent.setClass(activity, RFSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNewSelectPage",true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        else if (rfDevs.size() == 1 && rfDevs.get(0) != null && rfDevs.get(0).is_online) {
            // 只有一个主机，直接跳转进添加组的页面
            LightGroupDevSelectActivity.showThisPage(activity, -1, "", rfDevs.get(0).handle,activity.getString(R.string.label_select_device));
        } else {
            AlertToast.showAlert(activity,
                    activity.getString(R.string.rf_group_no_online_gw_device));
        }
    }

    /**
     * 打开悟空面板页面
     *
     * @param aty
     * @param bundle
     */
    public static void showAirPlugControlPage(Activity aty, Bundle bundle) {
        // The bundle is forwarded as-is; showWukongTabPage is the handle-only entry that builds
        // it.
        Intent intent = new Intent();
        intent.setClass(aty, WukongTabActivity.class);
        intent.putExtras(bundle);
        aty.startActivity(intent);
    }

    /**
     * 电量时间设置界面
     * @param activity
     * @param Handle
     */
    public static void showAirPlugElecTimeSetPage(Activity activity,
                                                  int Handle, int set_action) {

        Bundle bundle = new Bundle();
        bundle.putInt("handle", Handle);
        bundle.putInt("setting_action", set_action);
        Intent intent = new Intent(activity, AirplugElecTimeSetActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 车载设备详情页面跳转
     * @param aty
     * @param handle
     */
    public static void showAirPlugForCar(Context aty, int handle)
    {
        // Wraps the handle in a bundle and reuses the Bundle overload, so both entry points start
        // the page the same way.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showAirPlugForCar(aty, bundle);
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added here, unlike showPage(Context, Class, Bundle), so the
     * Context is expected to be an activity.
     */
    public static void showAirPlugForCar(Context aty, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(aty, AirPlugForCarActivity.class);
        intent.putExtras(bundle);
        aty.startActivity(intent);
    }

    /**
     * 车载设备消息通知记录页面
     * @param aty
     * @param handle
     */
    public static void showAirPlugForCarMsg(Context aty, int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showAirPlugForCarMsg(aty, bundle);
    }

    /**
     * Same pass-through as showAirPlugForCar, aimed at the message history page.
     */
    public static void showAirPlugForCarMsg(Context aty, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(aty, AirPlugForCarMsgActivity.class);
        intent.putExtras(bundle);
        aty.startActivity(intent);
    }

    /**
     * 曲线页面
     * @param activity
     * @param handle
     */
    public static void showAirplugCurve(Activity activity, int handle) {
        Intent intent = new Intent(activity, AirPlugCurveNewActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 排行榜页面
     * @param activity
     * @param rank_type
     */
    public static void showAirplugRank(Activity activity, int rank_type) {
        // The rank type travels under the "handle" key, whereas showAirplugShare uses a separate
        // "rank_type" key next to the real handle.
        Intent intent = new Intent(activity, AirPlugRankActivity.class);
        intent.putExtra("handle", rank_type);
        activity.startActivity(intent);
    }

    /**
     * 分享页面
     * @param activity
     * @param rankType
     */
    public static void showAirplugShare(Activity activity, int handle, int rankType) {
        Intent intent = new Intent(activity, AirPlugShareActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("rank_type", rankType);
        activity.startActivity(intent);
    }

    /**
     * 射频灯单独控制页面
     * @param activity
     * @param bundle
     */
    public static void showCbRfLightPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, CbRfLightTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示通用信息Activity
     * @param act
     * @param handle
     */
    public static void showCommDevInfoActivity(Activity act, int handle){
        Intent intent = new Intent(act, ShowInfoActivity.class);
        intent.putExtra("handle", handle);
        act.startActivity(intent);
    }

    /**
     * 提供通用的界面跳转动作
     * @param act 当前Activity
     * @param devSns 需要显示的数据列表
     */
    public static void showCommDevListPage(Activity act, String title, ArrayList<Long> devSns) {
        // A null activity makes this a no-op. The list page gets model 3, the serial numbers as a
        // serializable list under "devSns", the title, and is_edit false.
        if (act != null) {
            Intent intent = new Intent(act, CommDevListActivity.class);
            intent.putExtra("model", 3);
            intent.putExtra("devSns", devSns);
            intent.putExtra("title", title);
            intent.putExtra("is_edit", false);
            act.startActivity(intent);
        }
    }

    /**
     * 通用定时器编辑界面，如果有子类定时器编辑界面，则传子类class
     *
     * @param act
     * @param handle
     * @param timerId
     * @param timerClz
     */
    public static void showCommPeriodTimerEditPage(Activity act, int handle, int timerId, Class<?> timerClz){
        // Delegates to the six-argument showPeriodTimerEditPage with rfSlave false and isCommTimer
        // true; a null timerClz falls back to PeriodTimerEditActivity there.
        showPeriodTimerEditPage(act, handle, timerId, false, true, timerClz);
    }

    /**
     * 显示一个创建标签界面
     * @param activity
     */
    public static void showCreateLabelPage(Activity activity) {
        // A null label list counts as zero labels. When the current community already holds
        // getLabelMax() labels or more, only a toast is shown; otherwise the label editor opens
        // with type 1 and from 255. Example: with a maximum of 10, nine labels open the editor and
        // ten show the limit tip.
        ArrayList<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabelsNoDef();
        int labelCount = labels == null ? 0 : labels.size();
        if (labelCount >= LinkageManager.getInstance().getLabelMax()) {
            AlertToast.showAlert(activity, activity.getString(R.string.label_over_max_tip));
        }
        else {
            Intent intent = new Intent(activity, LabelCreateOrEditActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("from", 255);
            activity.startActivity(intent);
        }
    }

    /**
     * RF开关控制面板
     * @param activity
     * @param handle
     */
    public static void showDHXSwitchControlPage(Activity activity, int handle)
    {
        Intent intent = new Intent(activity, SFSwitchCtrlPanelActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * Callback for the lock and SOS wheel dialogs; it receives the value parsed from the first
     * selected wheel value.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int time);
    }

    public static void showDefualtDialog(BaseActivity activity, CustomSlidDialog.WheelViewDialogAttach wheelViewDialogAttach,
                                         final View.OnClickListener positiveClick,final View.OnClickListener  negitiveClick, String name)
    {
        // Both buttons dismiss the dialog before calling the caller's listener, so each listener
        // runs with the dialog already closed. Neither listener is null-checked, so callers pass
        // both.
        final CustomSlidDialog cDialog = CustomSlidDialog.wheelDialog(activity, wheelViewDialogAttach);
        cDialog.setTitle(name);
        cDialog.setTitleTextColor(activity.getResources().getColor(R.color.main_blue));
        cDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                positiveClick.onClick(v);
            }
        });
        cDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                negitiveClick.onClick(v);
            }
        });
        cDialog.show();
    }

    public static void showDefualtDialog(BaseActivity activity, CustomSlidDialog.WheelViewDialogAttach wheelViewDialogAttach,
            final View.OnClickListener positiveClick, String name) {
        // Two-listener variant: cancel only dismisses, and only the OK action reaches the caller.
        // Unlike showWheelDialog it sets just the title colour.
        final CustomSlidDialog cDialog = CustomSlidDialog.wheelDialog(activity, wheelViewDialogAttach);
        cDialog.setTitle(name);
        cDialog.setTitleTextColor(activity.getResources().getColor(R.color.main_blue));
        cDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                positiveClick.onClick(v);
            }
        });
        cDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * 跳转到设备信息页面
     * @param ctx
     */
    public static void showDeviceInfoActivity(Activity ctx, DevInfo sub, boolean isShowAllInfo){
        // Takes the display name, handle, serial number and sub type from the DevInfo and forwards
        // them; sub is dereferenced, so it must not be null.
        showDeviceInfoActivity(ctx,isShowAllInfo ,sub.getShowNickorName(),sub.handle,sub.sn,sub.sub_type);
    }

    public static void showDeviceInfoActivity( Activity ctx,boolean isShowAllInfo,
                                               @NonNull  String slave_name,  int slave_handle,  long slave_sn,  int  slave_type){
        // Unlike showEPlugDevInfoPage, this variant passes the display name and omits the
        // isAirPlug and is_rf_slave extras.
        Intent intent = new Intent(ctx, DevInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("slave_name", slave_name);
        bundle.putInt("slave_handle", slave_handle);
        bundle.putLong("slave_sn", slave_sn);
        bundle.putInt("slave_type", slave_type);
        bundle.putBoolean("showAllInfo", isShowAllInfo);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }
    /**
     * EPlug设备控制页
     * @param activity
     * @param EPlugHandle EPlug句柄
     * @param isFromList  true表示是从列表直接跳转
     */
    public static void showEPlugControlPage(Activity activity, int EPlugHandle, boolean isFromList) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", EPlugHandle);
        bundle.putBoolean("is_from_list", isFromList);
        Intent intent = new Intent(activity, EPlugCtrlNewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void showEPlugDevAboutPage(Activity activity, int EPlugHandle) {
        // is_v3_list is always true here; the about page class follows Config.is_new_app_about.
        Intent intent = new Intent();
        intent.putExtra("handle", EPlugHandle);
        intent.putExtra("is_v3_list", true);

        if (Config.getInstance().is_new_app_about) {
            intent.setClass(activity, AppAboutNewActivity.class);
        } else {
            intent.setClass(activity, AppAboutActivity.class);
        }

        activity.startActivity(intent);
    }


    /**
     * 打开设备信息页面
     *
     * @param activity
     * @param slave  设备数据信息
     */
    public static void showEPlugDevInfoPage(Activity activity, DevInfo slave) {
        // The two-argument form always asks for all info; showSlaveInfoPage uses the
        // three-argument form with false.
        showEPlugDevInfoPage(activity, slave, true);
    }

    /**
     * 打开设备信息页面
     *
     * @param activity
     * @param slave    设备数据信息
     */
    public static void showEPlugDevInfoPage(Activity activity, DevInfo slave, boolean showAllInfo) {
        Bundle bundle = new Bundle();
        // is_rf_slave mirrors DevInfo.is_slave, while isAirPlug is always false for this entry
        // point.
        bundle.putInt("slave_handle", slave.handle);
        bundle.putLong("slave_sn", slave.sn);
        bundle.putInt("slave_type", slave.sub_type);
        bundle.putBoolean("isAirPlug", false);
        bundle.putBoolean("is_rf_slave", slave.is_slave);
        bundle.putBoolean("showAllInfo", showAllInfo);
        Intent intent = new Intent(activity, DevInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开设备信息页面
     *
     * @param activity
     * @param slave    设备数据信息
     */
    public static void showEPlugDevInfoPage(Activity activity, DevInfo slave, boolean showAllInfo,@ColorInt int headBackgroundColor,@DrawableRes int parentDrawable) {
        Bundle bundle = new Bundle();
        bundle.putInt("slave_handle", slave.handle);
        bundle.putLong("slave_sn", slave.sn);
        bundle.putInt("slave_type", slave.sub_type);
        bundle.putBoolean("isAirPlug", false);
        bundle.putBoolean("is_rf_slave", slave.is_slave);
        bundle.putBoolean("showAllInfo", showAllInfo);
        // Same extras as the three-argument form plus the title background colour and the parent
        // drawable resource id, both stored as plain ints.
        bundle.putInt("title_bg_color", headBackgroundColor);
        bundle.putInt("parent_drawable", parentDrawable);
        Intent intent = new Intent(activity, DevInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开模块信息页面
     * @param activity
     * @param EPlugHandle EPlug句柄
     * @param isFromList  true表示是从列表直接跳转
     */
    public static void showEPlugModInfo(Activity activity, int EPlugHandle, boolean isFromList) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", EPlugHandle);
        bundle.putBoolean("is_from_list", isFromList);
        Intent intent = new Intent(activity, EplugModInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示OEM报警信息界面
     * @param activity
     * @param sub_handle
     */
    public static void showEPlugOemAlarmDetailPage(Activity activity, int sub_handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", sub_handle);
        bundle.putBoolean("show_title", true);
        Intent intent = new Intent(activity, PdcJCXExceptions.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * oem功能页面
     * @param activity
     * @param sub_handle
     * @param detailType
     */
    public static void showEPlugOemSetDetailPage(Activity activity, int sub_handle, int detailType)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", sub_handle);
        bundle.putInt("set_type", detailType);
        Intent intent = new Intent(activity, EplugQLSetDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开定时器列表页
     *
     * @param activity
     * @param sub_handle
     */
    public static void showEPlugTimerListPage(Activity activity, int sub_handle) {
        // Only the handle is passed; showTimerPage and showRFTimerPage open the same list but also
        // set "com.timer.list.comm" and, for RF, "isCommRFTimer".
        Bundle bundle = new Bundle();
        bundle.putInt("handle", sub_handle);
        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 进入编辑组页面
     *
     * @param activity
     * @param gwId 为0时表示所有网关下的组
     */
    public static void showEditGroupPage(Activity activity, int gwId) {
        // gwId 0 counts every RF gateway the user has; any other value counts what
        // CLib.getAllRFDevInfo returns for that id. More than one opens the selection page,
        // exactly one opens the add-group page for that device with a zero byte, and zero shows
        // the no-RF-gateway toast. Example: gwId 0 with two gateways opens RFSelectActivity with
        // handle 0.
        int num = 0;
        if (gwId == 0) {
            // 所有下的组
            num = UserManager.sharedUserManager().getAllRFDevInfo().size();
        }
        else {
            num = CLib.getAllRFDevInfo(gwId).size();
        }

        if (num > 1) {
            showRFSelectPage(activity, gwId);
        }
        else if (num == 1) {
            if (gwId == 0) {
                // The device list is fetched again here rather than reused from the count above,
                // so it is read twice per call.
                showAddGroupPage(activity, new RFAddGroup(UserManager.sharedUserManager().getAllRFDevInfo().get(0).handle, (byte) 0));
            } else {
                showAddGroupPage(activity, new RFAddGroup(CLib.getAllRFDevInfo(gwId).get(0).handle, (byte) 0));
            }
        } else {
            AlertToast.showAlert(activity, activity.getString(R.string.no_rfgw_type_dev));
        }
    }

    /**
     * 显示编码匹配界面
     * @param activity
     * @param bundle
     */
    public static void showFDPEncodeMatchPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, FDPMatchEncodeActivity.class);
        // A null bundle is tolerated here; the intent then carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 电子锁控制面板
     *
     * @param activity
     * @param bundle
     */
    public static void showGatelockControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, DoorLockTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     *
     * @param activity
     * @param bundle
     */
    public static void showHeatingControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, HeatingValveTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 定时器编辑界面弹出选择框项目
     *
     * @param activity
     * @param handle
     * @param id
     */
    public static void showHeatingTimerEditPage(final Activity activity, final int handle, final int id, final Class<?> timerEditTypeClass) {
        // Heating variant of the timer type menu, always offering all three types. On and off both
        // use style 1 and are told apart by the "isOff" extra, false for the on item and true for
        // the off item; the period item uses style 3.
        StripDialog stripDialog = new StripDialog(activity);

        String[] items;
        int[] itemColors;

        items = new String[3];
        items[0] = activity.getString(R.string.appli_oper_timer_on);
        items[1] = activity.getString(R.string.appli_oper_timer_off);
        items[2] = activity.getString(R.string.appli_aper_timer_period);
        itemColors = new int[items.length];
        itemColors[0] = activity.getResources().getColor(R.color.strip_text);
        itemColors[1] = activity.getResources().getColor(R.color.strip_text);
        itemColors[2] = activity.getResources().getColor(R.color.strip_text);
        stripDialog.setItems(items, itemColors);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dlg, String subItem, int position) {

                // These defaults mean a click that matches no label still opens the editor, with
                // style 0, isOff false and the add flag cleared.
                boolean isAddClicked = false;
                int style = 0;
                boolean onoff = false;

                dlg.dismiss();
                if (subItem.equals(activity.getString(R.string.appli_oper_timer_on))) {
                    style = 1;
                    onoff = false;
                    isAddClicked = true;
                } else if (subItem.equals(activity.getString(R.string.appli_oper_timer_off))) {
                    style = 1;
                    onoff = true;
                    isAddClicked = true;
                } else if (subItem.equals(activity.getString(R.string.appli_aper_timer_period))) {
                    style = 3;
                    onoff = false;
                    isAddClicked = true;
                }

                // Only a SmartSocketTimerListActivity host is told whether an add item was picked;
                // other hosts get the editor without that notice.
                if (activity instanceof SmartSocketTimerListActivity) {
                    ((SmartSocketTimerListActivity) activity).setAddClicked(isAddClicked);
                }

                Intent intent = new Intent();//如果PeriodTimerEditActivity有子类则需要跳转到子类activity
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("id", id);
                bundle.putInt("style", style);
                bundle.putBoolean("isOff", onoff);
                intent.putExtras(bundle);
                // A caller-supplied editor class replaces PeriodTimerEditActivity and receives the
                // same extras.
                if (timerEditTypeClass != null) { // 获取到当前设备定时器编辑界面的class，启动该界面
                    intent.setClass(activity, timerEditTypeClass);
                } else {
                    intent.setClass(activity, PeriodTimerEditActivity.class);
                }
                // Request code 255 matches the one the generic timer menu uses, so the host's
                // onActivityResult can handle both the same way.
                activity.startActivityForResult(intent, 255);
            }
        });
        stripDialog.show();
    }
    /**
     *
     * @param activity
     * @param bundle
     */
    public static void showInductionControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, InductionTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示编码匹配界面
     * @param activity
     * @param handle
     */
    public static void showIrtEncodeMatchPage(Activity activity, int handle) {
        Intent intent = new Intent(activity, RFIrtMatchEncodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示四合一面板界面
     * @param activity
     * @param bundle
     */
    public static void showJd4in1Page(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, Jd4in1TabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 灯板设备连接设备页面
     *
     * @param act
     */
    public static void showLightBoardConnPage(Activity act) {
        act.startActivity(new Intent(act, ZHLightLightListActivity.class));
    }

    /**
     * 灯板控制界面
     *
     * @param activity
     */
    public static void showLightBoardCtrlPage(Activity activity)
    {
        activity.startActivity(new Intent(activity, ZHLightBoardCtrlActivity.class));
    }

    /**
     * 进入灯板矩阵页面
     *
     * @param activity
     */
    public static void showLightBoardMatrix(Activity activity)
    {
        activity.startActivity(new Intent(activity, ZHLightRowColActivity.class));
    }

    /**
     * 灯具显示组设置菜单
     * @param act
     * @param groupInfo
     */
    public static void showLightGroupEditDialog(final Activity act, final RFDevGroupInfo groupInfo) {
        // Nothing is shown without a group and its gateway DevInfo. The menu is titled with the
        // group name and offers edit and rename.
        if (groupInfo == null || groupInfo.masterDevInfo == null) {
            return;
        }

        final String[] stripItems = new String[]{act.getString(R.string.rf_group_edit), act.getString(R.string.rf_group_rename)};
        final int[] itemColors = new int[]{act.getResources().getColor(R.color.strip_text),
                act.getResources().getColor(R.color.strip_text)};
        final StripDialog stripDialog = new StripDialog(act);
        stripDialog.setStripTitle(groupInfo.name);
        stripDialog.setItems(stripItems, itemColors);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dlg, String subItem, int position) {
                // The gateway state is read again at click time, after the menu has been open; a
                // gateway that is not logged in or not online shows its last error and the click
                // stops there.
                dlg.dismiss();
                if (groupInfo.masterDevInfo == null || !groupInfo.masterDevInfo.is_login
                        || !groupInfo.masterDevInfo.is_online) {
                    CLib.showLastError(act, groupInfo.masterDevInfo.last_err);
                    return;
                }
                if (subItem.equals(act.getString(R.string.rf_group_edit))) {
                    // 编辑
                    if (groupInfo.masterDevInfo != null) {
                        // 进入编辑页面
                        LightGroupDevSelectActivity.showThisPage(act, groupInfo.group_id,
                                groupInfo.name, groupInfo.masterDevInfo.handle,
                                act.getString(R.string.label_select_device));
                    }
                } else if (subItem.equals(act.getString(R.string.rf_group_rename))) {
                    // 重命名，名称长度取组内第一个设备的限制
                    int nameMaxLen = 16;
                    // The rename length limit starts at 16 and, when the group has members, is
                    // replaced by the limit CLib reports for the first member's handle, found from
                    // its serial number.
                    if (groupInfo.dev_sn != null && groupInfo.dev_sn.length > 0) {
                        nameMaxLen = CLib.ClGetMaxNameLen(
                                UserManager.sharedUserManager().findHandleBySn(groupInfo.dev_sn[0]), 0);
                    }
                    // LabelCreateOrEditActivity gets mode 4 and from 255, with the group id
                    // narrowed to short; the gateway handle and the length limit go along.
                    LabelCreateOrEditActivity.showThisPage(act,
                            4, 255,
                            (short) groupInfo.group_id, groupInfo.name, groupInfo.masterDevInfo.handle, nameMaxLen);
                }
            }
        });
        stripDialog.show();
    }

    /**
     * 显示锁布防超时时间选择框
     *
     * @param activity
     * @param listener
     */
    public static void showLockAlertTimerSelectDialog(final BaseActivity activity, int time,
            final OnTimeSelectedListener listener) {
        // Valid times are 5 to 60 in steps of 5. Out-of-range values become 5, and the wheel index
        // is time / 5 - 1 with integer division: 25 gives index 4, 27 also gives 4, and 3 or 65
        // reset to 5 and give 0. This lines up with the wheel when MyUtils.getNumberDescs(5, 60,
        // 5) lists the values ascending from 5.
        final Resources resource = activity.getResources();
        String title = resource.getString(R.string.lock_alert_time_setting_title);
        // 时间取值以5为跨度，从5到60，超出范围时默认为5
        if (time < 5 || time > 60) {
            time = 5;
        }

        CustomWheelViewHelper.CustomWheelItem timeItem = CustomWheelViewHelper.buildWheelItem()
                .label(activity.getString(R.string.lock_alert_time_label))
                .addDataSource(MyUtils.getNumberDescs(5, 60, 5))
                .currentValue(time / 5 - 1);
        List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        itemList.add(timeItem);
        CustomWheelViewHelper.showCustomWheelDialog(activity, title,  itemList,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

                    @Override
                    public void initDialogStyle(CustomSlidDialog dialog) {
                        // Dialog colours come from the lock-alert colour set; the SOS dialog
                        // reuses the same resources.
                        dialog.setTitleBackgroundColor(resource.getColor(R.color.lock_alert_time_setting_title_bg));
                        dialog.setTitleTextColor(resource.getColor(R.color.lock_alert_time_setting_title));
                        dialog.setTitleLineColor(resource.getColor(R.color.lock_alert_time_setting_title_line));
                        dialog.setPositiveButtonTextColor(resource.getColor(R.color.lock_alert_time_setting_n_btn_txt));
                        dialog.setButtonTopLineColor(resource.getColor(R.color.lock_alert_time_setting_title_line));
                        dialog.setNegativeButtonTextColor(resource.getColor(R.color.lock_alert_time_setting_n_btn_txt));
                    }

                    @Override
                    public void onSure(String... newValues) {
                        // The callback fires only when exactly three values arrive; any other
                        // count is ignored. The first value is parsed with
                        // LnkgCustomUtils.parseInt and handed to the listener when one was given.
                        if (newValues == null || newValues.length != 3) {
                            // 选择值不合法
                            return;
                        } else {
                            int newTime = LnkgCustomUtils.parseInt(newValues[0]);
                            if (listener != null) {
                                listener.onTimeSelected(newTime);
                            }
                        }
                    }
                });
    }


    /**
     * 门磁面板
     *
     * @param activity
     * @param bundle
     */
    public static void showMagneticControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, MagneticTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    /**
     * 按类名打开界面
     *
     * @param activity
     * @param className
     * @param bundle
     */
    public static void showPage(Activity activity, String className, Bundle bundle) {
        // Resolves the class at run time; an unknown name only prints the stack trace and no page
        // opens. Other exceptions, such as from startActivity, are not caught here.
        try {
            Class<?> intentClass = Class.forName(className);
            Intent intent = new Intent(activity, intentClass);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开界面
     *
     * @param context
     * @param int_class
     * @param bundle
     */
    public static void showPage(Context context, Class<?> int_class, Bundle bundle) {
        // When the Context is not an Activity, FLAG_ACTIVITY_NEW_TASK is added, because Android
        // requires a new task when an activity is started from a non-activity context.
        Intent intent = new Intent();
        intent.setClass(context, int_class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /**
     * 打开界面
     *
     * @param context
     * @param int_class
     * @param bundle
     * @param flag
     */
    public static void showPage(Context context, Class<?> int_class, Bundle bundle, int flag) {
        Intent intent = new Intent();
        intent.setClass(context, int_class);
        // setFlags replaces the intent's flags rather than adding to them, and no NEW_TASK is
        // added automatically, so a caller with a non-activity Context must include it in flag.
        intent.setFlags(flag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 通用打开定时器编辑方法，编辑界面为PeriodTimerEditActivity
     *
     * @param activity
     * @param handle
     * @param id
     * @param rfSlave
     */
    public static void showPeriodTimerEditPage(final Activity activity, final int handle,
                                               final int id, final boolean rfSlave, final boolean isCommTimer) {
        // Five-argument form: passes a null class so the editor defaults to
        // PeriodTimerEditActivity.
        showPeriodTimerEditPage(activity, handle, id, rfSlave, isCommTimer, null);
    }

    /**
     * 通用打开定时器编辑方法
     * 需要定时器编辑界面为PeriodTimerEditActivity的不用传class
     *
     * @param activity
     * @param handle
     * @param id
     * @param rfSlave
     * @param isCommTimer
     * @param activityClass
     */
    public static void showPeriodTimerEditPage(final Activity activity, final int handle,
            final int id, final boolean rfSlave, final boolean isCommTimer, final Class<?> activityClass) {
        // Generic timer type menu. Items start as on, off and period, which map to styles 1, 2 and
        // 3, and the editor is started for result with request code 255.
        StripDialog stripDialog = new StripDialog(activity);

        String[] items;
        int[] itemColors;

        items = new String[3];
        items[0] = activity.getString(R.string.appli_oper_timer_on);
        items[1] = activity.getString(R.string.appli_oper_timer_off);
        items[2] = activity.getString(R.string.appli_aper_timer_period);
        itemColors = new int[items.length];
        itemColors[0] = activity.getResources().getColor(R.color.strip_text);
        itemColors[1] = activity.getResources().getColor(R.color.strip_text);
        itemColors[2] = activity.getResources().getColor(R.color.strip_text);

        // 不支持周期定时器的设备只显示开、关选项
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, false);
        // Only a slave whose device type resolves to an RfWunengDev reporting no period-timer
        // support loses the period item; for a null slave or any other type all three remain. The
        // colours array is rebuilt with it so items and itemColors keep the same length.
        if (slave != null) {
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            if (dev != null && dev instanceof RfWunengDev) {
                if (((RfWunengDev)dev).isNotSupportPeriodTimer(handle)) {
                    items = new String[2];
                    items[0] = activity.getString(R.string.appli_oper_timer_on);
                    items[1] = activity.getString(R.string.appli_oper_timer_off);
                    itemColors = new int[items.length];
                    itemColors[0] = activity.getResources().getColor(R.color.strip_text);
                    itemColors[1] = activity.getResources().getColor(R.color.strip_text);
                }
            }
        }

        stripDialog.setItems(items, itemColors);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dlg, String subItem, int position) {

                boolean isAddClicked = false;
                int style = 0;

                // The strip closes before the editor starts; an unmatched label leaves style 0 and
                // the add flag false.
                dlg.dismiss();
                if (subItem.equals(activity.getString(R.string.appli_oper_timer_on))) {
                    style = 1;
                    isAddClicked = true;
                } else if (subItem.equals(activity.getString(R.string.appli_oper_timer_off))) {
                    style = 2;
                    isAddClicked = true;
                } else if (subItem.equals(activity.getString(R.string.appli_aper_timer_period))) {
                    style = 3;
                    isAddClicked = true;
                }

                if (activity instanceof SmartSocketTimerListActivity) {
                    ((SmartSocketTimerListActivity) activity).setAddClicked(isAddClicked);
                }

                Intent intent = new Intent();// 如果PeriodTimerEditActivity有子类则需要跳转到子类activity
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("id", id);
                bundle.putInt("style", style);
                // rfSlave and the common-timer flag go under "rfSlave" and "com.timer.list.comm";
                // the latter is the same key the timer list helpers set.
                bundle.putBoolean("rfSlave", rfSlave);
                bundle.putBoolean("com.timer.list.comm", isCommTimer);
                intent.putExtras(bundle);
                if (activityClass != null) { // 获取到当前设备定时器编辑界面的class，启动该界面
                    intent.setClass(activity, activityClass);
                } else {
                    intent.setClass(activity, PeriodTimerEditActivity.class);
                }
                activity.startActivityForResult(intent, 255);
            }
        });
        stripDialog.show();

    }

    /**
     * TimerApi decides both whether to ask and where to go. A null api does nothing; an api that
     * reports period timers shows the three-item menu and hands the chosen style (1 on, 2 off, 3
     * period) to gotoTimerEditPage; any other api goes straight there with style 0.
     */
    public static void showPeriodTimerEditPage(final Activity activity, final TimerApi api, final int handle,
            final int id) {
        if (api != null) {
            if (api.isPeriodTimer()) {
                final StripDialog stripDialog = new StripDialog(activity);
                final String[] items = new String[3];
                items[0] = activity.getString(R.string.appli_oper_timer_on);
                items[1] = activity.getString(R.string.appli_oper_timer_off);
                items[2] = activity.getString(R.string.appli_aper_timer_period);
                final int[] itemColors = new int[items.length];
                itemColors[0] = activity.getResources().getColor(R.color.strip_text);
                itemColors[1] = activity.getResources().getColor(R.color.strip_text);
                itemColors[2] = activity.getResources().getColor(R.color.strip_text);

                stripDialog.setItems(items, itemColors);
                stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

                    @Override
                    public void onItemClick(StripDialog dlg, String subItem, int position) {

                        boolean isAddClicked = false;
                        int style = 0;

                        dlg.dismiss();
                        if (subItem.equals(activity.getString(R.string.appli_oper_timer_on))) {
                            style = 1;
                            isAddClicked = true;
                        } else if (subItem.equals(activity.getString(R.string.appli_oper_timer_off))) {
                            style = 2;
                            isAddClicked = true;
                        } else if (subItem.equals(activity.getString(R.string.appli_aper_timer_period))) {
                            style = 3;
                            isAddClicked = true;
                        }

                        if (activity instanceof SmartSocketTimerListActivity) {
                            ((SmartSocketTimerListActivity) activity).setAddClicked(isAddClicked);
                        }

                        api.gotoTimerEditPage(activity, handle, id, style);
                    }
                });
                stripDialog.show();
            } else {
                api.gotoTimerEditPage(activity, handle, id, 0);
            }
        }
    }

    /**
     * 显示隐私政策页面
     * <li>语言只能使用en和zh，如果不是这两个则默认使用en
     *
     * @param activity
     */
    public static void showPrivacyPolicyPage(BaseActivity activity) {
        // The URL template from Config has its LANGUAGE, OLD and NEW placeholders replaced in that
        // order, each at every occurrence. Any language other than en or zh falls back to en, so
        // "fr" loads the en page.
        String language = LanguageManager.getInstance().getCurLanguage();
        // 只允许en和zh，否则使用en
        if (!"en".equals(language) && !"zh".equals(language)) {
            language = "en";
        }

        String url = Config.getInstance(CLibApplication.getAppContext()).privacy_policy_url
                .replace("LANGUAGE", language)
                .replace("OLD", activity.getString(R.string.privacy_policy_old_location))
                .replace("NEW", activity.getString(R.string.privacy_policy_new_location));
        String title = activity.getString(R.string.privacy_policy);
        showWebViewPage(activity, url, title);
    }

    /**
     * RF网关子设备控制页面
     *
     * @param activity
     * @param bundle
     */
    public static void showRFGWDControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, RFGWTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 进入灯具组的控制界面
     *
     * @param activity
     * @param gwHandle
     * @param groupId
     * @param lightPageStyle
     * @param isSupportDelay
     */
    public static void showRFLightGroupPage(Activity activity, int gwHandle, int groupId, int lightPageStyle, boolean isSupportDelay) {
        // The page is tested in order: exactly 16, exactly 32, any odd style, exactly 64, else the
        // generic control page with ShowTitle. Because the odd check comes before 64, style 65
        // opens RFLightTabActivity while 64 opens the RGB strip page.
        Intent intent;
        if (lightPageStyle == 16) {
            intent = new Intent(activity, LightSmartSwitchActivity.class);
        } else if (lightPageStyle == 32) {
            intent = new Intent(activity, RFLightSingleCModeActivity.class);
        } else if ((lightPageStyle & 1) == 1) {
            intent = new Intent(activity, RFLightTabActivity.class);
        } else if (lightPageStyle == 64) {
            intent = new Intent(activity, RFLightStripRgbActivity.class);
        } else {
            intent = new Intent(activity, RFLightControlActivity.class);
            intent.putExtra("ShowTitle", true);
        }
        intent.putExtra("handle", gwHandle); // 传递gw句柄，控制整组灯具
        intent.putExtra("remote_control_id", 0); // 打开灯具组页面，遥控id为0
        intent.putExtra("key_id", 0); // 打开灯具组页面，按键id为0
        intent.putExtra("light_page_stytle", lightPageStyle);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_group_support_delay", isSupportDelay);
        activity.startActivity(intent);
    }


    /**
     * Per-lamp page choice with a different order: exactly 16, then any odd style, then 32 and 64,
     * else generic. For 32, 64 and the generic case a remoteControlId of 0 opens
     * RFLightTabActivity with is_show_ctrl_and_setting true (64 also sets immerse false); a
     * non-zero id opens the single-mode, RGB strip or control page. Example: style 33 is odd and
     * opens the tab page whatever the id.
     */
    public static void showRFLightPage(Activity activity, int lampHandle,
            int remoteControlId, byte keyId, int lamp_type, String title,
            int pageStytle, boolean isSupportDelay) {
        Intent intent = null;
        if (pageStytle == 16) {
            intent = new Intent(activity, LightSmartSwitchActivity.class);
        } else if ((pageStytle & 1) == 1) {
            intent = new Intent(activity, RFLightTabActivity.class);
        } else if (pageStytle == 32) {
            if (remoteControlId == 0) {
                intent = new Intent(activity, RFLightTabActivity.class);
                intent.putExtra("is_show_ctrl_and_setting", true);
            } else {
                intent = new Intent(activity, RFLightSingleCModeActivity.class);
            }
        } else if (pageStytle == 64) {
            if (remoteControlId == 0) {
                intent = new Intent(activity, RFLightTabActivity.class);
                intent.putExtra("immerse", false);
                intent.putExtra("is_show_ctrl_and_setting", true);
            } else {
                intent = new Intent(activity, RFLightStripRgbActivity.class);
            }
        } else {
            if (remoteControlId == 0) {
                intent = new Intent(activity, RFLightTabActivity.class);
                intent.putExtra("is_show_ctrl_and_setting", true);
            } else {
                intent = new Intent(activity, RFLightControlActivity.class);
                intent.putExtra("ShowTitle", true);
            }
        }
        // key_id is stored as a byte here, whereas showRFLightGroupPage stores an int 0 under the
        // same key.
        intent.putExtra("handle", lampHandle);
        intent.putExtra("remote_control_id", remoteControlId);
        intent.putExtra("key_id", keyId);
        intent.putExtra("lamp_type", lamp_type);
        // The title extra is set only for a non-null, non-empty title; otherwise it is absent.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("light_page_stytle", pageStytle);
        intent.putExtra("is_group_support_delay", isSupportDelay);
        activity.startActivity(intent);
    }

    /**
     * 显示射频灯页面
     *
     * @param baseActivity
     * @param handle 灯具句柄
     */
    public static void showRFLightPage(BaseActivity baseActivity, int handle) {
        // Looks the handle up with the activity's isPhoneUser flag and needs a Slave whose rfdev
        // private data is an RFLightState. Invalid light data, a missing object or another data
        // type only log an error. Otherwise the lamp opens with remote id 0, key 0, no title and
        // no delay support, so a page type of 32, for example, lands on RFLightTabActivity with
        // the control-and-setting flag.
        Obj lightObj = UserManager.getObjByHandle(handle, baseActivity.isPhoneUser);
        if (lightObj != null && lightObj instanceof Slave) {
            Slave lightSlave = (Slave) lightObj;
            if (lightSlave.rfdev.dev_priv_data != null
                    && lightSlave.rfdev.dev_priv_data instanceof RFLightState) {
                RFLightState lightState = (RFLightState) lightSlave.rfdev.dev_priv_data;
                if (lightState.isDataInvalid()) {
                    Log.Activity.e("rf light type = 0, " + handle);
                    return;
                }
                UIHelper.showRFLightPage(baseActivity, handle, 0, (byte) 0,
                        lightState.lamp_type,
                        null, lightState.getPageType(), false);
                return;
            }
        }
        Log.Activity.e("connot find RFLightState by handle, " + handle);
    }

    /**
     * 显示射频灯智能遥控器设置页面
     *
     * @param activity
     * @param lamp_handle
     * @param is_show_title
     * @param titlename
     */
    public static void showRFLightSmartSettingPage(Activity activity, int lamp_handle,
            boolean is_show_title, String titlename, int remoteControlId,
            int groupId, boolean isSpportDelay) {
        Intent intent = new Intent(activity, YinsuLightSmartSettingActivity.class);
        intent.putExtra("handle", lamp_handle);
        intent.putExtra("is_show_title", is_show_title);
        intent.putExtra("title", titlename);
        intent.putExtra("remote_control_id", remoteControlId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_group_support_delay", isSpportDelay);
        activity.startActivity(intent);
    }

    public static void showRFLightTestPage(Activity activity, int lampHandle,
                                        int remoteControlId, byte keyId, int lamp_type,
                                        String title, int pageStytle) {
        // The test page always shows the title and, unlike showRFLightPage, carries no delay flag.
        Intent intent = new Intent(activity, RFLightTestPage.class);
        intent.putExtra("ShowTitle", true);
        intent.putExtra("handle", lampHandle);
        intent.putExtra("remote_control_id", remoteControlId);
        intent.putExtra("key_id", keyId);
        intent.putExtra("lamp_type", lamp_type);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("light_page_stytle", pageStytle);
        activity.startActivity(intent);
    }


    /**
     * 进入射频网关选择界面，该界面选择创建组和编辑组都使用
     *
     * @param activity
     * @param rfgwHandle 0表示选择所有网关下
     */
    public static void showRFSelectPage(Activity activity, int rfgwHandle) {
        // A handle of 0 selects across all gateways; showEditGroupPage passes its gwId straight
        // through.
        Intent intent = new Intent();
        intent.setClass(activity, RFSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", rfgwHandle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void showRFTimerPage(Activity activity, int sub_handle) {
        // Sets both isCommRFTimer and com.timer.list.comm, whereas showTimerPage sets only the
        // latter.
        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", sub_handle);
        bundle.putBoolean("isCommRFTimer", true);
        bundle.putBoolean("com.timer.list.comm", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 进入无线水浸控制界面
     *
     * @param activity    打开页面的Activity引用
     * @param isShowHistory  是否显示历史记录
     * @param devHandle 设备句柄
     */
    public static void showRFWaterSensorPage(Activity activity, int devHandle, boolean isShowHistory) {
        Intent intent = new Intent(activity, WaterSensorTab.class);
        intent.putExtra("isShowHistory", isShowHistory);
        intent.putExtra("handle", devHandle);
        activity.startActivity(intent);
    }


    /**
     * 悟空组对位置调整页面
     * @param activity 当前Activity
     * @param gwHandle 网关的句柄
     */
    public static void showRFWkAllAdjust(Activity activity, int gwHandle) {
        FDPAdjustPositionActivity.showThisPage(activity, gwHandle, 0);
    }

    /**
     * 悟空一键组对（启动界面）
     * @param activity 当前Activity
     * @param gwHandle 网关的句柄
     */
    public static void showRFWkOnOffAdjust(Activity activity, int gwHandle) {
        FDPAutoAdjustActivity.showThisPage(activity, gwHandle, 0);
    }

    /**
     * 悟空一键组对（下一步界面）
     * @param activity
     * @param gwHandle 组对设备的句柄
     */
    public static void showRFWukongNextAdjustActivity(Activity activity, int gwHandle) {
        // Started for a result, so its outcome arrives in the caller's onActivityResult under
        // request code 1.
        Intent intent = new Intent(activity, FDPOnoffAdjustNextStepActivity.class);
        intent.putExtra("handle", gwHandle);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 悟空组对方向界面
     * @param activity
     * @param gwHandle 组对设备的句柄
     */
    public static void showRFWukongOrientAdjustActivity(Activity activity, int gwHandle) {
        Intent intent = new Intent(activity, FDPOrientationActivity.class);
        intent.putExtra("handle", gwHandle);
        activity.startActivity(intent);
    }

    /**
     * 悟空一键组对（第一步，说明界面）
     * @param activity
     * @param gwHandle 组对设备的句柄
     */
    public static void showRFWukongStartAdjustActivity(Activity activity, int gwHandle) {
        Intent intent = new Intent(activity, FDPOnoffAdjustActivity.class);
        intent.putExtra("handle", gwHandle);
        activity.startActivity(intent);
    }

    /**
     * 显示遥控器编辑界面
     * @param activity
     * @param panelType
     * @param rcId
     * @param handle
     */
    public static void showRcEditPage(Activity activity, byte panelType, byte rcId, int handle) {
        // rcId and panelType are stored as bytes, so the edit page has to read them with the byte
        // getters to get the values back.
        Bundle bundle = new Bundle();
        bundle.putByte("rc_id", rcId);
        bundle.putByte("panel_type", panelType);
        bundle.putInt("handle", handle);
        showRcEditPage(activity, bundle);
    }

    /**
     * 显示遥控器编辑界面
     * @param activity
     * @param bundle
     */
    public static void showRcEditPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, AirPlugRcEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示遥控器配置界面
     * @param activity
     * @param panelType
     * @param rcId
     * @param handle
     */
    public static void showRcMatchPage(Activity activity, byte panelType, byte rcId, int handle) {
        Bundle bundle = new Bundle();
        bundle.putByte("rc_id", rcId);
        bundle.putByte("panel_type", panelType);
        bundle.putInt("handle", handle);
        // Same extras layout as showRcEditPage, sent to the match page instead.
        showRcMatchPage(activity, bundle);
    }

    /**
     * 显示遥控器配置界面
     * @param activity
     * @param bundle
     */
    public static void showRcMatchPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, AirPlugRcMatchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * RF子设备多功能按钮页面无规则提示框
     * @param activity
     */
    public static void showRemindNoRuleDialog(Activity activity) {
        // Text sizes are read as pixel dimensions and converted with ScreenUtil.px2sp, so the
        // dialog receives sp values. The dialog can be cancelled, and its single OK button only
        // dismisses it.
        float textSize = activity.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(activity);
        cDialog.setCancelable(true);
        cDialog.setTitle(activity.getString(R.string.rf_hm_scenectrl_edit_remind));
        cDialog.setTitleSize(ScreenUtil.px2sp(activity, textSize), 2);
        cDialog.setMsgSize(ScreenUtil.px2sp(activity, activity.getResources()
                .getDimensionPixelSize(R.dimen.text_size_default)));
        cDialog.setMsg(activity.getString(R.string.rf_hm_scenectrl_edit_msg));
        cDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        cDialog.setPositiveButton(activity.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * 跳转到设备修改WiFi界面
     * @param activity 当前Activity
     * @param handle WiFi设备句柄
     */
    public static void showResetDevWifiPage(Activity activity, int handle) {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.setClass(activity, DeviceWifiChangeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示找回密码帮助
     * @param activity
     */
    public static void showRetrievePwdHelpDialog(Activity activity) {
        // The dialog height is fixed at four 56dp rows converted to pixels. The centred 14sp text
        // fills a match-parent block whose four margins (68, 68, 54, 80) all come from
        // ViewSizeUtils.getDesiredWidth, so the vertical margins scale with width too.
        int dialog_height = ScreenUtil.dp2px(activity, 56.0f) * 4;


        Resources res = activity.getResources();
        int color = res.getColor(R.color.dialog_text_gray);
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDialog(activity);
        cDialog.setDialogRealHeight(dialog_height);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView center_text = new TextView(activity);
        center_text.setGravity(Gravity.CENTER);
        center_text.setTextColor(res.getColor(R.color.black_50));
        center_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        center_text.setText(res.getString(R.string.linkage_retrieve_pwd_help_desc));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ViewSizeUtils tool = ViewSizeUtils.getInstance();
        layoutParams.leftMargin = tool.getDesiredWidth(68);
        layoutParams.rightMargin = tool.getDesiredWidth(68);
        layoutParams.topMargin = tool.getDesiredWidth(54);
        layoutParams.bottomMargin = tool.getDesiredWidth(80);
        layout.addView(center_text, layoutParams);

        float title_text_size = res.getDimensionPixelSize(R.dimen.text_size_big);
        cDialog.setTitle(res.getString(R.string.linkage_retrieve_pwd_help_text));

        cDialog.setTitleTextColor(Color.BLACK);
        cDialog.setTitleSize(ScreenUtil.px2sp(activity, title_text_size), Typeface.NORMAL);

        cDialog.setButtonTextColor(color);
        cDialog.setLineColor(color);

        cDialog.setContentView(layout);

        cDialog.setPositiveButtonTextColor(res.getColor(R.color.black_50));
        cDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        // The only button dismisses the dialog; no action follows.
        cDialog.setPositiveButton(res.getString(R.string.common_latelyrecord), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * 灯具组，执行控制，判断组的在线情况
     * @param activity
     * @param groupInfo
     */
    public static void showRfLightGroupCtrlPage(Activity activity, RFDevGroupInfo groupInfo) {
        // Gate sequence before any group page opens. An empty or null group shows the empty toast.
        // A first serial number of 0 or a missing gateway means the group is not synced yet: a
        // query is sent when the gateway is known and a connecting toast is shown. A first member
        // that is missing or has a status other than 2, or an offline gateway, also shows the
        // connecting toast.
        if (groupInfo == null || groupInfo.dev_cnt == 0 || groupInfo.dev_sn == null) {
            AlertToast.showAlert(activity, activity.getString(R.string.rf_group_empty));
            return;
        }

        if (groupInfo.dev_sn[0] != 0 && groupInfo.masterDevInfo != null) {
            Slave groupFirstSlave = RFGWGroupDev.getGroupFirstSlave(groupInfo.masterDevInfo, groupInfo);
            if (groupFirstSlave == null || groupFirstSlave.status != 2
                    || !groupInfo.masterDevInfo.is_online) {
                AlertToast.showAlert(activity, activity.getString(R.string.sys_connecting));
                return;
            }
        } else {
            // 组还未同步完成，发起查询
            if (groupInfo.masterDevInfo != null) {
                CLib.ClRFGroupQuery(groupInfo.masterDevInfo.handle, groupInfo.group_id);
            }
            AlertToast.showAlert(activity, activity.getString(R.string.sys_connecting));
            return;
        }
        // Only group_type 1 reaches a page; other types return silently after the checks above.
        if (groupInfo.group_type != 1) {
            return;
        }

        // 普通灯具组
        if (!groupInfo.isCbGroup) {
            // A light type of 0 opens nothing; any other value is used directly as the page style
            // for showRFLightGroupPage, with delay support worked out from the member serial
            // numbers.
            int lightType = RFGWGroupDev.getGroupLightType(groupInfo.masterDevInfo, groupInfo, false);
            if (lightType == 0) {
                return;
            }
            showRFLightGroupPage(activity, groupInfo.masterDevInfo.handle,
                    groupInfo.group_id, lightType, RFLightDelayPowerHelper.isSupportDelay
                    (groupInfo.dev_sn));
        } else {
            // 单灯组
            Bundle bundle = new Bundle();
            // Single-lamp groups use the CB page, which gets only the gateway handle and the group
            // id.
            bundle.putInt("handle", groupInfo.masterDevInfo.handle);
            bundle.putInt("group_id", groupInfo.group_id);
            showCbRfLightPage(activity, bundle);
        }
    }

    /**
     * 创建STB面板控制页
     * @param context
     * @param devHandle
     */
    public static void showSTBPanel(Context context, int devHandle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", devHandle);
        showSTBPanel(context, bundle);
    }

    /**
     * 显示STB面板控制页
     * @param context
     * @param bundle
     */
    public static void showSTBPanel(Context context, Bundle bundle) {
        // Like showAirPlugForCar, no NEW_TASK flag is added for non-activity contexts.
        Intent intent = new Intent();
        intent.setClass(context, STBPanelActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 显示Sensor6in1控制页面
     * @param activity
     * @param bundle
     */
    public static void showSensor6in1Page(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, Sensor6in1TabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示分享
     *
     * @param context
     * @param title
     * @param content
     * @param picPath
     * @param url
     * @param beforeShareCallback
     */
    public static void showShare(Activity context, String title, String content,
                                 String picPath, String url, Runnable beforeShareCallback,
                                 Runnable shareFailedCallback) {
        // The share dialog class is looked up by name and its static showShareDialog is invoked by
        // reflection with nine arguments, the app name being the sixth. If the class or method is
        // absent or the call throws, the exception is printed and nothing is shown, so this method
        // still runs in a build without that library.
        String appTitle = context.getString(R.string.app_name);
        try {
            Class<?> cls = Class.forName("cn.sharesdk.onekeyshare.OnekeyShare");
            Method method = ReflectUtils.getMethod(cls, "showShareDialog",
                    Activity.class, String.class, String.class,
                    String.class, String.class, String.class,
                    String.class, Runnable.class, Runnable.class);
            method.invoke(null, context, title, content,
                    picPath, url, appTitle, "www.vendor.example", beforeShareCallback, shareFailedCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开RF网桥下级设备信息页面
     *
     * @param activity
     * @param mobile_slave 网桥下级的Obj
     */
    public static void showSlaveInfoPage(Activity activity, @NonNull Obj mobile_slave) {
        // A new DevInfo is filled with only is_slave, sn, handle and sub_type, exactly the fields
        // showEPlugDevInfoPage reads, and all-info is turned off. mobile_slave.dev_info is
        // dereferenced, so it must be set.
        DevInfo slave = new DevInfo();
        slave.is_slave = true;
        slave.sn = mobile_slave.sn;
        slave.handle = mobile_slave.handle;
        slave.sub_type = mobile_slave.dev_info.sub_type;
        showEPlugDevInfoPage(activity, slave, false);
    }

    /**
     * 打开RF网桥下级设备信息页面
     *
     * @param activity
     * @param mobile_slave 网桥下级的Obj
     */
    public static void showSlaveInfoPage(Activity activity, @NonNull Obj mobile_slave, @ColorInt int titleBackgroundColor,@DrawableRes int parentDrawable) {
        // Same field mapping, forwarded to the overload that also sets the title colour and the
        // parent drawable.
        DevInfo slave = new DevInfo();
        slave.is_slave = true;
        slave.sn = mobile_slave.sn;
        slave.handle = mobile_slave.handle;
        slave.sub_type = mobile_slave.dev_info.sub_type;
        showEPlugDevInfoPage(activity, slave,false, titleBackgroundColor, parentDrawable);
    }

    /**
     * 显示智能配置页面
     * @param activity 当前activity
     */
    public static void showSmartConfigPage(Activity activity, int hangle) {
        // A null activity does nothing. The config page is picked in priority order: mode
        // selection when is_support_select_configer_mode is set, else the auto tool page when
        // is_auto_configure_tool is set, else SmartConfigActivity. The handle goes under
        // "user_handle", not "handle".
        if (activity != null) {
            Intent intent = null;
            if (Config.getInstance().is_support_select_configer_mode)
            {
                intent = new Intent(activity, SmartSocketConfigerModeActivity.class);
            }
            else if (Config.getInstance().is_auto_configure_tool) {
                intent = new Intent(activity, SmartSocketConfigAutoActivity.class);
            } else {
                intent = new Intent(activity, SmartConfigActivity.class);
            }
            intent.putExtra("user_handle", hangle);
            activity.startActivity(intent);
        }
    }

    /**
     * 睡眠模式和智能联动开启
     * @param activity
     * @param on_sleep  true为睡眠模式 flase为智能联动开启
     */
    public static void showSmartOnOrSleepActivity(Activity activity,boolean on_sleep) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // Both branches amount to storing on_sleep itself under "type".
        if(on_sleep){
            bundle.putBoolean("type", true);//true为睡眠模式
        }else{
            bundle.putBoolean("type", false);
        }
        intent.putExtras(bundle);
        intent.setClass(activity, SmartOnOrSleepActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 创建温控器界面跳转
     * @param ctx
     * @param handle
     */
    public static void showSmartThermostat(Context ctx,int handle)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showSmartThermostat(ctx, bundle);
    }

    public static void showSmartThermostat(Context ctx,Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(ctx, AirPlugSmartThermostatActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * Lets a caller pick a CommSmartThermostatActivity subclass; only the handle is passed.
     */
    public static void showSmartThermostat(Context ctx, Class<? extends CommSmartThermostatActivity> smartThermostatClass, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        Intent intent = new Intent(ctx, smartThermostatClass);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * 显示SOS报警时间选择框
     * @param baseActivity
     * @param duration
     */
    public static void showSosAlertTimerSelectDialog(final BaseActivity baseActivity, int duration,
            final OnTimeSelectedListener listener) {
        // Valid durations are 10 to 60 in steps of 10; anything else becomes 10. The wheel index
        // is duration / 10 - 1, so 30 gives 2, 35 also gives 2, and 5 resets to 10 and gives 0.
        // onSure follows the lock dialog's rule: exactly three values, first one parsed.
        final Resources resource = baseActivity.getResources();
        String title = resource.getString(R.string.sos_alarm_push_period);
        // 时间取值以10为跨度，从10到60，超出范围时默认为10
        if (duration < 10 || duration > 60) {
            duration = 10;
        }

        CustomWheelViewHelper.CustomWheelItem timeItem = CustomWheelViewHelper.buildWheelItem()
                .label(baseActivity.getString(R.string.ele_units_second))
                .addDataSource(MyUtils.getNumberDescs(10, 60, 10))
                .currentValue(duration / 10 - 1);
        List<CustomWheelViewHelper.CustomWheelItem> itemList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        itemList.add(timeItem);
        CustomWheelViewHelper.showCustomWheelDialog(baseActivity, title,  itemList,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

                    @Override
                    public void initDialogStyle(CustomSlidDialog dialog) {
                        dialog.setTitleBackgroundColor(resource.getColor(R.color.lock_alert_time_setting_title_bg));
                        dialog.setTitleTextColor(resource.getColor(R.color.lock_alert_time_setting_title));
                        dialog.setTitleLineColor(resource.getColor(R.color.lock_alert_time_setting_title_line));
                        dialog.setPositiveButtonTextColor(resource.getColor(R.color.lock_alert_time_setting_n_btn_txt));
                        dialog.setButtonTopLineColor(resource.getColor(R.color.lock_alert_time_setting_title_line));
                        dialog.setNegativeButtonTextColor(resource.getColor(R.color.lock_alert_time_setting_n_btn_txt));
                    }

                    @Override
                    public void onSure(String... newValues) {
                        if (newValues == null || newValues.length != 3) {
                            // 选择值不合法
                            return;
                        } else {
                            int newTime = LnkgCustomUtils.parseInt(newValues[0]);
                            if (listener != null) {
                                listener.onTimeSelected(newTime);
                            }
                        }
                    }
                });
    }

    /**
     * 加载启动页
     * @param from
     */
    public static void showSplashPage(Context from) {
        // setFlags replaces the intent's flags with the combined value given. The splash page is
        // started first and every activity tracked by ActivityManagement is finished afterwards,
        // so the start request is made while the caller is still alive.
        Intent intent = new Intent();
        intent.setClass(from, SplashActivity.class);
        intent.setFlags(276824064);
        from.startActivity(intent);

        ActivityManagement.getInstance().finishAllActivity();
    }

    /**
     * 显示系统设置界面
     * @param activity 当前activity
     * @param handle 当前界面操作指向的handle
     * @param type 进入系统设置界面的入口类型
     */
    public static void showSystemSettingPage(Activity activity, int handle, int type) {
        Intent intent = new Intent(activity, SystemSettingsActivity.class);
        intent.putExtra("set_type", type);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 打开温控器温度曲线设置界面
     *
     * @param aty
     * @param handle
     */
    public static void showTemperCurve(Activity aty, int handle)
    {
        // Default temperature page; the overload below takes any CommTemperSetActivity subclass
        // with the same handle extra.
        Intent intent = new Intent(aty, AirPlugTemperSetActivity.class);
        intent.putExtra("handle", handle);
        aty.startActivity(intent);
    }

    public static void showTemperCurve(Activity aty, int handle, Class<? extends CommTemperSetActivity> temperClass)
    {
        Intent intent = new Intent(aty, temperClass);
        intent.putExtra("handle", handle);
        aty.startActivity(intent);
    }

    /**
     * 温湿度控制页面
     *
     * @param activity
     * @param bundle
     */
    public static void showTemperHumControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, TemperHumControlActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开定时器列表页
     *
     * @param activity
     * @param handle
     */
    public static void showTimerPage(Activity activity, int handle) {
        // Sets com.timer.list.comm to true with the handle; showEPlugTimerListPage opens the same
        // list without it.
        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("com.timer.list.comm", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示升级引导提示框
     * @param activity
     */
    @SuppressLint("InflateParams")
    public static void showUpgradeGuideDialog(Activity activity) {
        // The layout is inflated with a null parent, which is what the InflateParams suppression
        // covers. The dialog height is fixed at five 56dp rows, and the OK button inside the
        // inflated layout is wired here to dismiss.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_tips_upgrade_guide, null, false);
        final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(activity);
        // 设置高度
        clDialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56.0f) * 5);
        clDialog.setTitle(activity.getString(R.string.smart_config_mode_change));
        clDialog.setContentView(view);
        view.findViewById(R.id.btn_upgrade_guide_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clDialog.dismiss();
            }
        });
        clDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        clDialog.show();
    }

    /**
     * 显示网关添加下级的选择框（手动添加、通过联系人添加）
     *
     * @param baseActivity 当前baseActivity
     * @param parentHandle 网关的句柄
     * @param bundle 传递的bundle
     */
    public static void showVaseGwAddContactDialog(Activity baseActivity, int parentHandle,
                                                  Bundle bundle) {
        // Two fixed items. On click the gateway handle is put first and the caller's bundle is
        // merged after it, so a "handle" key in the bundle overrides parentHandle. Manual add and
        // contact add are started through startActivityFromChild with request codes 34 and 51,
        // with the activity passed as its own child.
        StripDialog stripDialog = new StripDialog(baseActivity);

        List<String> items = new ArrayList<String>();
        items.add(baseActivity.getString(R.string.gw_vase_add_manual));
        items.add(baseActivity.getString(R.string.gw_vase_add_contact));
        String[] itemStrings = new String[items.size()];
        items.toArray(itemStrings);

        stripDialog.setItems(itemStrings);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dlg, String subItem, int position) {
                dlg.dismiss();
                Intent intent = new Intent();

                intent.putExtra("handle", parentHandle);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                if (subItem.equals(baseActivity.getString(R.string.gw_vase_add_manual))) {
                    intent.setClass(baseActivity, RFGWVaseAddByManualActivity.class);
                    baseActivity.startActivityFromChild(baseActivity, intent, 34);
                } else if (subItem.equals(baseActivity.getString(R.string.gw_vase_add_contact))) {
                    intent.setClass(baseActivity, RFGWVaseAddByContactActivity.class);
                    baseActivity.startActivityFromChild(baseActivity, intent, 51);
                }
            }
        });
        stripDialog.show();
    }

    /**
     * 显示网关报警对话框
     * @param activity 当前activity
     * @param handle 网关handle
     */
    public static void showVaseGwAlarmDialog(Activity activity, int handle) {
        // After the strip closes, nothing more happens unless
        // PermissionManager.checkPermission(1001) returns true. Push alarm needs a device found by
        // handle; its current ring name is passed only when a ring item exists with a non-empty
        // uri, otherwise an empty name, and ring selection opens through CommRingHelper. SMS alarm
        // opens RFGWVaseAlarmSmsActivity with the handle.
        StripDialog dlg = new StripDialog(activity);

        List<String> items = new ArrayList<String>();
        items.add(activity.getString(R.string.gw_vase_push_alarm));
        items.add(activity.getString(R.string.gw_vase_sms_alarm));
        String[] itemStrings = new String[items.size()];
        items.toArray(itemStrings);

        dlg.setItems(itemStrings);
        dlg.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dlg, String subItem, int position) {
                dlg.dismiss();
                if (PermissionManager.checkPermission(1001)) {
                    if (subItem.equals(activity.getString(R.string.gw_vase_push_alarm))) {
                        DevInfo dev = MyUtils.getDevByHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
                        if (dev != null) {
                            CommRingHelper commRingHelper = CommRingHelper.getHelper(activity);
                            RingItem item = commRingHelper.getRingItemBySn(dev.sn);
                            String itemNames = "";
                            if (item != null) {
                                if (item.uri != null && !TextUtils.isEmpty(item.uri)) {
                                    itemNames = item.name;
                                }
                            }
                            commRingHelper.gotoRingChooseAct(3, itemNames, dev.sn, handle);
                        } else {
                            // A handle with no DevInfo is reported as offline.
                            AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_offline));
                        }
                    } else if (subItem.equals(activity.getString(R.string.gw_vase_sms_alarm))) {
                        Intent intent = new Intent();
                        intent.putExtra("handle", handle);
                        intent.setClass(activity, RFGWVaseAlarmSmsActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        dlg.show();
    }

    /**
     * 打开网页
     *
     * @param context
     * @param url
     * @param title 网页标题，传null时不设置标题
     */
    public static void showWebViewPage(Context context, String url, String title) {
        // The URL and the optional title use fully qualified extra keys. When LinkageManager
        // reports the user as kicked, IsKickedReloginFail is added. A URL containing the FAQ
        // address from resources is counted as a help click before the page starts. No NEW_TASK
        // flag is added, so the context is expected to be an activity.
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("com.galmevo.activity.WebPageActivity.url", url);
        if (title != null) {
            intent.putExtra("com.galmevo.activity.WebPageActivity.title", title);
        }
        if (LinkageManager.getInstance().isUserKicked()) {
            intent.putExtra("IsKickedReloginFail", true);
        }

        // 如果是帮助文档，则发送帮助文档的统计信息
        String faqUrl = context.getString(R.string.faq_dev_common_url);
        if (!TextUtils.isEmpty(url) && url.contains(faqUrl)) {
            UserAnalysisAgent.Click.help(context);
        }

        context.startActivity(intent);
    }

    /**
     * 显示一个滚轮选择对话框，点击确定后执行positiveClick
     *
     * @param baseActivity
     * @param wheelViewDialogAttach 设置好dataSource和CurrentValue的滚轮对象
     * @param positiveClick 点击确定时的操作
     * @param name   标题
     */
    public static void showWheelDialog(BaseActivity baseActivity,
            CustomSlidDialog.WheelViewDialogAttach wheelViewDialogAttach,
            final View.OnClickListener positiveClick, String name) {
        // Styled with the timer-edit colour set. OK dismisses and then runs positiveClick, which
        // is not null-checked; cancel only dismisses.
        final CustomSlidDialog cDialog = CustomSlidDialog.wheelDialog(baseActivity, wheelViewDialogAttach);
        cDialog.setTitle(name);
        cDialog.setTitleBackgroundColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
        cDialog.setTitleTextColor(baseActivity.getResources().getColor(R.color.white));
        cDialog.setTitleLineColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
        cDialog.setPositiveButtonTextColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_ok_text));
        cDialog.setPositiveButtonBg(R.color.timer_edit_wheel_dialog_ok_bg);
        cDialog.setButtonTopLineColor(baseActivity.getResources().getColor(R.color.dark));
        cDialog.setPositiveButton(baseActivity.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                positiveClick.onClick(v);
            }
        });
        cDialog.setNegativeButtonTextColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_cancel_text));
        cDialog.setNegativeButtonBg(R.color.timer_list_item_normal);
        cDialog.setNegativeButton(baseActivity.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }


    /**
     * <br> 如果支持联动，则返回联动主界面
     * @param ctx
     * @param iothandle  传递给列表页面的句柄
     * @param forceStartListPage  为true时总是打开设备列表页面
     *
     */
    public static void showWujiaListPage(Context ctx,int iothandle, boolean forceStartListPage)
    {
        // A null context does nothing. With linkage support and forceStartListPage false, the
        // linkage tab opens through showPage, which adds NEW_TASK for non-activity contexts;
        // otherwise the grouped or plain list opens with the handle. Example: linkage on and force
        // true still opens the list page. In both cases every tracked activity is finished after
        // the start.
        if (ctx != null)
        {
            if (Config.getInstance(CLibApplication.getAppContext()).is_support_linkage && !forceStartListPage)
            {
                Bundle bundle = new Bundle();
                showPage(ctx, LinkageTabActivity.class, bundle);
            }
            else
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (Config.getInstance(ctx).is_support_group) {
                    intent.setClass(ctx, WujiaListTabActivity.class);
                } else {
                    intent.setClass(ctx, WujiaListActivity.class);
                }

                bundle.putInt("handle",iothandle);
                intent.putExtras(bundle);
                if (!(ctx instanceof Activity))
                {// 非Activity的Context启动Activity需要添加新任务标志
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
            }

            /* 进入主菜单，退出所有页面，然后再启动主页面 */
            ActivityManagement.getInstance().finishAllActivity();
        }
    }

    public static void showWujiaListPageInNewTask(@NonNull Context ctx)
    {
        // Same target choice as showWujiaListPage without the force option, with linkage checked
        // before grouping. NEW_TASK is always added whatever the context, and the bundle is empty,
        // so no handle is passed.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (Config.getInstance(ctx).is_support_linkage) {
            intent.setClass(ctx, LinkageTabActivity.class);
        } else if (Config.getInstance(ctx).is_support_group) {
            intent.setClass(ctx, WujiaListTabActivity.class);
        } else {
            intent.setClass(ctx, WujiaListActivity.class);
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        /* 进入主菜单，退出所有页面，然后再启动主页面 */
        ActivityManagement.getInstance().finishAllActivity();
    }

    /**
     * 显示悟空设备面板
     *
     * @param activity
     * @param sub_handle
     */
    public static void showWukongTabPage(Activity activity, int sub_handle) {
        // Builds the handle-only bundle that showAirPlugControlPage forwards to the Wukong tab
        // page.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", sub_handle);
        showAirPlugControlPage(activity, bundle);
    }

    /**
     * 门锁控制面板
     *
     * @param activity
     * @param bundle
     */
    public static void showYtlockControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, YtLockTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
