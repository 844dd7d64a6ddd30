/*
 * Shows the digit, volume and back buttons of a remote control screen and turns each click into a
 * one-byte key id for the current remote category. The category, device id, edit flag and link
 * flag come from the fragment arguments. Each click plays a sound, resolves the id, then takes one
 * of three branches. In link mode it only highlights the button and passes the id to the parent
 * remoter fragment. In edit mode it opens the key editor. Otherwise it sends the key through the
 * native call and shows a toast if that call fails.
 */
package com.galmevo.mcbbldirt.ui.fragment.remoterpanels;

import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst.BoxKey;
import com.galmevo.mcbbldirt.data.ClibIrtvConst.IptvKey;
import com.galmevo.mcbbldirt.data.ClibIrtvConst.StbKey;
import com.galmevo.mcbbldirt.data.ClibIrtvConst.TvKey;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterFragment;
import com.galmevo.view.dialog.toast.AlertToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控器界面数字按键区域
 */
public class RemoterNumFragment extends BaseFragment {

    /**
     * The ten digit buttons; each one's key id depends on mCategory, unlike the volume and back
     * buttons below.
     */
    private ImageButton mBtnNum1;
    private ImageButton mBtnNum2;
    private ImageButton mBtnNum3;
    private ImageButton mBtnNum4;
    private ImageButton mBtnNum5;
    private ImageButton mBtnNum6;
    private ImageButton mBtnNum7;
    private ImageButton mBtnNum8;
    private ImageButton mBtnNum9;
    private ImageButton mBtnNum0;

    /**
     * Volume and back buttons always map to TV key values, whatever the category.
     */
    private ImageButton mBtnVoiceMinus;
    private ImageButton mBtnVoicePlus;
    private ImageButton mBtnBack;

    /** 遥控器类型 */
    private byte mCategory;

    /**
     * Target device id from the "dev_id" argument, default 0; it is passed to both the native send
     * call and the key editor.
     */
    private byte mDevId;
    // 是否处于编辑状态
    private boolean mIsEditState;
    // 关联模式下只操作界面，不发送命令
    private boolean mIsLink;
    /**
     * Last resolved key id, kept between clicks. A click that matches no branch, such as a digit
     * under an unknown category, reuses the previous value, which is 0 before any click.
     * doSomeTask also overwrites it.
     */
    private byte mKeyId = 0;

    /**
     * Holds every button of this panel, so link mode and doSomeTask can clear all highlights in
     * one call; initView replaces the empty list.
     */
    private List<ImageButton> mImgBtns = new ArrayList<>();


    /**
     * The fragment must have been given arguments, because getArguments() returns null when none
     * were set. Each key falls back to a default: TV category, device 0, not editing, not linked.
     */
    private void getExtras() {
        // Values handled by the click switch are 2 TV, 3 set-top box, 4 box and 5 IPTV; any other
        // value resolves only the volume and back keys.
        mCategory = getArguments().getByte("type", (byte) 2);
        mDevId = getArguments().getByte("dev_id", (byte)0);
        mIsEditState = getArguments().getBoolean("is_edit", false);
        mIsLink = getArguments().getBoolean("is_lnk", false);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_num);
    }

    @Override
    protected void initField() {
        setTitleVisibility(false);
        // initView reads mIsEditState, so the arguments must already be loaded when the view is
        // built.
        getExtras();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
        mBtnNum1 = (ImageButton) findViewById(R.id.btn_1);
        mBtnNum2 = (ImageButton) findViewById(R.id.btn_2);
        mBtnNum3 = (ImageButton) findViewById(R.id.btn_3);
        mBtnNum4 = (ImageButton) findViewById(R.id.btn_4);
        mBtnNum5 = (ImageButton) findViewById(R.id.btn_5);
        mBtnNum6 = (ImageButton) findViewById(R.id.btn_6);
        mBtnNum7 = (ImageButton) findViewById(R.id.btn_7);
        mBtnNum8 = (ImageButton) findViewById(R.id.btn_8);
        mBtnNum9 = (ImageButton) findViewById(R.id.btn_9);
        mBtnNum0 = (ImageButton) findViewById(R.id.btn_0);
        mBtnVoiceMinus = (ImageButton) findViewById(R.id.btn_voice_minus);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnVoicePlus = (ImageButton) findViewById(R.id.btn_voice_plus);

        // Routes all thirteen buttons to baseViewOnClickListerCallBack, where the key is resolved
        // by view id.
        setOnClickListener(mBtnNum1, mBtnNum2, mBtnNum3, mBtnNum4, mBtnNum5
                , mBtnNum6, mBtnNum7, mBtnNum8, mBtnNum9, mBtnNum0, mBtnVoiceMinus
                , mBtnBack, mBtnVoicePlus);
        // The same thirteen buttons form the group whose color filter is reset before a new button
        // is highlighted.
        mImgBtns = BldHelper.addImgButton(mBtnNum1, mBtnNum2, mBtnNum3, mBtnNum4,
                mBtnNum5, mBtnNum6, mBtnNum7, mBtnNum8, mBtnNum9, mBtnNum0, mBtnVoiceMinus,
                mBtnBack, mBtnVoicePlus);

        // 编辑模式背景特殊处理
        if (mIsEditState) {
            // In edit mode every button gets the edit background at creation time, not per click.
            BldHelper.setViewsStyle(getContext(), mBtnNum1, mBtnNum2, mBtnNum3, mBtnNum4,
                    mBtnNum5, mBtnNum6, mBtnNum7, mBtnNum8, mBtnNum9, mBtnNum0, mBtnVoiceMinus,
                    mBtnBack, mBtnVoicePlus);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);

        // The sound plays before the mode check, so it plays in link, edit and send modes alike.
        CommSoundHelper.getInstance().playSound(6);
        // 返回和音量键对所有遥控器类型都使用电视的按键值
        if (view.getId() == R.id.btn_back){
            // The key id is the enum constant's ordinal cast to a byte, so the order of constants
            // in the key enums defines the value sent. Reordering or inserting constants changes
            // what every button sends.
            mKeyId = (byte) TvKey.IV_KEY_BACK.ordinal();
        }else if (view.getId() == R.id.btn_voice_minus){
            mKeyId = (byte) TvKey.IV_KEY_VOL_DOWN.ordinal();
        }else if (view.getId() == R.id.btn_voice_plus){
            mKeyId = (byte) TvKey.IV_KEY_VOL_UP.ordinal();
        }else {
            // Each category has its own enum, so the same digit button can give a different id.
            // For example, btn_5 yields TvKey.IV_KEY_NUM_5's ordinal for category 2 but
            // StbKey.STB_KEY_NUM_5's ordinal for category 3.
            switch (mCategory) {
                case 2:{ // 电视
                    if (view.getId() == R.id.btn_1){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_1.ordinal();
                    }else if (view.getId() == R.id.btn_2){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_2.ordinal();
                    }else if (view.getId() == R.id.btn_3){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_3.ordinal();
                    }else if (view.getId() == R.id.btn_4){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_4.ordinal();
                    }else if (view.getId() == R.id.btn_5){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_5.ordinal();
                    }else if (view.getId() == R.id.btn_6){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_6.ordinal();
                    }else if (view.getId() == R.id.btn_7){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_7.ordinal();
                    }else if (view.getId() == R.id.btn_8){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_8.ordinal();
                    }else if (view.getId() == R.id.btn_9){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_9.ordinal();
                    }else if (view.getId() == R.id.btn_0){
                        mKeyId = (byte) TvKey.IV_KEY_NUM_0.ordinal();
                    }
                    break;
                }
                case 3:{ // 机顶盒
                    if (view.getId() == R.id.btn_1){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_1.ordinal();
                    }else if (view.getId() == R.id.btn_2){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_2.ordinal();
                    }else if (view.getId() == R.id.btn_3){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_3.ordinal();
                    }else if (view.getId() == R.id.btn_4){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_4.ordinal();
                    }else if (view.getId() == R.id.btn_5){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_5.ordinal();
                    }else if (view.getId() == R.id.btn_6){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_6.ordinal();
                    }else if (view.getId() == R.id.btn_7){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_7.ordinal();
                    }else if (view.getId() == R.id.btn_8){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_8.ordinal();
                    }else if (view.getId() == R.id.btn_9){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_9.ordinal();
                    }else if (view.getId() == R.id.btn_0){
                        mKeyId = (byte) StbKey.STB_KEY_NUM_0.ordinal();
                    }
                    break;
                }
                case 4:{ // 盒子
                    if (view.getId() == R.id.btn_1){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_1.ordinal();
                    }else if (view.getId() == R.id.btn_2){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_2.ordinal();
                    }else if (view.getId() == R.id.btn_3){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_3.ordinal();
                    }else if (view.getId() == R.id.btn_4){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_4.ordinal();
                    }else if (view.getId() == R.id.btn_5){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_5.ordinal();
                    }else if (view.getId() == R.id.btn_6){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_6.ordinal();
                    }else if (view.getId() == R.id.btn_7){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_7.ordinal();
                    }else if (view.getId() == R.id.btn_8){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_8.ordinal();
                    }else if (view.getId() == R.id.btn_9){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_9.ordinal();
                    }else if (view.getId() == R.id.btn_0){
                        mKeyId = (byte) BoxKey.BOX_KEY_NUM_0.ordinal();
                    }
                    break;
                }
                case 5:{ // IPTV
                    if (view.getId() == R.id.btn_1){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_1.ordinal();
                    }else if (view.getId() == R.id.btn_2){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_2.ordinal();
                    }else if (view.getId() == R.id.btn_3){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_3.ordinal();
                    }else if (view.getId() == R.id.btn_4){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_4.ordinal();
                    }else if (view.getId() == R.id.btn_5){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_5.ordinal();
                    }else if (view.getId() == R.id.btn_6){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_6.ordinal();
                    }else if (view.getId() == R.id.btn_7){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_7.ordinal();
                    }else if (view.getId() == R.id.btn_8){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_8.ordinal();
                    }else if (view.getId() == R.id.btn_9){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_9.ordinal();
                    }else if (view.getId() == R.id.btn_0){
                        mKeyId = (byte) IptvKey.IPTV_KEY_NUM_0.ordinal();
                    }
                    break;
                }
            // An unknown category leaves mKeyId unchanged, so a digit click reuses the id from the
            // previous click.
            default:
                break;
            }
        }

        // Link mode sends nothing to the device; it only marks the chosen button and reports the
        // id upward.
        if (mIsLink) { // 无需发命令，只需操作界面即可
            // The instanceof check guards the ImageButton cast below; every registered view is an
            // ImageButton.
            if (view instanceof ImageButton) {
                // 无论是否点击有效按键，都清除之前点击按键产生的影响
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);
                // All filters are cleared first, so at most one button stays highlighted after a
                // click.
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) view);
                // 通知父界面当前按键
                BldIrtRemoterFragment._instance.doSomeTask(mKeyId);
            }
        } else if (mIsEditState) { // 直接打开编辑界面
            // Looks up the stored definition of this key for the category so the editor can show
            // its current name.
            RemoterKey remoterKey = BldHelper.getRemoterKey(getActivity(), mCategory,
                    mKeyId);
            // A missing key definition is passed as an empty name rather than null.
            BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId,
                    mKeyId, remoterKey != null ? remoterKey.name : "");
        } else { // 直接发送命令控制
            // A nonzero result from the native call counts as failure and shows the common failure
            // toast; a zero result gives no feedback.
            if (McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId) != 0) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }
    }

    /**
     * 清除按键背景风格并记录keyid
     * @param i:按键id
     */
    @Override
    public void doSomeTask(int i){
        // 清除之前的背景色
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);
        // Narrowing to byte keeps only the low eight bits, so 300 becomes 44 and 200 becomes -56;
        // callers should pass values in the byte range.
        mKeyId = (byte) i;
    }
}
