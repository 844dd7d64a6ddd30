package com.galmevo.htllock.helper.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Shared envelope of cloud history responses. Subclasses judge success from result, sn and their
 * own payload.
 */
public abstract class BaseNetHisRecdResponse implements Serializable {
    /**  请求的id标记.  */
    public long sn;

    /**  请求的格式版本  */
    public int ver;

    /**
     *  请求的结果.
     *  <b>0</b> - 代表正常
     * */
    public int result;

    /**  结果描述，当 {@link #result} 異常时会有.  */
    @JSONField(name = "errordesc")
    public String errDesc;

}
