/*
 * Keeps a process-wide static list of menu data builders and answers lookups by menu name,
 * returning the built data of the first builder whose name matches.
 */
package com.galmevo.decouple.menu;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源服务
 */

public class MenuMediator {
    public static final String MENU_SDL = "menu.sdl";
    public static final String MENU_MALL = "menu.mall";

    private static List<MenuDataBuilderInterface> sMenuDataBuilderList;

    /**
     * 添加菜单数据构建对象
     * @param builder 菜单数据构建对象
     */
    public static void addMenuDataBuilder(MenuDataBuilderInterface builder) {
        // The list is created on first registration, so lookups made before any builder is added
        // return null.
        if (sMenuDataBuilderList == null) {
            sMenuDataBuilderList = new ArrayList<>(5);
        }

        sMenuDataBuilderList.add(builder);
    }

    @Nullable
    public static MenuItemData getLightMallData() {
        return getMenuData(MENU_MALL);
    }

    /**
     * 获取对应的菜单数据
     * @param menuName 菜单名称
     * @return 菜单数据
     */
    public static MenuItemData getMenuData(String menuName) {
        if (sMenuDataBuilderList == null || menuName == null) {
            return null;
        }
        for (int i = 0; i < sMenuDataBuilderList.size(); i++) {
            // The requested name is the receiver of equals, so a builder whose name is null is
            // skipped; with duplicate names the earliest registered builder wins.
            if (menuName.equals(sMenuDataBuilderList.get(i).getMenuName())) {
                return sMenuDataBuilderList.get(i).buildMenuData();
            }
        }
        return null;
    }
}
