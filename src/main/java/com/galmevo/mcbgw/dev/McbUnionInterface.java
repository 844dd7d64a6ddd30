package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 联动设备接口类
 */

public interface McbUnionInterface {
    BaseHolderData getMcbUnionHolderData(ClibUnionCtrlDev dev);
}
