package com.galmevo.wukit.storage;

import android.os.AsyncTask;

import com.galmevo.wukit.thread.ThreadManager;

/**
 * Runs store tasks off the main thread and reports to their listener on the main thread:
 * onStart before the task, then onSuccess with its result or onError with what it threw, then
 * onFinish. An IStoreTransAgent's doTransfer also runs off the main thread, on the task's result.
 */
final class StoreThreadHelper {
    private static volatile StoreThreadHelper sInstance;

    static StoreThreadHelper getInstance() {
        if (sInstance == null) {
            synchronized (StoreThreadHelper.class) {
                if (sInstance == null) {
                    sInstance = new StoreThreadHelper();
                }
            }
        }
        return sInstance;
    }

    private StoreThreadHelper() {
    }

    /**
     * @return false, with nothing scheduled, when the agent or listener is missing
     */
    <M, T> boolean doAsynTask(final IStoreAgent<M> agent, final IStoreListener<T> listener) {
        if (agent == null || listener == null) {
            return false;
        }
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            private Throwable mError;

            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    M result = agent.doStoreTask();
                    if (agent instanceof IStoreTransAgent) {
                        return ((IStoreTransAgent<M, ?>) agent).doTransfer(result);
                    }
                    return result;
                } catch (Throwable e) {
                    mError = e;
                    return null;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                if (mError != null) {
                    listener.onError(mError);
                } else {
                    listener.onSuccess((T) result);
                }
                listener.onFinish();
            }
        };
        return ThreadManager.getInstance().execute(task);
    }
}
