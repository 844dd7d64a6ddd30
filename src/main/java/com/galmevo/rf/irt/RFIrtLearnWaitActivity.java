/*
 * Waiting page shown while the device learns a key code. It keeps only the handle and waits for
 * callback 2005, where err 2 or 3 shows a toast and closes the page. Leaving through the system
 * back or the title back button first sends ClRfDevIrtKeyStop for the handle.
 */
package com.galmevo.rf.irt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFIrtLearnWaitActivity extends BaseActivity {

    private TextView  mTvRemind;
    private int mHandle;
    private ImageView mIvDeviceIc;

    private void getExtraData() {
        Intent intent = getIntent();
        mHandle = intent.getIntExtra("handle", 0);
    }

    /**
     * Always returns true, so the super back handlers never run. The isFinishing guard stops a
     * second stop request.
     */
    private boolean handleBackClick() {
        if (!isFinishing()) {
            CLib.ClRfDevIrtKeyStop(mHandle);
            finish();
        }
        return true;
    }

    public static void showThisPage(Activity activity, int handle) {
        Intent intent = new Intent(activity, RFIrtLearnWaitActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    @Override
    protected void CallbackHandler(int eid, int handler, int err) {
        super.CallbackHandler(eid, handler, err);
        // The handler is not compared here, so a 2005 event for any handle is handled.
        if(isFinishing()){
            return;
        }
        switch (eid) {
            case 2005:
                Log.Activity.d("call back event=" + eid + ", err_no=" + err);
                switch (err){
                    case 2:  //learn success
                        AlertToast.showAlertCenter(this, getString(R.string.rf_irt_key_learn_success));
                        finish();
                        break;
                    case 3:  //learn failed
                        AlertToast.showAlertCenter(this, getString(R.string.rf_irt_key_learn_failed));
                        finish();
                        break;
                    // Other err values keep the page open.
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTvRemind  = (TextView) subFindViewById(R.id.wukong_learn_wait_title);
        mIvDeviceIc = (ImageView) subFindViewById(R.id.wukong_learn_wait_img);
        mTvRemind.setText(R.string.rf_irt_key_learn_remind);
        mIvDeviceIc.setImageResource(R.drawable.irt_ic_learn_step);
    }

    @Override
    protected void onBackBtnClick() {
        if (!handleBackClick()) {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleBackClick()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_wukong_learn_wait);
        setTitle(R.string.rf_irt_key_learn_info);
    }
}
