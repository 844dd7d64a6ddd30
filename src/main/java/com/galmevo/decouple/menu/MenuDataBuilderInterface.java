package com.galmevo.decouple.menu;

import android.support.annotation.Nullable;

/**
 * 菜单内容构建接口
 */

public interface MenuDataBuilderInterface {
    /**
     * 获取菜单名称
     * @return 菜单名称
     */
    String getMenuName();

    /**
     * 构建菜单数据
     * @return 菜单数据
     */
    @Nullable MenuItemData buildMenuData();
}
