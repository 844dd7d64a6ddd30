/*
 * Records which event-id ranges one registration cares about for one device handle, where handle 0
 * matches any handle. KitEventReceiver keeps one item per handle and calls isCare on each
 * dispatch.
 */
package com.galmevo.wukit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventCareItem {
    private int mCareHandle;
    private List<IntRange> mCareEvent;

    EventCareItem(int handle) {
        mCareHandle = handle;
        mCareEvent = new CopyOnWriteArrayList<>();
    }

    EventCareItem(int handle, int min, int max) {
        this(handle);
        mCareEvent.add(new IntRange(min, max));
    }

    void addEventRange(int min, int max) {
        // Exact duplicates are skipped, so registering [2000, 2100) twice stores it once, but
        // overlapping ranges are both kept.
        for (IntRange range : mCareEvent) {
            if (range.isSameRange(min, max)) {
                return;
            }
        }
        mCareEvent.add(new IntRange(min, max));
    }

    void addEventRange(IntRange range) {
        // Unlike the int overload, this adds without checking for duplicates.
        mCareEvent.add(range);
    }

    boolean isCare(int event, int handle) {
        // Example: an item for handle 0 accepts event 2015 from any handle, while an item for
        // handle 7 rejects handle 8 before any range is checked.
        if (mCareHandle != 0 && mCareHandle != handle) {
            return false;
        }

        for (IntRange range : mCareEvent) {
            if (range.isInRange(event)) {
                return true;
            }
        }
        return false;
    }

    boolean isEmpty() {
        return mCareEvent.size() == 0;
    }

    boolean isSameHandle(int handle) {
        return handle == mCareHandle;
    }

    void removeEventRange(int min, int max) {
        for (IntRange range : mCareEvent) {
            if (range.isSameRange(min, max)) {
                mCareEvent.remove(range);
                break;
            }
        }
    }
}
