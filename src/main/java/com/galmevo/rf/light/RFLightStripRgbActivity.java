package com.galmevo.rf.light;

/**
 * RGB 灯带的控制面板 (page type 64): the single-colour page, whose panel opens in RGB mode for a
 * lamp that is in RGB mode, with the night-light key on the right.
 */
public class RFLightStripRgbActivity extends RFLightSingleCModeActivity {
}
