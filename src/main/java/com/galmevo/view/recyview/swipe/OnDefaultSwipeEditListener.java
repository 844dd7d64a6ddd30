/*
 * Abstract base for OnSwipeEditListener: getEditItems is left to subclasses, and this class adds
 * helpers that build ready-made SwipeEditItem entries. Each helper takes its title from
 * ThemeManager strings and sets a level from the constants below. Every helper except
 * buildEditLabel also sets a handle, since the click callback carries a handle only when one is
 * given. The delete-device and unbind-slave items also pass ThemeManager's alarm color to the
 * two-argument constructor; the others use the no-argument constructor and setTitle.
 */
package com.galmevo.view.recyview.swipe;

import com.galmevo.base.R;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 默认侧滑按钮组合回调
 *
 */
public abstract class OnDefaultSwipeEditListener implements OnSwipeEditListener {

    /**
     * Level constants attached to the built items. Modify name and modify password share the value
     * 15.
     */
    private static final int LEVEL_DEL_DEVICE = 5;
    private static final int LEVEL_BIND_SLAVE = 7;
    private static final int LEVEL_UNBIND_SLAVE = 8;
    private static final int LEVEL_EDIT_LABEL = 10;
    private static final int LEVEL_MODIFY_NAME = 15;
    private static final int LEVEL_MODIFY_PWD = 15;

    /**
     * 快速创建【删除设备】侧滑菜单项
     *
     * @param handle 设备句柄，传句柄，点击回调才会有handle参数
     * @return {@link SwipeEditItem} 侧滑菜单项
     */
    protected SwipeEditItem buildDelDevice(int handle) {
        // Title and alarm color go in through the constructor, then the handle and level are
        // chained on.
        return new SwipeEditItem(
                ThemeManager.getString(R.string.bsvw_del_device),
                ThemeManager.getColor(R.color.comm_alarm_color))
                .setHandle(handle)
                .setLevel(LEVEL_DEL_DEVICE);
    }

    /**
     * 快速创建【绑定U网关从机】侧滑菜单项
     *
     * @param handle 设备句柄，传句柄，点击回调才会有handle参数
     * @return {@link SwipeEditItem} 侧滑菜单项
     */
    protected SwipeEditItem buildBindSlave(int handle) {
        // No color is given here, unlike delete and unbind, so the item keeps SwipeEditItem's
        // default.
        return new SwipeEditItem()
                .setTitle(ThemeManager.getString(R.string.bsvw_bind_slave))
                .setHandle(handle)
                .setLevel(LEVEL_BIND_SLAVE);
    }

    /**
     * 快速创建【解绑U网关从机】侧滑菜单项
     *
     * @param handle 设备句柄，传句柄，点击回调才会有handle参数
     * @return {@link SwipeEditItem} 侧滑菜单项
     */
    protected SwipeEditItem buildUnBindSlave(int handle) {
        return new SwipeEditItem(
                ThemeManager.getString(R.string.bsvw_unbind_slave),
                ThemeManager.getColor(R.color.comm_alarm_color))
                .setHandle(handle)
                .setLevel(LEVEL_UNBIND_SLAVE);
    }

    /**
     * 快速创建【编辑标签】侧滑菜单项
     *
     * @return {@link SwipeEditItem} 侧滑菜单项
     */
    protected SwipeEditItem buildEditLabel() {
        // No handle is set, so this item's click callback carries none.
        return new SwipeEditItem()
                .setTitle(ThemeManager.getString(R.string.bsvw_edit_label))
                .setLevel(LEVEL_EDIT_LABEL);
    }

    /**
     * 快速创建【修改设备名称】侧滑菜单项
     *
     * @param handle 设备句柄，传句柄，点击回调才会有handle参数
     * @return {@link SwipeEditItem} 侧滑菜单项
     */
    protected SwipeEditItem buildModifyName(int handle) {
        return new SwipeEditItem()
                .setTitle(ThemeManager.getString(R.string.bsvw_modify_name))
                .setHandle(handle)
                .setLevel(LEVEL_MODIFY_NAME);
    }

    /**
     * 快速创建【修改设备密码】侧滑菜单项
     *
     * @param handle 设备句柄，传句柄，点击回调才会有handle参数
     * @return {@link SwipeEditItem} 侧滑菜单项
     */
    protected SwipeEditItem buildModifyPwd(int handle) {
        return new SwipeEditItem()
                .setTitle(ThemeManager.getString(R.string.bsvw_modify_pwd))
                .setHandle(handle)
                .setLevel(LEVEL_MODIFY_PWD);
    }
}
