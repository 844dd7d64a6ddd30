/*
 * Declares the F1 PDX device type, forwarding the type and pst tables to the parent and creating a
 * fresh WunengF1PdxInfo whenever device info is requested.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wuneng.data.WunengF1PdxInfo;

/**
 * 对应 悟能F1PDX 的 类型定义.
 */
public class WunengF1PdxDevType extends WunengDevType {

    public WunengF1PdxDevType(int[] types, int[][] psts) {
        super(types, psts);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new WunengF1PdxInfo();
    }

}
