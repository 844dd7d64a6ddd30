/*
 * Holds one shared instance of each UI helper in public static final fields, all created when
 * UiUtils is first initialised, so callers reach helpers such as TimeEnhUtil through fields like
 * UiUtils.TimeEnh instead of making their own.
 */
package com.galmevo.base.ui.utils;

/**
 * &#x754C;&#x9762;&#x5DE5;&#x5177;&#x5B9E;&#x4F8B;&#x96C6;&#x4E2D;&#x5165;&#x53E3;
 */
public final class UiUtils {

    public static final AboutUtil About = AboutUtil.newInstance();
    public static final DevUtil Dev = DevUtil.newInstance();
    public static final TempHumUtil TempHum = TempHumUtil.newInstance();
    public static final ViewUtil View = ViewUtil.newInstance();
    /** &#x65F6;&#x95F4;&#x76F8;&#x5173;&#x4ECB;&#x9762;&#x63A7;&#x4EF6;-&#x6ED1;&#x8F6E;&#x5185;&#x5BB9;&#x586B;&#x5145;&#x5DE5;&#x5177; */
    public static final TimeEnhUtil TimeEnh = TimeEnhUtil.newInstance();
    public static final LauncherUtil Launcher = LauncherUtil.newInstance();
    public static final PraiseUtil Praise = PraiseUtil.newInstance();
    public static final DailyTipsUtil DailyTips = DailyTipsUtil.newInstance();
}
