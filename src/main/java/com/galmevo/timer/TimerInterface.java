package com.galmevo.timer;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.data.ClibTimerExecPoint;

import java.util.List;

/**
 * Timer contract for one device. STYLE_* values rise with capability: none, on/off only, period,
 * then advance. Type arguments to generateTimer, isSupport-style checks and timer lists use
 * ClibTimer TYPE_* values, so external type numbers should go through convertTimerType first. The
 * limit from maxTimerNum is shared by all timer types.
 */
public interface TimerInterface {
    /**
     * 定时器显示风格： 定时器不支持
     */
    int STYLE_NONE                          = 0;
    /**
     * 定时器显示风格： 定时器只支持开关
     */
    int STYLE_ON_OFF                        = 1;
    /**
     * 定时器显示风格： 定时器支持周期定时
     */
    int STYLE_PERIOD                        = 2;
    /**
     * 定时器显示风格： 定时器支持高级定时(提前开/关)
     */
    int STYLE_ADVANCE                       = 3;

    /**
     * 获取定时器最大支持数量
     * @return 所以类型定时器共享的最大数量
     */
    int maxTimerNum();

    /**
     * 获取定时器列表
     * @return 所有的定时器
     */
    List<? extends ClibTimer> getTimers();

    /**
     * 根据ID获取定时器
     * @param id 定时器id
     * @return 定时器
     */
    ClibTimer getTimer(short id);

    /**
     * 创建定时器, 根据支持类型，创建不支持的类型返回空
     * @param type 定时器类型
     * @return 定时器
     */
    ClibTimer generateTimer(short type);

    /**
     * 定时器类型转换，外部输入定时器类型，转换为底层定时器类型
     * @param type 外部定时器类型
     * @return 底层定时器类型{@link ClibTimer}
     */
    short convertTimerType(int type);

    /**
     * 添加定时器或者修改定时器
     * @param timer 定时器数据
     * @return 返回代码
     */
    int timerSet(ClibTimer timer);

    /**
     * 删除 定时器
     * @param id 定时器id
     * @return 返回代码
     */
    int timerDel(short id);

    /**
     * 是否支持周期定时器
     * @return true 支持周期定时   false 不支持周期定时
     */
    boolean isSupportPeriod();

    /**
     * 是否支持提前开关
     * @return true 支持提前开关   false 不支持
     */
    boolean isSupportAdvance();

    /**
     * 获取下一次执行开灯的时间
     * @return 执行点数据
     */
    ClibTimerExecPoint nextOnTime();

    /**
     * 获取下一次执行关灯的时间
     * @return 执行点数据
     */
    ClibTimerExecPoint nextOffTime();

    /**
     * 获取定时器关联的设备句柄
     * @return 设备句柄
     */
    int getDevHandle();
    /**
     * 设置定时器关联的设备句柄
     *
     * @param handle 设备句柄
     */
    void setDevHandle(int handle);
}
