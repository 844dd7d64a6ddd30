/*
 * Keeps an ordered list of mappers that turn library event and error values into kit-level values,
 * and forwards each mapped event to the kit event dispatcher on the handler's looper thread.
 * Processors call pumpMessage after a hook accepts an event. The callback unpacks the message and
 * offers it to the mappers in the order they were registered. It drops the event when no mapper
 * maps it or no dispatcher is set.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.ShareData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClibEventPump {

	private static ClibEventPump sInstance;
	private Handler mHandler;
	private List<BaseClibEventMapper> mEventMappers;

	private ClibEventPump() {
		mEventMappers = new CopyOnWriteArrayList<>();
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				// 事件分发器未初始化直接返回
				if (ShareData.sKitEventDispatcher == null) {
					return false;
				}

				Bundle data = message.getData();
				int event = data.getInt(BaseClibEventProc.KEY_EVENT);
				int handle = data.getInt(BaseClibEventProc.KEY_HANDLE);
				int error = data.getInt(BaseClibEventProc.KEY_ERRNO);
				// 转换后的事件值, -2 表示无需转换
				int mapEvent = -2;
				int mapError = 0;

				// The first mapper whose range covers the event wins, and that mapper's mapError
				// converts the error; later mappers are not asked.
				for (BaseClibEventMapper mapper : mEventMappers) {
					mapEvent = mapper.mapEvent(event, error);
					if (mapEvent == -2) {
						continue;
					} else {
						mapError = mapper.mapError(event, error);
						break;
					}
				}

				// -2 here means no mapper handled the event; the dispatcher is checked again right
				// before use.
				if (mapEvent == -2
						|| ShareData.sKitEventDispatcher == null) {
					return false;
				}

				ShareData.sKitEventDispatcher
						.dispatchEvent(mapEvent, handle, mapError);
				return false;
			}
		});
	}

	public static ClibEventPump getInstance() {
		if (sInstance == null) {
			synchronized (ClibEventPump.class) {
				if (sInstance == null) {
					sInstance = new ClibEventPump();
				}
			}
		}

		return sInstance;
	}

	/**
	 * 添加一个事件转换者
	 * 
	 * @param mapper 事件转换者
	 */
	public void addEventMapper(BaseClibEventMapper mapper) {
		// Mappers compare by name, so a second mapper with an already registered name is ignored.
		for (BaseClibEventMapper item : mEventMappers) {
			if (item.equals(mapper)) {
				return;
			}
		}
		mEventMappers.add(mapper);
	}

	/**
	 * 分发消息
	 * 
	 * @param event		分发某事件
	 * @param handle	某事件的KitHandle
	 * @param error		错误码
	 */
	public void pumpMessage(int event, int handle, int error) {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putInt(BaseClibEventProc.KEY_EVENT, event);
		data.putInt(BaseClibEventProc.KEY_HANDLE, handle);
		data.putInt(BaseClibEventProc.KEY_ERRNO, error);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * 移除一个事件转换者
	 * 
	 * @param name 事件转换者名称
	 */
	public void removeEventMapper(String name) {
		for (BaseClibEventMapper item : mEventMappers) {
			if (item.name().equals(name)) {
				mEventMappers.remove(item);
				break;
			}
		}
	}

	/**
	 * 移除一个事件转换者
	 * 
	 * @param mapper 事件转换者
	 */
	public void removeEventMapper(BaseClibEventMapper mapper) {
		for (BaseClibEventMapper item : mEventMappers) {
			if (item.equals(mapper)) {
				// Removes the stored entry with the same name, because list removal matches by
				// equals.
				mEventMappers.remove(mapper);
				break;
			}
		}
	}
}
