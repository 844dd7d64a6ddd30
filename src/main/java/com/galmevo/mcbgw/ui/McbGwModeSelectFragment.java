/*
 * Lets the user pick one of two mode values for a McbGwS3Dev gateway, with the extras choosing
 * whether the AP mode or the AC mode is being set. showThisPage packs the device handle and mode
 * type into a Bundle and opens the page. initField reads the type back, initDatas fetches the
 * device and its current mode value, and initView labels and wires the two panels. Clicking a
 * panel only changes the local mode value and recolours the panels. Nothing reaches the device
 * until OK sends that value through ctrlApMode or ctrlAcMode.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.Log;

public class McbGwModeSelectFragment extends BaseFragment {
    public static final byte TYPE_AP_MODE = 1;
    public static final byte TYPE_AC_MODE = 2;

    /**
     * Mode value 1 or 2 as used by the device; 0 means no current mode was read, and then
     * initDatas returns false.
     */
    private byte mCurMode = 0;
    /**
     * Which setting the page edits; initField reads it from the extras, and initDatas,
     * initLocalResource and all click handling branch on it, so it stays TYPE_AP_MODE until
     * initField runs.
     */
    private byte mCurType = TYPE_AP_MODE;

    private McbGwS3Dev mMcbGwS3Dev = null;

    private RelativeLayout mRelModelLeft = null;
    private ImageView mImgVLeft  = null;
    private TextView mTxtLeft    = null;
    private RelativeLayout mRelModelRight = null;
    private ImageView mImgVRight = null;
    private TextView mTxtRight   = null;
    private Button mBtnOk = null;

    private static final String KEY_TYPE_MODE = "mode.select.key";

    public static void showThisPage(@NonNull BaseFragment fragment, int handle, byte modeType) {
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);
        extra.putInt("bf.k.handle", handle);
        // Read back in initField; a value other than TYPE_AP_MODE or TYPE_AC_MODE leaves the
        // panels unlabelled, makes initDatas return false and sends nothing on OK.
        extra.putByte(KEY_TYPE_MODE, modeType);
        SimpleActivity.startFragment(fragment.getContext(), McbGwModeSelectFragment.class.getName(), extra);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View vId) {
        super.baseViewOnClickListerCallBack(vId);
        int id = vId.getId();
        if (id == R.id.rel_model_left) {
            // 左侧: 模式值 2
            if (mCurType == TYPE_AP_MODE || mCurType == TYPE_AC_MODE) {
                // The check is on the type, not the mode, so with an unknown type a click only
                // refreshes the colours and never sets a value.
                mCurMode = 2;
            }
            refreshPageUi();
        } else if (id == R.id.rel_model_right) {
            // 右侧(路由): 模式值 1
            if (mCurType == TYPE_AP_MODE || mCurType == TYPE_AC_MODE) {
                mCurMode = 1;
            }
            refreshPageUi();
        } else if (id == R.id.btn_model_ok) {
            // -5 stays as the logged result when the type matches neither constant and no control
            // call is made.
            int ret = -5;
            if (mCurType == TYPE_AP_MODE) {
                // Sends the panel last clicked, or the mode read in initDatas if no panel was
                // clicked; the return code is only logged.
                ret = mMcbGwS3Dev.ctrlApMode(mCurMode);
            } else if (mCurType == TYPE_AC_MODE) {
                ret = mMcbGwS3Dev.ctrlAcMode(mCurMode);
            }
            Log.Tools.i("control switch mode, ret = " + ret);
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        boolean canShow = false;
        if (baseDev != null) {
            if (baseDev instanceof McbGwS3Dev) {
                mMcbGwS3Dev = (McbGwS3Dev) baseDev;
                // Each branch also needs the device to report support; without it mCurMode stays 0
                // and the result below is false.
                if (mCurType == TYPE_AC_MODE && mMcbGwS3Dev.isSupportAcMode()) {
                    mCurMode = mMcbGwS3Dev.getAcMode();
                } else if (mCurType == TYPE_AP_MODE && mMcbGwS3Dev.isSupportApMode()) {
                    mCurMode = mMcbGwS3Dev.getApMode();
                }
                if (mCurMode != 0) {
                    canShow = true;
                }
            }
        }

        return canShow;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_mode_select_model));
        mCurType = mExtra.getByte(KEY_TYPE_MODE, TYPE_AP_MODE);
    }

    @Override
    protected void initView() {
        mRelModelLeft  = (RelativeLayout) findViewById(R.id.rel_model_left);
        mImgVLeft  = (ImageView) findViewById(R.id.imgv_model_left);
        mTxtLeft    = (TextView) findViewById(R.id.txt_model_left);
        mRelModelRight = (RelativeLayout) findViewById(R.id.rel_model_right);
        mImgVRight = (ImageView) findViewById(R.id.imgv_model_right);
        mTxtRight   = (TextView) findViewById(R.id.txt_model_right);
        mBtnOk      = (Button) findViewById(R.id.btn_model_ok);
        initLocalResource();

        // Only the OK button gets the ADMIN permission level under the intercept key id; the two
        // panels carry no such tag.
        mBtnOk.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mRelModelLeft, mRelModelRight, mBtnOk);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Both types share one colour rule: mode 1 (routing, right panel) gets white on the right
        // and the dark colour on the left, mode 2 the reverse; any other value leaves the colours
        // untouched.
        if ((mCurType == TYPE_AP_MODE && mCurMode == 1)
                || (mCurType == TYPE_AC_MODE && mCurMode == 1)) {
            mRelModelRight.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
            mRelModelLeft.setBackgroundColor(ThemeManager.getColor(R.color.comm_main_dark));
        } else if ((mCurType == TYPE_AP_MODE && mCurMode == 2)
                || (mCurType == TYPE_AC_MODE && mCurMode == 2)) {
            mRelModelLeft.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
            mRelModelRight.setBackgroundColor(ThemeManager.getColor(R.color.comm_main_dark));
        }
    }

    private void initLocalResource() {
        // 不同的模式切换设置
        if (mCurType == TYPE_AP_MODE) {
            mImgVLeft.setImageResource(R.drawable.mbgw_model_trans);
            mTxtLeft.setText(ThemeManager.getString(R.string.mbgw_mode_trans));
        } else if (mCurType == TYPE_AC_MODE) {
            mImgVLeft.setImageResource(R.drawable.mbgw_model_bypass);
            mTxtLeft.setText(ThemeManager.getString(R.string.mbgw_mode_bypass));
        } else {
            // An unknown type leaves both panels with their layout defaults, the routing panel
            // included.
            return;
        }

        mImgVRight.setImageResource(R.drawable.mbgw_model_router);
        mTxtRight.setText(ThemeManager.getString(R.string.mbgw_mode_routing));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_mode_select);
    }
}
