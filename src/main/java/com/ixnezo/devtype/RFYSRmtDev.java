/*
 * Remote type that inherits all behaviour from RFDWRmtUpgradeDev; its constructors forward
 * unchanged.
 */
package com.ixnezo.devtype;

import java.util.ArrayList;

/**
 * 银速遥控器: 同可升级的定位遥控器。
 */
public class RFYSRmtDev extends RFDWRmtUpgradeDev {

    public RFYSRmtDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFYSRmtDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }
}
