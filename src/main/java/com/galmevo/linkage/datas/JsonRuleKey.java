/*
 * Cache key for a linkage rule, equal only when community id, rule id and timestamp all match;
 * setValue refills it in place and returns it for chaining.
 */
package com.galmevo.linkage.datas;

/**
 * <json联动规则缓存key>< p></p>
 *
 */
public class JsonRuleKey {
    private static final int HASH_FACTOR = 128;
    private int communityId;
    private int ruleId;
    private int timestamp;


    /**
     * 构造函数
     * @param communityId 联动市局id
     * @param ruleId 联动规则id
     * @param timestamp 联动规则时间戳
     */
    public JsonRuleKey(int communityId, int ruleId, int timestamp){
        setValue(communityId, ruleId, timestamp);
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof JsonRuleKey)){
            return false;
        }

        JsonRuleKey key = (JsonRuleKey) o;
        return this.communityId == key.communityId && this.ruleId == key.ruleId && this.timestamp == key.timestamp;
    }

    @Override
    public int hashCode() {
        // The three ids are summed and reduced mod 128; for example, 1 + 2 + 300 = 303 gives 47. A
        // negative sum gives a negative hash, and int overflow of the sum wraps before the modulo.
        return (communityId + ruleId + timestamp) % HASH_FACTOR;
    }

    public JsonRuleKey setValue(int communityId, int ruleId, int timestamp) {
        this.communityId = communityId;
        this.ruleId = ruleId;
        this.timestamp = timestamp;
        return this;
    }
}
