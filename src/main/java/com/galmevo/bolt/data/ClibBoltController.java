/*
 * Holds one remote controller's id, name and state, with a display name that falls back to a
 * default label.
 */
package com.galmevo.bolt.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibBoltController implements Cloneable {

    public static final byte CTRL_STAT_NORMAL = 1;
    public static final byte CTRL_STAT_LOSS = 2;
    public static final byte CTRL_STAT_DEL = 3;

    /** 遥控器id */
    public byte mId;
    /** 遥控器名称 */
    public String mName;
    /** 遥控器状态 @see {@link #CTRL_STAT_NORMAL} */
    public byte mState;

    /**
     * Names the fields in the order mId, mState, mName, which is not their declaration order, so
     * keep this list in step with the fields.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mState",
                "mName"
        };
    }

    @Override
    protected ClibBoltController clone() throws CloneNotSupportedException {
        return (ClibBoltController) super.clone();
    }

    public byte getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /** 获取显示名称（未设置名称时返回默认名称加id） */
    public String getShowName() {
        // An empty name gives the default label with the id appended, so id 3 gives the label
        // followed by "3". mId is a signed byte, so values above 127 appear negative.
        if (SysUtils.Text.isEmpty(mName)) {
            return ThemeManager.getString(R.string.bolt_remote_controller) + mId;
        }
        return mName;
    }

    public byte getState() {
        return mState;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setState(byte state) {
        this.mState = state;
    }

}
