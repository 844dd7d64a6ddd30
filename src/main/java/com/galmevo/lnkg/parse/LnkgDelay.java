/*
 * Holds how many seconds a rule waits as one of its "then" actions, read and written under the
 * "delay" key. Its checker lists only that key.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.Set;

/**
 * 联动规则延时
 */
public class LnkgDelay implements LnkgRuleAction {
    /**
     * 延时, 秒
     */
    public static final String KEY_DELAY = "delay";

    /**
     * json 格式检查
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * 延时 (单位: 秒)
     */
    private int mDelaySeconds;

    /**
     * Lets CustomRuleJsonChecker test whether a "then" element has the form of a delay.
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> ignoreKeys) {
        return sJsonChecker.check(json, ignoreKeys);
    }

    /**
     * 获取延时
     */
    @JSONField(name = KEY_DELAY)
    public int getDelay() {
        return mDelaySeconds;
    }

    /**
     * 设置延时 (秒)
     */
    @JSONField(name = KEY_DELAY)
    public void setDelay(int delay) {
        mDelaySeconds = delay;
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys,
                    KEY_DELAY
            );
        }
    }
}
