/*
 * Base RxJava Observer that keeps the subscription's Disposable, ignores items, prints errors, and
 * leaves onComplete to subclasses.
 */
package com.galmevo.wukit.tools.common;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleSubscriber<T> implements Observer<T> {
    protected Disposable mCurrentDisposable = null;

    @Override
    public void onSubscribe(Disposable d) {
        mCurrentDisposable = d;
    }

    @Override
    public void onNext(T t) {
        //一般要在这个方法里处理返回的数据
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

}
