package com.galmevo.rf.hutlon.view.tools;

/**
 * The history server's answer to a summary request (act=1): how many records of the lock it
 * holds in the asked index range, and the lowest and highest of their indexes. result is "true"
 * when the request succeeded.
 */
public class HistorySummResponse {
    public String result;
    public int count;
    public int minIndex;
    public int maxIndex;
}
