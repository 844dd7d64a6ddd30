/*
 * Shows a 4G gateway's operator, data used this month, signal level, 4G switch and network
 * priority, and lets the user change the switch and the priority. User actions go through
 * mCmdHandler, whose doAction calls sendCmd. sendCmd sends the whole network configuration to
 * McbGw4GDev and updates the cached ClibG4GwInfo and redraws only when the call returns 0. The
 * other callbacks read mMcbGw4GDev and m4GInfo without null checks, so initDatas must have filled
 * them first. On resume the page queries the device and registers for kit events that refresh it;
 * on pause it unregisters and releases its handlers.
 */
package com.galmevo.mcbgw.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.view.custom.CustomMulImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 4G网关资费页面
 *
 */
public class McbGw4GRateFragment extends BaseFragment implements KitEventHandler {
    private static final int KEY_DEV_PRIORITY = 14;
    private static final int KEY_SWITCH_4G = 15;

    private McbGw4GDev mMcbGw4GDev;
    private ClibG4GwInfo m4GInfo;

    private CustomMulImageView mMivRateValue;

    private TextView mTxtRateCompany;
    private TextView mTxtCostRate;
    private TextView mTxtRateUnit;
    private LinearLayout mLlItemWiFi;
    private LinearLayout mLlItemPriority;
    private TextView mTxtItemPriority;
    private CheckBox mChbCheck;

    /**
     * doAction routes every user command to sendCmd, and doRefresh reloads data from the device
     * through refreshPageUi(true).
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean isLongClick, Object data) {
            sendCmd(key, data);
        }

        @Override
        public void doRefresh() {
            // 刷新页面
            refreshPageUi(true);
        }
    };

    /**
     * 发送4G命令
     *
     * @param cmd 命令码
     * @param data 数据
     */
    private void sendCmd(int cmd, Object data) {
        int ret = -1;
        switch (cmd) {
            //配置网络优先级
            case KEY_DEV_PRIORITY:
                byte networkPriority = (byte) data;
                // configGw4GNet always takes the Wi-Fi switch, the 4G switch and the priority
                // together, so changing one resends the other two current values from m4GInfo.
                ret = mMcbGw4GDev.configGw4GNet(m4GInfo.isSwitchWifi(), m4GInfo.isSwitch4g(), networkPriority);
                // The local cache changes only on a 0 return, so the screen keeps showing the
                // device's last known state when a send fails.
                if (ret == 0) {
                    m4GInfo.setNetPriority(networkPriority);
                    refreshPageUi();
                }
                break;
            //设置4G开关
            case KEY_SWITCH_4G:
                boolean open = (boolean) data;
                ret = mMcbGw4GDev.configGw4GNet(m4GInfo.isSwitchWifi(), open, m4GInfo.getNetPriority());
                if (ret == 0) {
                    m4GInfo.setSwitch4g(open);
                    refreshPageUi();
                }
                break;
            default:
                break;
        }
        // ret stays -1 for keys that match neither case, so the log tells unhandled keys apart
        // from device results.
        Log.Activity.d("send command(%d) ret = %d", cmd, ret);
    }

    @Override
    protected boolean initDatas() {
        // If mHandle does not resolve to a McbGw4GDev, m4GInfo keeps its earlier value, and that
        // value decides the result.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbGw4GDev) {
            mMcbGw4GDev = (McbGw4GDev) dev;
            m4GInfo = mMcbGw4GDev.getG4Info();
        }
        return m4GInfo != null;
    }

    @Override
    protected void initField() {
        mCmdHandler.setRefreshDelayMs(6000);
    }

    @Override
    protected void initView() {
        mChbCheck = (CheckBox) findViewById(R.id.chb_rate_check);
        mLlItemWiFi = (LinearLayout) findViewById(R.id.ll_item_wifi);
        mLlItemPriority = (LinearLayout) findViewById(R.id.ll_item_priority);
        mTxtItemPriority = (TextView) findViewById(R.id.txt_item_priority);
        mMivRateValue = (CustomMulImageView) findViewById(R.id.miv_signal_value);
        mTxtRateCompany = (TextView) findViewById(R.id.txt_rate_company);
        mTxtCostRate = (TextView) findViewById(R.id.txt_cost_rate);
        mTxtRateUnit = (TextView) findViewById(R.id.txt_unit_rate);

        setOnClickListener(
                mChbCheck,
                mLlItemWiFi,
                mLlItemPriority
        );

        mMivRateValue.setShowAnimation(false);
        // Five level images and a separate background are set, and the level starts at 0 until
        // refreshPageUi feeds in the real value.
        mMivRateValue.setDrawableRids(new int[] {
                R.drawable.mbgw_rate_4g_1,
                R.drawable.mbgw_rate_4g_2,
                R.drawable.mbgw_rate_4g_3,
                R.drawable.mbgw_rate_4g_4,
                R.drawable.mbgw_rate_4g_5,
        });
        mMivRateValue.setBackgroundDrawable(R.drawable.mbgw_rate_4g_6);
        mMivRateValue.setImageLevel(0);
        mTxtRateUnit.setText(ThemeManager.getString(R.string.mbgw_4g_unit));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_4g_rate);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v == mLlItemWiFi) {
            McbGw4GWiFiConfigFragment.showThisPage(this, mHandle);
        } else if (v == mLlItemPriority) {
            showPriorityDialog();
        } else if (v == mChbCheck) {
            // Passes the checkbox's new state; after a successful send, refreshPageUi sets the
            // checkbox again from m4GInfo.
            mCmdHandler.onHappened(KEY_SWITCH_4G, mChbCheck.isChecked());
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 注销监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mCmdHandler.releaseAll();
        mMivRateValue.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Asks the device for fresh 4G data on each resume; the answer arrives later as a kit
        // event, which triggers a refresh.
        int ret = mMcbGw4GDev.queryGw4GInfo();
        Log.Fragment.d("query dev 4g info, ret = %d.", ret);
        // 监听网关消息
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int evtId, int why, int handle) {
        UiUtils.Dev.logKitEvent(this, evtId, why, handle);
        switch (evtId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 刷新页面
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean fromProtocol) {
        // A protocol refresh first reloads m4GInfo through initDatas and skips the redraw if no
        // info is available; a local refresh redraws from the cache at once.
        if (!fromProtocol || initDatas()) {
            super.refreshPageUi(fromProtocol);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mChbCheck.setChecked(m4GInfo.isSwitch4g());
        mTxtItemPriority.setText(getString(m4GInfo.getNetPriority() == ClibG4GwInfo.PRIORITY_4G ? R.string.mbgw_4g_priority_4g :R.string.mbgw_4g_priority_wifi));
        showOperator();
        // Divides the raw monthly figure by 1024 twice, so 1572864 shows as "1.5" and 1048576 as
        // "1" under the "0.##" pattern.
        mTxtCostRate.setText(SysUtils.Format.formatFloat("0.##", m4GInfo.getMonthUsedData() / 1024f / 1024f));
        if (m4GInfo.isSwitch4g()) {
            mMivRateValue.refreshLevel(m4GInfo.getRssi());
        } else {
            // With 4G switched off, level 0 is shown whatever RSSI the device reports.
            mMivRateValue.refreshLevel((byte) 0);
        }
    }

    /** 展示运营商信息 */
    private void showOperator() {
        String operatorName = "";
        switch (m4GInfo.getOperatorType()) {
            case ClibG4GwInfo.OPERATOR_MOBILE:
                operatorName = ThemeManager.getString(R.string.mbgw_4g_operator_mobile);
                break;
            case ClibG4GwInfo.OPERATOR_UNICOM:
                operatorName = ThemeManager.getString(R.string.mbgw_4g_operator_unicom);
                break;
            case ClibG4GwInfo.OPERATOR_TELECOM:
                operatorName = ThemeManager.getString(R.string.mbgw_4g_operator_telecom);
                break;
            default:
                break;
        }
        // An operator type that matches no case leaves operatorName empty, so the format string is
        // filled with an empty name.
        mTxtRateCompany.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_4g_rate_company_format), operatorName));
    }

    /** 弹出优先级选择对话框 */
    private void showPriorityDialog() {
        StripDialogFragment stripDialogFragment = DialogFactory.buildStripDialog("", new String[]{
                ThemeManager.getString(R.string.mbgw_4g_priority_4g),
                ThemeManager.getString(R.string.mbgw_4g_priority_wifi),
        }, null);
        stripDialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String itemTitle) {
                // The clicked item is matched by its display text, so these strings must equal the
                // titles built above; the 4G title sends 2 and the Wi-Fi title sends 1.
                if (ThemeManager.getString(R.string.mbgw_4g_priority_4g).equals(itemTitle)) {
                    mCmdHandler.onHappened(KEY_DEV_PRIORITY, (byte) 2);
                } else if (ThemeManager.getString(R.string.mbgw_4g_priority_wifi).equals(itemTitle)) {
                    mCmdHandler.onHappened(KEY_DEV_PRIORITY, (byte) 1);
                }
                // The label shows the picked title right away, and any later refreshPageUi
                // rewrites it from m4GInfo.
                mTxtItemPriority.setText(itemTitle);
            }
        });
        stripDialogFragment.show(this);
    }
}
