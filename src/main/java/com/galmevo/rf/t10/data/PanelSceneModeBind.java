/*
 * Pairs an LnkgSceneMode with a changeable selection flag, so a list of scenes can record which
 * entries are selected; both fields can be replaced after construction.
 */
package com.galmevo.rf.t10.data;

import com.galmevo.deviceslist.shortcut.data.LnkgSceneMode;

public class PanelSceneModeBind {

    private LnkgSceneMode mode;

    private boolean isSelect;

    public PanelSceneModeBind(LnkgSceneMode mode, boolean isSelect) {
        this.mode = mode;
        this.isSelect = isSelect;
    }

    public LnkgSceneMode getMode() {
        return mode;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setMode(LnkgSceneMode mode) {
        this.mode = mode;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
