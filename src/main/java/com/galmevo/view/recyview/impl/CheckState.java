/*
 * Three check states for a set of items. getLevel maps them to 10, 20 and 30, matching
 * ICheckStateSet's CHECK_LEVEL constants.
 */
package com.galmevo.view.recyview.impl;

public enum CheckState {
    ALL_CHECKED,
    ALL_UNCHECKED,
    HAS_CHECKED;

    public int getLevel() {
        int result = 10;
        switch (this) {
            case ALL_CHECKED:
                result = 30;
                break;
            case HAS_CHECKED:
                result = 20;
                break;
            default:
                break;
        }
        return result;
    }
}
