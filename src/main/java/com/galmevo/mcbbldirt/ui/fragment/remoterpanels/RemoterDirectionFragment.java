/*
 * Shows a round direction pad with up, down, left, right and OK, plus volume down, back and volume
 * up buttons, and maps each one to an ordinal of ClibIrtvConst.TvKey. The pad's size comes from
 * the screen size, and the buttons are styled according to the is_edit argument. Each click plays
 * a sound and sets mKeyId, then follows one of three modes. In link mode it highlights the pressed
 * button, resets the others and passes the key id to BldIrtRemoterFragment._instance.doSomeTask.
 * In edit mode it opens key editing with the stored key name. Otherwise it sends the key to the
 * device through the native call. doSomeTask resets the highlight and stores a key id supplied
 * from outside.
 */
package com.galmevo.mcbbldirt.ui.fragment.remoterpanels;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外转发器上下左右圈和确定 panel
 */
public class RemoterDirectionFragment extends BaseFragment {

    private ImageButton mBtnOk;
    private ImageButton mBtnUp;
    private ImageButton mBtnDown;
    private ImageButton mBtnLeft;
    private ImageButton mBtnRight;

    private ImageButton mBtnVoiceMinus;
    private ImageButton mBtnBack;
    private ImageButton mBtnVoicePlus;

    /**
     * Category and device id come from the arguments and are passed to the edit and send calls.
     */
    private byte mCategory;
    private byte mDevId;
    private boolean mIsEditState;
    // 是否是自动遥控器联动编辑界面
    private boolean mIsLink;

    /**
     * Key of the last click or doSomeTask call, stored as an enum ordinal narrowed to byte; it
     * starts at 0.
     */
    private byte mKeyId = (byte) 0;
    /**
     * Volume down, back and volume up; link mode restyles them together as one group.
     */
    private List<ImageButton> mImgBtns = new ArrayList<>();
    /**
     * The four arrow buttons; OK is kept out of this list and is styled on its own.
     */
    private List<ImageButton> mImgCenterBtns = new ArrayList<>();

    private RelativeLayout mRelCircle;

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_direction);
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
        mBtnOk = (ImageButton) findViewById(R.id.bld_dir_ok);

        mBtnUp = (ImageButton) findViewById(R.id.bld_dir_up);
        mBtnDown = (ImageButton) findViewById(R.id.bld_dir_down);
        mBtnLeft = (ImageButton) findViewById(R.id.bld_dir_left);
        mBtnRight = (ImageButton) findViewById(R.id.bld_dir_right);

        mBtnVoiceMinus = (ImageButton) findViewById(R.id.btn_voice_minus);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnVoicePlus = (ImageButton) findViewById(R.id.btn_voice_plus);
        mRelCircle = (RelativeLayout) findViewById(R.id.rel_remoter_dir_circle);

        // 适配小屏幕
        int screenHeight = SysUtils.Screen.getScreenHeight();
        int screenWidth = SysUtils.Screen.getScreenWidth();
        // The pad is kept square and fits both dimensions: on a 1080x1920 screen, 0.35*1920=672
        // and 0.80*1080=864, so the circle is 672 by 672.
        int minValue = Math.min((int) (0.35f * screenHeight), (int) (0.80f * screenWidth));
        ViewGroup.LayoutParams params = mRelCircle.getLayoutParams();
        params.height = minValue;
        params.width = minValue;
        mRelCircle.setLayoutParams(params);

        // Clicks on these eight buttons reach baseViewOnClickListerCallBack.
        setOnClickListener(mBtnUp,
                mBtnDown,
                mBtnLeft,
                mBtnRight,
                mBtnOk,
                mBtnVoiceMinus,
                mBtnBack,
                mBtnVoicePlus);



        // These lists replace the empty ones the fields start with, and link mode restyles each
        // list as a group.
        mImgCenterBtns = BldHelper.addImgButton(mBtnUp, mBtnDown, mBtnLeft, mBtnRight);
        mImgBtns = BldHelper.addImgButton(mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);

        if (mIsEditState) {
            mRelCircle.setBackgroundResource(R.drawable.shape_circle_full_white_100);
            BldHelper.setViewsColor(getContext(), mBtnUp, mBtnDown, mBtnLeft, mBtnRight);
            BldHelper.setViewsStyle(getContext(), mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);

            mBtnOk.setBackgroundResource(R.drawable.selector_circle_blue_white);
            // Tints the OK icon with comm_main while it is pressed or moved and back to white on
            // release; returning false leaves the event unconsumed, so the click still fires.
            mBtnOk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mBtnOk.setColorFilter(getContext().getResources().getColor(
                                    R.color.comm_main));
                            break;
                        case MotionEvent.ACTION_UP:
                            mBtnOk.setColorFilter(getContext().getResources().getColor(
                                    R.color.comm_white));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mBtnOk.setColorFilter(getContext().getResources().getColor(
                                    R.color.comm_main));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // Outside edit mode only the arrows are recoloured, and OK and the lower row keep
            // their layout styling.
            BldHelper.setViewsWhiteColor(getContext(), mBtnUp, mBtnDown, mBtnLeft, mBtnRight);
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

        // Maps the clicked view id to a TvKey ordinal; an id with no match keeps the previous
        // mKeyId.
        if (v.getId() == R.id.bld_dir_ok) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_OK.ordinal();
        } else if (v.getId() == R.id.bld_dir_up) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_UP.ordinal();
        } else if (v.getId() == R.id.bld_dir_down) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_DOWN.ordinal();
        } else if (v.getId() == R.id.bld_dir_left) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_LEFT.ordinal();
        } else if (v.getId() == R.id.bld_dir_right) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_RIGHT.ordinal();
        } else if (v.getId() == R.id.btn_back) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_BACK.ordinal();
        } else if (v.getId() == R.id.btn_voice_minus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN.ordinal();
        } else if (v.getId() == R.id.btn_voice_plus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_UP.ordinal();
        }

        // Link mode is checked first, so a page opened with both is_lnk and is_edit follows the
        // link path.
        if (mIsLink) {
            if (v instanceof ImageButton) {
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);// 自动遥控器联动编辑界面，其余按键置灰。
                BldHelper.setViewsOnlyColorFiter(getContext(), mImgCenterBtns);
                // OK belongs to neither list, so its background and white tint are reset here by
                // hand before the pressed button is highlighted.
                mBtnOk.setBackgroundResource(R.drawable.selector_circle_blue_white);
                mBtnOk.setColorFilter(ThemeManager.getColor(R.color.comm_white));
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) v);
                // Round buttons, meaning the arrows and OK, get a white circle background on top
                // of the blue style; volume and back keep their own background.
                if (mImgCenterBtns.contains(v) || v == mBtnOk) {
                    v.setBackgroundResource(R.drawable.selector_circle_white);
                }
                // Hands the chosen key to the parent remote page through its static instance.
                BldIrtRemoterFragment._instance.doSomeTask(mKeyId);
            }
        } else if (mIsEditState) {
            // Looks up the stored key for this category and key id; if no key is found, the editor
            // gets an empty name.
            RemoterKey key = BldHelper.getRemoterKey(getActivity(), mCategory, mKeyId);
            BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId, mKeyId, key != null ? key.name : "");
        } else {// 发送按键到设备
            // A nonzero return from the send shows the common failure toast.
            int ret = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            if (ret != 0) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }
    }

    /**
     * Applies the same reset to the arrows, the lower row and OK as a link-mode click does,
     * highlights nothing, and stores idx narrowed to byte as the current key.
     */
    @Override
    public void doSomeTask(int idx) {
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);// 自动遥控器联动编辑界面，其余按键置灰。
        BldHelper.setViewsOnlyColorFiter(getContext(), mImgCenterBtns);
        mBtnOk.setBackgroundResource(R.drawable.selector_circle_blue_white);
        mBtnOk.setColorFilter(ThemeManager.getColor(R.color.comm_white));
        mKeyId = (byte) idx;
    }
}
