/*
 * Adapts the shared match-encode screen to this device by supplying its prompt, name, waiting
 * animation and no orientation support. It names RFIrtMatchFailActivity as its failure page.
 */
package com.galmevo.rf.irt;

import android.support.annotation.NonNull;

import com.galmevo.airplug.R;
import com.galmevo.rf.freedompaster.FDPMatchEncodeActivity;

/**
 * 匹配编码
 */
public class RFIrtMatchEncodeActivity extends FDPMatchEncodeActivity {
    @Override
    protected String getPressRemoteCtrlMsg() {
        return getString(R.string.rf_irt_match_remind_touch);
    }

    @NonNull
    @Override
    protected String getDevName() {
        return getString(R.string.rf_irt_name);
    }

    @Override
    protected int getMatchStartGif() {
        return R.drawable.irt_img_match_waiting;
    }

    @Override
    protected boolean isSupportOrient(){
        return false;
    }

    @Override
    protected Class<?> getMatchFailActivity() {
        return RFIrtMatchFailActivity.class;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // The title tip shows the same touch prompt that getPressRemoteCtrlMsg returns.
        mTxtMatchTitileTips.setText(R.string.rf_irt_match_remind_touch);
    }
}
