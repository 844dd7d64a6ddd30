/*
 * Holds the subtype and the extended-type codes that identify switch-panel models, and these codes
 * are what SwitchPanelInfo's generator switches on. The constructor passes the supported subtype
 * and extended-type tables to DevType. createDevInfo always makes a plain SwitchPanelInfo, never
 * one of its subclasses.
 */
package com.galmevo.switchpanel.dev;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.wukit.dev.DevType;

public class SwitchPanelDevType extends DevType{

    /** 数智面板设备子类型 */
    public static final int SUBTYPE_SWITCH_PANEL = 30;

    /** (无线)数字面板设备的扩展类型 */
    public static final int MCB_SWITCH_PANEL = 37;
    /** 智慧面板设备的扩展类型 */
    public static final int MCB_SWITCH_PANEL_ZH = 75;
    /** 触屏面板设备的扩展类型 */
    public static final int MCB_SWITCH_PANEL_CP = 76;
    /** ML 面板设备的扩展类型 */
    public static final int MCB_SWITCH_PANEL_ML = 102;
    /** LHX 面板设备的扩展类型 */
    public static final int MCB_SWITCH_LHX = 106;
    /** HYL 面板设备的扩展类型 */
    public static final int MCB_SWITCH_PANEL_HYL = 233;
    /** 升级后——触屏面板的扩展类型 */
    public static final int MCB_SWITCH_PANEL_CP_V2 = 146;
    /** 升级后——智慧面板的扩展类型 */
    public static final int MCB_SWITCH_PANEL_ZH_V2 = 145;

    public SwitchPanelDevType(int[] subtypes, int[][] subextypes) {
        super(subtypes, subextypes);
    }

    @Override
    public SwitchPanelInfo createDevInfo() {
        // A new info starts empty. Its digest, and with it the extended type that chooses the
        // device object, arrives later through the update path.
        return new SwitchPanelInfo();
    }
}
