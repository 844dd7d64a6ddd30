/*
 * A value-returning task that may throw; ThreadManager.executeSyn runs it.
 */
package com.galmevo.wukit.thread;

public interface ICallable<T> {
    T doTask() throws Exception;
}
