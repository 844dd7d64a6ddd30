/*
 * Declares the callback's result as a JSON object of type UploadResponse; both methods are final,
 * so subclasses only handle the outcome.
 */
package com.galmevo.base.helper.upload;

import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.ICallBack;

/**
 * 功能描述: 上传请求回调基类
 */

public abstract class UploadCallBack extends CallBack<UploadResponse> {

    @Override
    public final Class<UploadResponse> getGenericClass() {
        return UploadResponse.class;
    }

    @Override
    public final ICallBack.ResultType getResultType() {
        return ICallBack.ResultType.JSON_OBJECT;
    }
}
