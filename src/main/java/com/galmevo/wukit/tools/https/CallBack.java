/*
 * Base ICallBack that supplies defaults: results as plain text, no target class, logged start,
 * progress and finish, and printed errors. Subclasses still supply onSuccess.
 */
package com.galmevo.wukit.tools.https;

import com.galmevo.wukit.tools.Log;

public abstract class CallBack<T> implements ICallBack<T> {

    @Override
    public Class<T> getGenericClass() {
        // Null makes parseResponseAndInvoke reject JSON_OBJECT, so a subclass choosing JSON_OBJECT
        // must override this too.
        return null;
    }

    @Override
    public ResultType getResultType() {
        return ResultType.TEXT_STR;
    }

    @Override
    public void onStart() {
        Log.Http.d("Prepare to send network request.");
    }

    @Override
    public void progress(String fileName, long cur, long total) {
        Log.Http.d("Handle the file of %s, the current progress : %d / %d.",
                fileName, cur, total);
    }

    @Override
    public void onFinish() {
        Log.Http.d("Finish the network request.");
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

}
