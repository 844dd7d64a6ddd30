/*
 * Mutable pair of a filter type and its display text, from which the history page builds its
 * filter menu and maps between type and text.
 */
package com.galmevo.history.filter;

/**
 * 历史记录的筛选项。
 */
public class HistoryFilterData {
    private int mType;
    private String mDesc;

    public HistoryFilterData(int type, String desc) {
        mType = type;
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getType() {
        return mType;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setType(int type) {
        mType = type;
    }
}
