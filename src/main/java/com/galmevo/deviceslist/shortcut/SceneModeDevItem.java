/*
 * Holds a device's display text for a scene mode and whether it is on or off; getDesc returns the
 * text as a plain string, or an empty string when it is unset.
 */
package com.galmevo.deviceslist.shortcut;

import android.text.SpannableString;

/**
 * 设备的开和关的描述信息
 */

public class SceneModeDevItem {
    public SceneModeDevItem() {

    }

    public SceneModeDevItem(SpannableString desc, boolean on) {
        this.desc = desc;
        this.onoff = on;
    }


    /**
     * 供页面展示的文本信息
     */
    public SpannableString desc;
    /**
     * false:表示为关，true:表示为开
     */
    public boolean onoff;


    public String getDesc() {
        return desc != null ? desc.toString() : "";
    }
}
