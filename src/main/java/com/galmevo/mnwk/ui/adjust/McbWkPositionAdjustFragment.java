/*
 * Shows the orientation guide page in one of two wordings, chosen by a mode code passed in when
 * the page is opened. showThisPage puts the device handle and the mode into a Bundle, and
 * initField reads the mode back into mStat. initView draws the guide icon, status text and button,
 * reusing the orientation page layout with its centre icons hidden. Pressing the button opens
 * McbWkAutoAdjustFragment with a mode derived from mStat and closes this page.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;

/**
 * 手动设置方向自动调整界面
 */
public class McbWkPositionAdjustFragment extends BaseFragment {

    /**
     * 开关自动调整失败
     */
    public static final int SF_ONOFF_ADJUST_FAILED = 1;
    /**
     * 自动调整失败后
     */
    public static final int SF_AUTO_ADJUST_FAILED = 2;
    /**
     * 手动调整
     */
    public static final int SF_OPERA_ADJUST = 0;


    /**
     * Bundle key for the mode; initField falls back to SF_OPERA_ADJUST (0) when the key is absent.
     */
    private static final String SF_KEY_STAT = "pos.adjust.stat";

    /**
     * Set by initDatas; initView reads its mIrOneWay flag to choose the guide image.
     */
    private ClibMcbWkAdjust mAdjust;
    private McbWukongSlave mSlave;

    /* page control variables */
    private Button mBtnClick;
    private TextView mTvStatus;
    private ImageView mIvGuideIc; // 指引图标
    private ImageView mIvCenter; // 正中间图标
    private ImageView mIvCenterAnim; // 正中间动画背景
    /**
     * Mode code: 0 gives the manual-adjust wording, and any other value, including 1 and 2, gives
     * the failed wording.
     */
    private int mStat;

    private void initPageUi() {
        if (mStat == SF_OPERA_ADJUST) {
            setTitle(R.string.mnwk_ope_adjust);
            mTvStatus.setText(R.string.mnwk_adjust_to_perf);
            mBtnClick.setText(R.string.mnwk_btn_auto_ad);
        } else {
            setTitle(R.string.mnwk_opt_adjust);
            mTvStatus.setText(R.string.mnwk_auto_adjust_failed);
            mBtnClick.setText(R.string.mnwk_try_adjust_again);
        }
    }

    /**
     * @return 是否自动调整
     */
    private boolean isAutoCheck() {
        // True for modes 0 and 2 and false for 1 or any other value; the click handler uses it to
        // choose the next page's mode.
        return mStat == SF_OPERA_ADJUST || mStat == SF_AUTO_ADJUST_FAILED;
    }

    public static void showThisPage(Context context, int handle, int stat) {
        Bundle bundle = new Bundle();
        // The handle travels in the same Bundle as the mode, under its own key.
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(SF_KEY_STAT, stat);
        SimpleActivity.startFragment(context, McbWkPositionAdjustFragment.class, bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_rf_wukong_click) {
            // Example: opened with mode 2, the click passes SF_ONOFF_ADJUST_FAILED (1); opened
            // with mode 1, it passes SF_OPERA_ADJUST (0). This page finishes after starting the
            // next one in both cases.
            if (isAutoCheck()) {
                McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, SF_ONOFF_ADJUST_FAILED);
                finish();
            } else {
                McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, SF_OPERA_ADJUST);
                finish();
            }
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        ClibMcbWkAdjust clibMcbWkAdjust = null;
        if (baseDev instanceof McbWukongSlave) {
            mSlave = (McbWukongSlave) baseDev;
            clibMcbWkAdjust = mSlave.getWkAdjust();
            if (clibMcbWkAdjust != null) {
                mAdjust = clibMcbWkAdjust;
            }
        }
        return clibMcbWkAdjust != null;
    }

    @Override
    protected void initField() {
        mStat = mExtra.getInt(SF_KEY_STAT, SF_OPERA_ADJUST);
    }

    @Override
    protected void initView() {
        /* initialize title */
        setTitle(getStringSafely(mStat == SF_OPERA_ADJUST ?
                R.string.mnwk_ope_adjust : R.string.mnwk_opt_adjust));

        /* initialize controls */
        mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
        mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
        mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
        mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);

        mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

        Drawable selector = UiUtils.View.buildColorBackgroundDrawable(0, 0,
                getColor(R.color.comm_white_40), getColor(R.color.comm_white_10));
        mBtnClick.setBackgroundDrawable(selector);
        setOnClickListener(mBtnClick);

        /* initialize data */
        mBtnClick.setVisibility(View.VISIBLE);
        // Only the guide icon and the button are shown; the centre icon and its animation
        // background stay hidden.
        mIvGuideIc.setVisibility(View.VISIBLE);
        mIvCenter.setVisibility(View.GONE);
        mIvCenterAnim.setVisibility(View.GONE);
        // When mIrOneWay is true a different guide image is swapped in; otherwise the layout's own
        // image stays.
        if (mAdjust.mIrOneWay){
            mIvGuideIc.setImageResource(R.drawable.mnwk_orientation_indicate_single_irt);
        }

        if (mStat == SF_OPERA_ADJUST) {
            mTvStatus.setText(R.string.mnwk_adjust_to_perf);
            mBtnClick.setText(R.string.mnwk_btn_auto_ad);
        } else {
            mTvStatus.setText(R.string.mnwk_auto_adjust_failed);
            mBtnClick.setText(R.string.mnwk_try_adjust_again);
        }
        initPageUi();
    }

    @Override
    protected void setContent() {
        // Shares the layout with McbWkOrientationFragment, which is why the centre icon views
        // exist here.
        setContentView(R.layout.mnwk_fragment_orientation);
    }

}
