/*
 * Builds a device's smart-settings list screen. onCreate reads the handle and serial number from
 * the launching intent, then resolves either a WiFi device record or a slave record together with
 * its master. refreshUI then fills one shared list, subclass items first from onProvideItems and
 * optionally the common help, device-info and upgrade rows, and shows it through
 * SmartSettingAdapter. Subclasses supply the items, UI type, extras parsing and UI parameters
 * through abstract hooks, and send commands by overriding doSendCmd, which cmdHandler calls before
 * and after each command. Library callbacks for a watched handle re-read the device record and ask
 * cmdHandler to refresh, whose doRefresh override rebuilds the list.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.pagehelper.LauncherHelper;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseSmartSettingsActivity extends BaseActivity {

    /**
     * Subclasses return one of these from obtainUIType; onCreate stores it in mUiType.
     */
    public enum UIType {
        SMART_EPLUG, SMART_CURTAIN, SMART_MAGNETIC, SMART_LOCK, SMART_LEDELIGHT,
        SAMRT_SCENE, SMART_GATEWAY, SMART_AIRPLUG, SMART_SECURITY, SMART_RFLIGHT,
        SMART_YINSU_LIGHT, SMART_MAX
    }

    /**
     * Header view above the list, created on first use and reused afterwards; it stays null until
     * obtainListHead first returns non-empty text.
     */
    private TextView mTxtTips = null;
    private ListView mLvSettings = null;
    protected LinearLayout mLlContent = null;
    private SmartSettingAdapter mAdapter = null;

    /**
     * Library handle taken from the "handle" extra, 0 when the extra is absent; obtainDevFlag uses
     * it to choose the WiFi or slave path, and gotoPage forwards it.
     */
    protected int mHandle = 0;
    /**
     * Starts as the "sn" extra; initDefaultDevInfo and initDefaultSlaveInfo overwrite it with the
     * serial number from the resolved record.
     */
    protected long mSn = 0;
    private UIType mUiType = null;

    /**
     * The launching extras, kept so subclasses can read more keys after obtainExtrasData has run.
     */
    protected Bundle mBundle = null;
    // 是否是WIFI设备（false则是从设备）
    private boolean mIsWifiDev = true;
    // 是否支持MAcBee 2.0
    private boolean mSupportMacbeeV2 = false;
    /**
     * Record of a WiFi device; initDefaultSlaveInfo sets it to the slave's master record instead.
     * Callbacks and several row listeners re-fetch it.
     */
    protected DevInfo devInfo = null;
    protected Slave slaveInfo = null;
    /**
     * Master record of a slave, from slaveInfo.dev_info; obtainRfAbilityItem needs it online
     * before opening its dialog.
     */
    protected DevInfo masterDev = null;
    /**
     * Type helper resolved from the handle in onCreate; the shortcut row takes its launcher icon
     * from it.
     */
    protected WuDev wuDev = null;
    protected BaseSmartSettingsActivity mActivity = null;
    /**
     * The one list instance the adapter holds; initListData clears and refills it in place, so
     * replacing the reference would leave the adapter showing stale rows.
     */
    private List<SmartSettingsItem> mDataSouce = null;
    // 是否有新版本
    private boolean mHasNewVersion = false;
    // 升级进度
    private int mUpdateProgress = 100;
    // 标题颜色
    protected int mTitleColor;
    /**
     * Passed to the device-info pages together with mTitleColor; it stays 0 unless a subclass sets
     * it.
     */
    protected int mParentDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Every later step needs mHandle, so with no extras the screen reports the device offline
        // and finishes, and the return keeps the rest of setup from running.
        if (!getExtraData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        mTitleColor = getResources().getColor(R.color.main_blue);
        mIsWifiDev = obtainDevFlag();
        mUiType = obtainUIType();
        // Looked up by handle before the device records are read, so the shortcut row can use it
        // whatever the device kind.
        wuDev = ShareData.getDevTypeCallback().getDevTypeClass(mHandle);

        setContentView(R.layout.activity_smart_settings);
        // Binds the command handler to this device's handle before any row can issue a command.
        cmdHandler.setSlaveHandle(mHandle);
        initUIParams();
        // Must exist before refreshUI below, because initListData clears this list.
        mDataSouce = new ArrayList<>();

        if (mIsWifiDev) {
            devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if (devInfo != null && devInfo.upInfo != null) {
                // Stays false when the record or its upgrade info is missing, and then
                // obtainUpgradeItem shows only the current version.
                mHasNewVersion = devInfo.isUpgradeRead();
            }
        } else {
            slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
            if (slaveInfo != null) {
                masterDev = slaveInfo.dev_info;
            }
            // mb2.0设备不延迟刷新
            if (slaveInfo != null && slaveInfo.rfdev != null &&
                    slaveInfo.rfdev.is_support_macbee_v20) {
                // The flag is also passed to MyUtils.isMyCareHandle in CallbackHandler, which
                // decides whether callbacks are handled at all.
                mSupportMacbeeV2 = true;
                cmdHandler.setRefreshDelayMs(0);
            }
        }
        // Runs last, after the device records are resolved, because the common rows read devInfo
        // and slaveInfo.
        refreshUI();
    }

    /**
     * 获取额外数据
     *
     * @return 成功或失败
     */
    private boolean getExtraData() {
        // Reads the handle and serial number, then hands the whole bundle to obtainExtrasData. It
        // returns false only when the intent carries no extras.
        mBundle = getIntent().getExtras();
        if (mBundle == null) {
            return false;
        }
        mHandle = mBundle.getInt("handle");
        mSn = mBundle.getLong("sn");
        obtainExtrasData(mBundle);
        return true;
    }

    /**
     * 初始化列表数据
     */
    private void initListData() {
        // Cleared first so each refresh rebuilds the list instead of appending a copy. For
        // example, three subclass items, no help row and an upgrade row give 3 + device info +
        // upgrade = 5 rows.
        mDataSouce.clear();

        List<SmartSettingsItem> items = onProvideItems();
        if (items != null && !items.isEmpty()) {
            mDataSouce.addAll(items);
        }

        if (isAddCommItems()) {
            // 增加通用项
            addDeviceInfoAndUpdateItems();
        }
    }

    /**
     * 添加设备信息和更新项
     */
    private void addDeviceInfoAndUpdateItems() {
        // Tracks whether the section header is already set. The first common row gets it: the help
        // row when present, otherwise the device-info row.
        boolean itemIsEmpty = true;

        // 增加FAQ
        SmartSettingsItem<String> faqItem = obtainFaqItem();
        if (faqItem != null) {
            itemIsEmpty = false;
            faqItem.setTitleMsg(getString(R.string.dev_settings_info),
                    null, true, false, null);
            mDataSouce.add(faqItem);
        }

        // 增加设备信息
        SmartSettingsItem<String> itemDevInfo = obtainDeviceInfoItem();
        if (itemIsEmpty) {
            itemDevInfo.setTitleMsg(getString(R.string.dev_settings_info),
                    null, true, false, null);
        }
        // The device-info row is added on every call, whereas help and upgrade are added only when
        // their builders return non-null.
        mDataSouce.add(itemDevInfo);

        // 增加升级项
        SmartSettingsItem itemUpgrade = obtainUpgradeItem();
        // The row closing the section gets the last-item flag. Slave devices get no upgrade row,
        // so their device-info row is marked last.
        if (itemUpgrade != null) {
            itemUpgrade.setLastItem(true);
            mDataSouce.add(itemUpgrade);
        } else {
            itemDevInfo.setLastItem(true);
        }
    }

    /**
     * 初始化列表头部的Tips
     */
    private void initListHeaderTips() {
        String msgTips = obtainListHead();
        // With no text, any existing header is removed, but the view is kept so later text can
        // reuse it.
        if (TextUtils.isEmpty(msgTips)) {
            if (mTxtTips != null) {
                mLvSettings.removeHeaderView(mTxtTips);
            }
            return;
        }

        if (mTxtTips == null) {
            mTxtTips = new TextView(this);
            mTxtTips.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mTxtTips.setPadding(MyUtils.dip2px(this, 16), MyUtils.dip2px(this, 20),
                    MyUtils.dip2px(this, 16), 0);
            mTxtTips.setVisibility(View.VISIBLE);
            mTxtTips.setLineSpacing(0, 1.5f);
            mTxtTips.setSingleLine(false);
            mTxtTips.setGravity(Gravity.BOTTOM);
            mTxtTips.setBackgroundColor(getResources().getColor(R.color.black_3));
            mTxtTips.setText(msgTips);
            mTxtTips.setTextColor(getResources().getColor(R.color.black_60));
            mTxtTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            mTxtTips.setText(msgTips);
            // Removed before addHeaderView below so the same view is never attached twice.
            mLvSettings.removeHeaderView(mTxtTips);
        }
        mLvSettings.addHeaderView(mTxtTips);
    }

    /**
     * 通知数据发生改变
     */
    private void notifyDataChange() {
        // On the first call the adapter is created over mDataSouce. Later calls only notify,
        // because the adapter already holds that same list.
        if (null == mAdapter) {
            mAdapter = new SmartSettingAdapter(this, mDataSouce);
            mLvSettings.setAdapter(mAdapter);
            mLvSettings.setSelected(true);
            mAdapter.setListView(mLvSettings);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        // The data is built before the header and adapter see it. checkStatus gets code 0 with
        // devInfo, which on the slave path stays null unless a subclass sets it.
        initListData();
        initListHeaderTips();
        notifyDataChange();
        checkStatus(0, mHandle, devInfo);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mLvSettings = (ListView) subFindViewById(R.id.lv_smart_settings);
        mLlContent = (LinearLayout) subFindViewById(R.id.ll_smart_setting_content);
        int colorId = obtainBackgroundColorRes();
        // A subclass returning 0 from obtainBackgroundColorRes leaves the layout's own background
        // in place.
        if (colorId != 0) {
            mLlContent.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    @Override
    protected void CallbackHandler(int cmd, int hdl, int result) {
        Log.Activity.i(String.format(
                "----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                cmd, hdl, result));
        super.CallbackHandler(cmd, hdl, result);

        // The watch check uses the slave record as it stands before the cases below re-fetch it.
        Slave tmpSlave = slaveInfo;
        // 回调包的句柄是需要关注的句柄时
        if (MyUtils.isMyCareHandle(hdl, tmpSlave, mSupportMacbeeV2)) {
            switch (cmd) {
                // For these event codes the record matching the device kind is re-read, a slave's
                // master is updated with it, and the fresh record goes to checkStatus before the
                // handler is asked to refresh.
                case 1:
                case 2:
                case 3:
                case 4:
                case 11:
                    if (!mIsWifiDev) {
                        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
                        if (slaveInfo != null) {
                            masterDev = slaveInfo.dev_info;
                        }
                        checkStatus(cmd, hdl, slaveInfo);
                    } else {
                        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                        checkStatus(cmd, hdl, devInfo);
                    }
                    cmdHandler.doCmdRefresh();
                    break;
                // Upgrade progress is handled only for a record with upgrade info. The new-version
                // flag is cleared only when result reaches 100 and the upgrade status equals 6;
                // the progress is shown right away either way.
                case 39:
                    if (devInfo != null && devInfo.upInfo != null) {
                        //更新进度
                        mUpdateProgress = devInfo.upInfo.getProcess();
                        if (result >= 100 && devInfo.upInfo.getCurrentStatus() == 6) {
                            //重置状态
                            mHasNewVersion = false;
                            mUpdateProgress = 0;
                            devInfo.upInfo.resetStatus();
                            AlertToast.showAlertCenter(mActivity,
                                    String.format(Locale.getDefault(), getString(R.string.updated_tips),
                                            WuDev.getWuDevName(devInfo)));
                        }
                        cmdHandler.doRefreshNow();
                    }
                    break;
                default:
                    // Every other event code for a watched handle goes to the subclass hook.
                    CallbackOtherHandler(cmd);
                    break;
            }
        }
    }

    /**
     * Empty by default; override it to react to event codes that CallbackHandler does not handle
     * itself.
     */
    protected void CallbackOtherHandler(int cmd) {
    }

    /**
     * 获取设置项列表数据
     *
     * @return 设置列表数据对象
     */
    protected abstract ArrayList<SmartSettingsItem> onProvideItems();

    /**
     * 初始化UI界面参数
     */
    protected abstract void initUIParams();

    /**
     * 获取UI类型
     *
     * @return ui类型
     */
    protected abstract UIType obtainUIType();

    /**
     * 列表是否添加通用项
     *
     * @return true | false
     */
    protected abstract boolean isAddCommItems();

    /**
     * 获取头部提示栏提示
     * 这个根据实际情况，在需要显示的地方复写并返回一个string
     */
    protected String obtainListHead() {
        return null;
    }

    /**
     * 获取额外数据
     *
     * @param bundle bundle对象
     */
    protected abstract void obtainExtrasData(Bundle bundle);

    /**
     * 界面跳转
     *
     * @param cls              跳转的界面
     * @param extrasBundle     bundle数据
     */
    protected void gotoPage(Class<?> cls, Bundle extrasBundle) {
        // The handle is always added. The caller's bundle is merged afterwards, so a "handle" key
        // inside it replaces this value.
        Intent intent = new Intent(mActivity, cls);
        intent.putExtra("handle", mHandle);
        if (extrasBundle != null) {
            intent.putExtras(extrasBundle);
        }
        mActivity.startActivity(intent);
    }

    /**
     * 是否为WIFI设备
     */
    protected boolean obtainDevFlag() {
        // Overridable; onCreate calls it only after getExtraData, so mHandle is already set.
        return !MyUtils.isSlaveHandle(mHandle);
    }

    /**
     * 发送指令操作
     *
     * @param key     关键识别字
     * @param obj     额外数据
     * @param isFirst 由doFirst调用(true), 由doLast调用(false)
     * @see {@link CommCmdHandler#doFirst(int, Object)}
     * @see {@link CommCmdHandler#doLast(int, Object)}
     */
    protected void doSendCmd(int key, Object obj, boolean isFirst) {
        // The default only logs. Subclasses override it to send commands; cmdHandler passes
        // isFirst as true from doFirst and false from doLast.
        Log.Activity.i("send cmd, key:" + key + ",obj:" + obj + ",isFirst:" + isFirst);
    }

    /**
     * 加载默认的DevInfo
     */
    protected boolean initDefaultDevInfo() {
        // For subclasses to call. When the record is missing the screen finishes, so callers
        // should stop on false. On success mSn takes the record's serial number.
        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (devInfo == null) {
            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
            finish();
            return false;
        } else {
            mSn = devInfo.sn;
            return true;
        }
    }

    /**
     * 加载默认的SlaveInfo
     */
    protected boolean initDefaultSlaveInfo() {
        boolean ret = false;
        // On success both masterDev and devInfo point to the slave's master record, so the reboot
        // and server-address rows then act on the master. The MacBee flag is recomputed from this
        // record.
        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (slaveInfo == null) {
            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
            finish();
        } else {
            masterDev = slaveInfo.dev_info;
            devInfo = slaveInfo.dev_info;
            mSn = slaveInfo.sn;
            ret = true;
            mSupportMacbeeV2 = slaveInfo.rfdev != null &&
                    slaveInfo.rfdev.is_support_macbee_v20;
        }
        return ret;
    }

    /**
     * EPlug设备信息界面是否展示全部信息，默认为true，子类可重写
     */
    protected boolean isEplugDevInfoPageShowAllInfo() {
        // Read when the WiFi device-info row opens its page.
        return true;
    }

    /**
     * 获取升级项
     */
    protected SmartSettingsItem obtainUpgradeItem() {
        // Returns null for slave devices. For a WiFi device with a new version and readable state
        // info it returns a progress row. Otherwise it returns a plain row with the current
        // version, and tapping it only shows a toast.
        SmartSettingsItem<String> upgradeItem = null;
        String latestVersion = "1.0.0";
        if (mIsWifiDev) {
            if (mHasNewVersion) {
                DevStateInfo info = CLib.ClGetDevStateInfo(mHandle);
                if (info != null) {
                    String new_version = "";
                    if (info.can_update) {
                        new_version = String.format(Locale.getDefault(), getString(R.string.wifi_newest_version),
                                info.new_version);
                    }

                    // The text is chosen in order: the WiFi firmware update first, then the STM
                    // update, then the current software version. For example, can_update false and
                    // stm_can_update true give the STM text.
                    if (TextUtils.isEmpty(new_version)) {
                        if (info.stm_can_update) {
                            new_version = String.format(Locale.getDefault(), getString(R.string.stm_newest_version),
                                    info.stm_newest_version);
                        }
                    }

                    if (TextUtils.isEmpty(new_version)) {
                        new_version = String.format(Locale.getDefault(), getString(R.string.newest_version),
                                info.soft_version);
                    }
                    return SmartSettingsItem.buildRightLevelItem(getString(R.string.check_update),
                            null, new_version, R.drawable.level_update_settings, mUpdateProgress, new SmartSettingsItem.OnSelectedListener<String>() {
                                @Override
                                public void onSelected(View view, String seId, String select) {
                                    // The download starts only after the permission check, and on
                                    // a freshly fetched record so that its upgrade info is
                                    // current.
                                    if (PermissionManager.checkPermission(703)) {
                                        devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                                        if (devInfo != null && devInfo.upInfo != null) {
                                            devInfo.upInfo.download();
                                        } else {
                                            AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                                        }
                                    }
                                }
                            });
                }
            }
            // This local shadows the slaveInfo field. It is reached when there is no new version
            // or the state info is null; "1.0.0" is shown if no software version is reported.
            SlaveStatInfo slaveInfo = CLib.clLookupSlaveStatInfo(mHandle);
            if (slaveInfo != null && !TextUtils.isEmpty(slaveInfo.softVersion)) {
                latestVersion = slaveInfo.softVersion;
            }
            upgradeItem = SmartSettingsItem.buildRightNoneItem(getString(R.string.check_update), null,
                    latestVersion, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String seId, String select) {
                            AlertToast.showAlertCenter(BaseSmartSettingsActivity.this, getString(R.string.check_update_newest));
                        }
                    });
        }
        return upgradeItem;
    }

    /**
     * 获取设备信息项
     */
    protected SmartSettingsItem<String> obtainDeviceInfoItem() {
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_settings_info),
                null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String seId, String select) {
                        // The record is fetched at tap time, so the page opens with current data,
                        // and a device that went away gets the offline toast instead.
                        if (mIsWifiDev) {
                            devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                            if (devInfo != null) {
                                UIHelper.showEPlugDevInfoPage(BaseSmartSettingsActivity.this,
                                        devInfo, isEplugDevInfoPageShowAllInfo(),
                                        mTitleColor, mParentDrawable);
                            } else {
                                AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            }
                        } else {
                            slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
                            if (slaveInfo != null) {
                                UIHelper.showSlaveInfoPage(mActivity, slaveInfo, mTitleColor, mParentDrawable);
                            } else {
                                AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            }
                        }
                    }
                });
    }

    /**
     * 获取HELP项
     */
    protected SmartSettingsItem<String> obtainFaqItem() {
        SmartSettingsItem<String> faqItem = null;
        // Returns null unless help is enabled, a device record and type class exist, and the type
        // yields a non-empty URL. For slaves a virtual DevInfo is built from the slave record.
        if (ConfigUtils.supportFAQ) {
            DevInfo faqDev = null;
            if (mIsWifiDev) {
                faqDev = devInfo;
            } else if (slaveInfo != null) {
                faqDev = new DevInfo().buildRFSlaveVirtualLkDev(slaveInfo);
            }
            if (faqDev != null) {
                WuDev wu = ShareData.getDevTypeCallback().getDevTypeClass(faqDev);
                if (wu != null) {
                    // The URL is fixed when the row is built; a later tap opens this same address
                    // even if the device's data changes.
                    final String url = wu.getWudevFaqUrl(faqDev);
                    if (!TextUtils.isEmpty(url)) {
                        faqItem = SmartSettingsItem.buildRightMoreItem(
                                getString(R.string.sys_settings_help), null, null,
                                new SmartSettingsItem.OnSelectedListener<String>() {
                                    @Override
                                    public void onSelected(View v, String seId,
                                                           String selectedEntry) {
                                        UIHelper.showWebViewPage(mActivity, url,
                                                getString(R.string.sys_settings_help));
                                    }
                                });
                    }
                }
            }
        }
        return faqItem;
    }

    protected SmartSettingsItem<String> obtainTimerItem(
            SmartSettingsItem.OnSelectedListener<String> listener) {
        // The caller supplies the listener; this only fixes the timer title and row style.
        return SmartSettingsItem.buildRightMoreItem(getString(R.string.common_timer),
                null, null, listener);
    }

    /**
     * RF设备能力项
     *
     * @param titleMsg   标题
     * @param action     操作类型
     * @param pMsgTts    提示内容
     * @param pButtonTxt 按钮内容
     */
    protected SmartSettingsItem<String> obtainRfAbilityItem(String titleMsg,
                                                            final byte action,
                                                            final String pMsgTts,
                                                            final String pButtonTxt) {
        return SmartSettingsItem.buildRightNoneItem(titleMsg, null,
                null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String seId, String select) {
                        // Actions 1 and 2 each need their own permission; any other action value
                        // opens the dialog without a check.
                        if (action == 1 &&
                                !PermissionManager.checkPermission(702)) {
                            return;
                        }
                        if (action == 2 &&
                                !PermissionManager.checkPermission(701)) {
                            return;
                        }
                        // The dialog addresses the master's handle with the slave's serial number,
                        // so both records must be present and the master online.
                        if (masterDev != null && masterDev.is_online && slaveInfo != null) {
                            CustomSlidDialog.msgRfDevAbilityDialog(mActivity, masterDev.handle, action, slaveInfo.sn, pMsgTts, pButtonTxt).show();
                        } else {
                            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                        }
                    }
                });
    }

    /**
     * 智能设置Item生成报警音量类型的Seekbar Item
     */
    protected SmartSettingsItem obtainAlarmVoice(String titleMsg, int disarmValue,
                                                 final int maxVoiceValue, final View.OnClickListener clickListener,
                                                 final SmartSettingsItem.OnSelectedListener<Integer> onSeekBarListener) {
        return SmartSettingsItem.buildAlarmVoiceItem(titleMsg, disarmValue, maxVoiceValue,
                new SmartSettingsItem.OnSelectedListener<Integer>() {
                    @Override
                    public void onSelected(View v, Integer seId, Integer select) {
                        // One listener serves both controls. The pair MIN_VALUE and MAX_VALUE
                        // marks a click for clickListener; any other pair counts as a seek change
                        // and reaches onSeekBarListener only from a SeekBar view.
                        if (seId == Integer.MIN_VALUE && select == Integer.MAX_VALUE) {
                            if (clickListener != null) {
                                clickListener.onClick(v);
                            }
                        } else {
                            if (onSeekBarListener != null && v instanceof SeekBar) {
                                onSeekBarListener.onSelected(v, seId, select);
                            }
                        }
                    }
                });
    }

    /**
     * 设备重启项
     */
    protected SmartSettingsItem<String> obtainRebootItem() {
        return SmartSettingsItem.buildRightNoneItem(getString(R.string.sys_dev_reroot),
                null, null, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String seId, String select) {
                        // Unlike the device-info row, this uses the cached devInfo without
                        // re-fetching it, so its online state is as of the last callback or
                        // refresh.
                        if (PermissionManager.checkPermission(701)) {
                            if (devInfo != null && devInfo.is_online) {
                                CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(
                                        mActivity, devInfo.handle, MyUtils.formatSnShow(devInfo.sn));
                                dialog.show();
                            } else {
                                AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                            }
                        }
                    }
                });
    }

    /**
     * 服务器地址设置项
     */
    protected SmartSettingsItem obtainServerAddressItem() {
        SmartSettingsItem<String> serverAddressItem = null;
        // Returns null unless the record reports new domain support, so callers must check before
        // adding the row.
        if (devInfo != null && devInfo.com_udp_info != null &&
                devInfo.com_udp_info.is_support_new_doname) {
            SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(mHandle);
            String serverAddress = "0.0.0.0";
            if (stat != null) {
                serverAddress = stat.doname;
            }

            serverAddressItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.server_address),
                    "", serverAddress, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String seId, String selectedEntry) {
                            ServerAddressSettingActivity.showThisPage(BaseSmartSettingsActivity.this, mHandle);
                        }
                    });
        }
        return serverAddressItem;
    }

    /**
     * 获取桌面快捷方式Item
     */
    protected SmartSettingsItem<String> obtainDeskShortcutItem() {
        // Same row with no section header.
        return obtainDeskShortcutItem(false, false);
    }

    /**
     * 获取桌面快捷方式Item
     */
    protected SmartSettingsItem<String> obtainDeskShortcutItem(boolean hasTitle,
                                                               boolean isFirstItem) {
        SmartSettingsItem<String> shortcutItem = SmartSettingsItem.buildRightNoneItem(
                getString(R.string.make_desk_short_cut), null, null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, String seId, String selectedEntry) {
                        long slaveSn = 0;
                        long masterSn = 0;
                        int devType = 0;
                        int extType = 0;
                        long sn = 0;

                        // A slave supplies the device serial number and type. For a WiFi device
                        // the slave serial stays 0, the type comes from sub_type and the master
                        // serial is the device's own, e.g. masterSn = devInfo.sn.
                        if (slaveInfo != null) {
                            slaveSn = slaveInfo.sn;
                        }

                        if (devInfo != null) {
                            sn = devInfo.sn;
                        }

                        if (slaveInfo != null) {
                            devType = slaveInfo.dev_type;
                            extType = slaveInfo.ext_type;
                        } else if (devInfo != null) {
                            devType = devInfo.sub_type;
                            extType = devInfo.ext_type;
                        }

                        if (slaveInfo != null && slaveInfo.dev_info != null) {
                            masterSn = slaveInfo.dev_info.sn;
                        } else {
                            masterSn = sn;
                        }

                        LauncherHelper.Builder builder = new LauncherHelper.Builder(
                                BaseSmartSettingsActivity.this, WuDev.getDeviceName(mHandle, true),
                                wuDev.getLauncherDrawableRes(mHandle)).setDeviceSn(slaveSn)
                                .setMasterDeviceSn(masterSn)
                                .setDevType(devType, extType);
                        // The icon comes from wuDev, which onCreate resolved.
                        LauncherHelper.showCreateToast(builder.create());
                    }
                });

        // With hasTitle the row opens a "device control" section; isFirstItem is passed on to the
        // header.
        if (hasTitle) {
            shortcutItem.setTitleMsg(getString(R.string.device_control), null, true, isFirstItem, null);
        }
        return shortcutItem;
    }


    /**
     * 获取背景色资源id
     * 这个根据实际情况，在需要显示的地方复写并返回一个int
     */
    protected int obtainBackgroundColorRes() {
        // Default background; returning 0 from an override keeps the layout's own.
        return R.color.white;
    }

    /**
     * 命令处理回调
     */
    protected CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doFirst(int key, Object obj) {
            doSendCmd(key, obj, true);
        }

        @Override
        public void doLast(int key, Object obj) {
            doSendCmd(key, obj, false);
        }

        @Override
        public void doRefresh() {
            // Every refresh requested through the handler rebuilds the whole list with refreshUI.
            refreshUI();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while devInfo is null, as on the slave path unless a subclass sets it.
        if (devInfo != null) {
            checkStatus(0, devInfo.handle, devInfo);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when a page opened through gotoPage covers this one, not
        // only when the screen finishes.
        cmdHandler.releaseAll();
    }
}
