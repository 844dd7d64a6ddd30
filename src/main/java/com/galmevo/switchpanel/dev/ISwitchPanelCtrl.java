/*
 * Declares the control surface shared by single switch-panel devices and branch groups: reading
 * the panel data and circuit names, renaming and enabling circuits, and switching all circuits or
 * a single one.
 */
package com.galmevo.switchpanel.dev;

import com.galmevo.switchpanel.data.ClibSwitchPanel;

public interface ISwitchPanelCtrl {
    /** 是否为 Ys 从设备 */
    boolean isYsSlave();
    /** 获取开关数据 */
    ClibSwitchPanel getWitchPanel();
    /** 设置回路名称 */
    int setName(int index, String name);
    /** 设置路使能 */
    void setIndexEnable(int index, boolean isEnable);
    /** 控制开关 */
    int controlSwitchPanel(byte type);
    /** 控制某一路开关 */
    int controlSwitchPanel(byte index, boolean isOn);
    /** 控制单路开关 */
    int controlSwitchPanelSingle(byte index, boolean isOn);
    /** 获取回路名称 */
    String getRoadName(int road);
}
