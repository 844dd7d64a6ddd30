/*
 * Process-wide registry that routes each dispatched event to the receivers whose handle and id
 * ranges match it. Registration is keyed by the KitEventHandler object itself, so a second
 * registerEvent with the same handler widens that receiver's interests instead of adding a
 * receiver. The unregister variants shrink or drop those interests, and they detach a receiver
 * before removing it.
 */
package com.galmevo.wukit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KitEventDispatcher {
	private static KitEventDispatcher sInstance;

	private List<KitEventReceiver> mEventReceivers;

	private KitEventDispatcher() {
		mEventReceivers = new CopyOnWriteArrayList<>();
	}

	private KitEventReceiver findEventReceiver(KitEventHandler handler) {
		for (KitEventReceiver receiver : mEventReceivers) {
			if (receiver.sameHandler(handler)) {
				return receiver;
			}
		}
		return null;
	}

	public static KitEventDispatcher getInstance() {
		// Created lazily on the first call, and the lock is taken only while no instance exists
		// yet.
		if (sInstance == null) {
			synchronized (KitEventDispatcher.class) {
				if (sInstance == null) {
					sInstance = new KitEventDispatcher();
				}
			}
		}
		return sInstance;
	}

    /**
     * 分发事件
     * @param event 事件id
     * @param handle 事件handle
     * @param errno 错误码
     */
    public void dispatchEvent(int event, int handle, int errno) {
		// The copy-on-write list is iterated over a snapshot, so receivers added or removed during
		// a dispatch take effect from the next event. Every matching receiver gets the event, not
		// just the first.
		for (KitEventReceiver receiver : mEventReceivers) {
			if (receiver.isCareEvent(event, handle, errno)) {
				receiver.onReceiveEvent(event, handle, errno);
			}
		}
	}

	public void registerEvent(KitEventHandler handler, int handle, int event) {
		// A single id becomes the range [event, event + 1); for example 1402 gives [1402, 1403).
		registerEvent(handler, handle, event, event + 1);
	}

	/**
	 * 注册关注事件, 注册同一个handler表示, 增加关注的事件范围
	 *
	 * @param handler
	 * @param handle
	 * @param minId 包含
	 * @param maxId 不包含
	 */
	public void registerEvent(KitEventHandler handler, int handle, int minId, int maxId) {
		KitEventReceiver receiver = findEventReceiver(handler);
		if (receiver == null) {
			receiver = new KitEventReceiver(handler, handle, minId, maxId);
			mEventReceivers.add(receiver);
		} else {
			receiver.addCareEvent(handle, minId, maxId);
		}
	}
	public void unRegisterEvent(KitEventHandler handler) {
		KitEventReceiver receiver = findEventReceiver(handler);
		if (receiver == null) {
			return;
		}

		receiver.detatch();
		mEventReceivers.remove(receiver);
	}

	/**
	 * 去除handle关注的事件
	 *
	 * @param handler
	 * @param handle 快速判断条件
	 */
	public void unRegisterEvent(KitEventHandler handler, int handle) {
		KitEventReceiver receiver = findEventReceiver(handler);
		if (receiver == null) {
			return;
		}

		// Drops the whole care item for this handle, whatever ranges it held.
		receiver.removeCareEvent(handle);

		if (!receiver.hasCareEvent()) { // 没有关注事件了, 可以直接删除
			receiver.detatch();
			mEventReceivers.remove(receiver);
		}
	}
	public void unRegisterEvent(KitEventHandler handler, int handle, int minId, int maxId) {
		KitEventReceiver receiver = findEventReceiver(handler);
		if (receiver == null) {
			return;
		}

		receiver.removeCareEvent(handle, minId, maxId);

		if (!receiver.hasCareEvent()) { // 没有关注事件了, 可以直接删除
			receiver.detatch();
			mEventReceivers.remove(receiver);
		}
	}
}
