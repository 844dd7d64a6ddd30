/*
 * Walks through the supported SSID charsets one at a time, encoding the stored SSID with each and
 * running a smart-config attempt until one reports success or all have been tried. A RecyclerView
 * shows one title row followed by one row per charset. switchToStep rewrites those same data
 * objects in place and rebinds them whenever mCurIdx changes. Events reach the anonymous
 * SmartConfigHelper's pumpEvent, which either finishes through onSuccess or calls onNextStep;
 * onNextStep bumps mCurIdx and schedules the next switchToStep one second later on myHandler. A
 * Wi-Fi failure or running out of charsets opens SmartConfigErrActivity.
 */
package com.galmevo.airplug.smartconfig.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.SmartConfigDataBundle;
import com.galmevo.airplug.smartconfig.SmartConfigHelper;
import com.galmevo.airplug.smartconfig.ui.list.ScanListItemDecoration;
import com.galmevo.airplug.smartconfig.ui.list.ScanListItemHolder;
import com.galmevo.airplug.smartconfig.ui.list.ScanListTitleHolder;
import com.galmevo.airplug.smartconfig.way.MultiSmartConfig;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartConfigTryCharsetActivity extends BaseActivity{
    /**
     * Passed both as MultiSmartConfig's total time and as the first argument of setConfigTime;
     * SF_EACH_CONFIG_WAITING is the second argument.
     */
    private static final int SF_EACH_CONFIG_TIME        = 120;
    private static final int SF_EACH_CONFIG_WAITING     = 15;
    /**
     * Same array as mListCharSet, so the "n/TOTAL_IDX" title counts up to the number of charset
     * rows shown.
     */
    private static final int TOTAL_IDX                  = SmartConfigDataBundle.SF_SUPPORT_CHARSET.length;

    private RecyclerView                    mRvList;
    private String[]                        mListCharSet = SmartConfigDataBundle.SF_SUPPORT_CHARSET;

    private SmartConfigDataBundle           mDataBundler;
    private BaseRecyclerAdapter             mAdapter;
    private List<BaseHolderData>            mListData;

    private Runnable                        mPostSwitchStatRunner;
    private MultiSmartConfig                mConfiger;
    private SmartConfigHelper               mConfigHelper;
    private WifiConnect                     mWifiConnect;
    private Runnable                        mPostCheckWifiRunner;

    /**
     * Index into mListCharSet of the charset being tried. It moves only forward, through
     * onNextStep, and a value equal to the array length means every charset has failed.
     */
    private int                             mCurIdx = 0;

    public static void showThisPage(Context context) {
        context.startActivity(new Intent(context, SmartConfigTryCharsetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRvList = new RecyclerView(this);

        mDataBundler = SmartConfigDataBundle.getInstance();
        mWifiConnect = new WifiConnect(this);

        // With Wi-Fi off, it is switched on and rechecked ten seconds later. With Wi-Fi on but an
        // SSID other than the stored one, the page shows a toast and finishes.
        if (!mWifiConnect.isWifiEnabled()) {
            mWifiConnect.openWifi();
            postCheckWifiStat();
        } else if (!SmartConfigDataBundle.getInstance().getSsid().equals(mWifiConnect.getSSID())) {
            handleOtherWifi();
        }

        setContentView(mRvList);

        if (getWindow() != null) {
            // 保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // initListView and initConfigHelper must both run before switchToStep, which reads
        // mListData and mConfigHelper and starts the first attempt with charset 0.
        initListView();
        setTitle(getString(R.string.config_anyway));
        initConfigHelper();

        switchToStep(mCurIdx);

        setNetworkEffect(false);
    }

    @Override
    public boolean onBackPressIntercept() {
        // Leaving by back is handled as a failed configuration, so the error page opens before the
        // base class handles the press.
        SmartConfigErrActivity.showThisPage(this, 1);
        return super.onBackPressIntercept();
    }

    @Override
    protected void onDestroy() {
        // Stopping the helper and removing both pending runnables keeps a running attempt, a
        // delayed charset switch or a Wi-Fi recheck from acting on a destroyed activity.
        super.onDestroy();
        if (mConfigHelper != null) {
            mConfigHelper.stopConfig();
            mConfigHelper.release();
        }

        if (mPostCheckWifiRunner != null) {
            myHandler.removeCallbacks(mPostCheckWifiRunner);
        }

        if (mPostSwitchStatRunner != null) {
            myHandler.removeCallbacks(mPostSwitchStatRunner);
        }
    }

    @Override
    protected void CallbackNetChange(int msg) {
        super.CallbackNetChange(msg);
        // The check applies only when Wi-Fi was already on at creation. Once postCheckWifiStat has
        // set the runner it is never reset to null, so later network changes are ignored for the
        // activity's lifetime.
        if (mPostCheckWifiRunner == null) {
            // wifi中途转跳了,那么直接退出Activity
            if (msg != 1) {
                handleErrWifi();
            }
        }
    }

    @Override
    protected void CallbackHandler(int type, int param, int mobileId) {
        super.CallbackHandler(type, param, mobileId);
        // Every event is forwarded unfiltered; the helper's outcome comes back through the
        // pumpEvent override set up in initConfigHelper.
        mConfigHelper.eventCallBack(type, param, mobileId);
    }

    /**
     * 延时检查wifi是否已打开
     */
    private void postCheckWifiStat() {
        mPostCheckWifiRunner = new Runnable() {
            @Override
            public void run() {
                // Skips the error page if the activity is already finishing by the time the
                // ten-second check fires.
                if(!isFinishing() && mWifiConnect.isWifiEnabled() == false){
                    handleErrWifi();
                }
            }
        };
        myHandler.postDelayed(mPostCheckWifiRunner, 10 * 1000);
    }

    /**
     * 错误的网络转跳
     */
    private void handleErrWifi() {
        AlertToast.showAlert(this, getString(R.string.rf_gw_s3_wifi_config_stat_connect_err));
        SmartConfigErrActivity.showThisPage(this, 1);
        finish();
    }

    /**
     * 连接了其他wifi
     */
    private void handleOtherWifi() {
        AlertToast.showAlert(this, getString(R.string.config_wifi_connect_other_one));
        finish();
    }

    private void posSwitchStat() {
        // Removing the pending runnable before reposting leaves at most one delayed switch queued.
        // Two quick onNextStep calls therefore give one switch, to the latest index.
        if (mPostSwitchStatRunner != null) {
            myHandler.removeCallbacks(mPostSwitchStatRunner);
        } else {
            mPostSwitchStatRunner = new Runnable() {
                @Override
                public void run() {
                    // mCurIdx is read when the runnable fires, not when it is posted.
                    switchToStep(mCurIdx);
                }
            };
        }
        myHandler.postDelayed(mPostSwitchStatRunner, 1000);
    }

    private void onSuccess(int mobileId) {
        SmartConfigHelper.gotoNextPage(this, mobileId);
        finish();
    }

    private void onNextStep() {
        ++mCurIdx;
        posSwitchStat();
    }

    private void initConfigHelper() {
        mConfigHelper = new SmartConfigHelper() {
            @Override
            public void pumpEvent(int what, int arg0, int arg1) {
                // Event 10001 is success, with arg0 as the mobile id. For 10002, arg1 of 2 or 3 is
                // also treated as success, and any other arg1 moves on to the next charset. Other
                // codes are ignored.
                switch (what) {
                    case 10001:
                        SmartConfigTryCharsetActivity.this.onSuccess(arg0);
                        break;

                    case 10002:
                        switch (arg1) {
                            case 2:
                            case 3:
                                SmartConfigTryCharsetActivity.this.onSuccess(arg0);
                                break;
                            default:
                                SmartConfigTryCharsetActivity.this.onNextStep();
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        mConfiger = new MultiSmartConfig();
        mConfiger.setTotalConfigTime(SF_EACH_CONFIG_TIME);

        mConfigHelper.setSmartConfiger(mConfiger);
        mConfigHelper.setConfigTime(SF_EACH_CONFIG_TIME, SF_EACH_CONFIG_WAITING);
    }

    private void setConfigerSsidAndStart() {
        try {
            // The same SSID string yields different bytes per charset, which is what each attempt
            // varies; the password is passed unchanged every time.
            byte[] ssid = mDataBundler.getSsid().getBytes(mListCharSet[mCurIdx]);
            // Stopping first ends the previous charset's attempt before the new bytes are sent.
            mConfigHelper.stopConfig();
            mConfigHelper.startConfig(ssid, mDataBundler.getPassword());
        } catch (UnsupportedEncodingException e) {
            Log.SmartConfig.d("can not encode ssid=" + mDataBundler.getSsid() +
                    ", charset=" + mListCharSet[mCurIdx]);
            // An unsupported charset is logged and skipped like a failed attempt. Because
            // onNextStep only posts a delayed switch, this does not recurse.
            onNextStep();
        }
    }

    private void initListView() {
        ScanListItemDecoration itemDecoration = new ScanListItemDecoration(this);
        itemDecoration.setLineColor(0x1A000000);

        mAdapter = new SimpleRecyclerAdapter();
        mListData = new ArrayList<>();
        // With no item animator, the rebinding on every step plays no change animations.
        mRvList.setItemAnimator(null);
        mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvList.setAdapter(mAdapter);
        mRvList.addItemDecoration(itemDecoration);
        mRvList.setBackgroundColor(Color.WHITE);

        // Row 0 is the title and row i+1 is charset i. switchToStep casts by these positions, so
        // this order must be kept.
        mListData.add(initListTitle(mCurIdx, new ScanListTitleHolder.ScanListTitleHolderData()));

        for (int i = 0; i < mListCharSet.length; i++) {
            mListData.add(initListItem(i, new ScanListItemHolder.ScanListItemHolderData()));
        }
        mAdapter.updateData(mListData);
        mAdapter.notifyDataSetChanged();
    }

    private String getStatusString(int stat) {
        return stat == -1 ? getString(R.string.config_advance_failed) :
                stat == 0 ? getString(R.string.config_advance_ing) :
                        getString(R.string.config_advance_wait);
    }

    private ScanListItemHolder.ScanListItemHolderData initListItem(int idx,
                                                                   ScanListItemHolder.ScanListItemHolderData itemData) {
        // Example: with mCurIdx = 2, rows 0 and 1 get -1, row 2 gets 0, and row 3 onward gets 1.
        // getStatusString turns these into the failed, in-progress and waiting strings.
        int stat = idx < mCurIdx ? -1 : idx > mCurIdx ? 1 : 0;
        itemData.mTitle = mListCharSet[idx];
        itemData.mStatus = stat;
        itemData.mDesc = getStatusString(stat);
        return itemData;
    }

    private ScanListTitleHolder.ScanListTitleHolderData initListTitle(int idx,
                                                                      ScanListTitleHolder.ScanListTitleHolderData titleData) {
        // Example: idx 0 with four supported charsets substitutes "1/4" into the format string.
        titleData.mTitle = String.format(getString(R.string.config_trying_anyway),
                (idx + 1) + "/" + TOTAL_IDX);
        titleData.mColor = 0x99000000;
        return titleData;
    }

    private void switchToStep(int idx) {
        // Once the helper reports a login, no further charset is started, even if a switch was
        // still queued.
        if (mConfigHelper.isLogin()) {
            return;
        }

        // Reached through onNextStep after the last charset fails, since mCurIdx then equals the
        // array length.
        if (idx >= mListCharSet.length) {
            // 如果尝试了所有的字符编码依然无法配置成功,说明配网确实出现异常
            SmartConfigErrActivity.showThisPage(this, 1);
            finish();
            return;
        }
        mCurIdx = idx;

        // The existing data objects are updated in place rather than replaced, and a single
        // notifyDataSetChanged then rebinds every row.
        initListTitle(idx, (ScanListTitleHolder.ScanListTitleHolderData) mListData.get(0));
        for (int i = 0; i < mListCharSet.length; i++) {
            initListItem(i, (ScanListItemHolder.ScanListItemHolderData) mListData.get(i + 1));
        }
        mAdapter.notifyDataSetChanged();

        setConfigerSsidAndStart();
    }
}
