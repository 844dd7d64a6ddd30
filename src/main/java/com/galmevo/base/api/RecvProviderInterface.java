package com.galmevo.base.api;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.List;

/**
 * 设备的常用数据接口，负责提供设备页面需要的数据项目。
 * 其中 {@link com.galmevo.base.api.DevSettingInterface} 就是集成了该接口。
 */

public interface RecvProviderInterface<T> {

    /**
     * 初始化数据
     *
     * @param parent 页面的 Fragment
     * @return bool 返回成功或失败
     */
    boolean initData(@NonNull BaseFragment parent);

    /**
     * 提供 ItemData 数据。
     *
     * @param devData 需要提供数据的设备对象引用
     */
    List<BaseHolderData> provideItemData(T devData);

    /**
     * 页面返回结果的处理
     */
    void onFragmentResult(int requestCode, int resultCode, Intent data);

    /**
     * 设置设备句柄
     *
     * @param holderClass 设备句柄
     */
    void setHandle(int holderClass);

    /**
     * 释放所有资源
     *
     * @return 是否执行了释放操作，如果是则返回 {@code true}
     */
    boolean releaseAll();
}
