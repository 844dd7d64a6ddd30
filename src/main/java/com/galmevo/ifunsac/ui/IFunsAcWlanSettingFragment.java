/*
 * Edits the Wi-Fi hotspot settings of an IFunsAcDev in one of two styles, chosen from the launch
 * extras. The template style edits a ClibApTemplateItem: an SSID watcher caps input by byte
 * length, and the completion button calls clickSave, which checks the fields, sends the item
 * through ctrlApTemplateItem and closes the page on success. The default hotspot style edits the
 * device's ClibApConfig and has no button. A local broadcast received while the page is resumed
 * triggers clickApply, and the switch pushes the config at once. The channel and mode pickers
 * write into the model for the current style, and the refresh methods redraw the fields from it.
 */
package com.galmevo.ifunsac.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点配置界面
 */
public class IFunsAcWlanSettingFragment extends BaseFragment {
    // 页面样式
    // 热点样式
    private static final int STYLE_AP_WIFI_HOT = 0;
    // 模版预配置项
    private static final int STYLE_TEMPLATE_ITEM = 1;

    // 最小密码字节长度
    private static final int MIN_PWD_LENGTH         = 8;
    // 最大密码字节长度
    private static final int MAX_PWD_LENGTH         = 64;
    // 最大 SSID 字节长度
    private static final int MAX_SSID_LENGTH        = 32;

    // ---------------------------------- 传递参数key ----------------------------------
    // 模版ID
    private static final String KEY_TEMPLATE_ID     = "wsf.k.template_id";
    // 模版名称
    private static final String KEY_TEMPLATE_NAME   = "wsf.k.template_name";
    // 页面样式Key
    private static final String KEY_PAGE_STYLE      = "wsf.k.page_style";

    // ----------------------------------- UI控件 -----------------------------------
    // 网络名称
    private EditText        mEdtSsid;
    // 密码
    private EditText        mEdtPwd;
    // 确认按钮（完成按钮）
    private Button          mBtnOkNext;

    // 广播管理器
    private LocalBroadcastManager mBroadcastManager;

    // ------------------------------ 高级模式配置项UI ------------------------------
    // 高级模式选择器（所有高级配置项都会显示在此ViewGroup中）
    private LinearLayout    mLlModeSelector;
    // 热点开关项布局
    private LinearLayout    mLlWiFiHot;
    // 热点开关项分割线
    private View            mLineWiFiHot;
    // 热点开关
    private CheckBox        mChbWiFiHot;
    // 选择频道
    private RelativeLayout  mRlChannel;
    // 模式选择项
    private RelativeLayout  mRlMode;
    // 环境优先
    private RelativeLayout  mRlModeEnvPro;
    // 正常模式
    private RelativeLayout  mRlModeNormal;
    // 无遮盖
    private RelativeLayout  mRlModeNoclip;
    // 展开icon
    private ImageView       mImgVExpand;
    // 环境优先
    private ImageView       mImgVModeEnvPro;
    // 正常模式
    private ImageView       mImgVModeNormal;
    // 无遮盖
    private ImageView       mImgVModeNoclip;
    // 选中的频道文本
    private TextView        mTxtChannel;
    // 选中的模式文本
    private TextView        mTxtMode;

    /**
     * Resolved from mHandle in initDatas; every device call on this page goes through it.
     */
    private IFunsAcDev      mIFunsAcDev             = null;
    /**
     * Zero means a new template is being created; any other value is looked up in the router state
     * in initDatas.
     */
    private byte            mTemplateId             = 0;
    /**
     * Becomes the item's name whenever initDatas has to create a template item.
     */
    private String          mTemplateName           = null;
    // 页面样式（STYLE_AP_WIFI_HOT / STYLE_TEMPLATE_ITEM）
    private int             mStyle                  = 0;
    // 高级模式是否展开
    private boolean         mExpand                 = false;
    // 模版配置项
    private ClibApTemplateItem mTemplateItem        = null;
    // Ap配置信息
    private ClibApConfig    mApConfig               = null;
    // 广播注册
    private boolean         mRegisterReceiver       = false;
    // 限制SSID输入最大长度，备份最后一次输入的，如果超过最大长度之后，使用这个还原
    private String          mLastInputSSID;

    /**
     * 展示本页面
     *
     * @param fragment 当前调用页面
     * @param handle 设备的句柄
     * @param tmpId 模版ID
     * @param tmpName 模版名称
     */
    public static void showThisPage(BaseFragment fragment, int handle, byte tmpId, String tmpName) {
        // Always opens the template style. The handle goes under "bf.k.handle" and true under
        // "bf.k.st", keys this class never reads itself. The template id, name and style use this
        // class's own keys, which initField reads back.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte(KEY_TEMPLATE_ID, tmpId);
        bundle.putString(KEY_TEMPLATE_NAME, tmpName);
        bundle.putInt(KEY_PAGE_STYLE, STYLE_TEMPLATE_ITEM);
        SimpleActivity.startFragment(fragment.getContext(), IFunsAcWlanSettingFragment.class, bundle);
    }


    /**
     * 展示本页面
     *
     * @param fragment 当前调用页面
     * @param handle 设备的句柄
     * @param tmpId 模版ID
     * @param tmpName 模版名称
     * @param requestCode requestCode
     */
    public static void showThisPageForResult(BaseFragment fragment,int handle, byte tmpId, String tmpName,int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte(KEY_TEMPLATE_ID, tmpId);
        bundle.putString(KEY_TEMPLATE_NAME, tmpName);
        bundle.putInt(KEY_PAGE_STYLE, STYLE_TEMPLATE_ITEM);
        // Takes the same extras as showThisPage but starts for a result, so the caller receives
        // RESULT_OK once clickSave succeeds.
        SimpleActivity.startFragmentForResult(fragment, IFunsAcWlanSettingFragment.class, bundle, requestCode);
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.ifac_fragment_wlan_setting);
    }


    /**
     * Returns false if mHandle does not resolve to an IFunsAcDev. It branches on mStyle and
     * mTemplateId, which initField fills from the extras, so it picks the right model only if
     * initField has run before it.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof IFunsAcDev)) {
            return false;
        }
        mIFunsAcDev = (IFunsAcDev) dev;
        if (mStyle == STYLE_TEMPLATE_ITEM) {
            // Editing an existing template: the item is taken from the device's router state when
            // that state is available.
            if(mTemplateId != 0) {      //编辑
                ClibRouterStat clibRouterStat = mIFunsAcDev.getRouterStat();
                if (clibRouterStat != null) {
                    mTemplateItem = clibRouterStat.findTemplateItem(mTemplateId);
                }
                // If the router state is null or has no item with this id, an item holding only
                // the name is built instead, so later code never works on a null mTemplateItem.
                if(mTemplateItem == null) {
                    mTemplateItem = new ClibApTemplateItem();
                    // 未找到时新建并设置名称
                    mTemplateItem.setName(mTemplateName);
                }
            }else {                             //新建
                // A new template gets these defaults: mode 1 (shown as environment priority by
                // refreshAdvanceMode), channel mode 0 (automatic) and enabled.
                mTemplateItem = new ClibApTemplateItem();
                mTemplateItem.setName(mTemplateName);
                mTemplateItem.setMode((byte) 1);
                mTemplateItem.setChannelMode((byte) 0);
                mTemplateItem.setEnable(true);
            }
        }else {
            // The hotspot style uses the config returned by the device, or a blank one when there
            // is none, and marks it valid before any field is edited.
            mApConfig = mIFunsAcDev.getApConfig();
            if (mApConfig == null) {
                mApConfig = new ClibApConfig();
            }
            mApConfig.setDataValid(true);
        }
        return true;
    }


    /**
     * The style defaults to STYLE_AP_WIFI_HOT, so only launches through showThisPage or
     * showThisPageForResult give the template style. A missing template id reads as 0 and is
     * treated as a new template. The broadcast manager exists only in the hotspot style, which
     * matches the style guards in onCompatResume and onCompatPause.
     */
    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_wlan_config));
        }
        mTemplateName = mExtra.getString(KEY_TEMPLATE_NAME, "");
        mTemplateId   = mExtra.getByte(KEY_TEMPLATE_ID);
        mStyle        = mExtra.getInt(KEY_PAGE_STYLE, STYLE_AP_WIFI_HOT);
        // 热点样式需要接收应用广播
        if(mStyle == STYLE_AP_WIFI_HOT) {
            mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        }
    }


    /**
     * Finds every view and routes its clicks to baseViewOnClickListerCallBack. The hotspot branch
     * reads mApConfig.isEnable(), so initDatas must already have set mApConfig.
     */
    @Override
    protected void initView() {
        mEdtSsid = (EditText) findViewById(R.id.edt_wlan_ssid);
        mEdtPwd = (EditText) findViewById(R.id.edt_wlan_password);
        mLlModeSelector = (LinearLayout) findViewById(R.id.ll_advanced_mode_selector);
        mLlWiFiHot = (LinearLayout) findViewById(R.id.ll_wlan_wifi_hot_item);
        mLineWiFiHot = findViewById(R.id.line_wifi_hot);
        mChbWiFiHot = (CheckBox) findViewById(R.id.chb_wlan_wifi_hot);
        mRlChannel = (RelativeLayout) findViewById(R.id.rl_wlan_channel_item);
        mRlMode = (RelativeLayout) findViewById(R.id.rl_advanced_mode_item);
        mRlModeEnvPro = (RelativeLayout) findViewById(R.id.rl_advanced_mode_env_pro);
        mRlModeNormal = (RelativeLayout) findViewById(R.id.rl_advanced_mode_normal);
        mRlModeNoclip = (RelativeLayout) findViewById(R.id.rl_advanced_mode_noclip);
        mImgVExpand = (ImageView) findViewById(R.id.imgV_advanced_mode_expand);
        mImgVModeEnvPro = (ImageView) findViewById(R.id.imgV_advanced_mode_env_pro);
        mImgVModeNormal = (ImageView) findViewById(R.id.imgV_advanced_mode_normal);
        mImgVModeNoclip = (ImageView) findViewById(R.id.imgV_advanced_mode_noclip);
        mTxtChannel = (TextView) findViewById(R.id.txt_wlan_selected_channel);
        mTxtMode = (TextView) findViewById(R.id.txt_advanced_mode_selected);
        mBtnOkNext = (Button) findViewById(R.id.btn_next_or_ok);
        setOnClickListener(mBtnOkNext, mRlChannel, mRlMode, mRlModeEnvPro, mRlModeNoclip, mRlModeNormal, mChbWiFiHot);
        if(mStyle == STYLE_AP_WIFI_HOT) {
            // No button is shown in the hotspot style: changes reach the device only through the
            // apply broadcast or the switch.
            mBtnOkNext.setVisibility(View.GONE);
            mLlWiFiHot.setVisibility(View.VISIBLE);
            mLineWiFiHot.setVisibility(View.VISIBLE);
            mChbWiFiHot.setChecked(mApConfig.isEnable());
        }else {
            // 模版界面的热点开关不显示
            mLlWiFiHot.setVisibility(View.GONE);
            mLineWiFiHot.setVisibility(View.GONE);
            mBtnOkNext.setText(ThemeManager.getString(R.string.bsvw_comm_complete));
            // The watcher enforces the SSID byte limit while the user types and keeps the
            // completion button in step with the field.
            mEdtSsid.addTextChangedListener(new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String string = s.toString();
                    // getBytes() uses the platform default charset (UTF-8 on Android), so the
                    // limit counts bytes. For example, eleven three-byte characters make 33 bytes,
                    // which is over 32, so the text reverts to the snapshot from beforeTextChanged
                    // with the cursor at its end. That setText fires the watcher again with text
                    // within the limit, so it does not loop.
                    if (string.getBytes().length > MAX_SSID_LENGTH) {
                        mEdtSsid.setText(mLastInputSSID);
                        mEdtSsid.setSelection(mEdtSsid.getText().length());
                    }
                    // The button is disabled while the SSID is empty and enabled as soon as it has
                    // any text.
                    mBtnOkNext.setEnabled(!SysUtils.Text.isEmpty(string));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    super.beforeTextChanged(s, start, count, after);
                    // Saves the text before each edit so that an edit pushing the SSID past the
                    // limit can be undone.
                    mLastInputSSID = s.toString();
                }
            });
        }
    }


    /**
     * Each mode row writes its code (1, 2 or 3) into the model for the current style: the
     * template's mode or the config's strength. It then collapses the selector and redraws it. In
     * the hotspot style these changes stay local until the next apply or switch toggle.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        final int viewId = v.getId();
        if (viewId == R.id.rl_wlan_channel_item) {
            // 选择频道
            showChoseChannelDialog();
        } else if (viewId == R.id.rl_advanced_mode_item) {
            // 展开/收起模式选择器
            mExpand = !mExpand;
            // Flips the expanded state; refreshAdvanceMode then shows or hides the selector and
            // tints the arrow to match.
            refreshAdvanceMode();
        } else if (viewId == R.id.rl_advanced_mode_env_pro) {
            // 环境优先
            if(mStyle == STYLE_TEMPLATE_ITEM) {
                mTemplateItem.setMode((byte) 1);
            }else {
                mApConfig.setStrength((byte) 1);
            }
            mExpand = false;
            refreshAdvanceMode();
        } else if (viewId == R.id.rl_advanced_mode_normal) {
            // 正常模式
            if(mStyle == STYLE_TEMPLATE_ITEM) {
                mTemplateItem.setMode((byte) 2);
            }else {
                mApConfig.setStrength((byte) 2);
            }
            mExpand = false;
            refreshAdvanceMode();
        } else if (viewId == R.id.rl_advanced_mode_noclip) {
            // 不遮盖
            if(mStyle == STYLE_TEMPLATE_ITEM) {
                mTemplateItem.setMode((byte) 3);
            }else {
                mApConfig.setStrength((byte) 3);
            }
            mExpand = false;
            refreshAdvanceMode();
        } else if (viewId == R.id.btn_next_or_ok) {
            // 只有模版样式显示完成按钮，直接执行保存即可
            clickSave();
        } else if (viewId == R.id.chb_wlan_wifi_hot) {
            // 热点开关
            final boolean enable = mChbWiFiHot.isChecked();
            mApConfig.setEnable(enable);
            // Toggling the switch sends the whole mApConfig to the device at once. Edits still
            // sitting in the SSID and password fields are not copied in first. On failure the
            // switch and the model are restored.
            int ret = mIFunsAcDev.configDevAp(mApConfig);
            if (ret != 0) {
                mApConfig.setEnable(!enable);
                mChbWiFiHot.setChecked(!enable);
            }
            Log.Tools.d("control ap config enable : " + ret);
        }
    }

    /**
     * 点击应用， 实际上为配置热点，这里会立即生效
     */
    private void clickApply() {
        // Runs only from mApplyReceiver. Checks run in order: empty SSID, SSID over 32 bytes, then
        // the password. The first failure shows an alert and returns, but once the SSID passes its
        // checks it is already stored in mApConfig even if the password check then fails.
        String ssid = mEdtSsid.getText().toString();
        if (SysUtils.Text.isEmpty(ssid)) {
            showAlert(ThemeManager.getString(R.string.ifac_wlan_no_ssid));
            return;
        }
        if (ssid.getBytes().length > MAX_SSID_LENGTH) {
            showAlert(ThemeManager.getString(R.string.ifac_wlan_ssid_too_long));
            return;
        }
        mApConfig.setSsid(ssid);

        String pwd = mEdtPwd.getText().toString();
        // 密码是否为空决定 无线加密是否启用，密码为空 == 不使用数据加密
        if (SysUtils.Text.isEmpty(pwd)) {
            mApConfig.setIsEnc(false);
            mApConfig.setPwd("");
        } else {
            // Length counts bytes. An empty password turns encryption off, 1 to 7 bytes or more
            // than 64 are rejected, and 8 to 64 bytes turn it on. For example, "abc123" is 6 bytes
            // and shows the too-short alert.
            final int pwdLen = pwd.getBytes().length;
            if (pwdLen < MIN_PWD_LENGTH) {
                showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_short));
                return;
            }
            if (pwdLen > MAX_PWD_LENGTH) {
                showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_long));
                return;
            }
            mApConfig.setIsEnc(true);
            mApConfig.setPwd(pwd);
        }

        // The current switch state is copied in, so applying the SSID and password leaves the
        // hotspot on or off as the switch shows.
        mApConfig.setEnable(mChbWiFiHot.isChecked());
        int ret = mIFunsAcDev.configDevAp(mApConfig);
        // Any nonzero result shows the invalid-parameter message, and 0 shows the success tip.
        int msgId = R.string.bsvw_comm_invalid_param;
        if (ret == 0) {
            msgId = R.string.bsvw_comm_apply_success_tips;
        }
        showAlert(ThemeManager.getString(msgId));
        Log.Tools.d("control ap config wifi hot : " + ret);
    }

    /**
     * 点击保存
     */
    private void clickSave() {
        // 用户权限不足直接返回
        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;

        // Applies the same SSID and password rules as clickApply, but to mTemplateItem; the
        // channel and mode pickers have already written their values into the item.
        String ssid = mEdtSsid.getText().toString();
        if (SysUtils.Text.isEmpty(ssid)) {
            showAlert(ThemeManager.getString(R.string.ifac_wlan_no_ssid));
            return;
        }
        if (ssid.getBytes().length > MAX_SSID_LENGTH) {
            showAlert(ThemeManager.getString(R.string.ifac_wlan_ssid_too_long));
            return;
        }
        mTemplateItem.setSsid(ssid);

        String pwd = mEdtPwd.getText().toString();
        // 密码是否为空决定 无线加密是否启用，密码为空 == 不使用数据加密
        if (SysUtils.Text.isEmpty(pwd)) {
            mTemplateItem.setEnc(false);
            mTemplateItem.setPwd("");
        } else {
            final int pwdLen = pwd.getBytes().length;
            if (pwdLen < MIN_PWD_LENGTH) {
                showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_short));
                return;
            }
            if (pwdLen > MAX_PWD_LENGTH) {
                showAlert(ThemeManager.getString(R.string.ifac_wlan_pwd_too_long));
                return;
            }
            mTemplateItem.setEnc(true);
            mTemplateItem.setPwd(pwd);
        }

        // On 0 the page sets RESULT_OK, finishes, and also closes the single-fragment activity
        // hosting IFunsAcNameEditFragment. Any other value is only logged and the page stays open
        // with the user's input.
        int ret = mIFunsAcDev.ctrlApTemplateItem(mTemplateItem);
        if(ret ==0){
            setResult(Activity.RESULT_OK,null);
            finish();
            ActivityManager.getInstance().finishSingleFragmentActivity(IFunsAcNameEditFragment.class);
        }
        Log.Tools.d("control template info : " + ret);
    }

    /**
     * The flag matches each unregister to an earlier register. Pausing twice, or pausing in the
     * template style where mBroadcastManager was never created, does nothing.
     */
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if(mStyle == STYLE_AP_WIFI_HOT) {
            if(mRegisterReceiver) {
                mBroadcastManager.unregisterReceiver(mApplyReceiver);
                mRegisterReceiver = false;
            }
        }
    }

    /**
     * Listens for the apply action only while the page is resumed, so a broadcast sent while it is
     * paused does not run clickApply. The flag stops the same receiver from being registered
     * twice.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if(mStyle == STYLE_AP_WIFI_HOT) {
            if(!mRegisterReceiver) {
                mBroadcastManager.registerReceiver(mApplyReceiver, new IntentFilter("broadcast_hotspost_setting"));
                mRegisterReceiver = true;
            }
        }
    }

    /**
     * 广播接收器，接收点击应用事件
     */
    private BroadcastReceiver mApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is mapped to an empty action, which matches nothing, so only the
            // hotspot apply action triggers clickApply.
            final String action = intent == null ? "" : intent.getAction();
            if("broadcast_hotspost_setting".equals(action)) {
                // 点击应用
                clickApply();
            }
        }
    };

    /**
     * 生成频道数据源，首项为"自动"，其后为 beginValue 到 endValue（包含两端）
     * @param beginValue 开始的值
     * @param endValue    结束的值
     */
    private List<String> generateChannelItem(int beginValue, int endValue) {
        // Index 0 is always the automatic entry, so with beginValue 1 the entry at index i is the
        // text of i. That lets showChoseChannelDialog use a channel number directly as a wheel
        // index; (1, 13) gives 14 entries.
        List<String> datas = new ArrayList<>();
        datas.add(ThemeManager.getString(R.string.ifac_wlan_auto));
        for (int i = beginValue; i <= endValue; i++) {
            datas.add(String.valueOf(i));
        }
        return datas;
    }

    /**
     * 刷新高级选项信息
     */
    private void refreshAdvanceMode() {
        // 总开关（小箭头）
        if (!mExpand) {
            // Collapsed: the arrow is tinted gray and the selector hidden. Expanded: the arrow
            // takes mMainColor and the selector is shown.
            mImgVExpand.setColorFilter(ThemeManager.getColor(R.color.comm_gray));
            mLlModeSelector.setVisibility(View.GONE);
        } else {
            mImgVExpand.setColorFilter(mMainColor);
            mLlModeSelector.setVisibility(View.VISIBLE);
        }
        // 详细模式（集中在选择器中）
        mImgVModeEnvPro.setVisibility(View.GONE);
        mImgVModeNormal.setVisibility(View.GONE);
        mImgVModeNoclip.setVisibility(View.GONE);
        // All three check icons are hidden first, then the one for the current mode code is shown
        // with its label. A code other than 1, 2 or 3 returns early, leaving no icon checked and
        // mTxtMode unchanged.
        if(mStyle == STYLE_TEMPLATE_ITEM) {
            switch (mTemplateItem.getMode()) {
                case 1:                         // 环境优先
                    mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_env_pro));
                    mImgVModeEnvPro.setVisibility(View.VISIBLE);
                    break;
                case 2:                             // 正常模式
                    mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_normal));
                    mImgVModeNormal.setVisibility(View.VISIBLE);
                    break;
                case 3:                     // 无遮盖
                    mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_noclip));
                    mImgVModeNoclip.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
        }else {
            // The hotspot style reads the config's strength, using the same codes 1 to 3 as the
            // template's mode.
            switch (mApConfig.getStrength()) {
                case 1:             // 环境优先
                    mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_env_pro));
                    mImgVModeEnvPro.setVisibility(View.VISIBLE);
                    break;
                case 2:                 // 正常模式
                    mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_normal));
                    mImgVModeNormal.setVisibility(View.VISIBLE);
                    break;
                case 3:         // 无遮盖
                    mTxtMode.setText(ThemeManager.getString(R.string.ifac_wlan_noclip));
                    mImgVModeNoclip.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * 刷新 频道配置
     */
    private void refreshChannelMode() {
        // Channel mode 0 shows the automatic label whatever channel is stored; any other mode
        // formats the stored channel number into the description string.
        if(mStyle == STYLE_TEMPLATE_ITEM) {
            if (mTemplateItem.getChannelMode() == 0) {
                mTxtChannel.setText(ThemeManager.getString(R.string.ifac_wlan_auto));
            } else {
                mTxtChannel.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_wlan_channel_desc),
                        mTemplateItem.getChannel()));
            }
        }else {
            if (mApConfig.getChannelMode() == 0) {
                mTxtChannel.setText(ThemeManager.getString(R.string.ifac_wlan_auto));
            } else {
                mTxtChannel.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_wlan_channel_desc),
                        mApConfig.getChannel()));
            }
        }
    }

    /**
     * 显示频道选择器
     */
    private void showChoseChannelDialog() {
        // Builds a one-column wheel with item id 2; the positive handler reads the selection back
        // with that same id.
        final WheelDialogFragment dialogFragment = DialogFactory
                .buildWheelDialog(ThemeManager.getString(R.string.ifac_wlan_wifi_channel), null);
        WheelDialogFragment.Item wheelItem = WheelDialogFragment.buildItem(2);
        if(mStyle == STYLE_TEMPLATE_ITEM) {
            // The stored channel becomes the starting index. For example, channel 6 selects entry
            // 6, the text "6", while channel 0, as stored with automatic mode, selects the
            // automatic entry.
            wheelItem.setDataSource(generateChannelItem(1, 13))
                    .currentIndex(mTemplateItem.getChannel());
        }else {
            wheelItem.setDataSource(generateChannelItem(1, 13))
                    .currentIndex(mApConfig.getChannel());
        }

        dialogFragment.addItems(wheelItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 means automatic; any other index is both the channel number and manual
                // mode. Picking "11" stores channel mode 1 and channel 11, and picking the
                // automatic entry stores mode 0 and channel 0. Nothing is sent to the device here.
                int index = dialogFragment.getSelectedIndex(2);
                if(mStyle == STYLE_TEMPLATE_ITEM) {
                    if(index == 0) {
                        // 自动模式
                        mTemplateItem.setChannelMode((byte) 0);
                    }else {
                        mTemplateItem.setChannelMode((byte) 1);
                    }
                    mTemplateItem.setChannel((byte) index);
                }else {
                    if(index == 0) {
                        // 自动模式
                        mApConfig.setChannelMode((byte) 0);
                    }else {
                        mApConfig.setChannelMode((byte) 1);
                    }
                    mApConfig.setChannel((byte) index);
                }
                // Redraws only the channel label from the updated model.
                refreshChannelMode();
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.show(this);
    }


    /**
     * Fills the SSID and password fields from the current style's model, with stringNotNull
     * guarding against null values, then redraws channel and mode. In the template style, setting
     * the SSID text runs the watcher, so the completion button's enabled state follows the loaded
     * SSID.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if(mStyle == STYLE_TEMPLATE_ITEM) {
            mEdtSsid.setText(SysUtils.Text.stringNotNull(mTemplateItem.getSsid()));
            mEdtPwd.setText(SysUtils.Text.stringNotNull(mTemplateItem.getPwd()));
        }else {
            mEdtSsid.setText(SysUtils.Text.stringNotNull(mApConfig.getSsid()));
            mEdtPwd.setText(SysUtils.Text.stringNotNull(mApConfig.getPwd()));
        }
        // 频道
        refreshChannelMode();
        refreshAdvanceMode();
        if (mExpand) {
            mLlModeSelector.setVisibility(View.VISIBLE);
            mImgVExpand.setColorFilter(mMainColor);
        } else {
            mLlModeSelector.setVisibility(View.GONE);
            mImgVExpand.setColorFilter(ThemeManager.getColor(R.color.comm_gray));
        }
    }
}
