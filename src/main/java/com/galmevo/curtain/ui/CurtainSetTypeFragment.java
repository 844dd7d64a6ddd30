/*
 * Lets the user pick a curtain's opening direction and type, writes both to the device, and waits
 * for the device data to refresh before opening the control tabs. initDatas accepts only a
 * CurtainDev. initView wires every clickable view to baseViewOnClickListerCallBack. Each picker
 * stores its choice in mOpenDir or mType and repaints its options, and the confirm button is
 * enabled once both hold a choice. On confirm, the setting is sent and a loading dialog is shown.
 * A 20-second timer then checks the curtain data each second: valid type data opens
 * CurtainTabFragment, and a timeout closes the page with a toast.
 */
package com.galmevo.curtain.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 窗帘 设置类型界面
 */

public class CurtainSetTypeFragment extends BaseFragment
        implements QuitInterface {
    /**
     * Marks mOpenDir and mType as not chosen yet. Stored in those byte fields it stays -1, which
     * checkBtnEnable compares against.
     */
    public static final int INVALID_PARAM = -1;

    /**
     * 标识开合方向左右开合
     */
    private RelativeLayout mLayoutLeftRigth;
    /**
     * 标识开合方向上下开合
     */
    private RelativeLayout mLayoutUpDown;

    private TextView mTvUpDownDesc;
    private TextView mTvUpDown;
    private TextView mTvLeftRightDesc;
    private TextView mTvLeftRight;

    /**
     * 开合类型： 窗帘
     */
    private TextView mTvCurtain;
    /**
     * 开合类型： 窗纱
     */
    private TextView mTvScreen;
    /**
     * 确认 按钮
     */
    private TextView mTvOk;

    private CurtainDev mCurtainDev;
    /**
     * These colours are filled in initView. Selected text uses the same colour as the unselected
     * background, and the selected background is white.
     */
    private int mSelColor;
    private int mUnSelBg;
    private int mUnSelColor;
    private int mSeldBg;
    /**
     * 开合方向 INVALID_PARAM: 未选择无效值 0: 左右开合
     * 1: 上下开合
     */
    private byte mOpenDir = INVALID_PARAM;
    /**
     * 开合类型 INVALID_PARAM: 未选择无效值 0: 窗帘
     * 1: 窗纱类
     */
    private byte mType = INVALID_PARAM;
    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private MsgDialogFragment mLoadingDialog;

    /**
     * 20000 ms is the longest the page waits for refreshed device data after a successful type
     * setting.
     */
    private static final int TIME_OUT = 1000 * 20;
    /**
     * Set once the control page is opened, so a later tick or the finish callback cannot open it
     * again or show the timeout toast.
     */
    private boolean hasEnterCtrl = false;
    /**
     * Started by gotoControlPage and ticks about once a second. It is cancelled before each
     * restart, in enterCtrlPage and in onDestroy.
     */
    private CountDownTimer mRefreshDataTimer = new CountDownTimer(TIME_OUT, 1000) {
        @Override
        public void onTick(long l) {
            // Reads the current curtain data for mHandle on each tick. A null result or invalid
            // type data just waits for the next tick.
            ClibCurtain curtainData = CurtainDevUtils.getCurtainData(mHandle);
            // 等待数据刷新，如果数据刷新好了，其实可以进入控制页面了
            if (!hasEnterCtrl && null != curtainData && curtainData.isTypeDataValid()){
                // The flag and cancel come first so no later tick repeats the hand-off. Then the
                // dialog is dropped, the control tabs open and this page closes.
                hasEnterCtrl = true;
                cancel();
                dismissLoadingDialog();
                enterCtrlPage();
                finish();
            }
        }

        @Override
        public void onFinish() {
            // 超时后直接退出
            if (!hasEnterCtrl) {
                // The timeout came with no valid type data: the dialog is removed, a toast with
                // the synchronizing text appears, and the page closes without opening the
                // controls.
                dismissLoadingDialog();
                AlertToast.showAlert(CurtainSetTypeFragment.this,
                        ThemeManager.getString(R.string.crtn_synchronizing_dev_data));
                finish();
            }
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.crtn_set_type_fragment);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Any device that is not a CurtainDev makes initDatas return false and leaves mCurtainDev
        // unset.
        if (!(dev instanceof CurtainDev)) {
            return false;
        }
        mCurtainDev = (CurtainDev) dev;

        // 顶部标题
        String devName = UiUtils.Dev.getDevShowName(dev);
        // Falls back to the generic curtain name when the device has no display name.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.crtn_dev_name);
        }
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        mSeldBg = ThemeManager.getColor(R.color.comm_white);
        mUnSelBg = ThemeManager.getColor(R.color.comm_black_40);
        mSelColor = mUnSelBg;
        mUnSelColor = ThemeManager.getColor(R.color.comm_white_60);

        // 控件查找
        mLayoutUpDown = (RelativeLayout) findViewById(R.id.rl_curtain_updown);
        mLayoutLeftRigth = (RelativeLayout) findViewById(R.id.rl_curtain_leftright);
        mTvUpDown = (TextView) findViewById(R.id.tv_curtain_type_updown);
        mTvUpDownDesc = (TextView) findViewById(R.id.tv_curtain_type_updown_desc);
        mTvLeftRight = (TextView) findViewById(R.id.tv_curtain_type_leftright);
        mTvLeftRightDesc = (TextView) findViewById(R.id.tv_curtain_type_leftright_desc);
        mTvCurtain = (TextView) findViewById(R.id.tv_curtain_style_curtain);
        mTvScreen = (TextView) findViewById(R.id.tv_curtain_style_screen);
        mTvOk = (TextView) findViewById(R.id.btn_curtain_sel_type_ok);

        // All five clickable views share the one click callback below, which dispatches on the
        // view id.
        setOnClickListener(mLayoutUpDown, mLayoutLeftRigth,
                mTvCurtain, mTvScreen, mTvOk);

        // 确认按钮初始为不可用状态
        mTvOk.setEnabled(false);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        // Up-down maps to direction 1 and left-right to 0. Curtain maps to type 0 and screen to 1,
        // matching the values documented on mOpenDir and mType.
        if (id == R.id.rl_curtain_updown) {
            // 上下开合
            setOpenDir((byte) 1);
        } else if (id == R.id.rl_curtain_leftright) {
            // 左右开合
            setOpenDir((byte) 0);
        } else if (id == R.id.tv_curtain_style_curtain) {
            // 窗帘类
            setDevType((byte) 0);
        } else if (id == R.id.tv_curtain_style_screen) {
            // 窗纱类
            setDevType((byte) 1);
        } else if (id == R.id.btn_curtain_sel_type_ok) {
            // 确认选择
            gotoControlPage();
        }
    }

    /**
     * 设置开合方向
     *
     * @param dir 标识开合方向：上下开合、左右开合
     */
    private void setOpenDir(byte dir) {
        // Only 0 and 1 repaint the two options. Any other value is still stored but leaves the
        // views and the confirm button untouched.
        mOpenDir = dir;
        // 上下开合
        if (1 == mOpenDir) {
            mTvUpDownDesc.setTextColor(mSelColor);
            mTvUpDown.setTextColor(mSelColor);
            mTvLeftRightDesc.setTextColor(mUnSelColor);
            mTvLeftRight.setTextColor(mUnSelColor);
            mLayoutUpDown.setBackgroundColor(mSeldBg);
            mLayoutLeftRigth.setBackgroundColor(mUnSelBg);
        } else if (0 == mOpenDir) {
            mTvUpDownDesc.setTextColor(mUnSelColor);
            mTvUpDown.setTextColor(mUnSelColor);
            mTvLeftRightDesc.setTextColor(mSelColor);
            mTvLeftRight.setTextColor(mSelColor);
            mLayoutUpDown.setBackgroundColor(mUnSelBg);
            mLayoutLeftRigth.setBackgroundColor(mSeldBg);
        } else {
            return;
        }

        checkBtnEnable();
    }

    /**
     * 设置开合类型
     *
     * @param type 标识开合类型：窗帘、窗纱
     */
    private void setDevType(byte type) {
        // Same pattern as setOpenDir: 0 highlights curtain, 1 highlights screen, and other values
        // return before the button check.
        mType = type;
        if (0 == mType) {
            mTvCurtain.setTextColor(mSelColor);
            mTvCurtain.setBackgroundColor(mSeldBg);
            mTvScreen.setTextColor(mUnSelColor);
            mTvScreen.setBackgroundColor(mUnSelBg);
        } else if (1 == mType) {
            mTvScreen.setTextColor(mSelColor);
            mTvScreen.setBackgroundColor(mSeldBg);
            mTvCurtain.setTextColor(mUnSelColor);
            mTvCurtain.setBackgroundColor(mUnSelBg);
        } else {
            return;
        }

        checkBtnEnable();
    }

    /**
     * 确认按钮只有在选择了开合方向与开合类型后才能使用
     */
    private void checkBtnEnable() {
        // Example: after choosing only left-right, mOpenDir is 0 and mType is -1, so the button
        // stays disabled. Choosing screen then sets mType to 1 and enables it.
        mTvOk.setEnabled(mOpenDir != INVALID_PARAM && mType != INVALID_PARAM);
    }

    /**
     * 控制设备
     */
    private void gotoControlPage() {
        // Without admin permission the tap does nothing, and the button stays enabled.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        // Sends type first, then direction. Any non-zero result counts as failure and keeps the
        // selection and the enabled button, so the user can try again.
        int openDirAndType = mCurtainDev.curtainTypeSet(mType, mOpenDir);
        if (openDirAndType != 0) {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
            return;
        }

        // Disabling the button stops a second send while the page waits for refreshed data.
        mTvOk.setEnabled(false);
        showLoadingDialog();
        // 设置成功后，等待设备数据刷新
        mRefreshDataTimer.cancel();
        // Starting right after the cancel gives a fresh 20-second window, even if the timer was
        // already running.
        mRefreshDataTimer.start();
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildLoadingDialog(
                    ThemeManager.getString(R.string.crtn_synchronizing_dev_data), null);
            // The dialog cannot be dismissed by touch, so it stays until a tick succeeds or the
            // timeout fires.
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setTouchCancelEnable(false);
        }

        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void enterCtrlPage() {
        mRefreshDataTimer.cancel();
        // Hands this page's mExtra to the tab page so it receives the same extras.
        SimpleActivity.startFragment(getContext(), CurtainTabFragment.class, mExtra);
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no tick or finish callback runs against a destroyed page.
        mRefreshDataTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void quit() {
        // Leaving returns to the main page and clears the shortcut device, the same as
        // CurtainTabFragment.quit.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
