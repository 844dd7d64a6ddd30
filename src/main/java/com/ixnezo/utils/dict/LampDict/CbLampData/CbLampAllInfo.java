/*
 * Pairs the long gate_sn value with one LampDictInfo; a plain holder with public fields and no
 * checks.
 */
package com.ixnezo.utils.dict.LampDict.CbLampData;

public class CbLampAllInfo {
    public long gate_sn;
    public LampDictInfo dict_info;

    public CbLampAllInfo(long gate_sn, LampDictInfo dict_info) {
        this.gate_sn = gate_sn;
        this.dict_info = dict_info;
    }
}
