/*
 * Lets the user move a light onto the phone's current Wi-Fi network by sending that network's name
 * and a typed password to the device. initDatas lets the page continue only when the phone is on
 * Wi-Fi and that network passes the 2.4G check. refreshSSID then captures the network name as text
 * and as raw bytes, and shows it. Pressing the button reads the password, asks for confirmation
 * when it is empty, checks admin permission and calls the native reset, using the raw bytes when
 * they are present. The page closes two seconds after a successful native call, or at once when
 * the kit reports the command as sent.
 */
package com.galmevo.ledelight.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 灯光更改WiFi界面
 */
public class LedeLightResetWiFiFragment extends BaseFragment implements KitEventHandler {
    /**
     * Wait between a successful native reset call and closing the page: 2 * 1000 ms, two seconds.
     */
    private static final int DELAY_FINISH_PAGE_MS = 2 * 1000;

    private ImageView mImgvWiFiIcon;
    private TextView mTxtSSid;
    private EditText mEdtPwd;
    private Button mBtnChange;

    // 可能为空
    private byte[] mRawSSid;
    /**
     * Network name as text, set in initDatas and again in refreshSSID; it is what gets sent when
     * no raw bytes are held.
     */
    private String mSsid;
    /**
     * Password read from the field on each button press; it may be empty.
     */
    private String mPwd;

    /**
     * 打开本页面
     *
     * @param context 上下文
     * @param handle  句柄
     */
    public static void showThisPage(Context context, int handle) {
        // Packs the device handle into the bundle that the hosting SimpleActivity gives to this
        // fragment, which is named by its class name.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, LedeLightResetWiFiFragment.class.getName(), bundle);
    }

    /**
     * The Wi-Fi state is checked first, so the SSID is only read while on Wi-Fi. mRawSSid is not
     * set here and stays unset until refreshSSID runs.
     */
    @Override
    protected boolean initDatas() {
        NetUtil.NetState netState = SysUtils.Net.getNetState();
        if (netState != NetUtil.NetState.WIFI) {
            showAlert(ThemeManager.getString(R.string.wlgt_check_wifi));
            return false;
        }

        // 获取Wi-Fi的名称
        mSsid = SysUtils.Net.getWiFiSSID();
        if (SysUtils.Net.is24GFreq(mSsid)) {
            // 若是2.4G的Wi-Fi, 返回ture, 界面继许显示. 否则, 返回false并提示用户不可用.
            return true;
        }
        showAlert(ThemeManager.getString(R.string.wlgt_remind_wifi_5G));
        return false;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_reset_wifi));
    }

    @Override
    protected void initView() {
        mImgvWiFiIcon = (ImageView) findViewById(R.id.imgv_light_reset_ssid);
        mTxtSSid = (TextView) findViewById(R.id.txt_light_ssid);
        mEdtPwd = (EditText) findViewById(R.id.edt_light_pwd);
        mBtnChange = (Button) findViewById(R.id.btn_light_change);

        // Tints the refresh icon with the theme's main color; tapping the icon re-reads the SSID
        // through refreshSSID.
        mImgvWiFiIcon.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        // Tags the button with the admin level under the intercept-permission key; sendResetCmd
        // still checks the same level itself before sending.
        mBtnChange.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mBtnChange, mImgvWiFiIcon);
    }

    /**
     * 点击保存按钮
     */
    private void clickBtnChange() {
        mPwd = mEdtPwd.getText().toString();

        // 隐藏软键盘
        UiUtils.View.tryHideSoftInput(getContext(), mEdtPwd);

        // 密码为空，弹出弹出确认对话框
        if (SysUtils.Text.isEmpty(mPwd)) {
            // With an empty password, sendResetCmd runs only from this dialog's confirm listener.
            DialogFactory.showPwdEmptyDialog(LedeLightResetWiFiFragment.this, mSsid, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendResetCmd();
                }
            });
        } else { // 不为空，直接发送配置指令.
            sendResetCmd();
        }
    }

    /**
     * 刷新当前连接的Wi-Fi的名称
     */
    private void refreshSSID() {
        // Refreshes only while on Wi-Fi; otherwise the previous SSID values and the shown text
        // stay as they were.
        if (SysUtils.Net.getNetState() == NetUtil.NetState.WIFI) {
            // 获取Wi-Fi的原始字节名称
            mRawSSid = SysUtils.Net.getWiFiOctetSSID();
            // 获取Wi-Fi的名称
            mSsid = SysUtils.Net.getWiFiSSID();
            // 在UI上显示名称.
            if (mSsid != null && !mSsid.equalsIgnoreCase("NULL")) {
                // A null name, or one equal to "NULL" in any letter case, is not shown, so the
                // earlier text stays in place.
                mTxtSSid.setText(mSsid);
            }
        }
    }

    /**
     * 发送重设命令
     */
    private void sendResetCmd() {
        // Returns without any alert when the user lacks the admin level.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        int clibSta;
        // When mRawSSid holds bytes they are sent in place of the text name; when it is null or
        // empty, for example because refreshSSID has not run, the text SSID is sent.
        if (SysUtils.Arrays.isEmpty(mRawSSid)) {
            clibSta = Clib.jniResetDevWiFi(mHandle, mSsid, mPwd);
        } else {
            clibSta = Clib.jniResetDevWiFiRaw(mHandle, mRawSSid, mPwd);
        }

        // KitRs.clibRsMap translates the native status. Only a mapped value of 0 schedules the
        // delayed finish; any other value shows the failure alert.
        if (KitRs.clibRsMap(clibSta) == 0) {
            postDelay(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, DELAY_FINISH_PAGE_MS);
        } else {
            showAlert(ThemeManager.getString(R.string.wlgt_change_wifi_fail));
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id ==  R.id.btn_light_change) {
            clickBtnChange();
        } else if (id ==  R.id.imgv_light_reset_ssid) {
            refreshSSID();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wlgt_fragment_reset_wifi);
    }


    @Override
    public void onKitEventReceived(int kitEvent, int para1, int para2) {
        // The codes handled here fall in the two ranges registered in onResume: 4 lies in 0–99,
        // and 1402 and 1403 lie in 1400–1499.
        switch (kitEvent) {
            case 4: // 设备状态更新
                refreshPageUi();
                break;
            case 1403: // 指令发送失败
                // 弹出必要的提示
                showAlert(ThemeManager.getString(R.string.wlgt_change_wifi_fail));
                break;
            case 1402: //指令发送成功
                showAlert(getStringSafely(R.string.bsvw_comm_ctrl_success_tips));
                // Closes the page at once, which may happen before the two-second finish posted by
                // sendResetCmd runs.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume, so events arrive only while the page is
        // resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册通用的和本类型事件
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle,
                0,
                99);
        // Second range, which carries the command send results handled in onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle,
                1400,
                1499);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新页面依据设备的情况
        refreshSSID();
    }
}
