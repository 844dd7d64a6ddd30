/*
 * Lets an admin user set or clear the upper and lower travel limits of a curtain motor, and of a
 * second motor bound to it when one is found. initDatas reads the current device's state and looks
 * up a bound device. refreshPageUi then picks the tab, the guide text, and the save button's label
 * and background from the chosen motor's limit flags. The open, pause and close buttons go through
 * mCmdHandler to doSendCmd; the save button's current label decides whether execSet saves (action
 * 1) or, after a confirm dialog, clears (action 2). Kit events received while the page is resumed
 * reload the data.
 */
package com.galmevo.curtain.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.Locale;

public class CurtainSetTripLimitFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        KitEventHandler {
    /**
     * Selected motor tab: 0 means the curtain motor and 1 the screen motor. It is set by getDefTag
     * in initView and by the radio group, and it steers every handle and motor lookup below.
     */
    private int mCurTag = 0;
    private boolean isRFDev;
    private boolean hasBindDev; // 是否有绑定设备

    private RadioGroup mRgTags;
    private TextView mTvDesc;
    private ImageView mIvUpper;
    private ImageView mIvMid;
    private ImageView mIVLower;
    private ImageButton mBtnOpen;
    private ImageButton mBtnPause;
    private ImageButton mBtnClose;
    private Button mBtnSave;
    private RelativeLayout mLayoutUpperLimit;
    private RelativeLayout mLayoutMidLimit;
    private RelativeLayout mLayoutLowerLimit;
    private LinearLayout mLayoutSetContasiner;
    private TextView mTvUpperSet;
    private TextView mTvLowerSet;
    private LinearLayout mLayoutBtns;

    private int mMainColor;
    private int mSetActiveColor;
    private int mSetNormalColor;
    private int mUnselTintColor;

    private ClibCurtain mCurCurtain; // 当前设备的窗帘状态
    private ClibCurtain mBindCurtain; // 绑定设备的窗帘状态

    private CurtainDev mCurDev;
    private CurtainDev mBindDev;
    /**
     * Handle of the bound device, meaningful only while hasBindDev is true; execSet and doSendCmd
     * treat any handle other than mHandle as this device.
     */
    private int mBindHandle;

    // 2->上限位 1->中限位 0->下限位
    private byte mSetType = 2;

    //--------------------------------------------------------------------------------------------
    /**
     * 展示该页面
     *
     * @param fragment  发起跳转的页面
     * @param devHandle 设备句柄
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int devHandle) {
        // Starts the page in a SimpleActivity host, passing the device handle in the fragment
        // arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", devHandle);
        SimpleActivity.startFragment(fragment.getContext(),
                CurtainSetTripLimitFragment.class.getName(), bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.crtn_set_trip_limit_fragment);
    }

    @Override
    protected boolean initDatas() {
        // 当前设备的数据依赖可用性验证
        BaseDev dev = getBaseDev();
        // A non-curtain device yields false, so the doRefresh override in mCmdHandler skips
        // refreshPageUi.
        if (!(dev instanceof CurtainDev)) {
            return false;
        }
        // 每次刷新都去读最新的数据
        mCurDev = (CurtainDev) dev;
        ClibCurtain data = mCurDev.getCurtainData();
        // If a read returns null, the last snapshot is kept, so a missing read does not wipe the
        // known state.
        mCurCurtain = data != null ? data : mCurCurtain;
        if (mCurCurtain != null) {
            // 搜索是否有绑定设备
            dev = CurtainDevUtils.findBindDev(mHandle, mCurCurtain.mMagic, mCurCurtain.mType);
            // The bound device is searched by this device's mMagic and mType; hasBindDev then
            // switches getOperationHandle and getCurOperateMotor from single-device mode to
            // tab-based selection.
            hasBindDev = dev != null;
            if (dev != null) {
                // 当前关联到了一个设备
                mBindHandle = dev.getHandle();
                mBindDev = (CurtainDev) dev;
                // 绑定设备的状态
                mBindCurtain = mBindDev.getCurtainData();
                // With a bound device, the data counts as ready only when both snapshots exist.
                return mCurCurtain != null && mBindCurtain != null;
            } else {
                return mCurCurtain != null;
            }
        }

        return mCurCurtain != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.crtn_trip_limit_title));

        mSetActiveColor = ThemeManager.getColor(R.color.crtn_trip_limit_set_active);
        mSetNormalColor = ThemeManager.getColor(R.color.comm_black_3);
        mMainColor = ThemeManager.getColor(R.color.comm_main);
        mUnselTintColor = ThemeManager.getColor(R.color.crtn_trip_limit_set_unsel);

        mRgTags = (RadioGroup) findViewById(R.id.rg_curtain_trip_limit_tag);
        mTvDesc = (TextView) findViewById(R.id.tv_curtain_trip_limit_desc);
        mIvUpper = (ImageView) findViewById(R.id.iv_trip_limit_upper);
        mIvMid = (ImageView) findViewById(R.id.iv_trip_limit_mid);
        mIVLower = (ImageView) findViewById(R.id.iv_trip_limit_lower);
        mLayoutUpperLimit = (RelativeLayout) findViewById(R.id.rl_curtain_set_upper_limit);
        mLayoutMidLimit = (RelativeLayout) findViewById(R.id.rl_curtain_set_mid_limit);
        mLayoutLowerLimit = (RelativeLayout) findViewById(R.id.rl_curtain_set_lower_limit);
        mLayoutSetContasiner = (LinearLayout) findViewById(R.id.ll_curtain_set_container);
        mTvUpperSet = (TextView) findViewById(R.id.tv_trip_limit_upper_set);
        mTvLowerSet = (TextView) findViewById(R.id.tv_trip_limit_lower_set);
        mLayoutBtns = (LinearLayout) findViewById(R.id.ll_trip_limit_ctrl_btns);
        mBtnSave = (Button) findViewById(R.id.btn_curtain_trip_limit_save);
        mBtnOpen = (ImageButton) findViewById(R.id.curtain_trip_limit_ctrl_open);
        mBtnPause = (ImageButton) findViewById(R.id.curtain_trip_limit_ctrl_pause);
        mBtnClose = (ImageButton) findViewById(R.id.curtain_trip_limit_ctrl_close);

        // The three motor control buttons share the theme's main colour as their tint.
        mBtnOpen.setColorFilter(mMainColor);
        mBtnPause.setColorFilter(mMainColor);
        mBtnClose.setColorFilter(mMainColor);

        mRgTags.setOnCheckedChangeListener(this);
        setOnClickListener(mLayoutUpperLimit, mLayoutMidLimit, mLayoutLowerLimit,
                mBtnSave, mBtnOpen, mBtnPause, mBtnClose);

        // getDefTag reads mCurCurtain, so it gives a real default only once initDatas has filled
        // it; with no data it falls back to 0.
        mCurTag = getDefTag();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Tapping a limit row only selects it (2 upper, 1 mid, 0 lower); nothing is sent until the
        // save button is pressed.
        if (id == R.id.rl_curtain_set_upper_limit) {
            mSetType = 2;
        } else if (id == R.id.rl_curtain_set_mid_limit) {
            mSetType = 1;
        } else if (id == R.id.rl_curtain_set_lower_limit) {
            mSetType = 0;
        } else if (id == R.id.btn_curtain_trip_limit_save) {
            saveTripLimit();
            return;
        } else if (id == R.id.curtain_trip_limit_ctrl_open) {
            // Control codes sent as-is to the motor: 0 opens, 3 pauses, 1 closes. They are routed
            // by the current tab in setStatusByCtrlType.
            setStatusByCtrlType((byte) 0);
            return;
        } else if (id == R.id.curtain_trip_limit_ctrl_pause) {
            setStatusByCtrlType((byte) 3);
            return;
        } else if (id == R.id.curtain_trip_limit_ctrl_close) {
            setStatusByCtrlType((byte) 1);
            return;
        } else {
            return;
        }

        // Only the three limit rows reach here, restyling the rows and relabelling the save button
        // for the new row.
        updateSetType(mSetType);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Radio ids other than the two tabs are ignored and leave mCurTag unchanged.
        if (R.id.rb_curtain_trip_limit == checkedId) {
            mCurTag = 0;
        } else if (R.id.rb_screen_trip_limit == checkedId) {
            mCurTag = 1;
        } else {
            return;
        }

        // Only the guide text changes here; the limit labels and save button follow the new tab on
        // the next refreshPageUi.
        updateGuideDesc(mCurTag);
    }

    @Override
    public void onCompatResume() {
        // Listens for kit events on this device handle only while resumed; onCompatPause removes
        // the same listener.
        super.onCompatResume();
        // 注册设备数据更新事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int seq, int errCode) {
        switch (eventType) {
            // Events 1 to 3 only reload the data and do not redraw. Event 4 passes a refresh to
            // the command handler, whose doRefresh below reloads the data and redraws if it is
            // ready.
            case 1:
            case 2:
            case 3:
                initDatas();
                break;

            case 4:
                mCmdHandler.doCmdRefresh();
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The tabs appear only when both the current and the bound motor exist and support trip
        // limits.
        mRgTags.setVisibility(showTags() ? View.VISIBLE : View.GONE);
        // check() can fire onCheckedChanged, which sets mCurTag again to the same value;
        // updateGuideDesc runs just below anyway.
        if (mCurTag == 0) {
            mRgTags.check(R.id.rb_curtain_trip_limit);
        } else if (mCurTag == 1) {
            mRgTags.check(R.id.rb_screen_trip_limit);
        }

        updateGuideDesc(mCurTag);
        updateSetText();
        updateSetType(mSetType);
    }

    /**
     * The target device is chosen by handle: mHandle means the current device, anything else the
     * bound one. A null device sends nothing and shows no toast.
     */
    private void execSet(int devHandle, byte action) {
        CurtainDev dev = null;
        if (devHandle == mHandle) {
            dev = mCurDev;
        } else {
            dev = mBindDev;
        }
        if (dev == null) {
            return;
        }
        // mSetType tells the device which limit row the action applies to. A return value of 0
        // counts as success.
        int ret = dev.curtainLimitSet(action, mSetType);
        Log.Activity.d("--debug ClZhdjLimitSet ret=" + ret);

        final boolean success = ret == 0;
        // On success the message depends on the action: 2 gets the cleared text, any other action
        // the saved text.
        final String msg = success
                ? ThemeManager.getString(action == 2
                ? R.string.crtn_clear_limit_success
                : R.string.crtn_save_tips_success)
                : ThemeManager.getString(R.string.bsvw_comm_fail);
        // On failure showTipsToast ignores msg and shows its own fixed text.
        showTipsToast(success, msg);
    }

    private void saveTripLimit() {
        // Both saving and clearing stop here unless the admin permission check passes.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // 检查权限
            return;
        }

        final int devHandle = getOperationHandle();
        final byte action = getAction();
        // A handle of 0 means no motor matches the current tab. An action of -1 means the button
        // label matched none of the known save or clear strings.
        if (devHandle == 0 || action == -1) {
            return;
        }

        // Clearing a limit goes through a confirm dialog; saving runs at once.
        if (action == 2) {
            // 清除行程确认提示
            showDelConfirmDialog(devHandle, action);
            return;
        }

        // 保存行程
        execSet(devHandle, action);
    }

    // 清除行程需要用户二次确认
    private void showDelConfirmDialog(final int devHandle, final byte action) {
        // Only the positive button runs execSet, using the handle and action captured when the
        // dialog was built; cancel just closes it.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.crtn_clear_limit_desc),
                0);
        dialog.setTitle(R.string.crtn_clear_limit_title);
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execSet(devHandle, action);
            }
        });
        dialog.show(this);
    }

    /**
     * Requires both snapshots, so a page with no bound device never shows the tabs.
     */
    private boolean showTags() {
        return mCurCurtain != null && mCurCurtain.isSupportTripLimit()
                && mBindCurtain != null && mBindCurtain.isSupportTripLimit();
    }

    /**
     * Curtain maps to 0 and screen to 1; any other kind, or no data, defaults to the curtain tab.
     */
    private int getDefTag() {
        if (mCurCurtain != null) {
            if (mCurCurtain.isCurtain()) {
                return 0;
            } else if (mCurCurtain.isScreen()) {
                return 1;
            } else {
                return 0;
            }
        }

        return 0;
    }

    /**
     * With no bound device, the current motor is returned whatever the tab. With one, the current
     * motor wins if it matches the tab's kind, then the bound one. For example, if the current
     * motor is a screen and the bound one a curtain, tab 0 returns the bound curtain. If neither
     * matches, it returns null.
     */
    private ClibCurtain getCurOperateMotor() {
        if (!hasBindDev) {
            return mCurCurtain;
        }

        if (mCurTag == 0) {
            if (mCurCurtain != null && mCurCurtain.isCurtain()) {
                return mCurCurtain;
            } else if (mBindCurtain != null && mBindCurtain.isCurtain()) {
                return mBindCurtain;
            }
        } else if (mCurTag == 1) {
            if (mCurCurtain != null && mCurCurtain.isScreen()) {
                return mCurCurtain;
            } else if (mBindCurtain != null && mBindCurtain.isScreen()) {
                return mBindCurtain;
            }
        }

        return null;
    }

    /**
     * Unlike getOperationHandle, this ignores hasBindDev and the tab. It returns 0 when neither
     * snapshot is a curtain, and doSendCmd then drops the command.
     */
    private int getCurtainHandle() {
        if (mCurCurtain != null && mCurCurtain.isCurtain()) {
            return mHandle;
        } else if (mBindCurtain != null && mBindCurtain.isCurtain()) {
            return mBindHandle;
        }
        return 0;
    }

    /**
     * Mirror of getCurtainHandle for the screen kind, used by the control buttons on tab 1.
     */
    private int getScreenHandle() {
        if (mCurCurtain != null && mCurCurtain.isScreen()) {
            return mHandle;
        } else if (mBindCurtain != null && mBindCurtain.isScreen()) {
            return mBindHandle;
        }
        return 0;
    }

    /**
     * Keeps the same selection order as getCurOperateMotor but returns a handle, so the saved
     * limit and the displayed motor state always refer to the same device.
     */
    private int getOperationHandle() {
        if (!hasBindDev) {
            return mHandle;
        }

        if (mCurTag == 0) {
            if (mCurCurtain != null && mCurCurtain.isCurtain()) {
                return mHandle;
            } else if (mBindCurtain != null && mBindCurtain.isCurtain()) {
                return mBindHandle;
            }
        } else if (mCurTag == 1) {
            if (mCurCurtain != null && mCurCurtain.isScreen()) {
                return mHandle;
            } else if (mBindCurtain != null && mBindCurtain.isScreen()) {
                return mBindHandle;
            }
        }

        return 0;
    }

    /**
     * 描述文字
     *
     * @param tag 0->窗帘 1->纱帘
     */
    private void updateGuideDesc(int tag) {
        // base is used as a format string and receives the same motor word for both arguments. A
        // tag other than 0 or 1 leaves the word empty.
        String base = ThemeManager.getString(R.string.crtn_trip_limit_desc);
        String target = "";

        if (tag == 0) {
            target = ThemeManager.getString(R.string.crtn_trip_limit_desc_holder_curtain);
        } else if (tag == 1) {
            target = ThemeManager.getString(R.string.crtn_trip_limit_desc_holder_screen);
        }

        String desc = String.format(Locale.getDefault(), base, target, target);
        mTvDesc.setText(desc);
    }

    /**
     * With no motor selected, both labels keep whatever text they already had.
     */
    private void updateSetText() {
        ClibCurtain motor = getCurOperateMotor();
        if (motor != null) {
            int res = motor.isUpperLimitSet()
                    ? R.string.crtn_reset_upper_limit_desc
                    : R.string.crtn_set_upper_limit_desc;
            mTvUpperSet.setText(res);

            res = motor.isLowerLimitSet()
                    ? R.string.crtn_reset_lower_limit_desc
                    : R.string.crtn_set_lower_limit_desc;
            mTvLowerSet.setText(res);

        }
    }

    // 根据按钮文字判断操作: 1->保存 2->清除 -1->未知
    private byte getAction() {
        // The action is read back from the label that updateSetType last put on the button. The
        // label and these comparisons both come from ThemeManager, so they stay in step across
        // languages.
        String text = mBtnSave.getText().toString();
        if (ThemeManager.getString(R.string.crtn_save_upper_limit).equals(text)
                || ThemeManager.getString(R.string.crtn_save_lower_limit).equals(text)
                || ThemeManager.getString(R.string.crtn_save_mid_limit).equals(text)) {
            return 1;
        } else if (ThemeManager.getString(R.string.crtn_clear_upper_limit).equals(text)
                || ThemeManager.getString(R.string.crtn_clear_lower_limit).equals(text)
                || ThemeManager.getString(R.string.crtn_clear_mid_limit).equals(text)) {
            return 2;
        }

        return -1;
    }

    private void updateSetType(int type) {
        // The mid-limit row is hidden on every redraw, even though tapping it can still be handled
        // if it is ever shown.
        mLayoutMidLimit.setVisibility(View.GONE); // 中限位隐藏

        ClibCurtain motor = getCurOperateMotor();
        // These defaults, a save label and background, remain when no motor is selected, so
        // getAction then returns 1.
        int text = R.string.crtn_save_upper_limit;
        int bg = R.drawable.crtn_selector_save_limit;

        if (type == 2) {
            // 上限位
            mLayoutUpperLimit.setBackgroundColor(mSetActiveColor);
            mLayoutLowerLimit.setBackgroundColor(mSetNormalColor);
            mLayoutMidLimit.setBackgroundColor(mSetNormalColor);
            mIvUpper.setColorFilter(mMainColor);
            mIVLower.setColorFilter(mUnselTintColor);
            mIvMid.setColorFilter(mUnselTintColor);

            if (motor != null) {
                // For example, if the upper limit is already set, the button reads as clear upper
                // limit with the delete background, so getAction returns 2 and the next save tap
                // asks to clear.
                text = motor.isUpperLimitSet()
                        ? R.string.crtn_clear_upper_limit
                        : R.string.crtn_save_upper_limit;
                bg = !motor.isUpperLimitSet()
                        ? R.drawable.crtn_selector_save_limit
                        : R.drawable.crtn_selector_del_limit;
            }
        } else if (type == 1) {
            // 中限位
            mLayoutUpperLimit.setBackgroundColor(mSetNormalColor);
            mLayoutLowerLimit.setBackgroundColor(mSetNormalColor);
            mLayoutMidLimit.setBackgroundColor(mSetActiveColor);
            mIvUpper.setColorFilter(mUnselTintColor);
            mIVLower.setColorFilter(mUnselTintColor);
            mIvMid.setColorFilter(mMainColor);

            // The mid row reads the motor's lower-limit flag, since the snapshot offers only upper
            // and lower flags.
            if (motor != null) {
                text = motor.isLowerLimitSet()
                        ? R.string.crtn_clear_mid_limit
                        : R.string.crtn_save_mid_limit;
                bg = !motor.isLowerLimitSet()
                        ? R.drawable.crtn_selector_save_limit
                        : R.drawable.crtn_selector_del_limit;
            }
        } else if (type == 0) {
            // 下限位
            mLayoutUpperLimit.setBackgroundColor(mSetNormalColor);
            mLayoutLowerLimit.setBackgroundColor(mSetActiveColor);
            mLayoutMidLimit.setBackgroundColor(mSetNormalColor);
            mIvUpper.setColorFilter(mUnselTintColor);
            mIVLower.setColorFilter(mMainColor);
            mIvMid.setColorFilter(mUnselTintColor);

            if (motor != null) {
                text = motor.isLowerLimitSet()
                        ? R.string.crtn_clear_lower_limit
                        : R.string.crtn_save_lower_limit;
                bg = !motor.isLowerLimitSet()
                        ? R.drawable.crtn_selector_save_limit
                        : R.drawable.crtn_selector_del_limit;
            }
        }

        mBtnSave.setText(text);
        mBtnSave.setBackgroundResource(bg);
    }

    private void setStatusByCtrlType(byte ctrlType) {
        // Routes by tab alone. Tags other than 0 and 1 send nothing.
        switch (mCurTag) {
            case 0:
                mCmdHandler.onHappened(
                        getCurtainHandle(), ctrlType);
                break;
            case 1:
                mCmdHandler.onHappened(
                        getScreenHandle(), ctrlType);
                break;
            default:
                break;
        }
    }

    private void doSendCmd(int devHandle, Object value) {
        // Expects the extra to be the boxed control byte. A 0 handle or any other value type is
        // dropped.
        if (devHandle == 0 || !(value instanceof Byte)) {
            return;
        }

        byte action = (Byte) value;

        CurtainDev dev = null;
        // Uses the same handle-to-device rule as execSet: mHandle means the current device,
        // anything else the bound one.
        if (devHandle == mHandle) {
            dev = mCurDev;
        } else {
            dev = mBindDev;
        }
        if (dev == null) {
            return;
        }

        // The status command is fire-and-forget: the result is not checked and no toast is shown.
        dev.curtainSetStatus(action);
    }

    private void showTipsToast(boolean success, String msg) {
        if (success) {
            AlertToast.showSuccessToast(msg);
        } else {
            // The failure toast always uses this fixed text rather than the message built by the
            // caller.
            AlertToast.showFailedToast(ThemeManager.getString(R.string.crtn_save_tips_dis_too_short));
        }
    }

    /**
     * Links the base command plumbing to this page. doAction forwards the control byte to
     * doSendCmd, and doRefresh redraws only when initDatas reports the data ready.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int devHandle, boolean isLongClick, Object extra) {
            doSendCmd(devHandle, extra);
        }

        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };
}
