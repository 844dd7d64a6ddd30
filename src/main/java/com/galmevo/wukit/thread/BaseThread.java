/*
 * Base for tasks that ThreadManager runs on its pool, or that run as a plain Thread. run is final:
 * it raises the isRun and isAdded flags, calls the subclass's doTask, routes any throwable to
 * doException, and calls doFinish. stopTask calls doCloseBlock first and then cancels the pool
 * future or interrupts. ThreadManager reads the two flags to decide whether a same-named task may
 * be replaced.
 */
package com.galmevo.wukit.thread;

import java.util.concurrent.Future;

public abstract class BaseThread extends Thread implements IRunnable {
    private static final String PREFIX_THREAD_NAME = "Thread_PM_";

    /**
     * Shared by every instance and only incremented inside the synchronized getDefaultThreadName,
     * so each generated name gets a distinct number.
     */
    private static volatile int THREAD_DEFAULT_INDEX = 0;

    /**
     * isRun is true only while run is executing; isAdded is set when the task is queued through
     * setTaskFuture and cleared on finish or stop.
     */
    private volatile boolean isRun = false;
    private volatile boolean isAdded = false;

    private Future<?> mTaskFuture = null;

    static synchronized String getDefaultThreadName() {
        return PREFIX_THREAD_NAME + THREAD_DEFAULT_INDEX++;
    }

    public BaseThread() {
        this(getDefaultThreadName());
    }

    public BaseThread(Class<? extends BaseThread> clazz) {
        this(clazz.getSimpleName());
    }

    public BaseThread(String name) {
        super(name);
        // As a daemon, a directly started instance does not keep the JVM alive.
        setDaemon(true);
        isAdded = false;
    }

    /**
     * 停止任务时、中断线程前回调，子类可在此解除阻塞或释放资源
     */
    protected void doCloseBlock() {
    }

    protected void doException(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    protected void doFinish() {
        isAdded = false;
    }

    public boolean isAdded() {
        return isAdded;
    }

    protected boolean isNeedInterrupt() {
        return true;
    }

    public boolean isRunning() {
        return isRun;
    }

    @Override
    public final void run() {
        isRun = true;
        isAdded = true;

        try {
            doTask();
        } catch (Throwable e) {
            doException(e);
        } finally {
            doFinish();
        }

        // These resets also cover a subclass that overrides doFinish without calling super.
        isAdded = false;
        isRun = false;
    }

    void setTaskFuture(Future<?> taskFuture) {
        mTaskFuture = taskFuture;
        isAdded = true;
    }

    /**
     * The order matters: doCloseBlock runs before interruption so a task blocked on a resource can
     * be released first. With a future, cancel(true) interrupts the pool worker; interrupt on this
     * object only reaches a thread started directly. The flags are cleared in finally even if a
     * hook throws.
     */
    public void stopTask() {
        try {
            if (isRun || isAdded) {
                // 1.回调阻塞
                doCloseBlock();

                // 2.停止运行
                if (isNeedInterrupt()) {
                    if (mTaskFuture != null && !mTaskFuture.isCancelled()) {
                        mTaskFuture.cancel(true);
                    } else {
                        interrupt();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRun = false;
            isAdded = false;
        }
    }
}
