/*
 * Queues SDK events (event, handle, error) on a Handler. Each event is passed to doMerge on the
 * Handler's thread, and dispatchEvent is then called with its handle after mergeInterval, which is
 * 1200 ms by default. mergeEvent posts the event, handleMessage merges it and schedules the
 * dispatch. Both doMerge and dispatchEvent have empty bodies here, so an instance that does not
 * override them discards events.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.utils.MyUtils;

/**
 * [封装库事件聚合工具]
 * <p>库事件回调都是单纯的返回handle, event, error</p>
 * <p>针对查询类的回调，事件上来后大多是先不处理，等待1.2s后接收更多的同类型事件</p>
 * <p>既要满足有事件来就处理，又要满足不重复处理，就是用定时器，事件来先放着，等待时间内重复事件不处理，</p>
 * <p>等待期结束只处理最后一个事件，1.2s这个时间大概能满足一次保存等连续事件</p>
 */
public class SdkEventMerge {
	
	private static final String KEY_EVENT = "event";
	private static final String KEY_HANDLE = "handle";
	private static final String KEY_ERROR = "error";
	private static final int WHAT_MERGE = 1;
	private static final int WHAT_DISPATCH = 2;
	
	private static final long INTERVAL_DEF = 1200;
	private long mergeInterval = INTERVAL_DEF;
	
	/**
	 * Created without an explicit Looper, so the constructing thread must have one; returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Bundle data = msg.getData();
			int hdl = data.getInt(KEY_HANDLE);
			switch (msg.what) {
			case WHAT_MERGE:
				
				int event = data.getInt(KEY_EVENT);
				int error = data.getInt(KEY_ERROR);
				doMerge(event, hdl, error);
				
				// Every merged event schedules its own dispatch, and earlier pending dispatches
				// are not removed. Example: three events 100 ms apart give three dispatchEvent
				// calls, each about 1200 ms after its event.
				waitToMerge(hdl);
				break;
			case WHAT_DISPATCH:
				dispatchEvent(hdl);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	private void waitToMerge(int hdl) {
		Message msg = handler.obtainMessage(WHAT_DISPATCH);
		Bundle data = new Bundle();
		data.putInt(KEY_HANDLE, hdl);
		msg.setData(data);
		handler.sendMessageDelayed(msg, waitInterval());
	}
	
	/**
	 * 处理事件
	 * <p>根据handle进行分发，并将收集的事件全部处理</p>
	 * <p>如果是查询设备事件，需要重读代码赋值处理</p>
	 * @param hdl
	 */
	public void dispatchEvent(int hdl) {
		
	}
	
	/**
	 * 合并事件
	 * <p>需要重读代码，实现合并时参数和策略</p>
	 * @param what
	 * @param hdl
	 * @param error
	 */
	public void doMerge(int what, int hdl, int error) {
		
	}
	
	/**
	 * 过滤无关事件
	 * <p>子类需要便利此方法，If true will be merge, else</p>
	 * <p>这一步也可以直接分发到业务处理</p>
	 * @param what
	 * @param hdl
	 * @param error
	 * @return True, will be merge, else not care
	 */
	public boolean isCareEvent(int what, int hdl, int error) {
		// True only for device-info refresh events or events that MyUtils.isLaEvent accepts.
		return MyUtils.isDevInfoRefreshEvent(what) || MyUtils.isLaEvent(what);
	}
	
	/**
	 * Always returns true. The event is only queued here, and merging happens later on the
	 * Handler's thread.
	 */
	public boolean mergeEvent(int event, int hdl, int error) {
		Message msg = handler.obtainMessage(WHAT_MERGE);
		Bundle data = new Bundle();
		data.putInt(KEY_EVENT, event);
		data.putInt(KEY_HANDLE, hdl);
		data.putInt(KEY_ERROR, error);
		msg.setData(data);
		handler.sendMessage(msg);
		
		return true;
	}
	
	public long waitInterval() {
		return mergeInterval;
	}
}
