/*
 * One pinned device: its identifier and weight, plus an in-memory active flag that the annotations
 * keep out of the JSON, so items read back from the file start inactive until they are marked.
 */
package com.galmevo.community.up_top;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class UpTopDataItem implements Serializable {
    /** 该item对象对应的设备唯一标识 */
    public String identifyId;
    /** 当前置顶权重值 */
    public int weight;
    /** 活跃标识 */
    private boolean active;
    /** 默认置顶权重值 */
    public static final int DEFAULT_WEIGHT = 0;

    boolean sameIdentifyId(String otherIdentifyId) {
        return SysUtils.Text.equals(identifyId, otherIdentifyId);
    }

    @JSONField(serialize = false)
    boolean isActive() {
        return active;
    }

    @JSONField(serialize = false)
    void setActive(boolean active) {
        this.active = active;
    }
}
