/*
 * Asks for a name in three cases: before a key is learned, before a snapshot of the device's
 * current state is saved, or when an existing key is renamed. Which case applies is read from the
 * WukongKeyLearnHelper passed in the bundle. initView picks the title, the default name, and
 * whether the state snapshot or the learning hint is shown. The admin-tagged Next button hands the
 * name to setOrModifyKeyInfo, and the outcome comes back as a kit event. Success or failure shows
 * an alert and closes the page, while the received event stops listening here and opens
 * WukongLearnIrCodeFragment.
 */
package com.galmevo.wukong.ui.learn;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.event.WukongKeyLearnEventMapper;
import com.galmevo.wukong.event.WukongKeyLearnHelper;

public class WukongLearnFragment extends BaseFragment implements KitEventHandler {

    /**
     * Bundle key for the serialized helper; WukongLearnIrCodeFragment uses the same key string.
     */
    private static final String KEY_LEARN_HELPER = "wukn.learn.helper";
    // 快照状态容器
    private View snapShotTitleContainer;
    // 电源状态
    private TextView powerTv;
    // 模式描述
    private TextView modeTv;
    // 温度描述
    private TextView tempTv;
    // 风速描述
    private TextView speedTv;
    // 风向描述
    private TextView fanTv;
    // 名称输入框
    private ClearableLinedEditText mEtFamilyName;
    // 下一步
    private Button mNextStepButton;
    // 输入提示
    private TextView suggestTv;

    private WukongDev mWukongDev;
    private WukongKeyLearnHelper mLearnHelper;
    /**
     * Name last submitted, used to replace XX in the add alerts; it starts empty and is set when
     * editing begins or when Next is pressed.
     */
    private String mInputName = "";
    
    /**
     * Fills the snapshot rows with the device's current power, mode, temperature, wind speed and
     * wind direction text.
     */
    private void initStateView() {
        powerTv.setText(mWukongDev.parsePowerDesc());
        modeTv.setText(mWukongDev.parseModeDesc());
        tempTv.setText(mWukongDev.parseTempDesc());
        speedTv.setText(mWukongDev.parseWindDesc());
        fanTv.setText(mWukongDev.parseWindDirectDesc());
    }

    /**
     * Edit alerts show fixed text. Add alerts replace XX with the entered name, and a successful
     * add reads as learned or added depending on whether a learn key was created.
     */
    private void showPageAlert(boolean result) {
        if (mLearnHelper.isModifyKey()) {
            // [编辑情景] 验证提示
            int resId = result ? R.string.wukg_edit_learn_key_success : R.string.wukg_edit_learn_key_failed;
            showAlertCenter(getStringSafely(resId));
        } else {
            // [添加情景] 验证提示
            int resId;
            if (result) {
                resId = mLearnHelper.isCreateLearnKey() ? R.string.wukg_learn_fuc_success : R.string.wukg_add_fuc_success;
            } else {
                resId = R.string.wukg_create_fuc_failed;
            }
            String alertMsg = getStringSafely(resId).replace("XX", mInputName);
            showAlertCenter(alertMsg);
        }
    }

    /**
     * Needs only a context, and puts both the helper's handle and the helper itself into the
     * bundle.
     */
    public static void showThisPage(Context context, WukongKeyLearnHelper helper) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", helper.getHandle());
        bundle.putSerializable(KEY_LEARN_HELPER, helper);
        // 软键盘弹出时调整布局
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(context, WukongLearnFragment.class, bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View clickView) {
        super.baseViewOnClickListerCallBack(clickView);
        // Only the Next button is handled here; other clicks go only to the base handler.
        if (clickView.getId() == R.id.wukong_learn_next_step) {
            // 点击下一步
            // 获取输入的名称
            mInputName = mEtFamilyName.getInputText();
            // An empty name stops here with a prompt, and nothing is sent to the helper.
            if (SysUtils.Text.isEmpty(mInputName)) {
                showAlert(getStringSafely(R.string.wukg_learn_input_name));
                return;
            }
            // 保存或修改按键信息
            mLearnHelper.setOrModifyKeyInfo(mInputName);
        }
    }

    @Override
    protected boolean initDatas() {
        // Depends on initField having filled both fields; if the device lookup or the bundle gave
        // null, init fails.
        if (mWukongDev == null || mLearnHelper == null) {
            return false;
        }
        return mLearnHelper.initData();
    }

    @Override
    protected void initField() {
        // Both values come from the launch bundle: the device is looked up by handle, and the
        // helper is read under KEY_LEARN_HELPER.
        mWukongDev = WukongDev.getWukongDev(mHandle);
        mLearnHelper = (WukongKeyLearnHelper) mExtra.getSerializable(KEY_LEARN_HELPER);
    }

    @Override
    protected void initView() {
        snapShotTitleContainer = findViewById(R.id.wukong_learn_container);
        powerTv = (TextView) findViewById(R.id.wukong_learn_mode_power_text);
        modeTv = (TextView) findViewById(R.id.wukong_learn_mode_text);
        tempTv = (TextView) findViewById(R.id.wukong_learn_mode_temp_text);
        speedTv = (TextView) findViewById(R.id.wukong_learn_mode_speed_text);
        fanTv = (TextView) findViewById(R.id.wukong_learn_mode_fan_text);
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.wukong_learn_edit_name);
        mNextStepButton = (Button) findViewById(R.id.wukong_learn_next_step);
        suggestTv = (TextView) findViewById(R.id.wukong_learn_suggest);

        // ClearableLinedEditText 最大长度为 15
        mEtFamilyName.setMaxLength(15);
        // Creating a learn key or renaming one uses the learn title; every other case uses the
        // snapshot title.
        int titleId = (mLearnHelper.isCreateLearnKey() || mLearnHelper.isModifyLearnKeyName())
                ? R.string.wukg_learn_page_title : R.string.wukg_leanr_snapshot_page_title;
        setTitle(getStringSafely(titleId));

        if (mLearnHelper.isModifyKey()) {
            // 为 [学习情景/快照] 编辑名称
            mEtFamilyName.setInputText(mLearnHelper.getKeyName());
            mInputName = mLearnHelper.getKeyName();
        } else if (!mWukongDev.getPower() && !mLearnHelper.isCreateLearnKey()) {
            // 添加 [快照] 通过当前电源状态设置默认值
            mEtFamilyName.setInputText(mWukongDev.parsePowerDesc());
        } else {
            // 为 [学习]/[开机状态的快照] 设置默认值
            mEtFamilyName.setInputText(mWukongDev.parseModeDesc() + mWukongDev.parseTempDesc());
        }

        // Exactly one of the snapshot container and the hint is visible.
        if (mLearnHelper.isCreateSnapshotKey()) {
            // 添加快照时显示当前状态
            snapShotTitleContainer.setVisibility(View.VISIBLE);
            suggestTv.setVisibility(View.GONE);
            initStateView();
        } else {
            // 其他模式显示学习提示
            suggestTv.setVisibility(View.VISIBLE);
            snapShotTitleContainer.setVisibility(View.GONE);
        }

        // Only learn-key creation relabels the button to Next, because the received event then
        // leads on to the IR learning page.
        if (mLearnHelper.isCreateLearnKey()) {
            mNextStepButton.setText(getStringSafely(R.string.bsvw_comm_next));
        }

        // ADMIN is attached under the intercept-permission tag, and clicks are routed through the
        // base listener.
        mNextStepButton.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mNextStepButton.setOnClickListener(getBaseOnClickListener());
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Drops both this page's kit listener and the helper's listener while paused; the helper
        // is null-checked because the bundle may have lacked it.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mLearnHelper != null) {
            mLearnHelper.unregisterEvent();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Re-registers this page for the handle's events with the bounds 900 and 999, then
        // restores the helper's listener.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 900, 999);
        mLearnHelper.registerEvent();
    }

    @Override
    protected void onInitDataFailed() {
        // 提示操作失败
        showAlert(getStringSafely(R.string.commom_dev_offline));
        super.onInitDataFailed();
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int arg2) {
        switch (eventId) {
            // Both results show their alert and then close the page.
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS:
                // 情景保存成功
                showPageAlert(true);
                finish();
                break;
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED:
                // 情景保存失败
                showPageAlert(false);
                finish();
                break;
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_REVEIVED:
                // Listening stops before the IR page opens, so this page does not also react to
                // that page's success or failure events; the IR page shows its own alert and
                // closes this page itself.
                ShareData.sKitEventDispatcher.unRegisterEvent(this);
                if (mLearnHelper != null) {
                    // 取消学习模式事件的监听
                    mLearnHelper.unregisterEvent();
                }
                // 打开红外码学习页面
                WukongLearnIrCodeFragment.showThisPage(getContext(), mLearnHelper);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_learn);
    }

}
