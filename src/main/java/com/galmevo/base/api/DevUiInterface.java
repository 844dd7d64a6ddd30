package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;

/**
 * 设备的通用界面接口
 */

public interface DevUiInterface {

    /**
     * 获取设备的Logo图标资源ID
     *
     * @return 资源ID
     */
    @DrawableRes
    int getIconRid();

    /**
     * 获取图标颜色资源ID，带@ColorRes注解的资源ID。
     *
     * @return 带@ColorRes注解的资源ID
     */
    @ColorRes
    int getIconColorRid();

    /**
     * 获取设备名的资源ID
     *
     * @return 资源ID
     */
    @StringRes
    int getNameRid();

    /**
     * 获取设备主要描述
     *
     * @param context 上下文
     * @return 描述
     */
    SpannableStringBuilder getMajorDesc(Context context);

    /**
     * 获取设备次要描述
     *
     * @param context 上下文
     * @return 描述
     */
    SpannableStringBuilder getMinorDesc(Context context);

    /**
     * 获取显著标签描述
     *
     * @param context 上下文
     * @return 描述
     */
    SpannableStringBuilder getLabelDesc(Context context);

    /**
     * 获取主颜色的资源ID，带@ColorRes注解的资源ID。
     *
     * @return 带@ColorRes注解的资源ID
     */
    @ColorRes
    int getMajorColorRid();

    /**
     * 判断设备数据是否正确
     *
     * @return 返回true表示数据校验成功，否则数据有误
     */
    boolean checkDataValid();

    /**
     * 获取设置页面相关数据，主要用于提供设置页的数据接口
     *
     * @return 返回一个用于获取设置页面数据的接口类
     */
    DefaultDevSettingImpl getDevSettingInterface();

    /** 获取设备详细信息页面的数据接口 */
    DetailInfoInterface getDetailInfoInterface();

    /**
     * 获取滑动事件集合
     *
     * @return 滑动事件的位图
     */
    EnhBitSet getSwipeActions();

    /**
     * 执行特定的滑动事件的操作
     */
    int doSwipeAction(@NonNull BaseFragment parent, int action);

    /**
     * 跳转到设备自己的控制页
     *
     * @param context context
     * @param needVerify 是否需要验证
     * @return true:成功跳转；false跳转失败
     */
    boolean gotoControlPage(Context context, boolean needVerify);

    /**
     * 跳转到设备自己的控制页
     *
     * @param fragment 当前fragment
     * @param needVerify 是否需要验证
     * @return true:成功跳转；false跳转失败
     */
    boolean gotoControlPage(BaseFragment fragment, boolean needVerify);

    /**
     * 获取FAQ页面URL
     *
     * @return 该设备的URL
     */
    String getFaqUrl();

    /**
     * 点击升级的处理
     */
    boolean onClickUpgrade();
}
