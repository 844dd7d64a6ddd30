/*
 * Wraps one KitEventHandler and its care items, one per handle, answers whether an event matches
 * any of them, and delivers matches asynchronously. Delivery packs event, handle and errno into a
 * Bundle on a message whose what is 0 and posts it to mHandler. handleMessage later unpacks these
 * values and calls onKitEventReceived.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KitEventReceiver {
    private List<EventCareItem> mCareEvent;
    private KitEventHandler mEventHandler;

    KitEventReceiver(KitEventHandler eventHandler, int handle, int minId, int maxId) {
        mEventHandler = eventHandler;
        mCareEvent = new CopyOnWriteArrayList<>();
        mCareEvent.add(new EventCareItem(handle, minId, maxId));
    }

    void addCareEvent(int handle, int minId, int maxId) {
        // Ranges for a handle that is already present go into that handle's item, and a new handle
        // gets its own item.
        for (EventCareItem item : mCareEvent) {
            if (item.isSameHandle(handle)) {
                item.addEventRange(minId, maxId);
                return;
            }
        }
        mCareEvent.add(new EventCareItem(handle, minId, maxId));
    }

    void detatch() {
        // Drops deliveries still waiting in the queue, so after unregistering they never reach the
        // handler.
        mHandler.removeMessages(0);
    }

    boolean hasCareEvent() {
        for (EventCareItem item : mCareEvent) {
            if (!item.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * errno plays no part in matching; any item that accepts the event and handle is enough.
     */
    boolean isCareEvent(int event, int handle, int errno) {
        for (EventCareItem item : mCareEvent) {
            if (item.isCare(event, handle)) {
                return true;
            }
        }
        return false;
    }

    void onReceiveEvent(int event, int handle, int errno) {
        if (mEventHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("event", event);
            bundle.putInt("handle", handle);
            bundle.putInt("errno", errno);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    void removeCareEvent(int handle) {
        for (EventCareItem item : mCareEvent) {
            if (item.isSameHandle(handle)) {
                mCareEvent.remove(item);
                break;
            }
        }
    }

    void removeCareEvent(int handle, int minId, int maxId) {
        for (EventCareItem item : mCareEvent) {
            // Only the first item with this handle is touched, and only a range with exactly these
            // bounds is removed. An item left empty is dropped.
            if (!item.isSameHandle(handle)) {
                continue;
            }

            item.removeEventRange(minId, maxId);
            if (item.isEmpty()) {
                mCareEvent.remove(item);
            }
            break;
        }
    }

    boolean sameHandler(KitEventHandler handler) {
        return mEventHandler == handler;
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this receiver. onKitEventReceived therefore runs on that thread, not on the
     * dispatching thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mEventHandler == null) {
                return;
            }
            Bundle bundle = msg.getData();
            int event = bundle.getInt("event");
            int handle = bundle.getInt("handle");
            int errno = bundle.getInt("errno");

            mEventHandler.onKitEventReceived(event, handle, errno);
        }
    };
}
