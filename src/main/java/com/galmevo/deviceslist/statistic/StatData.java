package com.galmevo.deviceslist.statistic;

import java.util.ArrayList;

/**
 * 一类设备的统计：总数与工作中的数量，以及全部设备的序列号
 */
public class StatData {
    public int total;
    public int working;
    public ArrayList<Long> allSns = new ArrayList<Long>();

    public void reset() {
        total = 0;
        working = 0;
        allSns.clear();
    }

    public void addTotal(long sn) {
        if (!allSns.contains(sn)) {
            allSns.add(sn);
            total++;
        }
    }

    public void addWorking(long sn) {
        working++;
    }

    public void update(StatData data) {
        total = data.total;
        working = data.working;
        allSns = new ArrayList<Long>(data.allSns);
    }
}
