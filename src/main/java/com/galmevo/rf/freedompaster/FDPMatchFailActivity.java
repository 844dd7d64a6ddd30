/*
 * Shows why a match failed and one or two suggested fixes, chosen from the integer "errCode"
 * extra, and offers a retry. onCreate reads the extras, sets the layout and fills the views in
 * initData. The retry click starts the encode page again with the same "handle" extra and closes
 * this page, while the back key and title back button just close it. Protected hooks let
 * subclasses change the aim guide image and the page that retry opens.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 自由粘贴匹配失败页
 */
public class FDPMatchFailActivity extends BaseActivity {

    private TextView mTxtReason = null;
    private TextView mTxtSolveOne = null;
    private TextView mTxtSolveTwo = null;
    private View mTxtLine = null;
    private Button mBtnRetry = null;

    /**
     * Reason and suggestion texts built by initData from the error code.
     */
    private String mErrorTips = null;
    private String mSolveOne = null;
    private String mSolveTwo = null;
    private Drawable mDrawableOne = null;
    private Drawable mDrawableTwo = null;
    private String mDevName = null;

    /**
     * Error code from the intent; 0 when missing, which no case handles, so the page shows the
     * unknown-error text with "0".
     */
    private int mErrCodeType = 0;
    /**
     * Device handle passed through unchanged to the retry launch.
     */
    private int handle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout so initData sees the error code and device name.
        getExtras();
        setContentView(R.layout.activity_fdp_mactch_fail);
        // initData writes into the views looked up in initSubView, so it must follow that lookup.
        initData();

        setTitle(this.getString(R.string.mactch_code));
    }

    /**
     * 获取 activity 参数
     */
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Keys match the extras put by the encode page's gotoMatchFail.
            mErrCodeType = bundle.getInt("errCode");
            handle = bundle.getInt("handle");
            mDevName = bundle.getString("devName");

        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtReason = (TextView) subFindViewById(R.id.txt_match_fail_reason);
        mTxtSolveOne = (TextView) subFindViewById(R.id.txt_match_fail_solve_one);
        mTxtSolveTwo = (TextView) subFindViewById(R.id.txt_match_fail_solve_two);
        mTxtLine = subFindViewById(R.id.line_match_fail);
        mBtnRetry = (Button) subFindViewById(R.id.btn_match_fail_retry);
        // The retry button is the only view registered here, so the base click callback treats any
        // click as retry.
        setOnClickListner(mBtnRetry);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // The back key is consumed (true is returned) so base key handling is skipped.
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
        finish();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // A new encode page is started, since the encode page closed itself when it opened this
        // one.
        Intent intent = new Intent(FDPMatchFailActivity.this, getMatchEncodeActivity());
        intent.putExtra("handle", handle);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Cleared first so only what the chosen case sets is shown.
        mSolveOne = null;
        mSolveTwo = null;
        mDrawableOne = null;
        mDrawableTwo = null;
        // Codes mostly match showMatchErrorMsg's messages; code 6 uses a phone-network text here,
        // and 0 falls to the default branch.
        switch (mErrCodeType) {
            case 6:
                mErrorTips = this.getString(R.string.dev_err_phone_net);
                mSolveOne = this.getString(R.string.solve_check_phone);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_signal);
                break;
            case 1:
                mErrorTips = this.getString(R.string.dev_not_connect_server);
                mSolveOne = this.getString(R.string.solve_check_route);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
                break;
            case 5:
                mErrorTips = this.getString(R.string.dev_err_trans_ir_fail);
                mSolveOne = this.getString(R.string.solve_check_route);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
                break;
            case 10:
                mErrorTips = this.getString(R.string.dev_err_transform_to_device);
                mSolveOne = this.getString(R.string.solve_check_route);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
                break;
            case 9:
                mErrorTips = this.getString(R.string.dev_err_dowload_fail);
                mSolveOne = this.getString(R.string.solve_check_route);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
                break;
            case 8:
                mErrorTips = this.getString(R.string.dev_err_ir_invalid);
                mSolveOne = this.getString(R.string.solve_retry_later);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
                break;
            case 3:
                mErrorTips = this.getString(R.string.dev_err_waiting_dev_timeout);
                mSolveOne = this.getString(R.string.solve_check_route);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
                break;
            case 4:
                mErrorTips = this.getString(R.string.wait_ir_timeout);
                // Device name from the extra is formatted into the aim hint; this is the only case
                // with a second suggestion.
                mSolveOne = String.format(this.getString(R.string.solve_check_remoter_duizhun), mDevName);
                mDrawableOne = getResources().getDrawable(getAccGuideDrawable());
                mSolveTwo = this.getString(R.string.solve_check_remoter_power);
                mDrawableTwo = getResources().getDrawable(R.drawable.ic_match_fail_power);
                break;
            case 7:
                mErrorTips = this.getString(R.string.wait_server_code_timeout);
                mSolveOne = this.getString(R.string.solve_retry_later);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
                break;
            case 2:
                mErrorTips = this.getString(R.string.process_matching);
                mSolveOne = this.getString(R.string.solve_retry_later);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
                break;
            default:
                // Unknown codes append the number, e.g. 12 gives the unknown-error text followed
                // by "12".
                mErrorTips = (this.getString(R.string.dev_err_unknow) + mErrCodeType);
                mSolveOne = this.getString(R.string.solve_check_route);
                mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
                break;
        }

        mTxtReason.setText(mErrorTips);
        mTxtSolveOne.setText(mSolveOne);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
        // minimum size first; every branch sets mDrawableOne, so it is non-null here. The image
        // sits below the text.
        mDrawableOne.setBounds(0, 0, mDrawableOne.getMinimumWidth(), mDrawableOne.getMinimumHeight());
        mTxtSolveOne.setCompoundDrawables(null, null, null, mDrawableOne);

        // Only case 4 sets a second suggestion; otherwise the divider and second text are hidden
        // with INVISIBLE, which keeps their layout space.
        if (TextUtils.isEmpty(mSolveTwo) && mDrawableTwo == null) {
            mTxtLine.setVisibility(View.INVISIBLE);
            mTxtSolveTwo.setVisibility(View.INVISIBLE);
        } else {
            mTxtLine.setVisibility(View.VISIBLE);
            mTxtSolveTwo.setVisibility(View.VISIBLE);
            mTxtSolveTwo.setText(mSolveTwo);
            mDrawableTwo.setBounds(0, 0, mDrawableTwo.getMinimumWidth(), mDrawableTwo.getMinimumHeight());
            mTxtSolveTwo.setCompoundDrawables(null, null, null, mDrawableTwo);
        }
    }

    /**
     * 对准引导图片
     *
     * @return drawable 资源 id
     */
    protected int getAccGuideDrawable() {
        // Overridable aim guide image for the wait-for-remote timeout case.
        return R.drawable.ic_match_fail_duizhun;
    }

    /**
     * 匹配码 activity
     *
     * @return class
     */
    protected Class<?> getMatchEncodeActivity() {
        // Overridable target for retry; mirrors the encode page's getMatchFailActivity.
        return FDPMatchEncodeActivity.class;
    }
}
