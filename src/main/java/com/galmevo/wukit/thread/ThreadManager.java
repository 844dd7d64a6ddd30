/*
 * Process-wide singleton around a cached thread pool. BaseThread tasks are registered by name in
 * mThreadMaps, so a queued task is not duplicated, a running one is stopped and replaced, and any
 * one can be terminated by name. IRunnable tasks are wrapped in a BaseThread with a generated
 * name. AsyncTasks and blocking callables use the same pool, and postMainDelay runs work on the
 * main looper. release stops registered tasks and shuts the pool down, and shutdownAllRefresh then
 * creates a new pool.
 */
package com.galmevo.wukit.thread;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class ThreadManager {
    private static volatile ThreadManager sInstance;
    /**
     * After release alone this pool is shut down and later submissions are rejected;
     * shutdownAllRefresh replaces it.
     */
    private ExecutorService mThreadPools = null;
    /**
     * Keyed by thread name; an entry leaves when its task ends or is cancelled, or on terminate,
     * release or a same-named execute.
     */
    private ConcurrentMap<String, BaseThread> mThreadMaps = new ConcurrentHashMap<>();

    /**
     * Created lazily on the first postMainDelay call.
     */
    private Handler mMainHandler = null;

    private ThreadManager() {
        mThreadPools = Executors.newCachedThreadPool();
    }

    public static ThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the cached pool rather than AsyncTask's default executor, so these tasks run
     * concurrently with the others; the result is always true.
     */
    public <PM, PG, RT> boolean execute(@NonNull AsyncTask<PM, PG, RT> task,
                                        PM... params) {
        task.executeOnExecutor(mThreadPools, params);
        return true;
    }

    public boolean execute(BaseThread thread) {
        if (thread == null) {
            // 没有实现thread，不执行
            return false;
        }

        // A generated name is used only as the map key; it is not set on the thread, so
        // terminate(thread) would look up the empty name instead.
        String threadName = thread.getName();
        if (TextUtils.isEmpty(threadName)) {
            // 没有指定name，生成一个
            threadName = BaseThread.getDefaultThreadName();
        }

        BaseThread hasThread = mThreadMaps.get(threadName);
        if (hasThread != null) {
            // An object with the same name that is queued but not started keeps its slot.
            if (!hasThread.isRunning() && hasThread.isAdded()) {
                // 有对应名称的线程，已添加但尚未运行，不进行重新执行
                return false;
            }

            // An entry that is neither running nor queued has finished or been stopped, and the
            // put below simply overwrites it.
            if (hasThread.isRunning()) {
                // 老的task正在运行，先停止并回收
                hasThread.stopTask();
                mThreadMaps.remove(threadName);
            }


        }
        mThreadMaps.put(threadName, thread);
        final String taskName = threadName;
        // The future is set, marking the task queued, before the pool can run and finish it.
        FutureTask<?> taskFuture = new FutureTask<Object>(thread, null) {
            @Override
            protected void done() {
                // unless a same-named task has taken its place
                mThreadMaps.remove(taskName, thread);
            }
        };
        thread.setTaskFuture(taskFuture);
        mThreadPools.execute(taskFuture);

        return true;
    }

    /**
     * Each wrapper takes a fresh name such as Thread_PM_3, so separate IRunnable calls never
     * collide in the registry.
     */
    public boolean execute(final IRunnable task) {
        if (task != null) {
            BaseThread taskThread = new BaseThread() {
                @Override
                public void doTask() throws Exception {
                    task.doTask();
                }
            };
            return execute(taskThread);
        }
        return false;
    }

    /**
     * Blocks the caller until the callable finishes; a failure in the callable, an interruption or
     * an execution error all print a stack trace and yield null, indistinguishable from a genuine
     * null result.
     */
    public <T> T executeSyn(final ICallable<T> callable) {
        try {
            return mThreadPools.submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    try {
                        return callable.doTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isTerminated() {
        return mThreadPools.isTerminated();
    }

    /**
     * The delay is in milliseconds on the main looper; exceptions from the task are caught there
     * so they do not reach the looper. Always returns true.
     */
    public boolean postMainDelay(final IRunnable delayTask, long delay) {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    delayTask.doTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
        return true;
    }

    /**
     * Only running tasks get stopTask; shutdownNow then interrupts pool workers, and the registry
     * is emptied last.
     */
    public void release() {
        if (!mThreadMaps.isEmpty()) {
            Collection<BaseThread> threadCol = mThreadMaps.values();
            for (BaseThread thread : threadCol) {
                if (thread.isRunning()) {
                    thread.stopTask();
                }
            }
        }
        shutdownNow();
        mThreadMaps.clear();
    }

    /**
     * Leaves the manager usable again after a full teardown.
     */
    public void shutdownAllRefresh() {
        release();
        mThreadPools = Executors.newCachedThreadPool();
    }

    public List<Runnable> shutdownNow() {
        return mThreadPools.shutdownNow();
    }

    /**
     * A snapshot of registered tasks whose run is in progress; queued ones are excluded.
     */
    public List<BaseThread> takeAllRunThread() {
        List<BaseThread> threadList = new ArrayList<>(mThreadMaps.size());
        for (Map.Entry<String, BaseThread> listE : mThreadMaps.entrySet()) {
            BaseThread threadE = listE.getValue();
            if (threadE != null && threadE.isRunning()) {
                threadList.add(threadE);
            }
        }
        return threadList;
    }

    /**
     * A snapshot of every registered task, including queued ones and finished ones whose entry has
     * not yet been removed.
     */
    public List<BaseThread> takeAllThread() {
        List<BaseThread> threadList = new ArrayList<>(mThreadMaps.size());
        threadList.addAll(mThreadMaps.values());
        return threadList;
    }

    public boolean terminate(BaseThread thread) {
        if (thread == null) {
            return false;
        }
        return terminate(thread.getName());
    }

    /**
     * Matches tasks named by the BaseThread(Class) constructor, which uses the same simple name.
     */
    public boolean terminate(Class<? extends BaseThread> clazz) {
        if (clazz == null) {
            return false;
        }
        return terminate(clazz.getSimpleName());
    }

    /**
     * A queued or running task is stopped, and the entry is removed either way; true means an
     * entry existed under that name.
     */
    public boolean terminate(String threadName) {
        if (TextUtils.isEmpty(threadName)) {
            return false;
        }
        BaseThread thread =  mThreadMaps.get(threadName);
        if (thread == null) {
            return false;
        }

        if (thread.isRunning() || thread.isAdded()) {
            thread.stopTask();
        }
        mThreadMaps.remove(threadName);
        return true;
    }
}
