package com.galmevo.rf.hutlon.view.tools;

/**
 * One alarm record of a lock as the history server keeps it: its index in the lock's record
 * list, its time in seconds, the lock's record type and its 16-bit value.
 * {@link HtlHelper#transferFormAlarms} turns them into the app's history items.
 */
public class HistoryItem {
    public int index;
    public int timeStamp;
    public int type;
    public int value;
}
