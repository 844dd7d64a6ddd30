package com.galmevo.htllock.helper.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 云端历史记录条目
 */
public class NetHisRecdItem implements Serializable{
    /** 记录当前历史记录的 <b>顺序序号</b> */
    @JSONField(name = "i")
    public int index = 0;

    /** 历史事件类型，见 TYPE_* 常量 */
    @JSONField(name = "t")
    public int type = 0;

    /** 相关数值，具体参看对应 {@link #type} 的定义 */
    @JSONField(name = "v")
    public int value = 0;

    /** 该历史事件发生的时刻 */
    @JSONField(name = "s")
    public int timeStamp = 0;

    /**
     * 历史事件类型：开锁
     */
    public static final int TYPE_OPEN_LOCK = 20;
    /**
     * 历史事件类型：关锁
     */
    public static final int TYPE_CLOSE_LOCK = 21;
    /**
     * 历史事件类型：未关锁报警
     */
    public static final int TYPE_NOT_LOCK = 22;
    /**
     * 历史事件类型：密码错误报警
     */
    public static final int TYPE_ERROR_PWD = 23;
    /**
     * 历史事件类型：抢劫报警
     */
    public static final int TYPE_ROB = 24;
    /**
     * 历史事件类型：机械锁报警
     */
    public static final int TYPE_MECH_LOCK = 25;
    /**
     * 历史事件类型：指纹错误报警
     */
    public static final int TYPE_ERROR_FINGER = 26;
    /**
     * 历史事件类型：刷卡错误报警
     */
    public static final int TYPE_ERROR_CARD = 27;
    /**
     * 历史事件类型：强制开锁报警
     */
    public static final int TYPE_FORCE_OPEN_LOCK = 9;
    /**
     * 历史事件类型：低电量报警
     */
    public static final int TYPE_LOWER_POWER = 10;

}
