/*
 * A task that may throw; BaseThread runs it on a worker.
 */
package com.galmevo.wukit.thread;

public interface IRunnable {
    void doTask() throws Exception;
}
