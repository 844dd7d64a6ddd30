package com.galmevo.view.custom.light;

/**
 * Chooses how a tab's enabled flag maps to its alpha and clickability in
 * LightControlTabViewAttache.setEnable.
 */
public enum LightControlTabUiAction {
    /** 所有tab均高亮 */
    ACTION_ALL_HIGH_LIGHT,
    /** 根据设置的enable自动调整Tab的alpha, 不可用时Tab不可点击 */
    ACTION_ALPHA_NO_CLICK,
    /** 根据设置的enable自动调整Tab的alpha, Tab始终可点击 */
    ACTION_ALPHA_CLICK,
}
