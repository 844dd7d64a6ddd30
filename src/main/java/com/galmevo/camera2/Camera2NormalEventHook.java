/*
 * Event hook that refreshes cached device information for a terminal on the camera events that
 * call for it. procEvent returns true for each code it lists and false for any other, and it
 * triggers the refresh only for 201, 210 and 254.
 */
package com.galmevo.camera2;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;

public class Camera2NormalEventHook extends ClibEventHook {

    // 此数据勾子名称
    private static final String NAME = "camera_data_hook_event_nor";

    public Camera2NormalEventHook() {
        super(NAME);
        // Registers interest through registerCareEvent with 201, and with 204 and 299; 202 and 203
        // are not registered here.
        registerCareEvent(0, 201);
        registerCareEvent(0, 204, 299);
    }

    @Override
    public boolean procEvent(int wukitEvent, int termId, int data) {
        switch (wukitEvent) {
            // 仅以下事件需要刷新设备信息
            case 201: // vtap连接事件
            case 210: // 云台寻点数据回调
            case 254: // vtap点数据列表获取成功
                ShareData.sDataManager.updateDevInfo(termId);
                return true;
            // These codes return true but trigger no refresh.
            case 204:
            case 205:
            case 207:

            case 208:
            case 209:

            case 250:
            case 251:
            case 252:
            case 253:

            case 255: // vtap点数据列表获取失败
            case 256: // 强制寻点失败
            case 257: // vtap_slave参数校准失败
                return true;
            default:
                return false;
        }
    }
}
