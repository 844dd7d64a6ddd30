/*
 * Lets the user edit a gateway's access-point settings (on/off switch, SSID, password, channel and
 * a three-level strength mode) and send them to the device. initDatas copies the device's
 * ClibApConfig into mApConfig, and every listener then edits that copy in place. The text watchers
 * and the checkbox write through on each change, while clicks on the channel or mode rows change
 * the copy and call refreshPageUi to redraw from it. Nothing reaches the device until the
 * title-bar save button runs onClickSave, which validates the copy, checks for ADMIN permission
 * and passes it to the native control call.
 */
package com.galmevo.mcbgw.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AP模式配置
 */
public class McbGwApConfigFragment extends BaseFragment {
    private RelativeLayout mRelMode, mRelModeEnv, mRelModeNormal, mRelModeThrough;
    private RelativeLayout mRelChannel;
    private ImageView mImgVEnv, mImgVNormal, mImgVThrough, mImgVExpand;
    private EditText mEdtPwd, mEdtSSID;
    private TextView mTxtChannel;
    private TextView mTxtChoseMode;
    private LinearLayout mLlMode;
    private CheckBox mChbSwitch;

    /**
     * Working copy of the device's AP settings; it is null until initDatas succeeds, and every
     * listener and refreshPageUi dereference it, so they rely on initDatas having returned true.
     */
    private ClibApConfig mApConfig = null;
    /**
     * Whether the strength-mode list is unfolded; toggled by clicks on the mode header and read by
     * refreshPageUi.
     */
    private boolean mModeExpand = false;

    /**
     * Checks run in order and the first failure shows an alert and returns, so at most one message
     * appears per press.
     */
    private void onClickSave() {
        if (SysUtils.Text.isEmpty(mApConfig.getSsid())) {
            showAlert(ThemeManager.getString(R.string.mbgw_ap_ssid_empty));
            return;
        }

        // Limits count encoded bytes, not characters: with Android's default UTF-8, an
        // 11-character Chinese SSID is 33 bytes and is rejected, while 32 ASCII characters pass.
        if (mApConfig.getSsid().getBytes().length > 32) {
            showAlert(ThemeManager.getString(R.string.mbgw_ap_ssid_too_long));
            return;
        }

        // An empty password turns encryption off instead of being rejected; otherwise it must be 8
        // to 64 bytes, so 7 bytes fails and 8 bytes passes and sets encryption on.
        if (SysUtils.Text.isEmpty(mApConfig.getPwd())) {
            mApConfig.setIsEnc(false);
        } else {
            int len = mApConfig.getPwd().getBytes().length;
            if (len < 8) {
                showAlert(ThemeManager.getString(R.string.mbgw_ap_pwd_empty));
                return;
            }
            if (len > 64) {
                showAlert(ThemeManager.getString(R.string.mbgw_ap_pwd_too_long));
                return;
            }
            mApConfig.setIsEnc(true);
        }

        // Checked after validation, so a user without ADMIN level still sees input errors; without
        // permission the method just returns here.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // The native call receives the JNI-form class name of ClibApConfig along with the object,
        // and its raw result is mapped by KitRs.clibRsMap so that 0 means success.
        int ret = KitRs.clibRsMap(Clib.jniCtrlApConfig(mHandle,
                JniUtil.toJniClassName(ClibApConfig.class.getName()), mApConfig));

        // Only success closes the page; on any other result the page stays open with the edits
        // kept, and the result is logged either way.
        if (0 == ret) {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
            finish();
        }
        Log.Tools.i("control ap config ,ret = " + ret);
    }

    /**
     * Builds 14 wheel entries: index 0 is automatic channel selection and indexes 1 to 13 hold
     * those channel numbers, so list index and channel number coincide.
     */
    private void showChannelDialog() {
        WheelDialogFragment fragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mbgw_ap_wifi_channel), null);
        List<String> listData = new ArrayList<>();
        listData.add(ThemeManager.getString(R.string.mbgw_ap_channel_auto));
        for (int i = 1; i <= 13; i++) {
            listData.add(String.valueOf(i));
        }
        // 自动信道对应第0项,固定信道对应信道号所在项
        byte currIndex = (mApConfig.getChannelMode() == 0) ? 0 : mApConfig.getChannel();
        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        dialogItem.setDataSource(listData).currentIndex(currIndex);
        fragment.addItems(dialogItem);
        fragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrollFinish(int wheelType, String item, int index) {
                // Choosing automatic only switches the channel mode and keeps the stored channel
                // number; choosing index 9 sets fixed mode with channel 9.
                if (index == 0) {
                    mApConfig.setChannelMode((byte) 0);
                } else {
                    mApConfig.setChannelMode((byte) 1);
                    mApConfig.setChannel((byte) index);
                }
                refreshPageUi();
            }

            @Override
            public void onScrolling(int wheelType, String oldItem, String newItem) {

            }
        });
        fragment.show(this);
    }

    /**
     * Opens this page in a SimpleActivity for the device identified by handle, using the same
     * bf.k.* keys for the page flag and handle as the backup detail page.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(),
                McbGwApConfigFragment.class.getName(), bundle);
    }

    /**
     * Each handled click changes only mApConfig or the expand flag and then redraws; strength
     * values 1, 2 and 3 match the cases in refreshPageUi, and unrelated views return without
     * redrawing.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.rel_ap_channel) {
            showChannelDialog();
        } else if (v.getId() == R.id.rel_ap_model) {
            mModeExpand = !mModeExpand;
        } else if (v.getId() == R.id.rel_ap_mode_environmental) {
            mApConfig.setStrength((byte) 1);
        } else if (v.getId() == R.id.rel_ap_mode_normal) {
            mApConfig.setStrength((byte) 2);
        } else if (v.getId() == R.id.rel_ap_mode_through) {
            mApConfig.setStrength((byte) 3);
        } else {
            return;
        }
        refreshPageUi();
    }

    /**
     * Succeeds only when the handle resolves to an McbGwS3Dev whose AP config exists and reports
     * valid data.
     */
    @Override
    protected boolean initDatas() {
        boolean ret = false;
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof McbGwS3Dev) {
            // Cloned so this page's setters act on the object clone returns rather than on the
            // device's instance; if cloning throws, the device's own object is kept and edited
            // directly.
            mApConfig = ((McbGwS3Dev) dev).getApConfig();
            try {
                if (mApConfig != null) {
                    mApConfig = mApConfig.clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (mApConfig != null && mApConfig.isDataValid()) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_wifi_hotpot));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
    }

    @Override
    protected void initView() {
        mChbSwitch = (CheckBox) findViewById(R.id.chb_ap_switch);
        mEdtPwd = (EditText) findViewById(R.id.edt_ap_pwd);
        mEdtSSID = (EditText) findViewById(R.id.edt_ap_ssid);
        mRelChannel = (RelativeLayout) findViewById(R.id.rel_ap_channel);
        mTxtChannel = (TextView) findViewById(R.id.txt_ap_channel);

        mRelMode = (RelativeLayout) findViewById(R.id.rel_ap_model);
        mTxtChoseMode = (TextView) findViewById(R.id.txt_ap_chose_mode);
        mImgVExpand = (ImageView) findViewById(R.id.imgv_ap_expand);

        mLlMode = (LinearLayout) findViewById(R.id.ll_ap_mode);
        mRelModeEnv = (RelativeLayout) findViewById(R.id.rel_ap_mode_environmental);
        mImgVEnv = (ImageView) findViewById(R.id.imgv_ap_mode_environmental);

        mRelModeNormal = (RelativeLayout) findViewById(R.id.rel_ap_mode_normal);
        mImgVNormal = (ImageView) findViewById(R.id.imgv_ap_mode_normal);

        mRelModeThrough = (RelativeLayout) findViewById(R.id.rel_ap_mode_through);
        mImgVThrough = (ImageView) findViewById(R.id.imgv_ap_mode_through);

        setOnClickListener(mRelChannel, mRelMode, mRelModeEnv, mRelModeNormal, mRelModeThrough);


        // Every edit is written straight into mApConfig; the setText calls in refreshPageUi also
        // fire this watcher, which stores the displayed text back.
        mEdtSSID.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mApConfig.setSsid(s.toString());
            }
        });

        mEdtPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mApConfig.setPwd(s.toString());
            }
        });

        // A click listener rather than a checked-change listener, so the programmatic setChecked
        // in refreshPageUi does not write back; only user taps change the enable flag.
        mChbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApConfig.setEnable(mChbSwitch.isChecked());
            }
        });

    }


    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        mEdtSSID.setText(SysUtils.Text.stringNotNull(mApConfig.getSsid()));
        mEdtPwd.setText(SysUtils.Text.stringNotNull(mApConfig.getPwd()));
        // Fixed channels are shown through the mbgw_ap_channel format string with the channel
        // number as its argument.
        mTxtChannel.setText(mApConfig.getChannelMode() == 0 ?
                ThemeManager.getString(R.string.mbgw_ap_channel_auto)
                : SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_ap_channel), mApConfig.getChannel()));

        if (mModeExpand) {
            mLlMode.setVisibility(View.VISIBLE);
            mImgVExpand.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        } else {
            mLlMode.setVisibility(View.GONE);
            mImgVExpand.setColorFilter(ThemeManager.getColor(R.color.comm_gray), PorterDuff.Mode.SRC_IN);
        }

        mChbSwitch.setChecked(mApConfig.isEnable());

        // Exactly one of the three check marks ends up visible: strengths 1 and 3 select their own
        // rows, and any other value, including 0, falls to the normal row.
        switch (mApConfig.getStrength()) {
            case 1:
                mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_environmental_pro));
                mImgVEnv.setVisibility(View.VISIBLE);
                mImgVNormal.setVisibility(View.INVISIBLE);
                break;

            case 3:
                mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_through));
                mImgVEnv.setVisibility(View.INVISIBLE);
                mImgVNormal.setVisibility(View.INVISIBLE);
                mImgVThrough.setVisibility(View.VISIBLE);
                // Returns instead of breaking because the shared line after the switch hides the
                // through-mode check mark, which this case has just shown.
                return;

            default:
                mTxtChoseMode.setText(ThemeManager.getString(R.string.mbgw_ap_normal));
                mImgVEnv.setVisibility(View.INVISIBLE);
                mImgVNormal.setVisibility(View.VISIBLE);
                break;
        }

        mImgVThrough.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_ap_config);
    }
}
