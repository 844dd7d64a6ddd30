/*
 * Guide page for positioning the device before or after an orientation adjustment. It reads a
 * device handle and a stat value from the launch intent and resolves the device's RfWukongStat,
 * closing with an offline toast if that fails. The stat chooses the title, status text and button
 * label. A button press opens FDPAutoAdjustActivity in auto or vibration mode and closes this
 * page. FDPAutoAdjustActivity reopens this page with a failure stat when its adjustment fails.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPAdjustPositionActivity extends BaseActivity {

    /**
     * Device handle used for the UserManager lookup and passed on to the adjust page.
     */
    private int mHandle;
    /**
     * One of the SF_* adjust types below; it picks the texts and the mode the button starts.
     */
    private int mStat;

    private Slave mSlave;
    private RfWukongStat rfWukongStat;

    private TextView mTvStatus;
    private ImageView mIvGuideIc;
    private ImageView mIvCenter;
    private ImageView mIvCenterAnim;
    private Button mBtnClick;

    // 调整角度引导页 调整类型
    public static final int SF_OPERA_ADJUST = 0; //完整5步操作
    public static final int SF_ONOFF_ADJUST_FAILED = 1; //只需要开单灯即可
    public static final int SF_AUTO_ADJUST_FAILED = 2; //只需要点击自动调整即可


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_rf_wukong_click) {
            // Stats 0 and 2 start auto adjustment and stat 1 starts vibration adjustment; this
            // page closes in either case.
            if (isAutoCheck()) {
                FDPAutoAdjustActivity.showThisPage(this, mHandle, FDPAutoAdjustActivity.SF_OPT_AUTO);
            } else {
                FDPAutoAdjustActivity.showThisPage(this, mHandle, FDPAutoAdjustActivity.SF_OPT_VIBRATION);
            }
            finish();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
        mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
        mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
        mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
        mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

        mBtnClick.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(
                0,
                0,
                getResources().getColor(R.color.white_40),
                getResources().getColor(R.color.white_10)));

        setSubViewOnClickListener(mBtnClick);

        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.VISIBLE);
        mIvCenter.setVisibility(View.GONE);
        mIvCenterAnim.setVisibility(View.GONE);

        // Reads rfWukongStat, which is non-null only after initOrRefreshSlave succeeded in
        // onCreate.
        if (rfWukongStat.ir_one_way) {
            mIvGuideIc.setImageResource(R.drawable.rf_wukong_orientation_indicate_single_irt);
        }

        if (mStat == SF_OPERA_ADJUST) {
            mTvStatus.setText(R.string.rf_wukong_adjust_to_perf);
            mBtnClick.setText(R.string.rf_wukong_btn_auto_ad);
        } else {
            mTvStatus.setText(R.string.rf_wukong_auto_adjust_failed);
            mBtnClick.setText(R.string.rf_wukong_try_adjust_again);
        }

        initPageUi();
    }

    private void getExtraData() {
        Bundle data = getIntent().getExtras();
        // Without extras, handle and stat keep their 0 defaults, so the page behaves as
        // SF_OPERA_ADJUST.
        if (data != null) {
            mHandle = data.getInt("handle", 0);
            mStat = data.getInt("stat", 0);
        }
    }

    /**
     * Returns whether a status object exists for the handle; on the first call a missing slave
     * leaves rfWukongStat null, which onCreate treats as an offline device.
     */
    private boolean initOrRefreshSlave() {
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (mSlave != null) {
            rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
        }
        return rfWukongStat != null;
    }

    /**
     * Also sets the title so that it matches the stat, along with the status text and button
     * label.
     */
    private void initPageUi() {
        if (mStat == SF_OPERA_ADJUST) {
            setTitle(R.string.rf_wukong_ope_adjust);
            mTvStatus.setText(R.string.rf_wukong_adjust_to_perf);
            mBtnClick.setText(R.string.rf_wukong_btn_auto_ad);
        } else {
            setTitle(R.string.rf_wukong_opt_adjust);
            mTvStatus.setText(R.string.rf_wukong_auto_adjust_failed);
            mBtnClick.setText(R.string.rf_wukong_try_adjust_again);
        }
    }

    /**
     * True for the full five-step flow and after a failed auto adjust; after a failed single-light
     * adjust (1) the button goes back to vibration mode.
     */
    private boolean isAutoCheck() {
        return mStat == SF_OPERA_ADJUST || mStat == SF_AUTO_ADJUST_FAILED;
    }

    /**
     * The extras are read back under the same "handle" and "stat" keys in getExtraData.
     */
    public static void showThisPage(Context context, int handle, int stat) {
        Intent intent = new Intent(context, FDPAdjustPositionActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("stat", stat);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        boolean parse = initOrRefreshSlave();
        if (parse) {
            setContentView(R.layout.activity_fdp_orientation);
            if (mStat == SF_OPERA_ADJUST) {
                setTitle(getString(R.string.rf_wukong_ope_adjust));
            } else {
                setTitle(getString(R.string.rf_wukong_opt_adjust));
            }
        } else {
            // Without a status object the page closes at once and shows the device-offline toast.
            finish();
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }
}
