/*
 * Takes events from any thread, moves them onto the handler's looper thread, and holds back
 * repeats of the same (event, handle, error) triple for 2500 ms. Each event that gets through goes
 * to the first registered processor that wants it. A timer posts a cleanup message every 2500 ms,
 * so the pending map is only touched on the looper thread. Cleanup drops triples seen once and
 * re-dispatches held-back triples whose window has passed. The handler binds to the looper of the
 * thread that first calls getInstance.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 底层事件分发
 * <p/> 负责对底层事件进行去重和分发
 * */
public class ClibEventDispatcher {
	private static final long MERGE_TIME_CELL = 2500;
	private static final int WHAT_CLEAN = 1;
	// 不参与去重的事件
	private static final int[] sNotMergeEvents = {202, 203, 39, 2064, 2065,
			1294, 1291, 1285, 1286};

	/**
	 * Reused lookup key, so an incoming event needs no new object; it changes on every call and is
	 * never stored in the map.
	 */
	private ClibEvent mCurEvent;
	private TimerTask mCleanTask;
	private Timer mCleanTimer;
	private static ClibEventDispatcher sInstance;
	private Handler mHandler;
	private List<BaseClibEventProc> mProcs;
	/**
	 * Keys are stored copies of triples; each value holds how often the triple arrived and when
	 * its window ends.
	 */
	private Map<ClibEvent, ClibEventCount> mPenddingEvent;

	private ClibEventDispatcher() {
		mPenddingEvent = new HashMap<>();
		mProcs = new CopyOnWriteArrayList<>();
		mCurEvent = new ClibEvent(0, 0, 0);
		mCleanTimer = new Timer();
		// 启动定时器, 定时清理去重容器
		mCleanTask = new TimerTask() {

			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				message.what = WHAT_CLEAN;
				mHandler.sendMessage(message);
			}
		};

		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (message.what == WHAT_CLEAN) {
					cleanPenddingEvent();
				} else {
					
					Bundle data = message.getData();
					int event = data.getInt(BaseClibEventProc.KEY_EVENT);
					int handle = data.getInt(BaseClibEventProc.KEY_HANDLE);
					int error = data.getInt(BaseClibEventProc.KEY_ERRNO);
					// True means a repeat inside the window: it is counted and not dispatched now.
					if (!mergeEvent(event, handle, error)) {
						dispatchEvent(event, handle, error);
					}
				}
				return false;
			}
		});
		// Scheduled last, so mHandler is set before the first tick posts to it; first tick after
		// 2500 ms, then every 2500 ms.
		mCleanTimer.schedule(mCleanTask, MERGE_TIME_CELL, MERGE_TIME_CELL);
	}

	/**
	 * 
	 * 清理去重容器 
	 * 
	 */
	private void cleanPenddingEvent() {
		long timeNow = System.currentTimeMillis();
		List<ClibEvent> deList = new ArrayList<>();
		List<ClibEvent> postList = new ArrayList<>();
		// 处理时间超标
		for (Map.Entry<ClibEvent, ClibEventCount> item : mPenddingEvent.entrySet()) {
			ClibEvent event = item.getKey();
			ClibEventCount count = item.getValue();
			// A triple seen once was already dispatched, so it is dropped. One counted 3 times
			// whose window ended is removed and dispatched once more, so its repeats collapse into
			// one extra dispatch. Held-back triples whose window has not ended wait for a later
			// tick.
			if (count.mCount == 1) {
				// 只分发一次的, 直接丢弃, 不需要再次分发
				deList.add(event);
			} else if (count.mTimestamp < timeNow) {
				// 由于去重而不分发的事件, 若超出时间, 需要再次补发
				postList.add(event);
			}
		}

		// Entries are removed after the loop, because removing from a HashMap during for-each over
		// its entry set throws ConcurrentModificationException.
		for (ClibEvent event : deList) {
			mPenddingEvent.remove(event);
		}
		for (ClibEvent event : postList) {
			mPenddingEvent.remove(event);
			dispatchEvent(event.mEvent, event.mHandle, event.mError);
			Log.Clib.d("xxevent clean dispatch event");
		}
	}

	private void dispatchEvent(int event, int handle, int error) {
		Log.Clib.i("receive clib event = %d handle = %d error = %d",
				event, handle, error);

		// Only the first processor reporting interest gets the event; addProc rejects processors
		// with intersecting ranges, so by range at most one can match.
		for (BaseClibEventProc proc : mProcs) {
			if (proc.isCareEvent(event, handle, error)) {
				// 只能由一个处理
				proc.procEvent(event, handle, error);
				break;
			}
		}
	}

	public static ClibEventDispatcher getInstance() {
		if (sInstance == null) {
			synchronized (ClibEventDispatcher.class) {
				if (sInstance == null) {
					sInstance = new ClibEventDispatcher();
				}
			}
		}

		return sInstance;
	}

	private void handleEvent(int event, int handle, int error) {
		Message message = mHandler.obtainMessage();
		message.what = 0;
		Bundle bundle = new Bundle();
		bundle.putInt(BaseClibEventProc.KEY_EVENT, event);
		bundle.putInt(BaseClibEventProc.KEY_HANDLE, handle);
		bundle.putInt(BaseClibEventProc.KEY_ERRNO, error);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
	// 通过事件去重
	private boolean mergeEvent(int event, int handle, int error) {
		// 重复也需要处理的事件无需去重
		for (int item : sNotMergeEvents) {
			if (item == event) {
				return false;
			}
		}
		// 判断是否重复
		long timeNow = System.currentTimeMillis();
		// Example: event 5, handle 7, error 0 at t=1000 is stored with count 1 expiring at 3500
		// and dispatched. Again at 2000, count becomes 2 and it is held back. Again at 4000 the
		// entry has expired, so it is removed and this arrival is dispatched.
		mCurEvent.set(event, handle, error);
		ClibEventCount count = mPenddingEvent.get(mCurEvent);
		if (count == null) {
			// A fresh object is stored because mCurEvent changes later, and a map key must keep
			// its hash and equality.
			ClibEvent newEvent = new ClibEvent(event, handle, error);
			mPenddingEvent.put(newEvent, 
					new ClibEventCount(1, timeNow + MERGE_TIME_CELL));
			return false;
		}

		if (count.mTimestamp < timeNow ) {
			// 超时了, 删除事件统计
			Log.Clib.d("xxevent pop event, count = " + count.mCount);
			mPenddingEvent.remove(mCurEvent);
			return false;
		} else {
			count.mCount++;
			return true;
		}
	}

	/**
	 * Returns true without adding when a same-named processor is already present. Returns false
	 * when ranges intersect a processor that comes earlier in the list.
	 */
	public boolean addProc(BaseClibEventProc proc) {
		for (BaseClibEventProc item : mProcs) {
			// 已经添加过该处理者
			if (item.equals(proc)) {
				return true;
			}

			// 来了一个感兴趣的事件重复的处理者, 抛弃
			if (item.isCareEventIntersect(proc)) {
				Log.Clib.e("add proc failed, care event intersect!");
				return false;
			}
		}

		mProcs.add(proc);
		return true;
	}

	/**
	 * 查找指定的事件处理器
	 * 
	 * @param name	事件处理器名称
	 * @return 返回事件处理器实例, 不存在时返回空
	 */
	public BaseClibEventProc findProc(String name) {
		for (BaseClibEventProc proc : mProcs) {
			if (proc.procName().equals(name)) {
				return proc;
			}
		}

		return null;
	}

	/**
	 * 强制处理某事件
	 * 
	 * @param event	事件号
	 * @param handle 事件KitHandle
	 * @param error	错误码
	 */
	public void forceEvent(final int event, final int handle, final int error) {
		// Skips the merge on the handler's thread, so a repeat inside the merge window is
		// dispatched too.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchEvent(event, handle, error);
			}
		});
	}

	/**
	 * 处理某事件
	 * 
	 * @param event	事件号
	 * @param handle 事件KitHandle
	 * @param error 错误码
	 */
	public void procEvent(int event, int handle, int error) {
		handleEvent(event, handle, error);
	}

	public void removeProc(String name) {
		// Removing inside the loop works because CopyOnWriteArrayList iterates over a snapshot;
		// quit then clears the detached processor's hooks and ranges.
		for (BaseClibEventProc proc : mProcs) {
			if (proc.procName().equals(name)) {
				mProcs.remove(proc);
				// 由于thread形式的不销毁事件处理器，属于两个线程，所以需要消灭线程
				proc.quit();
				break;
			}
		}
	}

	private class ClibEvent {
		private static final int HASH_FACTOR = 1024;
		int mEvent;
		int mHandle;
		int mError;

		ClibEvent(int event, int handle, int error) {
			mEvent = event;
			mHandle = handle;
			mError = error;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			
			if (obj instanceof ClibEvent) {
				ClibEvent e = (ClibEvent) obj;
	            return   mEvent == e.mEvent
	                    && mHandle == e.mHandle
	                    && mError == e.mError;
			}
			
			return false;
		}
		
		@Override
		public int hashCode() {
			// Equal triples give equal sums, so this matches equals; (5, 7, 0) gives 12.
			return (mEvent + mHandle + mError) % HASH_FACTOR;
		}

		void set(int event, int handle, int error) {
			mEvent = event;
			mHandle = handle;
			mError = error;
		}
	}

	private class ClibEventCount {
		private int mCount;
		private long mTimestamp;

		ClibEventCount(int count, long timestamp) {
			mCount = count;
			mTimestamp = timestamp;
		}
	}
}
