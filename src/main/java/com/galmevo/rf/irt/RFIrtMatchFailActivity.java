/*
 * Supplies this device's timeout image to the shared match-fail screen and names
 * RFIrtMatchEncodeActivity as its encode page, which in turn names this class as its failure page.
 */
package com.galmevo.rf.irt;

import com.galmevo.airplug.R;
import com.galmevo.rf.freedompaster.FDPMatchFailActivity;

/**
 * 匹配失败界面
 */
public class RFIrtMatchFailActivity extends FDPMatchFailActivity {
    @Override
    protected int getAccGuideDrawable() {
        return R.drawable.irt_img_match_time_over;
    }

    @Override
    protected Class<?> getMatchEncodeActivity() {
        return RFIrtMatchEncodeActivity.class;
    }
}
