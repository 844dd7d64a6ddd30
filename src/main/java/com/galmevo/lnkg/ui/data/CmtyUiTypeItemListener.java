package com.galmevo.lnkg.ui.data;

/**
 * Callbacks through which child rows report value changes to their owner.
 */
public interface CmtyUiTypeItemListener {
    boolean onCheckMutex(String checkId, boolean isOn);

    void onSetDefValue(String checkId, int... values);

    void onSetValue(String checkId, int... values);

    void onClickCheck(String checkId, int value);
}
