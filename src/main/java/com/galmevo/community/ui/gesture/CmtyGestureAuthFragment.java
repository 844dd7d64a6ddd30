/*
 * Verifies the gesture password before the app continues. initView reads the user name from the
 * shared API factory and goes to the main page if there is none. If the persisted failure count is
 * already 5 or more, it logs the user out and opens login. Otherwise it parses the stored pattern
 * into an int array for the lock view. A matching gesture resets the persisted count and closes
 * the screen, opening the main page first when launched from the splash. A mismatch raises and
 * stores the count, shows how many tries are left, and at zero shows a dialog that leads to login.
 * The forget link also leads to login, and back exits the app.
 */
package com.galmevo.community.ui.gesture;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.CmtyLoginFragment;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.gesture.GestureLockViewGroup;
import com.galmevo.wukit.tools.Log;

/**
 * 手势密码验证界面
 */
public class CmtyGestureAuthFragment extends BaseFragment {

    private CustomCircleImageView mUserImage;
    /**
     * The stored pattern, as comma-separated integers in the form StringToArray parses.
     */
    private String mAnswer;
    private String userName;

    private GestureLockViewGroup mGestureView;
    private TextView mNotice;
    private TextView mForget;

    /**
     * The comm_red colour, applied to the status text after a failed attempt.
     */
    private int mRadColor;
    private TextView mAction;

    /**
     * 忘记密码，提示用户重新用密码登录状态清除;
     * 验证次数限制，清除用户重新登录并设置手势密码;
     */

    private CmntyApiFactory mCmntyApiFactory;
    private BaseDialogFragment mNoticeDialog;
    /**
     * The number of failed attempts. It is loaded from the persisted count in initView and written
     * back after each failure, with 5 as the limit.
     */
    private int mTryTimes;

    private static final String EXTRA_HIDE_TITLE = "ba.k.icb"; // Bundle key, boolean type
    private static final String EXTRA_SHOW_STATUSBAR = "bf.k.st"; // Bundle key, boolean type

    /**
     * Static, so the flag from the most recent initDatas is shared by all instances.
     */
    private static boolean isFromSplah;

    private int[] StringToArray(String s) {
        // Splits on commas and parses each piece, so "1,5,9" gives {1, 5, 9}. Any piece that is
        // not an integer makes the whole result null rather than a partial array.
        String[] temp = s.split(",");
        int k[] = null;
        try {
            k = new int[temp.length];
            for (int i = 0; i < temp.length; i++) {
                k[i] = Integer.parseInt(temp[i]);
            }
        } catch (NumberFormatException e) {
            Log.Activity.e("Trans String to Number Failed");
            k = null;
        }
        return k;
    }

    public static void showThisPage(Context context, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Both flags are forced to false whatever the caller's bundle held.
        bundle.putBoolean(EXTRA_HIDE_TITLE, false);
        bundle.putBoolean(EXTRA_SHOW_STATUSBAR, false);
        SimpleActivity.startFragment(context, CmtyGestureAuthFragment.class, bundle);
    }

    /**
     * 清理用户数据
     */
    private void clearUser() {
        CmntyUserInterface instance = ((CmntyApiFactory)UiShareData.sApiFactory).getLnkgInterface();
        // If the interface is null, only the local gesture password and enable flag are cleared.
        if (instance != null) {
            instance.logoutUser(userName);
        }
        CmtyLogicUiUtil.getInstance().setGesturePwd("");
        CmtyLogicUiUtil.getInstance().setGestureEnable(false);
    }

    /**
     * 忘记密码，返回登录界面
     */
    private void gotoLoginActivity() {
        // All activities are finished first, then the user is logged out while userName is still
        // set. The forget flag and failed name are recorded before the login page is started.
        ActivityManager.getInstance().finishAllActivity();
        finish();
        clearUser();
        CmtyLogicUiUtil.getInstance().setGestureForget(true);
        CmtyLogicUiUtil.getInstance().setGestureFailName(userName);
        /* start login activity. */
        CmtyLoginFragment.showThisPage(getContext(), 2);
    }

    /**
     * 刷新头像
     */
    private void refreshHead() {
        CmntyInterface ift = mCmntyApiFactory.getCmntyInterface();
        int userImgRid = CmtyMenuUtils.getMemberPortraitResByRoleId(
                ift != null && ift.getMyMemberInfo() != null ? ift.getMyMemberInfo().mRoleId : 0);
        if (mUserImage != null) {
            mUserImage.setImageResource(userImgRid);
        }
    }

    /**
     * 弹出页面信息
     */
    private void showTimeOverDialog() {

        mNoticeDialog = DialogFactory.buildNotDialog(
                                getString(R.string.cmty_gesture_auth_failed),
                                getString(R.string.cmty_gesture_auth_failed_content, mTryTimes),
                                false,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        gotoLoginActivity();
                                    }
                                });
        mNoticeDialog.show(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_auth_layout);
    }

    @Override
    protected boolean initDatas() {
        // The splash flag comes from the extras and defaults to false.
        isFromSplah = mExtra.getBoolean("key.is.from.splash", false);
        return true;
    }

    @Override
    protected void initView() {
        /* hide title bar. */
        mCtrlBarHelper.setVisibility(false);

        // The persisted count is loaded before the limit check below, so failures count across
        // visits to this screen.
        mTryTimes = CmtyLogicUiUtil.getInstance().getGestureAuthTime();
        mRadColor = ThemeManager.getColor(R.color.comm_red);

        mUserImage = (CustomCircleImageView) findViewById(R.id.cmty_gesture_auth_userImg);
        mGestureView = (GestureLockViewGroup) findViewById(R.id.cmty_id_auth_gestureLockViewGroup);
        mAction = (TextView) findViewById(R.id.cmty_id_gestureLock_draw_status);
        mNotice = (TextView) findViewById(R.id.cmty_id_gestureLock_draw_notice);
        mForget = (TextView) findViewById(R.id.cmty_gesture_auth_forget);

        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        if (apiFactory != null) {
            mCmntyApiFactory = apiFactory;
            userName = apiFactory.getLnkgInterface().getUserName();
        }

        /* 用户名不存在，去主页 */
        if(TextUtils.isEmpty(userName)) {
            UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
            finish();
            return;
        }

        // With 5 or more stored failures the user is sent to login without being offered the
        // pattern.
        if (CmtyLogicUiUtil.getInstance().getGestureAuthTime() >= 5) {
            gotoLoginActivity();
            return;
        }

        mUserImage.setCircleBgColor(0xccffffff);
        mUserImage.setClickable(false);
        setOnClickListener(mForget);
        // INVISIBLE keeps the notice's space in the layout, so showing it later does not shift the
        // views.
        mNotice.setVisibility(View.INVISIBLE);
        refreshHead();

        mAnswer = CmtyLogicUiUtil.getInstance().getGesturePwd();
        mGestureView.setAnswer(StringToArray(mAnswer));

        mGestureView
                .setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

                    @Override
                    public void onUnmatchedExceedBoundary() {

                    }

                    @Override
                    public void onGestureEvent(boolean matched) {
                        if (matched) {
                            // Even a correct gesture is refused once five failures are counted:
                            // the view is marked mismatched and the dialog is shown.
                            if (mTryTimes >= 5) {
                                mGestureView.setToMismatchStatus();
                                //弹出并提示
                                showTimeOverDialog();
                                return;
                            }
                            /* 验证通过 */
                            CmtyLogicUiUtil.getInstance().setGestureAuthTime(0);
                            CmtyLogicUiUtil.getInstance().setGestureFailName("");
                            // Only a launch from the splash opens the main page. Otherwise finish
                            // returns to the previous screen.
                            if (isFromSplah) {
                                UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
                            }
                            finish();
                        } else {
                            // Trace: with mTryTimes at 3, it becomes 4, leftTime is 1 and 4 is
                            // stored. The next failure makes it 5, leftTime 0, and the dialog
                            // appears.
                            mTryTimes++;
                            int leftTime = 5 - mTryTimes;
                            CmtyLogicUiUtil.getInstance().setGestureAuthTime(mTryTimes);

                            mNotice.setVisibility(View.VISIBLE);
                            mAction.setTextColor(mRadColor);
                            mAction.setText(getString(R.string.cmty_gesture_auth_error, leftTime));
                            // Using <= 0 also covers counts above 5.
                            if (leftTime <= 0) {
                                showTimeOverDialog();
                            }
                        }
                    }

                    @Override
                    public void onBlockSelected(int cId) {

                    }
                });
    }

    @Override
    protected void initField() {

    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == mForget) {
            gotoLoginActivity();
        }
    }

    @Override
    public boolean onBackPressed() {
        /* 退出APP */
        ActivityManager.getInstance().appExit();
        return true;
    }

}
