/*
 * Runs a linkage rule with an HTTPS GET to the homequery endpoint on the configured domain. It
 * reports the integer "result" field of the response to a registered resultCallBack, or -1 on a
 * transport error, an empty or unparseable response, or a missing field. Instances are built only
 * when both key and domain are non-empty.
 */
package com.galmevo.airplug.pagehelper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.common.https.ICallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联动的快捷执行按钮
 */
public final class WidgetHelper implements ICallBack<String> {
    /**
     * Values matched against the server's "result" field; SplashHelper treats any other value as
     * failure.
     */
    public static final int SF_EXC_MODE_SUCCESS = 0;
    public static final int SF_EXC_MODE_NEED_UPDATE = 1;
    public static final int SF_EXC_MODE_NEED_START_APP = 2;

    private static final String EXC_MODE_ACTION = "execlinkage";

    private String mKey;
    private String mDoname;
    private resultCallBack mCallback;

    private WidgetHelper(@NonNull String key, @NonNull String doname) {
        mKey = key;
        mDoname = doname;
    }

    @Nullable
    public static WidgetHelper buildInstance(String key, String doname) {
        // Returns null instead of a half-configured helper, and callers check for null.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(doname)) {
            return new WidgetHelper(key, doname);
        }
        return null;
    }

    /**
     * Uses this object as the HTTP callback, so the response reaches onSuccess or onError and then
     * mCallback.
     */
    public void exc(String userId, String homeId, String ruleId) {
        exc(userId, homeId, ruleId, this);
    }

    public void exc(String userId, String homeId, String ruleId, ICallBack cb) {
        String doname = "https://" + mDoname + "/cgi-bin/homequery";
        Map<String, String> args = new HashMap<String, String>();
        args.put("mode", EXC_MODE_ACTION);
        args.put("rule_id", ruleId);
        args.put("user_id", userId);
        args.put("home_id", homeId);
        args.put("key", mKey);
        CommHttpHelper.getInstance().get(doname, args, cb);
    }


    @Override
    public ResultType getResultType() {
        return ResultType.TEXT_STR;
    }

    @Override
    public void onError(Throwable ex) {
        // Errors map to -1, which matches none of the result constants.
        if (mCallback != null) {
            mCallback.callBack(-1);
        }
    }

    @Override
    public void onFinish() {}

    @Override
    public void onStart() {}

    /**
     * @param response 服务器返回的JSON,result字段为执行结果
     */
    @Override
    public void onSuccess(String response) {
        // With no callback registered the response is dropped. For example, {"result":0} reports
        // success, while {"ok":1} or invalid JSON reports -1.
        if (mCallback != null) {
            int result = -1;
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("result")) {
                        result = object.getInt("result");
                    }
                    Log.Comm.d("widget response=" + response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mCallback.callBack(result);
        }
    }

    @Override
    public void progress(String contentKey, long length, long total) {}

    /**
     * Must be set before exc for the result to be delivered.
     */
    public void setCallBack(resultCallBack cb) {
        mCallback = cb;
    }

    public interface resultCallBack {
        void callBack(int result);
    }
}
