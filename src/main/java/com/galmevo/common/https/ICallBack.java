/*
 * Narrows the wukit ICallBack by defaulting getGenericClass to null, so implementers need not name
 * a result class.
 */
package com.galmevo.common.https;

/**
 * Http请求回调，{@link com.galmevo.wukit.tools.https.ICallBack}的文本结果形式：
 * 不按类解析结果，无需给出结果类
 */
public interface ICallBack<T> extends com.galmevo.wukit.tools.https.ICallBack<T> {

    @Override
    default Class<T> getGenericClass() {
        return null;
    }
}
