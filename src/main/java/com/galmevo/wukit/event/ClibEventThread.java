/*
 * Runs a processor's hooks on its own HandlerThread: procEvent packs the event into a message, and
 * the worker's handler calls doProcEvent, which pumps events that hooks accept. start must run
 * before procEvent, or events are dropped. quit clears hooks and ranges, then queues event -1. On
 * the worker, -1 releases the native thread buffer, discards still-queued messages and stops the
 * looper.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galmevo.wukit.data.Clib;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件处理线程
 * */
public class ClibEventThread extends BaseClibEventProc {

	private Handler mEventHandler;
	private HandlerThread mThread;

	/**
	 * 构造一个事件处理线程
	 * 
	 * @param name
	 *            线程名称
	 */
	public ClibEventThread(String name) {
		super(name);

		// The single-name parent constructor leaves both lists null, so they are created here;
		// copy-on-write lists let callers change them while the worker iterates.
		mCareEvent = new CopyOnWriteArrayList<>();
		mProcHooks = new CopyOnWriteArrayList<>();
		mThread = new HandlerThread(name);
	}

	@Override
    public void addEventHook(ClibEventHook hook) {
		// Inserts before the first hook with a larger priority value, keeping ascending order with
		// equal priorities in arrival order; priorities -1, 0, 0, 1 plus a new 0 give index 3.
		int index = mProcHooks.size();
		for (int i=0 ; i<mProcHooks.size() ; i++) {
			if (mProcHooks.get(i).compareTo(hook) <= 0) {
				continue;
			}
			index = i;
			break;
		}
		mProcHooks.add(index, hook);
	}

	@Override
    protected void doProcEvent(int event, int handle, int error) {
        // 事件处理线程退出
        if (event == -1) {
            Clib.jniReleaseThreadBuf();
            // 退出之后, 未处理的消息仍然会缓存, 因此需要把这部分消息清空
            if (mEventHandler != null && mEventHandler.getLooper() != null) {
                mEventHandler.removeMessages(0);
            }
            if (mThread != null) {
                mThread.quit();
            }
        } else {
            super.doProcEvent(event, handle, error);
        }
    }

    @Override
	public void procEvent(int event, int handle, int error) {
		if (mEventHandler != null && mEventHandler.getLooper() != null) {
			Message msg = mEventHandler.obtainMessage();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putInt(BaseClibEventProc.KEY_EVENT, event);
			data.putInt(BaseClibEventProc.KEY_HANDLE, handle);
			data.putInt(BaseClibEventProc.KEY_ERRNO, error);
			msg.setData(data);
			mEventHandler.sendMessage(msg);
		}
	}

	@Override
	public void quit() {
		// Hooks are cleared first, so events still queued before -1 reach doProcEvent with no
		// hooks and are not pumped.
		super.quit();

		if (mEventHandler != null && mEventHandler.getLooper() != null) {
			Message msg = mEventHandler.obtainMessage();
			msg.what = 0;
			Bundle data = new Bundle();
			// -1 通知事件处理线程退出
			data.putInt(BaseClibEventProc.KEY_EVENT, -1);
			data.putInt(BaseClibEventProc.KEY_HANDLE, 0);
			data.putInt(BaseClibEventProc.KEY_ERRNO, 0);
			msg.setData(data);
			mEventHandler.sendMessage(msg);
		}
	}

	@Override
	public void start() {
		super.start();

		// getLooper waits until the thread's looper exists, so the handler is ready when start
		// returns.
		mThread.start();
		mEventHandler = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int event = data.getInt(BaseClibEventProc.KEY_EVENT);
				int handle = data.getInt(BaseClibEventProc.KEY_HANDLE);
				int error = data.getInt(BaseClibEventProc.KEY_ERRNO);
				doProcEvent(event, handle, error);
			}
		};
	}
}
