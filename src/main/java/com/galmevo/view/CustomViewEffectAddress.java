/*
 * Holds public string constants giving one image address per custom view or list holder, each made
 * by appending a file name to a single shared base address. There are no methods, only static
 * final fields.
 */
package com.galmevo.view;

/**
 * Declared final, so it cannot be subclassed; it holds nothing but static constants.
 */
public final class CustomViewEffectAddress {

    /**
     * The base ends with a slash, so each constant is just the base followed by a file name, and
     * changing the host or folder here moves every address at once. These are compile-time
     * constant expressions, so classes that read them get the values copied in when compiled and
     * must be recompiled after a change.
     */
    private static final String BASE_URL = "http://203.0.113.1/custom_view_effect/";

    /**
     * Some addresses end in .gif and others in .jpg; each file name repeats the constant's suffix,
     * e.g. URL_BaseButton ends in BaseButton.gif.
     */
    public static final String URL_AnimSwitchView = BASE_URL + "AnimSwitchView.gif";
    public static final String URL_AnimToggleButton = BASE_URL + "AnimToggleButton.gif";

    public static final String URL_BaseButton = BASE_URL + "BaseButton.gif";

    public static final String URL_ChartTemperHum = BASE_URL + "ChartTemperHum.jpg";

    public static final String URL_CircleFlowView = BASE_URL + "CircleFlowView.jpg";
    public static final String URL_CircleMagnetLockView = BASE_URL + "CircleMagnetLockView.jpg";
    public static final String URL_CirclePanel = BASE_URL + "CirclePanel.jpg";
    public static final String URL_ClearableLinedEditText = BASE_URL + "ClearableLinedEditText.gif";

    public static final String URL_CommDevListHolder = BASE_URL + "CommDevListHolder.jpg";

    public static final String URL_CurveScrollView = BASE_URL + "CurveScrollView.jpg";
    public static final String URL_CustomCircleImageView = BASE_URL + "CustomCircleImageView.jpg";
    public static final String URL_CustomSeekBar = BASE_URL + "CustomSeekBar.jpg";
    public static final String URL_CustomWebView = BASE_URL + "CustomWebView.jpg";
    public static final String URL_CustomWheelView = BASE_URL + "CustomWheelView.jpg";

    public static final String URL_DrawRingView = BASE_URL + "DrawRingView.jpg";

    public static final String URL_EditInputLayout = BASE_URL + "EditInputLayout.jpg";

    public static final String URL_SeekBarChoseHolder = BASE_URL + "SeekBarChoseHolder.jpg";
    public static final String URL_SimpleCheckHolder = BASE_URL + "SimpleCheckHolder.jpg";
    public static final String URL_SimpleExpChildData = BASE_URL + "SimpleExpChildData.jpg";
    public static final String URL_SimpleExpandData = BASE_URL + "SimpleExpandData.jpg";
    public static final String URL_SimpleKeyRenameData = BASE_URL + "SimpleKeyRenameData.jpg";
    public static final String URL_SimpleNextHolder = BASE_URL + "SimpleNextHolder.jpg";
    public static final String URL_SimpleProgressData = BASE_URL + "SimpleProgressData.jpg";
    public static final String URL_SimpleSelectHolder = BASE_URL + "SimpleSelectHolder.jpg";
    public static final String URL_SimpleTextData = BASE_URL + "SimpleTextData.jpg";
    public static final String URL_SlashBatteryView = BASE_URL + "SlashBatteryView.jpg";

    public static final String URL_UserListHolder = BASE_URL + "UserListHolder.jpg";


}
