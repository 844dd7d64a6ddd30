package com.galmevo.decouple.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;

import java.util.List;

/**
 * 联动中，涉及到底层模块内部的UI数据生成与处理的接口
 *
 */
public interface LnkgUiDataGenerator {
    /**
     * 接收UI框架一些UI数据的请求，目的是组建完成的联动UI模型数据
     * <p>
     * 本接口主要调用情况有：<br>
     * 1、主页面设备点击，请求下一个页面的联动UI数据<br>
     * 2、其他模块需要的一些UI相关数据请求<br>
     * 在填完请求参数后，接收结果一般有两种形式，具体根据实现而定
     * </p>
     * <p>
     * <b>完整情形：</b><br>
     * 完整情形说明，结果能完整呈现在列表上，可直接根据返回值构建好提供给UI框架
     * <ol>
     * <li>若返回值不为空，<b>这里UI框架可点击了</b>，UI框架请求该值，然后转入下一步
     * 否则，数据不够，<b>这里UI框架不让点击</b></li>
     * <li>UI框架对返回值进行解析</li>
     * <li>UI框架组建提供给联动的结果</li>
     * <li>构建好，通知该模块把这个构建好的结果提供给联动模块即可，至此完成联动UI</li>
     * </ol>
     * </p>
     * <p>
     * <b>跳转形情：</b><br>
     * 跳转情形说明，已经通知UI框架进行页面跳转到已经存在的页面，跳转到哪个页面提前确认无误，
     * 同时若已经产生结果，则已经提供给联动模块 <br>
     * 1、若接收流程的返回值为null，则直接在对应页面进行下一步配置<br>
     * 2、若接收流程的返回值不为null，则界面将返回，表示已经通知联动模块接收UI结果，返回之前，
     * 联动模块可能通过{@link #generatUiData(List, Object...)}拿到配置好的结果
     * </p>
     * @param linkedIds 请求的联动涉及到的全部联动ID
     * @param params 附带的参数
     * @return LnkgUiDataBase UI上下文数据或其子类，可以为null代表不生效（跳转或者数据不够等）
     */
    LnkgUiDataBase generatUiData(List<Long> linkedIds, Object... params);

    /**
     * 一些结果值从UI向底层转换的方法，如UI下拉框的index转换到底层关联的值
     *
     * @param linkedIds 请求的联动涉及到的全部联动ID
     * @param params    附带的参数
     * @return 底层具体结果类型的转换，String是为了统一接口，处理起来都得是String
     */
    String parseUiValue(List<Long> linkedIds, Integer... params);

    /**
     * 联动UI的某项被点击了
     *
     * @param fragment 跳转的fragment
     * @param itemid   点击的联动UI的itemId
     * @return 是否处理了这个事情
     */
    boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle bundle, int itemid);
}
