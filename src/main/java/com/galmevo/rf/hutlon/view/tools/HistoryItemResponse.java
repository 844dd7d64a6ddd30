package com.galmevo.rf.hutlon.view.tools;

import java.util.List;

/**
 * The history server's answer to an item request (act=2): the lock's records in the asked index
 * range. result is "true" when the request succeeded.
 */
public class HistoryItemResponse {
    public String result;
    public List<HistoryItem> alarms;
}
