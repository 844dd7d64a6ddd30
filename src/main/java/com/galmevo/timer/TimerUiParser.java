package com.galmevo.timer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.timer.data.ClibTimer;

/**
 * 定时器UI数据接口
 */
public interface TimerUiParser {

    /**
     * 解析星期重复操作， 根据周任务类型返回对应的文字，如：每天，工作日，周末
     * @param timer 定时器
     * @return 对应的文字
     */
    @NonNull
    String parseWeekRepeat(ClibTimer timer);

    /**
     * 转换时间点为文字描述
     * @param timer 定时器
     * @return 定时器时间点描述， 如： 18:00
     */
    @NonNull
    String parseStartTime(ClibTimer timer);

    /**
     * 解析动作描述（通过定时器的基础信息，如周任务、动作执行时间），
     * 如：{@code TYPE_ON} 开灯， {@code TYPE_OFF} 关灯
     * @param timer 定时器
     * @return 动作描述文字, 如：关灯
     */
    @Nullable String parseAction(ClibTimer timer);

    /**
     * 用来解析颜色等UI上的数据
     * @param timer 定时器
     * @return 返回一些定时器信息，如：绿色
     */
    @Nullable String parseExtraDesc(ClibTimer timer);


    /**
     * 转换时间点为文字描述
     * @param timer 定时器
     * @return 定时器时间点描述， 如： 18:00
     */
    @NonNull
    String parseEndTime(ClibTimer timer);

    /**
     * 获取定时器点的描述， 用来区别设备绑定多个定时器
     * @param timer 定时器
     * @return 描述， 可以为空
     */
    String getPointDesc(ClibTimer timer);

    /**
     * 获取定时器开始时间描述
     * @param timer 定时器
     * @return 描述，不能为空
     */
    String getStartDesc(ClibTimer timer);

    /**
     * 获取定时器结束的时间描述
     * @param timer 定时器
     * @return 描述，不能为空
     */
    String getEndDesc(ClibTimer timer);

    /**
     * 获取定时器重复的描述
     * @param timer 定时器
     * @return 描述， 不能为空
     */
    String getRepeatDesc(ClibTimer timer);
}
