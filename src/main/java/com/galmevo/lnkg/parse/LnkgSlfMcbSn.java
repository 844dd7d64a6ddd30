/*
 * Breaker SN entry that adds the single-line-fire line count, serialized as slf_line_count, to
 * LnkgMcbSn.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;

public class LnkgSlfMcbSn extends LnkgMcbSn {

    /** 小漏保回路数 */
    public static final String KEY_SLF_LINE_COUNT = "slf_line_count";
    /**
     * Boxed so the count stays null, and is left out of the JSON, until it is set;
     * configSlfLineCount sets it and returns this, so calls can be chained.
     */
    private Integer mSlfLineCount;
    @JSONField(name = KEY_SLF_LINE_COUNT)
    public Integer getSlfLineCount() {
        return this.mSlfLineCount;
    }
    @JSONField(name = KEY_SLF_LINE_COUNT)
    public void setSlfLineCount(int slfLineCount) {
        this.mSlfLineCount = slfLineCount;
    }

    public LnkgSlfMcbSn configSlfLineCount(int slfLineCount) {
        this.mSlfLineCount = slfLineCount;
        return this;
    }

    public LnkgSlfMcbSn() {}

    public LnkgSlfMcbSn(long mcbGwSn, long... devSns) {
        super(mcbGwSn, devSns);
    }
}
