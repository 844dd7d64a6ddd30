/*
 * Shows volume down, volume up, page next, page last and back buttons, and maps each one to a key
 * ordinal. Each click plays a sound and sets mKeyId, then acts according to the arguments. In link
 * mode it highlights the pressed button and passes the key id to
 * BldIrtRemoterFragment._instance.doSomeTask. In edit mode it opens key editing with the stored
 * key name. Otherwise it sends the key to the device through the native call. doSomeTask resets
 * the buttons and stores a key id supplied from outside.
 */
package com.galmevo.mcbbldirt.ui.fragment.remoterpanels;

import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterFragment;
import com.galmevo.view.dialog.toast.AlertToast;

import java.util.ArrayList;
import java.util.List;

public class RemoterMixFragment extends BaseFragment {

    private ImageButton mBtnVoiceMinus;
    private ImageButton mBtnVoicePlus;
    private ImageButton mBtnPageNext;
    private ImageButton mBtnPageLast;
    private ImageButton mBtnBack;

    /**
     * Category and device id come from the arguments and are passed to the edit and send calls.
     */
    private byte mCategory;
    private byte mDevId;
    private boolean mIsEditState;
    // 是否是自动遥控器联动编辑界面
    private boolean mIsLink;

    /**
     * All five buttons; link mode restyles them as one group before highlighting the pressed
     * button.
     */
    private List<ImageButton> mImgBtns = new ArrayList<>();

    /**
     * Key of the last click or doSomeTask call, stored as an ordinal narrowed to byte; it starts
     * at 0.
     */
    private byte mKeyId = (byte) 0;

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_mix);
    }

    @Override
    protected void initField() {
        setTitleVisibility(false);
        getExtras();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
       
        mBtnVoiceMinus = (ImageButton) findViewById(R.id.btn_voice_minus);
        mBtnVoicePlus = (ImageButton) findViewById(R.id.btn_voice_plus);
        mBtnPageNext = (ImageButton) findViewById(R.id.btn_page_next);
        mBtnPageLast = (ImageButton) findViewById(R.id.btn_page_last);
        mBtnBack = (ImageButton) findViewById(R.id.btn_page_back);

        setOnClickListener(mBtnVoiceMinus,
                mBtnVoicePlus,
                mBtnPageNext,
                mBtnPageLast,
                mBtnBack);

        mImgBtns = BldHelper.addImgButton(
                mBtnVoiceMinus,
                mBtnVoicePlus,
                mBtnPageNext,
                mBtnPageLast,
                mBtnBack);

        // Outside edit mode the buttons keep their layout styling.
        if (mIsEditState) {

            BldHelper.setViewsStyle(getContext(),
                    mBtnVoiceMinus,
                    mBtnVoicePlus,
                    mBtnPageNext,
                    mBtnPageLast,
                    mBtnBack);

        }
    }

    private void getExtras() {
        mCategory = getArguments().getByte("type", (byte) 2);
        mDevId = getArguments().getByte("dev_id", (byte) 0);
        mIsEditState = getArguments().getBoolean("is_edit", false);
        mIsLink = getArguments().getBoolean("is_lnk", false);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        CommSoundHelper.getInstance().playSound(6);// 播放点击音

        // Maps the view id to a key ordinal: the two page buttons use StbKey and the others use
        // TvKey, and an id with no match keeps the previous value.
        if (v.getId() == R.id.btn_page_back) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_BACK.ordinal();
        } else if (v.getId() == R.id.btn_voice_minus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN.ordinal();
        } else if (v.getId() == R.id.btn_voice_plus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_UP.ordinal();
        } else if (v.getId() == R.id.btn_page_next) {
            mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_UP_PAGE.ordinal();
        } else if (v.getId() == R.id.btn_page_last) {
            mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_DOWN_PAGE.ordinal();
        }

        // Link mode is checked first, so it wins when is_edit is also set.
        if (mIsLink) {
            if (v instanceof ImageButton) {
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);// 自动遥控器联动编辑界面，其余按键置灰。
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) v);
                // Hands the chosen key to the parent remote page through its static instance.
                BldIrtRemoterFragment._instance.doSomeTask(mKeyId);
            }
        } else if (mIsEditState) {
            // Looks up the stored key for this category and key id; if no key is found, the editor
            // gets an empty name.
            RemoterKey key = BldHelper.getRemoterKey(getActivity(), mCategory, mKeyId);
            BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId, mKeyId, key != null ? key.name : "");
        } else {// 发送按键到设备
            // Sends the key to the device; a nonzero return shows the common failure toast.
            int ret = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            if (ret != 0) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }

    }

    /**
     * Resets all five buttons as a link-mode click does, highlights nothing, and stores idx
     * narrowed to byte as the current key.
     */
    @Override
    public void doSomeTask(int idx) {
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);// 自动遥控器联动编辑界面，其余按键置灰。
        mKeyId = (byte) idx;
    }
}
