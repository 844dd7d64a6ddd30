/*
 * Failure page shown after infrared code matching fails. initDatas takes the device, an optional
 * code-match interface and the error code from the pairing result in CmacMatchEventHook. initPage
 * maps that code to a reason, one or two suggested fixes and their images, and relies on the
 * fields initDatas filled. The retry button opens the match screen given by getMatchEncodeActivity
 * and closes this page; both that method and getAccGuideDrawable are overridable.
 */
package com.galmevo.commonaircon.ui.match;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.event.CmacMatchEventHook;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;

/**
 * 红外码匹配失败原因，用于加载显示失败原因/解决方案
 */
public class CmacCodeMatchFailFragment extends BaseFragment {

    private TextView mTxtReason=null;
    private TextView mTxtSolveOne=null;
    private TextView mTxtSolveTwo=null;
    private View mTxtLine=null;
    private Button mBtnRetry=null;
    /**
     * Set only when the device is a CmacCodeMatchImpl; getAccGuideDrawable reads it.
     */
    private CmacCodeMatchInterface mCodeMatch;

    private String mErrorTips=null; //失败原因提示语
    private String mSolveOne=null; //解决方案一
    private String mSolveTwo=null; //解决方案二

    private Drawable mDrawableOne=null; //解决方案显示图片
    private Drawable mDrawableTwo=null; //解决方案显示图片
    
    /**
     * Device display name, filled into the remote-alignment hint.
     */
    private String mDevName = null;
    
    /**
     * Error code copied from the pairing result; selects the case in initPage.
     */
    private int mErrCodeType = 0;

    @Override
    protected void initField() {}

    @Override
    protected boolean initDatas() {
        // Both the device and the pairing result are required; without either one, false is
        // returned.
        BaseDev baseDev = getBaseDev();
        if (baseDev == null) {
            return false;
        }

        if (baseDev instanceof CmacCodeMatchImpl){
            mCodeMatch = ((CmacCodeMatchImpl)baseDev).getCodeMatchInterface();
        }
        
        ClibCmacPair cmacPair = CmacMatchEventHook.getCmacPair();
        if (cmacPair == null) {
			return false;
		}
        mErrCodeType = cmacPair.mError;
        
        mDevName = getStringSafely(baseDev.getNameRid());
        
        return true;
    }

    @Override
    protected void initView() {
        mTxtReason=(TextView) findViewById(R.id.txt_match_fail_reason);
        mTxtSolveOne=(TextView) findViewById(R.id.txt_match_fail_solve_one);
        mTxtSolveTwo=(TextView) findViewById(R.id.txt_match_fail_solve_two);
        mTxtLine= findViewById(R.id.line_match_fail);
        mBtnRetry=(Button) findViewById(R.id.btn_match_fail_retry);

        /** 点击重试 */
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mHandle is passed on unchanged to the match screen, which is started before this
                // page finishes.
                SimpleActivity.startFragment(getContext(), getMatchEncodeActivity(), mHandle);
                finish();
            }
        });
        initPage();
    }

    private void initPage(){
        // The second-solution fields are reset so the second row appears only for cases that set
        // them.
        mSolveOne=null;
        mSolveTwo=null;
        mDrawableOne=null;
        mDrawableTwo=null;
        // Every case except the remote-timeout one fills a single suggestion; only that case also
        // sets mSolveTwo and mDrawableTwo.
        switch (mErrCodeType) {
		case ClibCmacPair.MS_WK_ERR_IR_TO_DEVICE_TIMEOUT: // 转发到设备失败
			mErrorTips = getStringSafely(R.string.cmac_dev_err_transform_to_device);
			mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
			break;
		case ClibCmacPair.MS_WK_ERR_DEV_NETWORK: // 设备没有联网
			mErrorTips = getStringSafely(R.string.cmac_dev_not_connect_server);
			mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
			break;
		case ClibCmacPair.MS_WK_ERR_SERVER_DOWNLOAD_CODE: // 服务器下载遥控器码库失败
			mErrorTips = getStringSafely(R.string.cmac_dev_err_dowload_fail);
			mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
			break;
		case ClibCmacPair.MS_WK_ERR_DEV_TRANS_IR: // 设备发射对应遥控器红外码失败
			mErrorTips = getStringSafely(R.string.cmac_dev_err_trans_ir_fail);
			mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
			break;
		case ClibCmacPair.MS_WK_ERR_DEV_WAIT_IR_TIME_OUT: // 目标遥控器无响应
			mErrorTips = getStringSafely(R.string.cmac_ir_timeout);
			// The device name is substituted into the format string. The guide image comes from
			// getAccGuideDrawable, which uses mCodeMatch.
			mSolveOne = String.format(getStringSafely(R.string.cmac_solve_check_remoter_duizhun), mDevName);
			mDrawableOne = getDrawable(getAccGuideDrawable());
			mSolveTwo = getStringSafely(R.string.cmac_solve_check_remoter_power);
			mDrawableTwo = getDrawable(R.drawable.cmac_ic_match_fail_power);
			break;
		case ClibCmacPair.MS_WK_ERR_SERVER_NETWORK: // 手机与设备之间的网络异常
			mErrorTips = getStringSafely(R.string.cmac_dev_err_phone_net);
			mSolveOne = getStringSafely(R.string.cmac_solve_check_phone);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_signal);
			break;
		case ClibCmacPair.MS_WK_ERR_SERVER_IR: // 此遥控器码库中不存在
			mErrorTips = getStringSafely(R.string.cmac_dev_err_ir_invalid);
			mSolveOne = getStringSafely(R.string.cmac_solve_retry_later);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_retry);
			break;
		case ClibCmacPair.MS_WK_ERR_DEV_BUSY: // 正在对码中
			mErrorTips = getStringSafely(R.string.cmac_process_matching);
			mSolveOne = getStringSafely(R.string.cmac_solve_retry_later);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_retry);
			break;
		case ClibCmacPair.MS_WK_ERR_SERVER_RESP: // 遥控服务器等待下发码库超时
			mErrorTips = getStringSafely(R.string.cmac_wait_server_code_timeout);
			mSolveOne = getStringSafely(R.string.cmac_solve_retry_later);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_retry);
			break;
		case ClibCmacPair.MS_WK_ERR_WAIT_DEV_RESP: // 遥控服务器等待设备回应超时
			mErrorTips = getStringSafely(R.string.cmac_dev_err_waiting_dev_timeout);
			mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
			break;
		default:
			// Unknown codes append the raw number to the generic message; code 99, for example,
			// shows the unknown-error text followed by 99.
			mErrorTips = getStringSafely(R.string.cmac_dev_err_unknow) + mErrCodeType;
			mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
			mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
			break;
        }
        mTxtReason.setText(mErrorTips);
        mTxtSolveOne.setText(mSolveOne);
        // Compound drawables need explicit bounds. Using the minimum size draws the image at its
        // natural size, placed below the text.
        mDrawableOne.setBounds(0,0,mDrawableOne.getMinimumWidth(),mDrawableOne.getMinimumHeight());
        mTxtSolveOne.setCompoundDrawables(null, null, null, mDrawableOne);



        // The second row and the divider are hidden with INVISIBLE, not GONE, so they still take
        // up their space in the layout.
        if (TextUtils.isEmpty(mSolveTwo) && mDrawableTwo==null){
            mTxtLine.setVisibility(View.INVISIBLE);
            mTxtSolveTwo.setVisibility(View.INVISIBLE);
        }else {
            mTxtLine.setVisibility(View.VISIBLE);
            mTxtSolveTwo.setVisibility(View.VISIBLE);
            mTxtSolveTwo.setText(mSolveTwo);
            mDrawableTwo.setBounds(0,0,mDrawableTwo.getMinimumWidth(),mDrawableTwo.getMinimumHeight());
            mTxtSolveTwo.setCompoundDrawables(null, null, null, mDrawableTwo);
        }
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_mactch_fail);
    }
    
    /**
     * act is forwarded to SimpleActivity.startFragment together with this fragment class.
     */
    public static void showThisPage(Context ct, int act) {
        SimpleActivity.startFragment(ct, CmacCodeMatchFailFragment.class, act);
    }

    /**
     * Subclasses can override this to supply a different alignment guide image.
     */
    protected int getAccGuideDrawable() {
        return mCodeMatch.getAccGuideDrawable();

    }

    /**
     * The screen that the retry button opens; overridable to use a different match flow.
     */
    protected Class<? extends BaseFragment> getMatchEncodeActivity() {
    	return CmacCodeMatchFragment.class;
    }

}
