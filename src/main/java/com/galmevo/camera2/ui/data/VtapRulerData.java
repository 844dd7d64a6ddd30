/*
 * Holds a public validity flag and private start and end times, with no accessors.
 */
package com.galmevo.camera2.ui.data;

/**
 * 断点记录的标尺数据
 *
 */
public class VtapRulerData {
    public boolean isVaild;
    private long startTime;
    private long endTime;
    
}
