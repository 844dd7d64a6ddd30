/*
 * Waiting page shown while the device learns an IR code for the key named on WukongLearnFragment.
 * The helper arrives in the bundle, and initField registers its events. onViewCreated then
 * registers this page for kit events and starts learning; if learning fails to start, the page
 * shows the offline alert and closes. A success or failure event shows an alert and then closes
 * both this page and the naming page. Back stops learning, and the listeners are released in
 * onDestroyView and onDestroy.
 */
package com.galmevo.wukong.ui.learn;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.event.WukongKeyLearnEventMapper;
import com.galmevo.wukong.event.WukongKeyLearnHelper;

public class WukongLearnIrCodeFragment extends BaseFragment implements KitEventHandler {

    private static final String KEY_LEARN_HELPER = "wukn.learn.helper";

    private WukongDev mWukongDev;
    private WukongKeyLearnHelper mLearnHelper;
    private String mKeyName;

    /**
     * Uses the same handle and helper keys as the naming page.
     */
    private static Bundle buildBundle(WukongKeyLearnHelper helper) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", helper.getHandle());
        bundle.putSerializable(KEY_LEARN_HELPER, helper);
        return bundle;
    }

    /**
     * The edit case shows fixed text; otherwise XX becomes the key name captured in initField.
     * Both pages are then closed, so the user returns past the naming step.
     */
    private void showPageAlert(boolean result) {
        if (mLearnHelper.isModifyKey()) {
            // [编辑情景] 验证提示
            int resId = result ? R.string.wukg_edit_learn_key_success : R.string.wukg_edit_learn_key_failed;
            showAlertCenter(getStringSafely(resId));
        } else {
            // 学习情景 验证提示
            int resId = result ? R.string.wukg_learn_fuc_success : R.string.wukg_create_fuc_failed;
            String alertMsg = getStringSafely(resId).replace("XX", mKeyName);
            showAlertCenter(alertMsg);
        }
        // 退出红外码学习页面
        finish();
        // 关闭名称输入页面
        ActivityManager.getInstance().finishSingleFragmentActivity(WukongLearnFragment.class);
    }

    public static void showThisPage(@NonNull Context context, @NonNull WukongKeyLearnHelper helper) {
        SimpleActivity.startFragment(context, WukongLearnIrCodeFragment.class, buildBundle(helper));
    }

    private void startLearn() {
        if (mLearnHelper == null) {
            return;
        }

        // Any non-zero return from startKeyLearn counts as failure to start.
        if (mLearnHelper.startKeyLearn() != 0) {
            // 提示操作失败
            showAlert(getStringSafely(R.string.commom_dev_offline));
            finish();
        }
    }

    @Override
    protected boolean initDatas() {
        if (mWukongDev == null || mLearnHelper == null) {
            return false;
        }
        return mLearnHelper.initData();
    }

    @Override
    protected void initField() {
        mWukongDev = WukongDev.getWukongDev(mHandle);
        mLearnHelper = (WukongKeyLearnHelper) mExtra.getSerializable(KEY_LEARN_HELPER);
        // Helper events are registered as soon as the fields are read, before the view exists, and
        // stay registered until onDestroy.
        if (mLearnHelper != null) {
            mKeyName = mLearnHelper.getKeyName();
            // 注册学习事件监听
            mLearnHelper.registerEvent();
        }
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.wukg_learn_wait_page_title));
    }

    /**
     * Stops learning on the device before the page leaves, so learning mode does not stay active.
     */
    @Override
    public boolean onBackPressed() {
        // 退出时结束学习模式
        mLearnHelper.stopKeyLearn();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLearnHelper != null) {
            mLearnHelper.unregisterEvent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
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
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS:
                showPageAlert(true);
                break;
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED:
                showPageAlert(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before startLearn keeps an early result event from being missed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 900, 999);
        startLearn();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_learn_irt_code);
    }
}
