/*
 * Collects a name of at most 24 characters for an infrared transponder device or key, using the
 * handle, action, category, device id, key id and starting name that showThisPage packs into the
 * arguments. On OK, the action and category decide whether the name goes to
 * BldIrtLearnWaitFragment or to a native create or rename call. A nonzero return from that call
 * shows a failure toast, and zero shows a wait dialog. While resumed, the page listens on the
 * shared kit event dispatcher for event 1734 on its handle. That event closes the wait dialog, the
 * BldIrtMatchCodeFragment page and this page.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

/**
 *  MCB红外转发器名称添加或编辑的界面
 */
public class BldIrtRemoterNameFragment extends BaseFragment implements KitEventHandler {
    /**
     * Values of the "action" argument; onClickOK picks its branch by comparing mAction against
     * them.
     */
    public static final byte ACTION_ADD = 0;  // 设备校验码学习之前按键名称的输入
    public static final byte ACTION_EDIT = 1;
    public static final byte ACTION_ADD_CUSTOM_DEV = 2; // 学习自定义遥控器的设备名称录入
    public static final byte ACTION_RENAME = 3;

    private Button mBtnOk;
    private ClearableLinedEditText mEditName;

    /**
     * Device handle passed to each native call in this page and used as the id when registering
     * for kit events.
     */
    private int mHandle;
    private byte mAction;
    /**
     * A value of -1 means a key is being named rather than a device; defaults to 2 when the
     * argument is absent.
     */
    private byte mCategory;// 所属品类
    private byte mDevId;// 所属遥控器ID（主键）
    private String strEditName;
    /**
     * Key id; ACTION_EDIT narrows it to a byte before the native call, so only values from -128 to
     * 127 pass through unchanged.
     */
    private short mKeyId;
    private String mKeyName;

    // 输入的最大长度
    public static final int NAME_LEN_MAX = 24;

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_name_edit);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        // Fills the fields that initView, the event registration and onClickOK read.
        getExtras();
        setTitle(ThemeManager.getString(R.string.bldirt_remoter_name_title));
        // The window resizes when the keyboard appears, and the keyboard starts hidden.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initView() {
        mEditName = (ClearableLinedEditText) findViewById(R.id.clear_edit_name);
        mEditName.setMaxLength(NAME_LEN_MAX);
        mBtnOk = (Button) findViewById(R.id.btn_edit_ok);

        // Prefills the field with the current name; getExtras defaults the name to empty when none
        // was passed.
        if (mKeyName != null) {
            mEditName.setInputText(String.valueOf(mKeyName));
        }

        setOnClickListener(mBtnOk);
    }


    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so kit events reach this page only
        // between resume and pause.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1734);
    }

    /**
     * Stores each value under the key getExtras reads ("type" holds the category) and opens this
     * fragment inside a SimpleActivity.
     */
    public static void showThisPage(Context context, int handle, byte action, byte category, byte devId, short keyId,
                                    @NonNull String keyName) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("action", action);
        bundle.putByte("type", category);
        bundle.putShort("key_id", keyId);
        bundle.putByte("dev_id", devId);
        bundle.putString("key_name", keyName);
        SimpleActivity.startFragment(context, BldIrtRemoterNameFragment.class, bundle);
    }

    private void getExtras() {
        mHandle = getArguments().getInt("bf.k.handle", 0);
        mAction = getArguments().getByte("action", ACTION_ADD);
        mCategory = getArguments().getByte("type", (byte) 2);
        mDevId = getArguments().getByte("dev_id", (byte) 0);
        mKeyId = getArguments().getShort("key_id", (short) 0);
        mKeyName = getArguments().getString("key_name", "");
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v.getId() == R.id.btn_edit_ok) {
            onClickOK();
        }

    }

    @Override
    public void onKitEventReceived(int eventType, int id, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventType, id, errCode);
        // Only event 1734, the one registered on resume, ends the flow; any other event is only
        // logged.
        if (eventType == 1734) {
            dismissWaitDialog();
            // 关闭学习过程相关页面
            ActivityManager.getInstance().finishSingleFragmentActivity(BldIrtMatchCodeFragment.class);
            // 关闭此页面
            finish();
        }
    }

    private void onClickOK() {

        strEditName = mEditName.getInputText();

        // An empty name stops here with an alert, before any native call is made.
        if ("".equals(strEditName)) {
            AlertToast.showAlert(getString(R.string.bldirt_remoter_name_alert));
            return;
        }

        if (!"".equals(strEditName)) {
            // ret stays 0 for branches that make no native call, such as handing the name to the
            // learn page, so those branches also end in the wait dialog.
            int ret = 0;
            if (mAction == ACTION_ADD) {
                if (mCategory == -1) {// 将名称传递给学习界面，用于表示要创建的按键的名称
                    BldIrtLearnWaitFragment.showThisPage(getContext(), mHandle, mDevId, mKeyId, strEditName);
                } else {
                    // Any other category creates a device of that category under the entered name,
                    // for example the default category 2.
                    ret = McbBldIrtInfo.jniCreateIrtDev(mHandle, mCategory, strEditName);
                }

            } else if (mAction == ACTION_EDIT) {
                if (mCategory == -1) {
                    // The key id is cast to byte here, so a key id of 300 would arrive as 44.
                    ret = McbBldIrtInfo.jniModifyKeyName(mHandle, mDevId, (byte) mKeyId, strEditName);
                    finish();
                }
            } else if (mAction == ACTION_ADD_CUSTOM_DEV) {
                // Uses the same create call as ACTION_ADD with a category other than -1.
                ret = McbBldIrtInfo.jniCreateIrtDev(mHandle, mCategory, strEditName);
            }  else if (mAction == ACTION_RENAME) {
                ret = McbBldIrtInfo.jniModifyDevName(mHandle, mDevId, strEditName);
                finish();
            }

            // A nonzero return is treated as failure; on zero the wait dialog stays until event
            // 1734 dismisses it.
            if (ret != 0) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            } else {
                showWaitDialog(getStringSafely(R.string.bsvw_please_wait), 10000);
            }
        }

    }
}
