/*
 * Lets the user set or clear the upper and lower trip-limit positions of a curtain motor, and jog
 * that motor open, pause or close while positioning it. The handle from the launching intent is
 * resolved into the current device and motor on create, on resume and on callbacks. It becomes an
 * RF slave when UserManager returns an Obj for it and a WiFi device otherwise, and any bound
 * partner device is looked up as well. The tag (0 curtain, 1 screen) and mSetType (2 upper, 0
 * lower) together choose which motor and which limit the labels and save button refer to. Saving
 * reads the action back from the button text, while jog commands pass through a CommCmdHandler
 * with a 600 ms delay that is released on stop.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ImageToast;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.Locale;

public class ZhCurtainTripLimitActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Curtain/screen tag selector; refreshUI shows it only when showTags finds two bound motors
     * that both support trip limits.
     */
    private RadioGroup mRgTags;
    // 导航描述
    private TextView mTvDesc;
    // 上下阀位点切换标志
    private ImageView mIvUpper;
    private ImageView mIVLower;
    private RelativeLayout mLayoutUpperLimit;
    private RelativeLayout mLayoutLowerLimit;
    private LinearLayout mLayoutSetContasiner;
    private TextView mTvUpperSet;
    private TextView mTvLowerSet;
    private Button mBtnSave;
    private ImageButton mBtnOpen;
    private ImageButton mBtnPause;
    private ImageButton mBtnClose;
    private LinearLayout mLayoutBtns;

    private int mSetActiveColor;
    private int mSetNormalColor;
    private int mMainColor;
    // 0: 窗帘, 1: 纱帘
    private int mCurTag = 0;
    /**
     * True only when the last bind lookup returned a device; it switches handle and motor
     * selection from "always the current device" to "pick by tag".
     */
    private boolean hasBindDev;

    private int mCurDevHandle; // 默认绑定句柄
    private DevInfo mCurDev;
    private ZhMotorInfo mCurMotor;

    private int mBindDevHandle; // 被绑定句柄
    private DevInfo mBindDev;
    private ZhMotorInfo mBindMotor;
    /**
     * Set by refreshData; doSendCmd uses it to choose between ClZhMotorSetState and
     * ClZhclSetStatus.
     */
    private boolean isRFDev;


    // 进入本Activity默认设置上阀位点
    private byte mSetType = 2;

    /**
     * Fractions of the measured content height used as top margins in onGlobalLayout; for example,
     * a content height of 1000 px gives a 53 px margin above the tags and an 85 px margin above
     * the control buttons.
     */
    private static final float TAG_MARGIN_RATE = 0.053F;
    private static final float CTRL_MARGIN_RATE = 0.085F;
    private static final float SAVE_MARGIN_RATE = 0.053F;
    private static final float ICON_MARGIN_RATE = 0.046F;
    private static final float DESC_MARGIN_RATE = 0.046F;


    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 11:
                refreshData();
                checkStatus(what, arg1, mCurDev);
                break;
            case 4:
                if (refreshData()) {
                    refreshUI();
                }
                break;

            default:
                break;
        }
    }

    /**
     * mCurDevHandle stays 0 when the intent carries no extras.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mCurDevHandle = bundle.getInt("handle");
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.rl_curtain_set_upper_limit) { // 选择至并设置上阀位点
            mSetType = 2;
            updateSetType(mSetType);

        } else if (id == R.id.rl_curtain_set_lower_limit) { // 选择至并设置下阀位点
            mSetType = 0;
            updateSetType(mSetType);

        } else if (id == R.id.btn_curtain_trip_limit_save) { // 保存阀位点或清空阀位点
            saveTripLimit();

        } else if (id == R.id.curtain_trip_limit_ctrl_open) { // 开启
            setStatusByCtrlType((byte) 0);

        } else if (id == R.id.curtain_trip_limit_ctrl_pause) { // 暂停
            setStatusByCtrlType((byte) 3);

        } else if (id == R.id.curtain_trip_limit_ctrl_close) { // 关闭
            setStatusByCtrlType((byte) 1);

        }
    }

    /**
     * 保存/清除设置阀位点
     */
    private void saveTripLimit() {
        // Stops silently when the permission check fails.
        if (!PermissionManager.checkPermission(2101)) {
            return;
        }

        // A handle of 0 means no motor matches the current tag, and an action of -1 means the
        // button text matched none of the four labels; either case aborts with no message.
        int controlHandle = getOperationHandle();
        byte action = getAction();
        if (controlHandle == 0 || action == -1) {
            return;
        }

        // Clearing (2) asks for confirmation first, while setting (1) is sent at once.
        if (action == 2) {
            showDelConfirmDialog(controlHandle, action);
        } else {
            execSet(controlHandle, action);
        }
    }

    /**
     * 删除限位点时，用于确认
     *
     * @param handle 绑定句柄
     */
    private void showDelConfirmDialog(final int handle, final byte action) {
        int color = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitle(getString(R.string.curtain_clear_limit_title));
        dialog.setTitleTextColor(Color.BLACK);
        // The title dimension is read in pixels and converted to sp before it is handed to the
        // dialog.
        dialog.setTitleSize(ScreenUtil.px2sp(ZhCurtainTripLimitActivity.this, titleSize), 0);
        dialog.setButtonTextColor(color);
        dialog.setLineColor(color);
        dialog.setMsg(getString(R.string.curtain_clear_limit_desc));
        dialog.setPositiveButtonTextColor(getResources().getColor(R.color.strip_text));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                execSet(handle, action);
            }
        });

        dialog.setNegativeButtonTextColor(getResources().getColor(R.color.black_60));
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 调用CL库接口，发送命令
     *
     * @param controlHandle 绑定句柄
     * @param action        1 设置，2 清除
     */
    private void execSet(int controlHandle, byte action) {
        // mSetType is read when this runs, so the limit acted on is the one highlighted at that
        // moment.
        int ret = CLib.ClZhdjLimitSet(controlHandle, action, mSetType);
        Log.Activity.d("--debug ClZhdjLimitSet ret=" + ret);
        // A return of 0 counts as success, and the success message depends on whether the limit
        // was cleared or set.
        if (ret == 0) {
            if (action == 2) {
                showTipsToast(true, getString(R.string.curtain_clear_limit_success));
            } else {
                showTipsToast(true, getString(R.string.curtain_save_tips_success));
            }
        } else {
            showTipsToast(false, getString(R.string.common_fail));
        }
    }

    /**
     * 获取当前操作行为执行需要的句柄
     *
     * @return 句柄
     */
    private int getOperationHandle() {
        // Without a bound device, the current handle is returned whatever the tag. With one, the
        // current device wins over the bound one for the tag's motor kind, and 0 comes back if
        // neither matches. For example, with tag 1, a curtain current motor and a screen bound
        // motor, the result is mBindDevHandle.
        if (!hasBindDev) return mCurDevHandle;

        switch (mCurTag) {
            case 0: // 窗帘
                if (mCurMotor != null && mCurMotor.isCurtain()) return mCurDevHandle;
                if (mBindMotor != null && mBindMotor.isCurtain()) return mBindDevHandle;
                break;
            case 1: // 纱帘
                if (mCurMotor != null && mCurMotor.isScreen()) return mCurDevHandle;
                if (mBindMotor != null && mBindMotor.isScreen()) return mBindDevHandle;
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * 根据控制类型去设置默认默认窗帘或者纱帘的状态
     *
     * @param ctrlStatus 0 开启，1 关闭，3 暂停
     */
    private void setStatusByCtrlType(byte ctrlStatus) {
        // Unlike getOperationHandle, this ignores hasBindDev and picks the handle purely by motor
        // kind, so it can yield 0, which doSendCmd drops.
        switch (mCurTag) {
            case 0: // 控制窗帘
                // onHappened hands the handle and the boxed byte to mCmdHandler, whose doFirst and
                // doLast callbacks below both end in doSendCmd.
                mCmdHandler.onHappened(getCurtainHandle(), ctrlStatus);
                break;
            case 1: // 控制纱帘
                mCmdHandler.onHappened(getScreenHandle(), ctrlStatus);
                break;
            default:
                break;
        }
    }

    // 发控制命令
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            // 不需要刷新
        }

        @Override
        public void doFirst(int handle, Object param) {
            doSendCmd(handle, param);
        }

        @Override
        public void doLast(int handle, Object param) {
            doSendCmd(handle, param);
        }
    };

    /**
     * Handle 0 means no matching motor and sends nothing; a null param also sends nothing. isRFDev
     * comes from the most recent refreshData.
     */
    private void doSendCmd(int handle, Object param) {
        if (handle == 0) {
            return;
        }

        int ret;
        // setStatusByCtrlType always passes a byte, which is autoboxed to Byte, so the cast
        // matches that caller.
        Byte pr = (Byte) param;
        if (pr != null) {
            if (isRFDev) {
                ret = CLib.ClZhMotorSetState(handle, pr.byteValue());
            } else {
                ret = CLib.ClZhclSetStatus(handle, pr.byteValue());
            }
            Log.Activity.d("control key:" + handle);
            Log.Activity.d("control ret:" + ret);
        }
    }

    /**
     * 获取窗帘的控制句柄
     * @return 句柄
     */
    private int getCurtainHandle() {
        // Prefers the current device's motor, then the bound one, and returns 0 when neither is a
        // curtain.
        if (mCurMotor != null && mCurMotor.isCurtain()) {
            return mCurDevHandle;
        }

        if (mBindMotor != null && mBindMotor.isCurtain()) {
            return mBindDevHandle;
        }

        return 0;
    }

    /**
     * 获取窗纱的控制句柄
     * @return 句柄
     */
    private int getScreenHandle() {
        // Same order as getCurtainHandle, matching screen motors instead.
        if (mCurMotor != null && mCurMotor.isScreen()) {
            return mCurDevHandle;
        }

        if (mBindMotor != null && mBindMotor.isScreen()) {
            return mBindDevHandle;
        }

        return 0;
    }

    /**
     * The fields are not cleared first, so an early return in either refresh method leaves the
     * earlier values in place, and the result can reflect devices found on a previous refresh.
     */
    private boolean refreshData() {
        boolean success = false;
        Obj obj = UserManager.getObjByHandle(mCurDevHandle, isPhoneUser);
        if (obj != null) {
            isRFDev = true;
            refreshRFData(mCurDevHandle, obj);

        } else {
            isRFDev = false;
            refreshWifiData(mCurDevHandle);
        }

        if (mCurDev != null || mBindDev != null) {
            success = true;
        }

        return success;
    }

    /**
     * 刷新RF设备对应的设备信息及电机信息.<br/>
     * 此时已确保{@code obj}为RF设备
     * @param handle
     * @param obj
     */
    private void refreshRFData(int handle, Obj obj) {
        // Without motor info this returns before touching any field, including hasBindDev.
        ZhMotorInfo mi = ZhCurtainDevUtils.getMotorInfo(mCurDevHandle);
        if (mi == null) {
            return;
        }

        mCurMotor = mi;
        // Builds a virtual DevInfo from the Slave's own handle and dev_info.
        mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(((Slave) obj).handle, ((Slave) obj).dev_info);
        // The handle is replaced by the object's handle before it keys the bind lookup below.
        mCurDevHandle = obj.handle;

        // 获取列表中所有的主设备，查找与当前设备绑定的设备信息
        mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, mi.magic, mi.type);
        // The bind lookup is keyed by the current handle together with the motor's magic and type.
        hasBindDev = mBindDev == null ? false : true;
        // mBindMotor can still end up null if the bound device has no motor info, which keeps
        // showTags false.
        if (mBindDev != null) {
            mBindDevHandle = mBindDev.handle;
            mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
        }
    }


    /**
     * 刷新WiFi设备对应的设备信息及电机信息.<br/>
     * 此时已确保{@code handle}为WiFi设备
     * @param handle
     */
    private void refreshWifiData(int handle) {
        // On this path the motor info is stored before the device lookup, so a missing device
        // leaves mCurMotor updated but the handle and bind state unchanged.
        ZhMotorInfo mi = ZhCurtainDevUtils.getMotorInfo(handle);
        if (mi == null) {
            return;
        }

        mCurMotor = mi;
        mCurDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (mCurDev == null) {
            return;
        }

        mCurDevHandle = mCurDev.handle;
        // 获取列表中所有的主设备，查找与当前设备绑定的设备信息
        mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, mi.magic, mi.type);
        hasBindDev = mBindDev == null ? false : true;
        if (mBindDev != null) {
            mBindDevHandle = mBindDev.handle;
            mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
        }
    }

    /**
     * 是否显示窗帘/纱帘tag
     * @return
     */
    private boolean showTags() {
        // 只有绑定设备均绑定成功且都支持限位才显示
        return hasBindDev && mCurMotor != null && mBindMotor != null &&
                mCurMotor.isSupportTripLimit() && mBindMotor.isSupportTripLimit();
    }

    /**
     * 更新界面显示
     */
    private void refreshUI() {
        // 更新Tag是否显示
        mRgTags.setVisibility(showTags() ? View.VISIBLE : View.GONE);
        // 更新Tag选中状态
        if (mCurTag == 0) {
            // RadioGroup.check calls onCheckedChanged only when the selection actually changes,
            // which repeats the updates below for the new tag.
            mRgTags.check(R.id.rb_curtain_trip_limit);
        } else if (mCurTag == 1) {
            mRgTags.check(R.id.rb_screen_trip_limit);
        }
        // 刷新导航描述
        updateGuideDesc(mCurTag);
        // 更新设置上下位置阀颜色和文字的显示
        updateSetText();
        // 更新上下位置阀的显示
        updateSetType(mSetType);
    }

    /**
     * 更新导航描述显示
     * @param tag
     */
    private void updateGuideDesc(int tag) {
        // The format string receives the same placeholder text twice; a tag other than 0 or 1
        // fills both with an empty string.
        String src = getString(R.string.curtain_trip_limit_desc);
        String end = "";
        if (tag == 0) {
            end = getString(R.string.curtain_trip_limit_desc_holder_curtain);
        } else if (tag == 1) {
            end = getString(R.string.curtain_trip_limit_desc_holder_screen);
        }

        String desc = String.format(Locale.getDefault(), src, end, end);
        mTvDesc.setText(desc);
    }

    /**
     * 更新UI设置上下位置阀颜色和文字的显示
     */
    private void updateSetText() {
        // Each label switches between "set" and "reset" wording depending on whether that limit is
        // already stored; a null motor leaves both labels as they are.
        ZhMotorInfo motor = getCurOperateMotor();
        if (motor != null) {
            int descId = motor.isUpperLimitSet() ? R.string.curtain_reset_upper_limit_desc : R.string.curtain_set_upper_limit_desc;
            mTvUpperSet.setText(descId);
            descId = motor.isLowerLimitSet() ? R.string.curtain_reset_lower_limit_desc : R.string.curtain_set_lower_limit_desc;
            mTvLowerSet.setText(descId);
        }
    }

    /**
     * 获取当前操作对应的电机信息
     * @return
     */
    private ZhMotorInfo getCurOperateMotor() {
        // Without a bound device this is mCurMotor. With one, the tag's motor kind is matched,
        // preferring the current motor, and null is returned when neither matches.
        ZhMotorInfo mi = null;

        if (!hasBindDev) {
            mi = mCurMotor;
        } else {
            if (mCurTag == 0) {
                // 先找默认窗帘电机
                if (mCurMotor != null && mCurMotor.isCurtain()) {
                    return mCurMotor;
                }
                // 在找被绑定的窗帘电机
                if (mBindMotor != null && mBindMotor.isCurtain()) {
                    return mBindMotor;
                }
            } else if (mCurTag == 1) {
                // 先找默认纱帘电机
                if (mCurMotor != null && mCurMotor.isScreen()) {
                    return mCurMotor;
                }
                // 在找被绑定的纱帘电机
                if (mBindMotor != null && mBindMotor.isScreen()) {
                    return mBindMotor;
                }
            }
        }

        return mi;
    }

    /**
     * 更新上下位置阀显示，以及按钮文字描述
     * @param setType 2 上阀位点，0 下阀位点
     */
    private void updateSetType(int setType) {
        // These defaults stay in place when no motor is found, even in lower mode. For example,
        // with setType 0 and a motor whose lower limit is set, the button becomes "clear lower" on
        // the red selector.
        int textId = R.string.curtain_save_upper_limit;
        int bgId = R.drawable.shape_semi_circle_main_color;

        ZhMotorInfo motor = getCurOperateMotor();

        if (setType == 2) {
            mLayoutUpperLimit.setBackgroundColor(mSetActiveColor);
            mLayoutLowerLimit.setBackgroundColor(mSetNormalColor);
            mIvUpper.setImageResource(R.drawable.curtain_upper_limit_checked);
            mIVLower.setImageResource(R.drawable.curtain_lower_limit_unchecked);
            mIvUpper.setColorFilter(mMainColor);
            mIVLower.clearColorFilter();

            if (motor != null) {
                textId = motor.isUpperLimitSet() ? R.string.curtain_clear_upper_limit : R.string.curtain_save_upper_limit;
                bgId = motor.isUpperLimitSet() ? R.drawable.selector_semi_circle_red : R.drawable.shape_semi_circle_main_color;
            }
        } else if (setType == 0) {
            mLayoutUpperLimit.setBackgroundColor(mSetNormalColor);
            mLayoutLowerLimit.setBackgroundColor(mSetActiveColor);
            mIvUpper.setImageResource(R.drawable.curtain_upper_limit_unchecked);
            mIVLower.setImageResource(R.drawable.curtain_lower_limit_checked);
            mIvUpper.clearColorFilter();
            mIVLower.setColorFilter(mMainColor);

            if (motor != null) {
                textId = motor.isLowerLimitSet() ? R.string.curtain_clear_lower_limit : R.string.curtain_save_lower_limit;
                bgId = motor.isLowerLimitSet() ? R.drawable.selector_semi_circle_red : R.drawable.shape_semi_circle_main_color;
            }
        }

        mBtnSave.setText(textId);
        mBtnSave.setBackgroundResource(bgId);
    }

    /**
     * 判断用户点击是设置上阀位点还是下阀，以及清除上阀位点还是下阀
     * @return 1 设置，2 清除，-1 无法识别
     */
    private byte getAction() {
        // The action is decoded from the text updateSetType last put on the button, compared
        // against the same localized strings, so the text and this check must stay in step.
        byte action = -1;

        String text = mBtnSave.getText().toString();
        if (getString(R.string.curtain_save_upper_limit).equals(text) || getString(R.string.curtain_save_lower_limit).equals(text)) {
            action = 1;
        } else if (getString(R.string.curtain_clear_upper_limit).equals(text) || getString(R.string.curtain_clear_lower_limit).equals(text)) {
            action = 2;
        }

        return action;
    }

    /**
     * 弹出显示提示消息
     * @param isSuccess
     * @param tips
     */
    private void showTipsToast(boolean isSuccess, String tips) {
        if (isSuccess) {
            ImageToast.showSuccessToast(tips);
        } else {
            ImageToast.showFailedToast(getString(R.string.curtain_save_tips_dis_too_short));
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mSetActiveColor = getResources().getColor(R.color.curtain_trip_limit_set_active);
        mSetNormalColor = getResources().getColor(R.color.black_3);
        mMainColor = getResources().getColor(R.color.main_color);

        setTitle(getString(R.string.curtain_trip_limit_title));

        mRgTags = (RadioGroup) subFindViewById(R.id.rg_curtain_trip_limit_tag);
        mTvDesc = (TextView) subFindViewById(R.id.tv_curtain_trip_limit_desc);
        mIvUpper = (ImageView) subFindViewById(R.id.iv_trip_limit_upper);
        mIVLower = (ImageView) subFindViewById(R.id.iv_trip_limit_lower);
        mLayoutUpperLimit = (RelativeLayout) subFindViewById(R.id.rl_curtain_set_upper_limit);
        mLayoutLowerLimit = (RelativeLayout) subFindViewById(R.id.rl_curtain_set_lower_limit);
        mLayoutSetContasiner = (LinearLayout) subFindViewById(R.id.ll_curtain_set_container);
        mTvUpperSet = (TextView) subFindViewById(R.id.tv_trip_limit_upper_set);
        mTvLowerSet = (TextView) subFindViewById(R.id.tv_trip_limit_lower_set);
        mLayoutBtns = (LinearLayout) subFindViewById(R.id.ll_trip_limit_ctrl_btns);
        mBtnSave = (Button) subFindViewById(R.id.btn_curtain_trip_limit_save);
        mBtnOpen = (ImageButton) subFindViewById(R.id.curtain_trip_limit_ctrl_open);
        mBtnPause = (ImageButton) subFindViewById(R.id.curtain_trip_limit_ctrl_pause);
        mBtnClose = (ImageButton) subFindViewById(R.id.curtain_trip_limit_ctrl_close);

        mBtnOpen.setColorFilter(mMainColor);
        mBtnPause.setColorFilter(mMainColor);
        mBtnClose.setColorFilter(mMainColor);

        mRgTags.setOnCheckedChangeListener(this);
        setSubViewOnClickListener(mLayoutUpperLimit);
        setSubViewOnClickListener(mLayoutLowerLimit);
        setSubViewOnClickListener(mBtnSave);
        setSubViewOnClickListener(mBtnOpen);
        setSubViewOnClickListener(mBtnPause);
        setSubViewOnClickListener(mBtnClose);

        // 适配不同屏幕，动态调整控件高度
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered, so every global layout recomputes all five
                // margins from the current content height.
                int contentHeight = Layout_content.getMeasuredHeight();

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mRgTags.getLayoutParams();
                params1.topMargin = (int) (contentHeight * TAG_MARGIN_RATE);
                mRgTags.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mTvDesc.getLayoutParams();
                params2.topMargin = (int) (contentHeight * DESC_MARGIN_RATE);
                mTvDesc.setLayoutParams(params2);

                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mLayoutSetContasiner.getLayoutParams();
                params3.topMargin = (int) (contentHeight * ICON_MARGIN_RATE);
                mLayoutSetContasiner.setLayoutParams(params3);

                LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) mBtnSave.getLayoutParams();
                params4.topMargin = (int) (contentHeight * SAVE_MARGIN_RATE);
                mBtnSave.setLayoutParams(params4);

                LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) mLayoutBtns.getLayoutParams();
                params5.topMargin = (int) (contentHeight * CTRL_MARGIN_RATE);
                mLayoutBtns.setLayoutParams(params5);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (R.id.rb_curtain_trip_limit == checkedId) {
            mCurTag = 0;
            updateGuideDesc(mCurTag);
        } else if (R.id.rb_screen_trip_limit == checkedId) {
            mCurTag = 1;
            updateGuideDesc(mCurTag);
        }
        updateSetText();
        updateSetType(mSetType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_curtain_trip_limit);

        // 设置命令延时600ms发送
        mCmdHandler.setCmdDelayMs(600);

        // 刷新数据
        refreshData();

        mCurTag = getDefTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshData()) {
            refreshUI();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending delayed commands are released once the screen is no longer visible.
        mCmdHandler.releaseAll();
    }

    /**
     * 获取默认点击的tab<br/>
     * 默认显示能控制的电机所在的tab
     * @return 0 窗帘，1 纱帘
     */
    private int getDefTag() {
        // Tag 1 is chosen only when the current motor is a screen and not a curtain; a motor
        // reporting both kinds, or no motor at all, yields 0.
        int defTag;
        if (mCurMotor != null && !mCurMotor.isCurtain() && mCurMotor.isScreen()) {
            // 默认设备仅支持控制纱帘
            defTag = 1;
        } else {
            defTag = 0;
        }

        return defTag;
    }
}
