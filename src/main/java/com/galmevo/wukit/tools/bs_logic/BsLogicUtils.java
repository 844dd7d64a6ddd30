/*
 * Holds one shared instance each of the four helper classes as static final fields, created when
 * this class is loaded; callers reach them as BsLogicUtils.Apk, BsLogicUtils.Business and so on.
 */
package com.galmevo.wukit.tools.bs_logic;

/**
 * 业务功能获取类
 * <p>
 * 一些与业务相关，包含Android平台功能的辅助类，比如：获取当前App的信息，开发提供的一些工具等。
 * 均为静态实例。
 *
 */
public final class BsLogicUtils {
    public static final BusinessUtil Business = BusinessUtil.newInstance();
    public static final ApkUtil Apk = ApkUtil.newInstance();
    public static final IntervalTimeUtil IntervalTime = IntervalTimeUtil.newInstance();
    public static final CityManagerUtil CityManager = CityManagerUtil.newInstance();
}
