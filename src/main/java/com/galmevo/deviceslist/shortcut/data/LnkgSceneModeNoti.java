/*
 * Carries one scene mode in an update, together with a flag for whether to show a notification.
 */
package com.galmevo.deviceslist.shortcut.data;

import java.io.Serializable;

/**
 * <pre>
 *     场景更新的数据类
 * </pre>
 *
 */

public class LnkgSceneModeNoti implements Serializable {
    public LnkgSceneMode data;
    /**
     * Starts false and changes only through setShowNotification or direct field access.
     */
    public boolean showNotification = false;

    public LnkgSceneModeNoti(LnkgSceneMode data) {
        this.data = data;
    }

    public LnkgSceneMode getData() {
        return data;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setData(LnkgSceneMode data) {
        this.data = data;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }
}
