/*
 * Holds one reading from a combined CO, smoke and gas detector as three detection flags, three
 * fault flags and a sounding flag. It ORs the matching flags into alarm and fault summaries, and
 * sends a native call to stop the sound.
 */
package com.ixnezo.clib;

public class MultiDetector3In1
{
    public boolean detect_co;
    public boolean detect_smoke;
    public boolean detect_gas;
    public boolean co_detector_fault;
    public boolean smoke_detector_fault;
    public boolean gas_detector_fault;
    public boolean is_bibi;

    public boolean isAlarm() {
        return detect_co||detect_smoke||detect_gas;
    }

    public boolean isFault() {
        return co_detector_fault||smoke_detector_fault||gas_detector_fault;
    }

    /**
     * Returns true only when the native call reports 0; any other result code becomes false and is
     * not passed on.
     */
    public boolean stopBibi(int dev_handle) {
        int result = CLib.ClStopMultiDetectorBibi(dev_handle);
        if (result==0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "MultiDetector3In1: detect_co["+detect_co+"], detect_smoke["+
                detect_smoke+"], detect_gas["+detect_gas+"], co_detector_fault["+
                co_detector_fault+"], smoke_detector_fault["+smoke_detector_fault+
                "], gas_detector_fault["+gas_detector_fault+"], is_bibi["+is_bibi+"]";
    }
}
