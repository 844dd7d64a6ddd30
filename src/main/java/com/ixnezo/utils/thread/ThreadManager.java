/*
 * A lazily created singleton that runs BaseThread tasks on a cached thread pool and registers each
 * one in a concurrent map under its thread name, so starting a task under a name that is already
 * registered stops and replaces the old task. execute submits a wrapper that runs the task and
 * then removes its own entry. terminate stops and unregisters by instance, class or name. release
 * stops the running tasks, shuts the pool down and empties the map, and shutdownAllRefresh does
 * the same and then builds a new pool so execute can be used again.
 */
package com.ixnezo.utils.thread;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager
{
	private static volatile ThreadManager        sInstance        = null;
	private ExecutorService                     mThreadPools    = null;
	private ConcurrentMap<String,BaseThread>   mThreadMaps        = new ConcurrentHashMap<>();
	
	private ThreadManager()
	{
		mThreadPools = Executors.newCachedThreadPool();
	}
	
	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	public static ThreadManager getInstance()
	{
		if( sInstance == null )
		{
			synchronized (ThreadManager.class)
			{
				if( sInstance == null )
				{
					sInstance = new ThreadManager();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 执行任务
	 * </p>例：
	 * 	String serialNumber = "serialNumber";
	 *  ThreadManager.getInstance().execute(new BaseThread(serialNumber){
	 *  	@Override
	 *  	public void doTask() throws Exception{
	 *  		....
	 *  		//业务处理执行体
	 *   }
	 *  });
	 * @param thread 需要执行的任务对象(BaseThread:为线程基类)
	 * @return
	 */
	public boolean execute(BaseThread thread)
	{
		if( thread == null )
			return false;
		String key = thread.getName();
		// An empty name gets a fresh default key, but the thread keeps its empty name, so later
		// lookups by getName() miss this entry.
		if( TextUtils.isEmpty(key) )
		{
			key = BaseThread.getDefaultThreadName();
		}
		
		BaseThread oldThread = mThreadMaps.get(key);
		// The older task is stopped whether it is running or still queued, then replaced by the
		// new one.
		if( oldThread != null )
		{//运行中或等待中则终止
			oldThread.stopTask();
			mThreadMaps.remove(key);
		}
		
		mThreadMaps.put(key, thread);
		final String taskKey = key;
		thread.setTaskFuture(mThreadPools.submit(new Runnable()
		{
			@Override
			public void run()
			{//结束后移出，除非已被同名任务替换
				thread.run();
				// The two-argument remove deletes the entry only while it still maps to this task:
				// if A and then B are submitted as "X", A finishing leaves B registered.
				mThreadMaps.remove(taskKey, thread);
			}
		}));
		return true;
	}
	
	/**
	 * 执行任务
	 * </p>例：
	 *  ThreadManager.getInstance().execute(new IRunnable(){
	 *  	@Override
	 *  	public void doTask() throws Exception{
	 *  		....
	 *  		//业务处理执行体
	 *   }
	 *  });
	 * @param runnable 需要执行的任务对象(BaseThread:为线程基类)
	 * @return
	 */
	public boolean execute(final IRunnable runnable)
	{
		if( runnable == null )
			return false;

		// The wrapper takes a default name, so each call gets a new key and never replaces an
		// earlier IRunnable.
		return execute(new BaseThread() {
			@Override
			public void doTask() throws Exception {
				runnable.doTask();
			}
		});
	}
	
	/**
	 * 终止某个线程
	 * 
	 * @param thread 需要终止的线程对象
	 * @return
	 */
	public boolean terminate(BaseThread thread)
	{
		if( thread == null )
			return false;
		return terminate(thread.getName());
	}
	
	/**
	 * 终止某个线程
	 * 
	 * @param threadClass 需要终止的线程类型
	 * @return
	 */
	public boolean terminate(Class<? extends BaseThread> threadClass)
	{
		if( threadClass == null )
			return false;
		// This only matches tasks named by the BaseThread(Class) constructor, which uses the same
		// simple name.
		return terminate(threadClass.getSimpleName());
	}

	/**
	 * 终止某个线程
	 *
	 * @param name 需要终止的线程名称
	 * @return
	 */
	public boolean terminate(String name)
	{
		if( TextUtils.isEmpty(name) )
			return false;
		BaseThread oldThread = mThreadMaps.get(name);
		if( oldThread == null )
			return false;
		
		//停止运行
		if( oldThread.isRuning() )
			oldThread.stopTask();
		
		mThreadMaps.remove(name);
		return true;
	}
	
	/**
	 * 获取pool中running的线程集合(线程池)
	 * @return
	 */
	public List<BaseThread> takeAllRunThread()
	{
		// A snapshot of the tasks that are running at the moment of the call.
		List<BaseThread> threads = new ArrayList<BaseThread>(mThreadMaps.size());
		for( Entry<String, BaseThread> entry : mThreadMaps.entrySet() )
		{
			BaseThread thread = entry.getValue();
			if( thread != null && thread.isRuning() )
			{
				threads.add(thread);
			}
		}
		return threads;
	}

	/**
	 * 获取pool中所有的线程集合(线程池)
	 * @return
	 */
	public List<BaseThread> takeAllThread()
	{
		List<BaseThread> threads = new ArrayList<BaseThread>(mThreadMaps.size());
		// A copy, so callers can't change the registry through the list.
		threads.addAll(mThreadMaps.values());
		return threads;
	}
	
	/**
	 * 关闭所有线程任务并重新初始化线程池
	 */
	public void shutdownAllRefresh()
	{
		release();
		// release leaves the old pool shut down; without a new pool, any later submit would be
		// rejected.
		mThreadPools = Executors.newCachedThreadPool();
	}

	/**
	 * 停止线程池中的所有线程，资源回收
	 */
	public void release()
	{
		if( !mThreadMaps.isEmpty() )
		{
			Iterator<BaseThread> entries = mThreadMaps.values().iterator();
			BaseThread runThread;
			while( entries.hasNext() )
			{
				runThread = entries.next();
				// Queued tasks aren't stopped here; shutdownNow removes them from the pool's queue
				// instead.
				if( runThread.isRuning() )
				{
					runThread.stopTask();
				}
			}
		}
		shutdownNow();
		mThreadMaps.clear();
	}

	/**
	 * 立即关闭线程池，并尝试中断正在运行的线程
	 * @return 尚未执行的任务列表
	 */
	public List<Runnable> shutdownNow()
	{
		// Interrupts the workers and returns the queued tasks that never started. After this,
		// submit throws RejectedExecutionException until shutdownAllRefresh runs.
		return mThreadPools.shutdownNow();
	}
	
	/**
	 * 此时线程池中正在运行的线程是否全部结束, 和线程池中的线程数量是没有关系的
	 * @return
	 */
	public boolean isTerminated()
	{
		// Becomes true only after a shutdown, once every task has finished.
		return mThreadPools.isTerminated();
	}
}
