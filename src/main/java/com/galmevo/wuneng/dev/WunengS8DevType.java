/*
 * Declares the S8 device type, forwarding the type and pst tables to the parent and creating a new
 * WunengS8Info for each device-info request.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wuneng.data.WunengS8Info;

/**
 * 对应 悟能S8 的 类型定义.
 */
public class WunengS8DevType extends WunengDevType {

    public WunengS8DevType(int[] types, int[][] psts) {
        super(types, psts);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WunengS8Info();
    }
}
