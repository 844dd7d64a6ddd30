/*
 * Runs a subclass's doTask as a named daemon task: run() sets the running flag, sends any
 * Throwable to doExcption, calls doFinish in a finally block, then clears the flag. When a pool
 * runs the task, ThreadManager passes back the Future through setTaskFuture, and stopTask first
 * asks doCloseBlock to release blocking resources, then cancels that Future or interrupts.
 */
package com.ixnezo.utils.thread;

import java.util.concurrent.Future;

public abstract class BaseThread extends Thread implements IRunnable
{
	private static final String     PREFIX_THREAD_NAME        = "Thread_PM_";
	/**
	 * Shared by all instances and only incremented inside the synchronized getDefaultThreadName,
	 * so no two default names repeat.
	 */
	private static volatile int     THREAD_DEFAULT_INDEX    = 0;
	
	protected volatile boolean       isRun                    = false;
	/**
	 * Null when the task was started directly with start() rather than through ThreadManager.
	 */
	private Future<?> mTaskFuture                           = null;
	public BaseThread()
	{
		this(BaseThread.getDefaultThreadName());
	}
	
	public BaseThread(Class<? extends BaseThread> clazz)
	{
		this(clazz.getSimpleName());
	}
	
	public BaseThread(String name)
	{
		super(name);
		//设置为守护线程(后台线程)
		this.setDaemon(true);
	}
	
	static synchronized String getDefaultThreadName()
	{
		// Post-increment: the first default name ends in 0, the next in 1.
		return PREFIX_THREAD_NAME + (THREAD_DEFAULT_INDEX ++);
	}
	
	/**
	 * 任务执行结束时回调(可用于一些资源的释放)
	 */
	protected void doFinish()
	{
		
	}
	
	/**
	 * 任务执行过程中出现的异常处理
	 */
	protected void doExcption(Throwable e)
	{
		if( e != null )
			e.printStackTrace();
	}
	
	/**
	 * 关闭所有堵塞资源(用于结束task)
	 */
	protected void doCloseBlock()
	{
	}
	
	/**
	 * 当前任务是否运行中
	 * 
	 * @return true表示运行中，其它表示未运行
	 */
	public boolean isRuning()
	{
		return this.isRun;
	}
	
	@Override
	public final void run()
	{
		isRun = true;
		try
		{
			doTask();
		}
		catch( Throwable e )
		{
			doExcption(e);
		}
		finally
		{
			doFinish();
		}
		isRun = false;
	}

	/**
	 * ThreadManager calls this only after submit returns, so a short task may already be running
	 * or finished when it arrives.
	 */
	void setTaskFuture(Future<?> feature)
	{
		mTaskFuture = feature;
	}

	public void stopTask()
	{
		try
		{
			if( isRun )
			{
				//请求关闭阻塞资源
				this.doCloseBlock();
				// cancel(true) interrupts the pool worker; if the Future is already cancelled,
				// this falls back to interrupting this Thread object.
				if( mTaskFuture != null )
				{
					if( !mTaskFuture.isCancelled() )
					{
						mTaskFuture.cancel(true);
					}
					else
					{
						this.interrupt();
					}
				}
				else
				{
					this.interrupt();
				}
			}
			else if( mTaskFuture != null )
			{//等待中则取消
				mTaskFuture.cancel(true);
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even if cancelling throws, so isRuning reports false after every stopTask call.
			isRun = false;
		}
	}
}
