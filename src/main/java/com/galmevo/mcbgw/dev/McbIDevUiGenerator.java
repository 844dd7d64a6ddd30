/*
 * Implemented by types that supply their own device control and edit UIs for a given gateway info.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.base.api.DevUiInterface;
import com.galmevo.mcbgw.data.McbGwInfo;

import java.util.List;

/**
 * 添加该接口以自管理设备控制与更改界面.
 */

public interface McbIDevUiGenerator {
    List<DevUiInterface> getDevUiInterfaces(McbGwInfo info);
}
