/*
 * Plain holder for one menu entry's drawable resource, description and page.
 */
package com.galmevo.decouple.menu;

/**
 * 菜单数据
 */
public class MenuItemData {
    public int mMenuDrawableRes;
    public String mMenuDesc;
    public String mPage;
}
