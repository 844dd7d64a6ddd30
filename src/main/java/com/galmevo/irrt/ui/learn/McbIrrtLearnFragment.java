/*
 * Lets the user name an infrared remote key, then either start learning its code or just save the
 * name. showThisPage packs the slave handle, key id and learn flag into the page arguments.
 * initField reads them and registers for learn events, initDatas finds the slave and, for a
 * non-zero key id, the existing key, and initView fills the name field from that key. Saving calls
 * into the native module: an accepted learn request moves to the wait page, while an accepted
 * rename shows a progress dialog until a save event arrives. Results reach onHappenedEvent either
 * directly or through those events, and it finishes the page and unregisters the listener.
 */
package com.galmevo.irrt.ui.learn;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.custom.CustomProgressBarDialog;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

/**
 * 遥控器红外学习页面
 */

public class McbIrrtLearnFragment extends BaseFragment implements KitEventHandler {

    public static final String RF_IRT_LEARN_KEY_ID = "key_id";
    public static final String RF_IRT_LEARN_KEY_ACTION = "key_action";

    private ClearableLinedEditText mEtFamilyName;
    private Button mNextStepButton;
    /**
     * True means the main button starts learning, and false means it only saves the name.
     */
    private boolean mNeedLearnCode;

    /**
     * Holds the original name of the key being edited, used to skip the native save when the name
     * is unchanged; it stays null for a new key.
     */
    private String mSrcName;
    private int mKeyId;
    private ClibCmacIrKey mKey;
    private ClibCmacIrKey[] mAllKeys;
    private CustomProgressBarDialog customProgressBarDialog;

    /**
     * A keyId of 0 marks a new key, and both the title and the key lookup depend on it.
     */
    public static void showThisPage(@NonNull Context context, int handle, int keyId, boolean needLearn) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bundle.putInt(RF_IRT_LEARN_KEY_ID, keyId);
        bundle.putBoolean(RF_IRT_LEARN_KEY_ACTION, needLearn);
        SimpleActivity.startFragment(context, McbIrrtLearnFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.irrt_fragment_learn);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view == mNextStepButton) {
            onClickSave(mNeedLearnCode);
        }
    }

    /**
     * Added only in learn mode, this bar button saves the name without learning, and only when the
     * user holds ADMIN permission.
     */
    private void addCtrlBarBtn() {
        getBarHelper().addRightButton(R.drawable.bsvw_ic_more_menu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    onClickSave(false);
                }
            }
        });
    }

    /**
     * Uses the existing key's name when there is one. Otherwise it appends the key count, padded
     * to two digits, to the hint string: 3 keys gives hint+"03", 12 gives hint+"12", and no key
     * array gives hint+"00".
     */
    private String getInputDefName() {
        if (mKey != null && mKey.getKeyName() != null) {
            return mKey.getKeyName();
        }
        String name = getStringSafely(R.string.irrt_key_hint_name);
        if (mAllKeys != null) {
            if (mAllKeys.length < 10) {
                name += ("0" + mAllKeys.length);
            }else {
                name += mAllKeys.length;
            }
        }else {
            name += ("00");
        }
        return name;
    }


    @Override
    protected boolean initDatas() {
        McbIrrtSlave slave = IrrtUtils.findIrrtSlave(mHandle);
        if (slave != null) {
            mAllKeys = slave.getIrKeys();
        }
        // 存在键值 修改操作
        if (mKeyId != 0 && mAllKeys != null && mKey == null) {
            // Finds the key to rename by id. The mKey == null check keeps a key found earlier from
            // being looked up again.
            for (ClibCmacIrKey key : mAllKeys) {
                if (key.getId() == mKeyId) {
                    mKey = key;
                    mSrcName = mKey.mKeyName;
                    break;
                }
            }

        }
        // Reports failure when no slave matches mHandle, regardless of the key lookup.
        return slave != null;
    }

    @Override
    protected void initField() {
        mKeyId = mExtra.getInt(RF_IRT_LEARN_KEY_ID, 0);
        mNeedLearnCode = mExtra.getBoolean(RF_IRT_LEARN_KEY_ACTION, false);
        CmacEventHelper.registerLearnEvent(this, getHandle());
    }

    @Override
    protected void initView() {
        // A zero key id means learning a new key; any other id means renaming.
        setTitle(getStringSafely(mKeyId == 0 ? R.string.irrt_key_learn : R.string.irrt_key_rename));
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.irrt_learn_edit_name);
        mNextStepButton = (Button) findViewById(R.id.irrt_learn_next_step);

        // Caps the name at 31 characters.
        mEtFamilyName.setMaxLength(31);
        mEtFamilyName.setInputText(getInputDefName());
        mNextStepButton.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mNextStepButton.setOnClickListener(getBaseOnClickListener());

        if (mNeedLearnCode) {
            mNextStepButton.setText(R.string.irrt_key_learn_info);
            addCtrlBarBtn();
        }else {
            mNextStepButton.setText(R.string.bsvw_comm_ok);
        }

    }

    private void onClickSave(boolean needLearn) {
        String name = mEtFamilyName.getInputText();
        // An empty name only shows a reminder; the page stays open and no native call is made.
        if (TextUtils.isEmpty(name)) {
            showAlertCenter(getStringSafely(R.string.irrt_key_input_name_remind));
            return;
        }

        UiUtils.View.tryHideSoftInput(getContext(), mEtFamilyName.getInputEditView());

        int ret;
        if (needLearn) {
            // clibRsMap turns the native return into a result code where 0 means the request was
            // accepted. Any other value falls through to the failure path below.
            ret = KitRs.clibRsMap(CommAirconModule.jniCmacIrtLearn(getHandle(), mKeyId, name));
            if (ret == 0) {
                showLearnWaitActivity();
                return;
            }
        } else {
            // An unchanged name counts as success without calling the native save.
            if (name.equals(mSrcName)) {
                onHappenedEvent(true);
                return;
            }
            ret = KitRs.clibRsMap(CommAirconModule.jniCmacIrtSave(getHandle(), mKeyId, name));
            Log.Fragment.d("save learn key, ret="+ ret);
            // An accepted save waits behind the progress dialog for event 1901 or 1902 instead of
            // finishing now.
            if (ret == 0) {
                showProgressWaitDialog();
                return;
            }
        }
        // Reached only when the native call returned non-zero.
        onHappenedEvent(false);
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        // Event types other than 1901 and 1902 are logged and ignored.
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);
        // 1901: 保存失败, 1902: 保存成功
        switch (eventType) {
            case 1901:
                onHappenedEvent(false);
                break;
            case 1902:
                onHappenedEvent(true);
                break;
            default:
                break;
        }
    }

    /**
     * Serves as the common exit: it closes the dialog, alerts only on failure, finishes the page
     * and stops listening for learn events.
     */
    private void onHappenedEvent(boolean success) {
        dismissProgressWaitDialog();
        if (!success) {
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        }
        finish();
        CmacEventHelper.unRegisterLearnEvent(this);
    }

    private void dismissProgressWaitDialog() {
        if (customProgressBarDialog != null && customProgressBarDialog.isShowing()) {
            customProgressBarDialog.dismiss();
        }
    }

    private void showProgressWaitDialog() {
        // The dialog is created on first use and reused afterwards; a touch outside cancels it.
        if (customProgressBarDialog == null) {
            customProgressBarDialog = CustomProgressBarDialog.AlphaProgressDialog(getContext());
            customProgressBarDialog.setCanceledOnTouchOutside(true);
        }
        customProgressBarDialog.show();
    }

    /**
     * Unregisters here because the wait page registers its own listener for the handle.
     */
    private void showLearnWaitActivity() {
        McbIrrtLearnWaitFragment.showThisPage(getContext(), getHandle());
        CmacEventHelper.unRegisterLearnEvent(this);
        finish();
    }

    @Override
    public boolean onBackPressed() {
        // Leaving by back also unregisters, so no later event reaches this page.
        CmacEventHelper.unRegisterLearnEvent(this);
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog so it does not outlive the page.
        dismissProgressWaitDialog();
    }
}
