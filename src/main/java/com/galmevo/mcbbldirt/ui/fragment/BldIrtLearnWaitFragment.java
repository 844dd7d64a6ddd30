/*
 * Runs the learning of one IR key on a remoter and waits on device events for the outcome. When
 * the view is built it looks the remoter up. If the remoter is found it sends the learn request at
 * once; otherwise it shows a busy dialog and tries again each time event 1705 arrives. Event 1739
 * reveals the reminder text and hides the dialog, while 1903 and 1904 close the page with a
 * success or failure toast. Pressing back sends stop-learn only if the request was already sent.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.view.custom.CustomProgressBarDialog;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

public class BldIrtLearnWaitFragment extends BaseFragment implements KitEventHandler {

    private TextView mTvRemind;

    private ImageView mIvDeviceIc;

    private CustomProgressBarDialog barDialog;

    private String mName;

    private int mHandle;

    private byte mDevId;

    /**
     * Held as a short but narrowed to a byte when sent to jniLearnIrtKey.
     */
    private short mKeyId;

    private ClibBldIrtDev mCurRemoter;

    /**
     * True while the remoter has not been found yet and the learn request is still unsent.
     */
    private boolean mIsPosting;
    /**
     * Never reassigned, so every learn request carries -1 as its category.
     */
    private byte mCategory = -1;

    @Override
    protected boolean initDatas() {
        BaseDev rootSlave  = UiShareData.sApiFactory.getDev(mHandle);
        if (rootSlave instanceof McbBldIrtSlave == false) {
            return false;
        }
        McbBldIrtSlave bldIrtDev = (McbBldIrtSlave) rootSlave;
        if (bldIrtDev == null || bldIrtDev.getBldRemoters() == null) {
            return false;
        }
        for (ClibBldIrtDev dev : bldIrtDev.getBldRemoters()) {
            if (dev.mValid && dev.mDevId == mDevId) {
                mCurRemoter = dev;
                break;
            }
        }
        return mCurRemoter != null;
    }

    @Override
    protected void initField() {
        getExtraData();
        // Learn events are registered here and removed in onDestroy, so they last the page's whole
        // life; the dispatcher registrations are added and removed on resume and pause.
        CmacEventHelper.registerLearnEvent(this, getHandle());
    }

    @Override
    protected void initView() {
        mTvRemind = (TextView) findViewById(R.id.irrt_learn_wait_title);
        mIvDeviceIc = (ImageView) findViewById(R.id.irrt_learn_wait_img_rm);

        barDialog = CustomProgressBarDialog.DimProgressDialog(getActivity());
        mTvRemind.setText(R.string.bldirt_key_learn_remind);
        mTvRemind.setVisibility(View.INVISIBLE);
        setTitle(R.string.bldirt_key_learn_info);
        // The learn attempt starts as soon as the view exists, which is why barDialog must be
        // created above first.
        postStartLearn();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_learn_wait);
    }
    @Override
    public boolean onBackPressed() {
        if (!handleBackClick()) {
            super.onBackPressed();
        }
        return super.onBackPressed();
    }
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens to events 1700–1799 and 0–99 for this handle while resumed.
        ShareData.sKitEventDispatcher.registerEvent(
                this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(
                this, mHandle, 0, 99);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmacEventHelper.unRegisterLearnEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int devHandle, int eventExtra) {
        UiUtils.Dev.logKitEvent(this, event, devHandle, eventExtra);
        // Events that arrive after finish has begun are ignored, so the dialog and toast are not
        // touched twice.
        if (isFinishing()) {
            return;
        }
        switch (event) {
            case 1705:
                doModifyEvent();
                break;
            case 1903:
                // On success the key-name page is closed too, before this page finishes.
                ActivityManager.getInstance().finishSingleFragmentActivity(BldIrtRemoterNameFragment.class);
                doFinishEvent(true);
                break;
            case 1904:
                doFinishEvent(false);
                break;
            case 1739:
                // show the learn reminder.
                mTvRemind.setVisibility(View.VISIBLE);
                barDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void getExtraData() {
        mHandle = getArguments().getInt("bf.k.handle", 0);
        mDevId = getArguments().getByte("dev_id", (byte) 0);
        mKeyId = getArguments().getShort("key_id", (short) 0);
        mName = getArguments().getString("key_name");
        // A null name becomes "" so the learn call always receives a string.
        mName = mName == null ? "" : mName;
    }

    private void doModifyEvent() {
        // The remoter is looked up again. If the page is still waiting and the remoter is now
        // found, the request is sent once and the flag cleared, so later 1705 events do not send
        // it again.
        initDatas();
        if (mIsPosting && mCurRemoter != null) {
            doStartLearn();
            mIsPosting = false;
        }
    }

    private void doFinishEvent(boolean isSuccess) {
        AlertToast.showAlertCenter(
                this, getString(isSuccess ? R.string.bldirt_key_learn_success : R.string.bldirt_key_learn_failed));
        barDialog.dismiss();
        finish();
    }

    private void postStartLearn() {
        initDatas();
        // A missing remoter is treated as the device being busy, so the page waits instead of
        // failing.
        mIsPosting = (mCurRemoter == null);
        if (mIsPosting) {
            // post to wait device idle.
            barDialog.setMsg(getString(R.string.bldirt_dev_busy));
            barDialog.show();
        } else {
            doStartLearn();
        }
    }

    private void doStartLearn() {
        // A non-zero return shows a failure toast and closes the page. Zero keeps the dialog up
        // with the "prepare" message until event 1739 or a finish event.
        int code = McbBldIrtInfo.jniLearnIrtKey(mHandle, mCategory, mDevId, (byte) mKeyId, mName);
        if (code != 0) {
            AlertToast.showAlertCenter(getString(R.string.bsvw_comm_fail));
            barDialog.dismiss();
            finish();
        } else {
            barDialog.setMsg(getString(R.string.bldirt_prepare_data));
            barDialog.show();
        }
    }

    /**
     * Returns false only when the page is already finishing.
     */
    private boolean handleBackClick() {
        if (isFinishing()) {
            return false;
        }
        if (!mIsPosting) {
            McbBldIrtInfo.jniStopLearnKey(mHandle);
        }
        finish();
        return true;
    }

    /**
     * The bundle keys must match those read in getExtraData; keyName must not be null, though
     * getExtraData also tolerates null.
     */
    public static void showThisPage(Context context, int handle, byte devId, short keyId,
                                    @NonNull String keyName) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putShort("key_id", keyId);
        bundle.putByte("dev_id", devId);
        bundle.putString("key_name", keyName);
        SimpleActivity.startFragment(context, BldIrtLearnWaitFragment.class, bundle);
    }
}
