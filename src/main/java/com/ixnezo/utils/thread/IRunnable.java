package com.ixnezo.utils.thread;

public interface IRunnable {
    /**
     * 任务的执行体<br/>
     * @throws Exception
     */
    void doTask() throws Exception;
}
