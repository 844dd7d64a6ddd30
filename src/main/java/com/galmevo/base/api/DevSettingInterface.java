package com.galmevo.base.api;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.tools.common.CommCmdHandler;

/**
 * 设备设置页面会使用到的数据接口类。
 */

public interface DevSettingInterface extends RecvProviderInterface<Void> {

    /**
     * 设置页面中需要触发其他事件时，可以采用 {@link #doCmdAction} 进行触发事件。
     *
     * @param action : 要执行的命令
     * @param param : 参数的数据
     * @return bool
     */
    boolean doCmdAction(int action, Object param);

    /**
     * 传递按键事件
     *
     * @param keyCode : 按键的键值
     * @param event : 按键事件
     * @return bool
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * 关联页面根节点
     *
     * @param rootFragment 页面根节点
     */
    void setPageFragment(@NonNull BaseFragment rootFragment);

    /**
     * 处理收到的事件
     *
     * @return 消息处理结果
     */
    boolean onKitEventReceived(int type, int event, int extra);

    /**
     * 设置执行命令的处理类
     *
     * @param handler 命令处理类
     * @return 设置是否成功
     */
    boolean setCmdHandler(CommCmdHandler handler);
}
