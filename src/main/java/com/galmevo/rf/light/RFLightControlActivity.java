package com.galmevo.rf.light;

/**
 * 灯具控制面板: the panel of an RF light (or of a group or remote of them) with both colour and
 * white light. It is the single-colour page with the key that switches between RGB and white
 * light, which that page gives for page type 33 (colour and white).
 */
public class RFLightControlActivity extends RFLightSingleCModeActivity {
    /** 彩光与白光都有的页面类型 */
    private static final int PAGE_TYPE_RGB_AND_WHITE = 33;

    @Override
    protected boolean initDevInfo() {
        // The panel is built from pageType after the first device lookup, so it is set here.
        pageType = PAGE_TYPE_RGB_AND_WHITE;
        return super.initDevInfo();
    }
}
