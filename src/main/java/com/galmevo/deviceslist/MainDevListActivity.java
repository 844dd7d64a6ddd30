/*
 * Hosts a statistics fragment and a device-list fragment, and passes SDK callback events and a
 * dev-list update broadcast on to both of them. onCreate first checks the stored gesture-failure
 * data and may offer to reset the gesture password. It then inflates the layout, adds both
 * fragments and registers the broadcast receiver, which onDestroy unregisters. CallbackHandler
 * turns some event codes into toasts or an "update family" broadcast, then forwards the event to
 * each attached fragment. A global layout listener sizes the statistics container from the outer
 * container's height, and cover and mask-touch events from the device list are routed to the
 * statistics fragment.
 */
package com.galmevo.deviceslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.statistic.DevStatisticNewFragment;
import com.galmevo.gesture.GestureDrawActivity;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The device-list fragment reports covering and mask touches through OnStatisticCoveredListener,
 * and each report is handed straight to the statistics fragment.
 */
public class MainDevListActivity extends BaseActivity implements DevListFragment.OnStatisticCoveredListener {
    private NoticeDialog mDialog;
    private DevStatisticNewFragment mFragmentStatistic;
    private DevListFragment mFragmentDevList;
    private FrameLayout mFlContainer;
    /**
     * Last measured container height, 0 until the first layout pass, so setStatFragmentHeight can
     * skip work when the height has not changed.
     */
    private int mLastGetHeight = 0;

    /**
     * Filled in initViews with the statistics fragment first and the device list second; both
     * receive callbacks and community changes only while attached.
     */
    private List<BaseCallbackFragment> mCallbackReceivers = new ArrayList<BaseCallbackFragment>();

    /**
     * 当前用户手势密码验证失败时，提示重新设置手势密码
     */
    private void getExtraData() {
        String currentName = LinkageManager.getInstance().getUserName();
        int authTime = ConfigUtils.getGestureAuthTime();
        String initName = ConfigUtils.getGestureFailUserName();
        // The prompt appears only when the current user name is non-empty and equals the name
        // stored at the gesture failure.
        if (!TextUtils.isEmpty(currentName) && currentName.equals(initName)) {

            // The dialog is built once and reused on later calls, so its text is fixed by the auth
            // count seen the first time.
            if (null == mDialog) {
                String title = getString(R.string.app_gesture_set_title);
                String contentString = "";
                // An auth count of 5 or more picks the "failed" text; a lower count, such as 3,
                // picks the "forget" text.
                if (authTime >= 5) {
                    contentString = getString(R.string.app_gesture_set_failed_content);
                } else {
                    contentString = getString(R.string.app_gesture_set_forget_content);
                }
                mDialog = new NoticeDialog(this, title, contentString);
                mDialog.showCancle();
                mDialog.setTitleColor(R.color.dark);
                mDialog.setSureText(getString(R.string.eplug_modinfo_dialog_yes));
                // The confirm button opens GestureDrawActivity so the user can draw a new gesture.
                mDialog.setBirthdayListener(new NoticeDialog.OnCateGoryListener() {

                    @Override
                    public void onClick() {
                        Intent intent = new Intent(MainDevListActivity.this, GestureDrawActivity.class);

                        startActivity(intent);
                    }
                });
            }
            mDialog.show();
        }

        //在获取后，复原配置
        ConfigUtils.setGestureAuthTime(0);
        // Both stored values are cleared whether or not the dialog showed, so one recorded failure
        // prompts at most once.
        ConfigUtils.setGestureFailUserName("");

    }

    private int getShareAddHomeFailedStr(int errorno) {
        // Error number 16 maps to the "already exists" message; any other value maps to the
        // generic share failure.
        if (errorno == 16) {
            return R.string.linage_share_fail_exist;
        }
        return R.string.linage_share_fail;
    }

    private void initViews() {
        setTitleVisibility(false);
        mFlContainer = (FrameLayout) findViewById(R.id.fl_main_dev_list);

        // New fragment instances are made on every call, and replace swaps out whatever each
        // container already held.
        mFragmentStatistic = DevStatisticNewFragment.createNewInstance();
        mFragmentDevList = DevListFragment.createNewInstance();
        mCallbackReceivers.add(mFragmentStatistic);
        mCallbackReceivers.add(mFragmentDevList);

        // Both replacements go in one transaction, so the two fragments are added together on
        // commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_main_dev_list_statistic, mFragmentStatistic);
        transaction.replace(R.id.fragment_dev_list_content, mFragmentDevList);
        transaction.commit();

        // 窗口大小发生改变
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This fires on every global layout pass; setStatFragmentHeight returns early
                // unless the container height changed.
                SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
                setStatFragmentHeight();
            }
        });
    }

    private void registLinkageReceiver() {
        // The action string must match the one checked in onReceive, or community changes never
        // reach the fragments.
        IntentFilter filter = new IntentFilter("broadcast_intent_action_update_dev_list");
        registerReceiver(mLinkageSwitchReceiver, filter);
    }

    private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_intent_action_update_dev_list".equals(action)) {
                for (BaseCallbackFragment fragment : mCallbackReceivers) {
                    // Detached fragments are skipped so that callbacks never reach a fragment
                    // without a host.
                    if (fragment != null && fragment.isAttached()) {
                        fragment.onCommunityChanged();
                    }
                }
            }
        }
    };

    private void setStatFragmentHeight() {
        // Returning early keeps the layout-params change from requesting another layout on every
        // pass when the size is stable.
        if(mLastGetHeight == mFlContainer.getMeasuredHeight()){
            return;
        }

        mLastGetHeight = mFlContainer.getMeasuredHeight();
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_main_dev_list_statistic);
        FrameLayout.LayoutParams fragmentParams = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
        int shortcutH = getResources().getDimensionPixelSize(R.dimen.main_dev_list_shortcut_row_h);
        // The statistics area takes the container height minus two shortcut rows. For example,
        // 1200 px minus 2 × 150 px gives 900 px.
        fragmentParams.height = mFlContainer.getMeasuredHeight() - shortcutH * 2;
        fragmentContainer.setLayoutParams(fragmentParams);
        // The same height goes to the list's mask and to the statistics circle, so both line up
        // with the resized container.
        mFragmentDevList.setMaskHeight(fragmentParams.height);
        mFragmentStatistic.setCirclePosition(fragmentParams.height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The gesture check runs before the layout is set, and it reads and clears the stored
        // failure data on each creation.
        getExtraData();
        setContentView(R.layout.activity_main_dev_list);

        initViews();

        setTitleVisibility(false);

        registLinkageReceiver();
    }

    @Override
    protected void CallbackHandler(int event, int objHandle, int err_no) {
        // The base class handles the event first; this method then adds toasts and fan-out on top.
        super.CallbackHandler(event, objHandle,err_no);
        Log.CLib.i(String.format("launcher CallbackHandler, , event=%d, obj_handle=0x%08x, err_no=%d", event, objHandle, err_no));
        switch (event) {
            // These six events become an "update family" broadcast that carries the event id and
            // error number as extras.
            case 2101:
            case 2102:
            case 2105:
            case 2118:
            case 2182:
            case 2183:
                Intent intent = new Intent("broadcast_intent_action_update_family");
                intent.putExtra("EventId", event);
                intent.putExtra("ErrNo", err_no);
                sendBroadcast(intent);
                break;
            case 2106:
                AlertToast.showAlert(MainDevListActivity.this,
                        getString(R.string.linkage_dev_del_fail));
                break;
            case 2107:
                // For this event, err_no is used as the new current community; the toast replaces
                // "XX" with that community's name and is skipped if the name is null.
                LinkageManager.getInstance().setCurrentCommunity(err_no);
                String communityName = LinkageCommunityUtils.getCurrentCommunityName();
                if (communityName != null) {
                    AlertToast.showAlert(
                            MainDevListActivity.this,
                            getString(R.string.linage_qradd_success).replace("XX", communityName));
                }
                // Unlike the broadcast above, this one carries no EventId or ErrNo extras.
                Intent intentUpdateFamily = new Intent("broadcast_intent_action_update_family");
                sendBroadcast(intentUpdateFamily);
                break;
            case 2119:
                AlertToast.showAlert(MainDevListActivity.this,
                        getString(R.string.linage_qradd_fail));
                break;
            case 2111:
                AlertToast.showAlert(MainDevListActivity.this,
                        getString(R.string.linage_qradd_already));
                break;
            case 2133:
                AlertToast.showAlert(MainDevListActivity.this,
                        getString(R.string.linage_scanqr_nolink_server));
                break;
            case 2137:
                AlertToast.showAlert(MainDevListActivity.this,
                        getString(getShareAddHomeFailedStr(err_no)));
                break;
            case 2138:
                AlertToast.showAlert(MainDevListActivity.this,
                        getString(R.string.linage_share_success));
                break;
            case 2139:
                LnkgCommunityDigestExport community = LinkageCommunityUtils.getCommunityByhandle(objHandle);
                if (community == null) {
                    // Returning here ends the method, so the fragments do not get this event when
                    // the community handle is unknown.
                    return;
                }
                AlertToast.showAlertCenter(this,
                        getString(R.string.linage_qradd_auth_success, community.name));
                break;
            case 2192:
                AlertToast.showAlertCenter(this,
                        getString(R.string.linage_qradd_waiting_auth));
                break;
            case 2193:
                LnkgCommunityDigestExport celLevelCommunity = LinkageCommunityUtils.getCommunityByhandle(objHandle);
                if (celLevelCommunity == null) {
                    // As above, an unknown community handle ends the method before the fragments
                    // are notified.
                    return;
                }
                LinkageCommunityMemberExport memberInfoOfMe = LinkageManager.getInstance()
                        .getMemberInfoOfMe(celLevelCommunity.id);

                String tips = "";
                // A member level of 2 gives the "became admin" text and 1 gives "became normal";
                // any other level, or no member info, shows nothing.
                if (memberInfoOfMe != null && memberInfoOfMe.level == 2) {
                    tips = getString(R.string.linage_user_level_become_admin, celLevelCommunity.name);
                } else if (memberInfoOfMe != null && memberInfoOfMe.level == 1) {
                    tips = getString(R.string.linage_user_level_become_normal, celLevelCommunity.name);
                }

                if (!TextUtils.isEmpty(tips)) {
                    AlertToast.showAlertCenter(this, tips, true);
                }
                break;
            default:
                break;
        }

        // Every event that reaches this point is forwarded, including the ones the switch ignored.
        if (mCallbackReceivers != null && !mCallbackReceivers.isEmpty()) {
            for (BaseCallbackFragment fragment : mCallbackReceivers) {
                if (fragment != null && fragment.isAttached()) {
                    fragment.onCallback(event, objHandle, err_no);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is showing, back only dismisses it, after setHandler, instead
        // of leaving the screen.
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void gotoBackground() {
        // The same rule applies when going to the background: a showing loading dialog is
        // dismissed instead.
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else {
            super.gotoBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // This pairs with the registration in onCreate; the receiver is registered exactly once
        // per instance.
        unRegistLinkageReceiver();
    }

    private void unRegistLinkageReceiver() {
        unregisterReceiver(mLinkageSwitchReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, with repeat count 0, goes through gotoBackground and is consumed.
        // Repeats from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCovered(boolean covered) {
        if (mFragmentStatistic != null) {
            mFragmentStatistic.onCovered(covered);
        }
    }

    @Override
    public boolean onMaskClick(MotionEvent event, int maskBottom, int devViewTop) {
        if (mFragmentStatistic != null) {
            return mFragmentStatistic.onMaskTouch(event, maskBottom, devViewTop);
        }
        return false;
    }
}
