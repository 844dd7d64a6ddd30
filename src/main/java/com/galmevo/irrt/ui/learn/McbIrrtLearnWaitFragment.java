/*
 * Shows an infrared learning prompt and waits for the device's learning result. It registers for
 * learn events in initField and turns event 1903 or 1904 into a success or failure alert before
 * finishing. It stops learning on the native side when the user backs out, and unregisters in
 * onDestroy.
 */
package com.galmevo.irrt.ui.learn;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.commonaircon.ui.BaseLearnIrtFragment;
import com.galmevo.irrt.R;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * 遥控器红外学习等待页面
 */

public class McbIrrtLearnWaitFragment extends BaseLearnIrtFragment implements KitEventHandler {

    /**
     * Only the slave handle is passed, because the key and name were already sent when learning
     * started.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, McbIrrtLearnWaitFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when no slave matches mHandle.
        return IrrtUtils.findIrrtSlave(mHandle) != null;
    }

    @Override
    protected void initField() {
        CmacEventHelper.registerLearnEvent(this, getHandle());
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.irrt_key_learn_info);
        mIvIc.setImageResource(R.drawable.irrt_ic_learn_step);
        mTvDesc.setText(getStringSafely(R.string.irrt_key_learn_remind));
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        // Event types other than 1903 and 1904 are logged and ignored.
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);
        // 1903: 学习成功, 1904: 学习失败
        switch (eventType) {
            case 1903:
                onHappenedEvent(true);
                break;
            case 1904:
                onHappenedEvent(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Tells the native module to stop learning before the default back handling runs.
        CommAirconModule.jniCmacIrtKeyStop(getHandle());
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmacEventHelper.unRegisterLearnEvent(this);
    }

    /**
     * Both outcomes finish the page; only the alert text differs.
     */
    private void onHappenedEvent(boolean success) {
        int str = success ? R.string.irrt_key_learn_success : R.string.irrt_key_learn_failed;
        showAlertCenter(getStringSafely(str));
        finish();
    }
}
